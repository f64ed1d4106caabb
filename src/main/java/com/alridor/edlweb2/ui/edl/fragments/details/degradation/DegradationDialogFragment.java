/*
 * Shows a dialog for adding or editing one degradation, made of a quantity and a designation that
 * can be typed or picked from the dictionary's degradation list. The arguments decide the mode:
 * newInstance(descriptionId) gives add mode, and newInstance(position, degradationId) gives edit
 * mode once onCreate loads that row. onCreate loads the record and the dictionary, onCreateDialog
 * fills the views, and onStart fetches the positive button so the designation watcher can enable
 * it only while the field has text. Confirming saves to the database and reports to the host
 * through callback.add or callback.edit.
 */
package com.alridor.edlweb2.ui.edl.fragments.details.degradation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.EditTextUtils;
import com.alridor.edlweb2.common.ImageButtonUtils;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DataFromDBObject;
import com.alridor.edlweb2.database.dico.Dico;
import com.alridor.edlweb2.database.dico.DicoDefinition;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.common.Degradation;

import java.util.Arrays;
import java.util.List;

public class DegradationDialogFragment extends DialogFragment {

  public static final String TAG = "DegradationDialogFragment";
  public static final String ARG_DESCRIPTION_ID = "descriptionId";
  public static final String ARG_POSITION = "position";
  public static final String ARG_DEGRADATION_ID = "degradationId";
  @BindView(R.id.tvTitle) TextView tvTitle;
  @BindView(R.id.etQuantite) TextInputEditText etQuantite;
  @BindView(R.id.tilDesignation) TextInputLayout tilDesignation;
  @BindView(R.id.etDesignation) TextInputEditText etDesignation;
  @BindView(R.id.btnDesignationList) ImageButton btnDesignations;
  /**
   * Set in onStart and null before then, which is why the text watcher checks it before use.
   */
  private Button positiveButton;
  /**
   * The host Context cast in onAttach, and cleared in onDetach.
   */
  private DegradationDialogFragmentCallback callback;
  private long descriptionId;
  private int position;
  private long degradationId;
  /**
   * Non-null selects edit mode and null selects add mode; it is loaded by id in onCreate.
   */
  private Degradation degradation;
  private List<DicoDefinition> dicoDegradations;
  /**
   * Parallel to dicoDegradations: entry i is the designation of dicoDegradations.get(i), so an
   * index found here picks the matching dictionary definition.
   */
  private CharSequence[] degradationDesignations;

  /**
   * Must be implemented by the hosting Context. add receives a freshly saved degradation, and edit
   * receives the updated one with the position given to newInstance.
   */
  public interface DegradationDialogFragmentCallback {
    void add(Degradation degradation);

    void edit(int position, Degradation degradation);
  }

  public DegradationDialogFragment() {}

  public static DegradationDialogFragment newInstance(long descriptionId) {
    DegradationDialogFragment dialog = new DegradationDialogFragment();
    Bundle args = new Bundle();
    args.putLong(ARG_DESCRIPTION_ID, descriptionId);
    dialog.setArguments(args);
    return dialog;
  }

  /**
   * Edit mode. position is only handed back through callback.edit and is not used to load data.
   */
  public static DegradationDialogFragment newInstance(int position, long degradationId) {
    DegradationDialogFragment dialog = new DegradationDialogFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_POSITION, position);
    args.putLong(ARG_DEGRADATION_ID, degradationId);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Fails at attach time, so a host without the callback never reaches the save path.
    try {
      callback = (DegradationDialogFragmentCallback) context;
    } catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement DegradationDialogFragmentCallback");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() == null) throw new IllegalArgumentException("No arguments provided");
    // Missing keys read as 0, so in edit mode descriptionId is 0 and in add mode position and
    // degradationId are 0; only the values the chosen mode uses matter.
    descriptionId = getArguments().getLong(ARG_DESCRIPTION_ID);
    position = getArguments().getInt(ARG_POSITION);
    degradationId = getArguments().getLong(ARG_DEGRADATION_ID);
    // Whether this returns a record decides the mode for the rest of the dialog's life.
    degradation =
        Degradation.degradationFromColAndId(DBHandler.getInstance(requireContext()), "id", degradationId);

    dicoDegradations = Dico.getInstance(DBHandler.getInstance(requireContext())).getDegradations();
    // Designations are copied into an array because AlertDialog.setItems takes a CharSequence[];
    // an empty dictionary gives a zero-length array.
    degradationDesignations = new CharSequence[dicoDegradations.size()];
    for (int i = 0; i < degradationDesignations.length; i++) {
      degradationDesignations[i] = dicoDegradations.get(i).getDesignation();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    @SuppressLint("InflateParams") View view =
        View.inflate(requireContext(), R.layout.dialog_degradation, null);
    ButterKnife.bind(this, view);
    EditTextUtils.setAutoWrapNoBreak(etDesignation);

    if (degradation != null) {
      tvTitle.setText("Modifier la dégradation");
      // A zero quantity leaves the field empty, and an empty field saves 0, so the two round-trip
      // to each other.
      if (degradation.getQuantite() != 0) {
        etQuantite.setText(String.valueOf(degradation.getQuantite()));
      }
      if (degradation.getDefinition() != null) {
        // This setText fires the text watcher while positiveButton is still null.
        etDesignation.setText(degradation.getDefinition().getDesignation());
      }
    } else {
      tvTitle.setText("Nouvelle dégradation");
    }
    ImageButtonUtils.setTintList(btnDesignations, R.color.tint_color_state);
    // An empty dictionary leaves nothing to pick, so the list button is disabled.
    if (degradationDesignations.length == 0) btnDesignations.setEnabled(false);

    return new AlertDialog.Builder(requireContext()).setView(view)
        .setNegativeButton("Annuler", null)
        .setPositiveButton(degradation == null ? "Ajouter" : "Modifier", (dialogInterface, i) -> {
          String quantite = etQuantite.getText().toString();
          String designation = etDesignation.getText().toString().trim();
          // Look up the typed designation in the dictionary entries
          Definition definitionFromList = null;
          if (degradationDesignations.length > 0) {
            // Exact, case-sensitive match against the trimmed text. For example, ' Crack ' trims
            // to 'Crack', and if that is entry 3 then dictionary definition 3 is used, while
            // 'crack' matches nothing and is saved as free text.
            int dicoIndex =
                Arrays.asList(degradationDesignations).indexOf(designation);
            if (dicoIndex != -1) {
              definitionFromList = DataFromDBObject
                  .definitonFromDicoDef(dicoDegradations.get(dicoIndex));
              definitionFromList.setDepuisMobile(true);
            }
          }

          DBHandler dbHandler = DBHandler.getInstance(requireContext());
          // In edit mode the loaded object is changed in place; in add mode a new one is built.
          Degradation d = (degradation != null) ? degradation
                  : new Degradation(dbHandler);

          // A non-numeric or out-of-int-range entry returns before anything is set or saved, so no
          // callback fires.
          if (!TextUtils.isEmpty(quantite)) {
            try {
              d.setQuantite(Integer.valueOf(quantite));
            } catch (NumberFormatException e) {
              return;
            }
          } else {
            d.setQuantite(0);
          }

          if (degradation == null) {
            d.setIdDescription(descriptionId);
            // A fresh Definition is built rather than reusing the dictionary one; it copies the
            // dictionary designation and idd when the text matched an entry.
            Definition def = new Definition(dbHandler);
            def.setDepuisMobile(true);
            if (definitionFromList == null) {
              def.setDesignation(designation);
            } else {
              def.setDesignation(definitionFromList.getDesignation());
              def.setIdd(definitionFromList.getIdd());
            }
            d.setDefinition(def);

            // Saved before callback.add, so the host receives a degradation that is already
            // stored.
            d.saveToDbAndEndSave();
            callback.add(d);
          } else {
            if (d.getDefinition() == null) {
              Definition def = new Definition(dbHandler);
              def.setDepuisMobile(true);
              d.setDefinition(def);
            } else {
              // An existing definition is flagged with markToSave, as d is below, before the
              // shared save call; a newly built one is left unflagged, as in add mode.
              d.getDefinition().markToSave();
            }
            if (definitionFromList == null) {
              d.getDefinition().setDesignation(designation);
            } else {
              d.getDefinition().setDesignation(definitionFromList.getDesignation());
              d.getDefinition().setIdd(definitionFromList.getIdd());
            }

            d.markToSave();
            d.saveToDbAndEndSave();
            callback.edit(position, d);
          }
        })
        .create();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The AlertDialog's buttons can be fetched only after the dialog is created and shown, which
    // super.onStart handles, so this cannot be done in onCreateDialog.
    positiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
    // In add mode the field starts empty, so running the check now disables the add button and
    // shows the required-field error. Edit mode skips this, leaving the button enabled.
    if (degradation == null) etDesignationTextChanged(etDesignation.getText());
  }

  @OnTextChanged(R.id.etDesignation)
  void etDesignationTextChanged(Editable editable) {
    // Runs on each edit through the bound text watcher. Whitespace-only text counts as non-empty
    // here, although the save trims it.
    if (TextUtils.isEmpty(editable)) {
      tilDesignation.setErrorEnabled(true);
      tilDesignation.setError("Champ requis");
      if (positiveButton != null) positiveButton.setEnabled(false);
    } else {
      tilDesignation.setErrorEnabled(false);
      if (positiveButton != null) positiveButton.setEnabled(true);
    }
  }

  @OnClick(R.id.btnDesignationList)
  void onBtnDesignationClicked() {
    AlertDialog dialog = new AlertDialog.Builder(requireContext())
        .setItems(degradationDesignations, (dialogInterface, position) -> {
          etDesignation.setText(degradationDesignations[position]);
        })
        .create();
    dialog.show();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    callback = null;
  }
}
