/*
 * Holds the fragment and the one view it listens to, so unbind can reverse what the constructor
 * did. The constructor searches source for every id, so it needs the fragment's inflated layout,
 * and it assigns each view straight to a fragment field.
 */
package com.alridor.edlweb2.ui.edl.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alridor.edlweb2.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binds the fragment's view fields by id and sends the text changes of the "EDL entrant du" field
 * to onEtEdlEntrantDuChanged. unbind() undoes both and may be called only once.
 */
public class FicheEdlFragment_ViewBinding implements Unbinder {
  private FicheEdlFragment target;

  /**
   * This is kept as a plain View, apart from the typed field, so unbind can still remove the
   * watcher after the fragment's field is nulled.
   */
  private View etEdlEntrantDuView;
  private TextWatcher etEdlEntrantDuTextWatcher;

  public FicheEdlFragment_ViewBinding(final FicheEdlFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type.
    target.tvNumDossier = Utils.findRequiredViewAsType(source, R.id.tvNumDossier, "field 'tvNumDossier'", TextView.class);
    target.tvTypeLogement = Utils.findRequiredViewAsType(source, R.id.tvTypeLogement, "field 'tvTypeLogement'", TextView.class);
    target.etRdvHour = Utils.findRequiredViewAsType(source, R.id.etRdvHour, "field 'etRdvHour'", EditText.class);
    target.etRdvDate = Utils.findRequiredViewAsType(source, R.id.etRdvDate, "field 'etRdvDate'", EditText.class);
    target.tvProprietaire = Utils.findRequiredViewAsType(source, R.id.tvProprietaire, "field 'tvProprietaire'", TextView.class);
    target.tvLocataire = Utils.findRequiredViewAsType(source, R.id.tvLocataire, "field 'tvLocataire'", TextView.class);
    target.tvAdresse = Utils.findRequiredViewAsType(source, R.id.tvAdresse, "field 'tvAdresse'", TextView.class);
    target.etNote = Utils.findRequiredViewAsType(source, R.id.etNote, "field 'etNote'", EditText.class);
    target.tvEdlSortant = Utils.findRequiredViewAsType(source, R.id.tvEdlSortant, "field 'tvEdlSortant'", TextView.class);
    // The lookup and the cast are separate so the untyped view can be kept for the watcher;
    // castView throws if the view is not a TextInputEditText.
    view = Utils.findRequiredView(source, R.id.etEdlEntrantDu, "field 'etEdlEntrantDu' and method 'onEtEdlEntrantDuChanged'");
    target.etEdlEntrantDu = Utils.castView(view, R.id.etEdlEntrantDu, "field 'etEdlEntrantDu'", TextInputEditText.class);
    etEdlEntrantDuView = view;
    // The anonymous watcher captures the constructor's final target parameter, not this.target, so
    // nulling this.target alone would not stop it.
    etEdlEntrantDuTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        // Only afterTextChanged forwards, once per edit and with the resulting Editable; the other
        // two callbacks do nothing.
        target.onEtEdlEntrantDuChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(etEdlEntrantDuTextWatcher);
    target.btnResetEdlEntrantDu = Utils.findRequiredViewAsType(source, R.id.btnResetEdlEntrantDu, "field 'btnResetEdlEntrantDu'", ImageButton.class);
    target.tilEdlEntrantDu = Utils.findRequiredViewAsType(source, R.id.tilEdlEntrantDu, "field 'tilEdlEntrantDu'", TextInputLayout.class);
    target.cvEdlSortant = Utils.findRequiredViewAsType(source, R.id.cvEdlSortant, "field 'cvEdlSortant'", CardView.class);
  }

  @Override
  public void unbind() {
    FicheEdlFragment target = this.target;
    // target is nulled before anything else, so a second unbind fails here rather than clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so its code must not use them once unbind
    // has run.
    target.tvNumDossier = null;
    target.tvTypeLogement = null;
    target.etRdvHour = null;
    target.etRdvDate = null;
    target.tvProprietaire = null;
    target.tvLocataire = null;
    target.tvAdresse = null;
    target.etNote = null;
    target.tvEdlSortant = null;
    target.etEdlEntrantDu = null;
    target.btnResetEdlEntrantDu = null;
    target.tilEdlEntrantDu = null;
    target.cvEdlSortant = null;

    ((TextView) etEdlEntrantDuView).removeTextChangedListener(etEdlEntrantDuTextWatcher);
    // The watcher is already detached at this point, so edits to the view no longer reach
    // onEtEdlEntrantDuChanged; both references are then dropped.
    etEdlEntrantDuTextWatcher = null;
    etEdlEntrantDuView = null;
  }
}
