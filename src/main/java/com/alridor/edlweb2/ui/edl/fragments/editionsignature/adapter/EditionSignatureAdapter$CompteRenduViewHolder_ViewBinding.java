/*
 * Wires a CompteRenduViewHolder to its inflated row. The constructor looks up the required
 * etCompteRendu field and attaches two listeners to it: a text watcher that passes each finished
 * edit to afterEtCompteRenduChanged, and a touch listener that passes to onTouch. It also reads
 * the grid-mode boolean resource into the holder. unbind undoes this once, clearing the holder
 * field and both listeners. A second unbind call throws IllegalStateException.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.alridor.edlweb2.R;

public class EditionSignatureAdapter$CompteRenduViewHolder_ViewBinding implements Unbinder {
  private EditionSignatureAdapter.CompteRenduViewHolder target;

  private View compteRenduView;

  /**
   * The watcher instance is kept because removeTextChangedListener only removes the exact object
   * that was added, so unbind needs this reference.
   */
  private TextWatcher compteRenduWatcher;

  public EditionSignatureAdapter$CompteRenduViewHolder_ViewBinding(final EditionSignatureAdapter.CompteRenduViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.etCompteRendu, "field 'etCompteRendu', method 'afterEtCompteRenduChanged', and method 'onTouch'");
    target.etCompteRendu = Utils.castView(view, R.id.etCompteRendu, "field 'etCompteRendu'", TextInputEditText.class);
    compteRenduView = view;
    compteRenduWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterEtCompteRenduChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(compteRenduWatcher);
    // The holder's onTouch result is returned unchanged. That method returns false, so the touch
    // is not consumed and the edit text's own touch handling (focus, cursor) still runs.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch();
      }
    });
    target.gridMode = source.getContext().getResources().getBoolean(R.bool.edition_signature_grid_mode);
  }

  @Override
  public void unbind() {
    EditionSignatureAdapter.CompteRenduViewHolder target = this.target;
    // Guards against unbinding twice. target is nulled on the next line, so a repeated call finds
    // null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etCompteRendu = null;

    ((TextView) compteRenduView).removeTextChangedListener(compteRenduWatcher);
    // The watcher reference is dropped only after the watcher was removed from the view. Otherwise
    // nothing would be left to detach it with.
    compteRenduWatcher = null;
    compteRenduView.setOnTouchListener(null);
    compteRenduView = null;
  }
}
