/*
 * Binds a SendByMailViewHolder. Changes on all four SwitchCompat switches go to the one
 * onCheckedChanged handler. The owner email image button sends debounced clicks to onClick, and
 * the mandataire email field sends each finished edit to onTextChanged. tvEmailProp,
 * tilEmailMandataire and tvLocataire are plain field lookups. Each view that carries a listener is
 * also kept privately so unbind can detach it from that exact view. gridMode is read last, before
 * the holder's constructor tests it. unbind nulls the nine holder fields, removes the six
 * listeners, and throws if called twice.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alridor.edlweb2.R;

public class EditionSignatureAdapter$SendByMailViewHolder_ViewBinding implements Unbinder {
  private EditionSignatureAdapter.SendByMailViewHolder target;

  /**
   * These private view references exist only for unbind, which clears each listener on the very
   * view it was set on.
   */
  private View eSignSwitchView;

  private View emailPropSwitchView;

  private View emailLocSwitchView;

  private View emailMandSwitchView;

  private View btnEmailPropView;

  private View emailMandEditView;

  /**
   * The same watcher instance must be passed to removeTextChangedListener, so it is stored rather
   * than recreated.
   */
  private TextWatcher emailMandWatcher;

  public EditionSignatureAdapter$SendByMailViewHolder_ViewBinding(
      final EditionSignatureAdapter.SendByMailViewHolder target, View source) {
    this.target = target;

    View view;
    // CompoundButton notifies its listener on any state change, including setChecked calls made
    // while the adapter binds the row. So onCheckedChanged also runs for changes made in code, not
    // only for taps.
    view = Utils.findRequiredView(source, R.id.switchESign, "field 'switchESign' and method 'onCheckedChanged'");
    target.switchESign = Utils.castView(view, R.id.switchESign, "field 'switchESign'", SwitchCompat.class);
    eSignSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.switchEmailLocataire, "field 'switchEmailLoc' and method 'onCheckedChanged'");
    target.switchEmailLoc = Utils.castView(view, R.id.switchEmailLocataire, "field 'switchEmailLoc'", SwitchCompat.class);
    emailLocSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.switchEmailProprietaire, "field 'switchEmailProp' and method 'onCheckedChanged'");
    target.switchEmailProp = Utils.castView(view, R.id.switchEmailProprietaire, "field 'switchEmailProp'", SwitchCompat.class);
    emailPropSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.switchEmailMandataire, "field 'switchEmailMand' and method 'onCheckedChanged'");
    target.switchEmailMand = Utils.castView(view, R.id.switchEmailMandataire, "field 'switchEmailMand'", SwitchCompat.class);
    emailMandSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    target.tvEmailProp = Utils.findRequiredViewAsType(source, R.id.tvEmailProp, "field 'tvEmailProp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgBtnEmailProprietaire, "field 'btnEmailProp' and method 'onClick'");
    target.btnEmailProp = Utils.castView(view, R.id.imgBtnEmailProprietaire, "field 'btnEmailProp'", ImageButton.class);
    btnEmailPropView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.tilEmailMandataire = Utils.findRequiredViewAsType(source, R.id.tilEmailMandataire, "field 'tilEmailMandataire'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.etEmailMandataire, "field 'etEmailMand' and method 'onTextChanged'");
    target.etEmailMand = Utils.castView(view, R.id.etEmailMandataire, "field 'etEmailMand'", TextInputEditText.class);
    emailMandEditView = view;
    // Only afterTextChanged forwards, so the holder sees the full text once per edit. setText
    // during binding also passes through this watcher.
    emailMandWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.onTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(emailMandWatcher);
    target.tvLocataire = Utils.findRequiredViewAsType(source, R.id.tvLocataire, "field 'tvLocataire'", TextView.class);
    // Read after all views are bound. The holder's constructor checks gridMode immediately after
    // ButterKnife.bind returns.
    target.gridMode = source.getContext().getResources().getBoolean(R.bool.edition_signature_grid_mode);
  }

  @Override
  public void unbind() {
    EditionSignatureAdapter.SendByMailViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The nine fields set in the constructor are nulled in the same order they were bound; the
    // listeners are removed afterwards through the private references.
    target.switchESign = null;
    target.switchEmailLoc = null;
    target.switchEmailProp = null;
    target.switchEmailMand = null;
    target.tvEmailProp = null;
    target.btnEmailProp = null;
    target.tilEmailMandataire = null;
    target.etEmailMand = null;
    target.tvLocataire = null;

    ((CompoundButton) eSignSwitchView).setOnCheckedChangeListener(null);
    // Each switch reference is cleared only after its listener was set to null on the line above.
    eSignSwitchView = null;
    ((CompoundButton) emailLocSwitchView).setOnCheckedChangeListener(null);
    emailLocSwitchView = null;
    ((CompoundButton) emailPropSwitchView).setOnCheckedChangeListener(null);
    emailPropSwitchView = null;
    ((CompoundButton) emailMandSwitchView).setOnCheckedChangeListener(null);
    emailMandSwitchView = null;
    btnEmailPropView.setOnClickListener(null);
    btnEmailPropView = null;
    ((TextView) emailMandEditView).removeTextChangedListener(emailMandWatcher);
    // The watcher is removed from emailMandEditView before either reference is dropped. Without
    // this, the removal call would have nothing to act on.
    emailMandWatcher = null;
    emailMandEditView = null;
  }
}
