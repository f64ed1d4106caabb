/*
 * Builds a single-choice list of EDL types and preselects the current one from its arguments. On
 * Valider it writes the chosen code into the host activity's intent and passes that intent to the
 * target fragment's onActivityResult.
 */
package com.alridor.edlweb2.ui.edl;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alridor.edlweb2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice of the EDL type. "Sortant + bascule" is offered only to an EDL that has a bascule part.
 * On "Valider" the chosen type goes to the target fragment with result 1 and the extra "type_edl".
 */
public class EditTypeEdlDialog extends DialogFragment {

    public static final int RESULT_CODE = 1;
    private static final String ARG_TYPE_EDL = "type_edl";
    private static final String ARG_IS_BASCULE = "is_bascule";

    public static EditTypeEdlDialog newInstace(String typeEdl, boolean isBascule) {
        EditTypeEdlDialog dialog = new EditTypeEdlDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE_EDL, typeEdl);
        args.putBoolean(ARG_IS_BASCULE, isBascule);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // types and labels are filled in step, so one list index picks both a code and its label.
        List<String> types = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        types.add("ENT");
        labels.add(getString(R.string.edl_entrant));
        types.add("SOR");
        labels.add(getString(R.string.edl_sortant));
        if (requireArguments().getBoolean(ARG_IS_BASCULE)) {
            types.add("EBS");
            labels.add(getString(R.string.edl_sortant_bascule));
        }
        // This is a one-cell array so the lambdas can change it. indexOf gives -1 for a type not
        // offered: "EBS" with isBascule false gives types [ENT, SOR] and -1, so nothing is
        // preselected.
        final int[] checked = {types.indexOf(requireArguments().getString(ARG_TYPE_EDL))};

        return new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.type_edl)
                .setSingleChoiceItems(labels.toArray(new CharSequence[0]), checked[0], (dialog, which) -> checked[0] = which)
                .setNegativeButton("Annuler", null)
                .setPositiveButton("Valider", (dialog, which) -> {
                    // With nothing chosen, Valider closes the dialog without sending a result.
                    if (checked[0] < 0) return;
                    // The extra is added to the activity's own intent, which is why EdlActivity
                    // reads its id only in onCreate.
                    Intent data = requireActivity().getIntent();
                    data.putExtra(ARG_TYPE_EDL, types.get(checked[0]));
                    getTargetFragment().onActivityResult(getTargetRequestCode(), RESULT_CODE, data);
                })
                .create();
    }
}
