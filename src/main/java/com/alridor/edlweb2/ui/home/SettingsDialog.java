/*
 * Builds the settings dialog, with a photo-quality spinner and two switches, from the layout and
 * the shared Prefs instance. The switches write each change to Prefs as soon as they are toggled,
 * while the quality choice is stored only when the confirm button is pressed, followed by
 * updatePrefs when hasChanges reports something to save. Cancel therefore leaves the quality
 * untouched, but any switch toggles have already been handed to Prefs.
 */
package com.alridor.edlweb2.ui.home;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Prefs;

public class SettingsDialog extends DialogFragment {

    public static final String TAG = "AccountDialog";
    public static final int REQUESTCODE = 90;

    private Prefs prefs;

    /**
     * The framework recreates dialog fragments through this no-argument constructor, so all set-up
     * happens in onCreateDialog.
     */
    public SettingsDialog() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }

    public static SettingsDialog newInstance() {
        return new SettingsDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatDialogMinWidthStyle);

        View view = View.inflate(requireContext(), R.layout.dialog_settings, null);

        SwitchCompat switchLockBehaviour = view.findViewById(R.id.defaultLockBehaviourSwt);
        SwitchCompat switchTimestampBehaviour = view.findViewById(R.id.defaultLockBehaviourSwt2);

        /* Spinner */
        Spinner spinner = view.findViewById(R.id.qualitySpinner);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                requireContext(),
                R.array.quality_types,
                android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        prefs = Prefs.getInstance(getActivity());
        // Preselects the stored quality by matching it against the entries of
        // R.array.quality_types.
        spinner.setSelection(adapter.getPosition(prefs.getQualityPhoto()));

        builder.setTitle(R.string.action_settings);

        builder.setView(view);
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            /*DO NOTHING*/
        });
        builder.setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
            // The selected entry is cast to String before being stored.
            prefs.setQualityPhoto((String) spinner.getSelectedItem());
            if (prefs.hasChanges())
                prefs.updatePrefs();

        });

        //Init views and triggers
        switchLockBehaviour.setChecked(prefs.getBooleanValue("IS_PHOTO_LOCK_BY_DEFAULT"));
        // Listeners are attached after setChecked, so setting the saved state does not write it
        // back to Prefs.
        switchLockBehaviour.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.setBooleanValue("IS_PHOTO_LOCK_BY_DEFAULT", isChecked);
        });
        switchTimestampBehaviour.setChecked(prefs.getBooleanValue("IS_PHOTO_TIMESTAMP_BY_DEFAULT"));
        switchTimestampBehaviour.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.setBooleanValue("IS_PHOTO_TIMESTAMP_BY_DEFAULT", isChecked);
        });

        AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog; only the two buttons or back do.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
