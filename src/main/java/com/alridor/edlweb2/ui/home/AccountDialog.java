/*
 * Edits three connection settings stored in Prefs and tells the target fragment when a confirm
 * actually changed them. The fields are pre-filled from Prefs, and the confirm button stays
 * disabled until chkValid is ticked. On confirm the trimmed values are written back. Only if Prefs
 * then reports changes does the target fragment receive onActivityResult with its target request
 * code and RESULTCODE_CONFUPDATE.
 */
package com.alridor.edlweb2.ui.home;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Prefs;

public class AccountDialog extends DialogFragment {

    public static final String TAG = "AccountDialog";
    public static final int REQUESTCODE = 90;
    /**
     * Result code sent to the target fragment after a confirm that changed at least one stored
     * value.
     */
    public static final int RESULTCODE_CONFUPDATE = 42;

    private Prefs prefs;

    public AccountDialog() {
    }

    public static AccountDialog newInstance() {
        return new AccountDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatDialogMinWidthStyle);
        View contentView = View.inflate(requireContext(), R.layout.dialog_account, null);

        final EditText etRefAgency = contentView.findViewById(R.id.etRefAgency);
        final EditText etPwdAgency = contentView.findViewById(R.id.etPwdAgency);
        final EditText etUserAgency = contentView.findViewById(R.id.etUserAgency);
        final CheckBox chkValid =  contentView.findViewById(R.id.chkValid);

        prefs = Prefs.getInstance(getActivity());
        etRefAgency.setText(prefs.getRefAgency());
        etPwdAgency.setText(prefs.getPwdAgency());
        etUserAgency.setText(prefs.getUserAgency());

        dialogBuilder.setTitle("Connexion");
        dialogBuilder.setView(contentView);
        dialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog1, id) -> { });
        dialogBuilder.setPositiveButton(getString(R.string.confirm),
                (dialog, id) -> {
                    prefs.setRefAgency(etRefAgency.getText().toString().trim());
                    prefs.setPwdAgency(etPwdAgency.getText().toString().trim());
                    prefs.setUserAgency(etUserAgency.getText().toString().trim());
                    // Notification depends on Prefs.hasChanges, so confirming unchanged values
                    // sends nothing. The activity's own intent is passed as the result data.
                    if(prefs.hasChanges()){
                        getTargetFragment().onActivityResult(getTargetRequestCode(), RESULTCODE_CONFUPDATE, getActivity().getIntent());
                    }
        });

        final AlertDialog dialog = dialogBuilder.create();

        // Ticking or unticking the checkbox enables or disables confirm. The listener reads the
        // button from the already-created dialog.
        chkValid.setOnCheckedChangeListener((buttonView, isChecked) -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isChecked));
        // Touches outside don't cancel the dialog, so the form is left through its buttons.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Sets the starting enabled state of confirm from the checkbox, because the positive button
     * exists only once the dialog is shown. This also covers a checkbox restored as checked.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(((CheckBox) getDialog().findViewById(R.id.chkValid)).isChecked());
    }
}
