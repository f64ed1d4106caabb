/*
 * Shows one element definition's designation with three switches for its fonctionnement, marque
 * and plomberie flags, prefilled from the Definition given to newInstance through the fragment
 * arguments. On Valider the switch states are written as extras onto the host activity's intent
 * and handed to the target fragment's onActivityResult with REQUEST_CODE and RESULT_CODE; Annuler
 * just closes the dialog. The caller must set a target fragment before showing it, since the
 * Valider handler calls it directly.
 */
package com.alridor.edlweb2.ui.edl.fragments.details;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.database.edl.common.Definition;

public class DialogConfigElement extends DialogFragment {
    public static final String TAG = "DialogConfigElement";
    /**
     * The target fragment tells this dialog's result apart from others by these two codes.
     */
    public static final int REQUEST_CODE = 98;
    public static final int RESULT_CODE = 42;
    /**
     * Keys for the arguments; the three flag keys are reused as extra names on the result intent.
     */
    public static final String ARG_NAME = "element_name";
    public static final String ARG_AF = "activer_fonctionnement";
    public static final String ARG_AM = "activer_marque";
    public static final String ARG_AP = "activer_plomberie";

    private String name;
    /**
     * Initial switch states read back from the arguments.
     */
    private boolean af, am, ap;

    public static DialogConfigElement newInstance(Definition definition) {
        DialogConfigElement dialog = new DialogConfigElement();

        // Values go into the argument Bundle rather than fields so they survive the fragment being
        // recreated.
        Bundle args = new Bundle();
        args.putString(ARG_NAME, definition.getDesignation());
        args.putBoolean(ARG_AF, definition.isActiverFonctionnement());
        args.putBoolean(ARG_AM, definition.isActiverMarque());
        args.putBoolean(ARG_AP, definition.isActiverPlomberie());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() == null) {
            // Reached when the dialog is created without going through newInstance.
            throw new IllegalArgumentException("No arguments provided");
        }

        name = getArguments().getString(ARG_NAME);
        // A missing flag reads as false.
        af = getArguments().getBoolean(ARG_AF);
        am = getArguments().getBoolean(ARG_AM);
        ap = getArguments().getBoolean(ARG_AP);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AppCompatDialogStyleNoTitle);
        final View view = View.inflate(requireContext(), R.layout.dialog_config_element, null);

        final TextView tvTitle = view.findViewById(R.id.tvTitle);
        final SwitchCompat switchAF = view.findViewById(R.id.switchActiverFonctionnement);
        final SwitchCompat switchAM = view.findViewById(R.id.switchActiverMarque);
        final SwitchCompat switchAP = view.findViewById(R.id.switchActiverPlomberie);

        tvTitle.setText(name);
        switchAF.setChecked(af);
        switchAM.setChecked(am);
        switchAP.setChecked(ap);

        builder.setView(view);
        builder.setNegativeButton("Annuler", null);
        builder.setPositiveButton("Valider", (dialog, which) -> {
            // The activity's own intent is reused and changed, not a new one, so the three extras
            // stay on it and each confirmation overwrites them.
            Intent intent = requireActivity().getIntent();
            intent.putExtra(ARG_AF, switchAF.isChecked());
            intent.putExtra(ARG_AM, switchAM.isChecked());
            intent.putExtra(ARG_AP, switchAP.isChecked());
            // The switches are read only at confirmation, so toggling and then cancelling changes
            // nothing.
            getTargetFragment().onActivityResult(REQUEST_CODE, RESULT_CODE, intent);
        });

        return builder.create();
    }
}
