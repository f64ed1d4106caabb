/*
 * Shows the photo editor's brush settings, starting from the values passed in, and reports the
 * chosen ones. The seek bar is zero-based: the size shown and sent is always the progress plus
 * one, which gives a range of 1 to MAX_SIZE. Cancelling sends nothing back.
 */
package com.alridor.edlweb2.common.gallery.editphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.alridor.edlweb2.R;

/**
 * Brush settings of the photo editor: size, blur and emboss. On "Valider" they go to the target
 * fragment's onActivityResult under REQUESTCODE with the extras "size", "blur" and "emboss".
 */
public class ParamEditPhotoDialog extends DialogFragment {

    public static final int REQUESTCODE = 103;
    private static final String ARG_SIZE = "size";
    private static final String ARG_BLUR = "blur";
    private static final String ARG_EMBOSS = "emboss";
    /**
     * Largest brush size offered. The bar's maximum is one less, because progress starts at 0.
     */
    private static final int MAX_SIZE = 60;

    public static ParamEditPhotoDialog newInstance(int size, boolean blur, boolean emboss) {
        ParamEditPhotoDialog dialog = new ParamEditPhotoDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SIZE, size);
        args.putBoolean(ARG_BLUR, blur);
        args.putBoolean(ARG_EMBOSS, emboss);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(requireContext(), R.layout.dialog_param_edit_photo, null);
        SeekBar seekSize = view.findViewById(R.id.seekSize);
        TextView tvSize = view.findViewById(R.id.tvSize);
        SwitchCompat switchBlur = view.findViewById(R.id.switchBlur);
        SwitchCompat switchEmboss = view.findViewById(R.id.switchEmboss);

        // A maximum of 59 gives progress values 0 to 59, which map to sizes 1 to 60.
        seekSize.setMax(MAX_SIZE - 1);
        seekSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvSize.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The incoming size is clamped to 1 to 60 before the offset. A size of 80 becomes 60, so
        // progress is 59, and a size of 0 becomes 1, so progress is 0.
        seekSize.setProgress(Math.max(1, Math.min(MAX_SIZE, requireArguments().getInt(ARG_SIZE))) - 1);
        // setProgress with the value the bar already holds, such as 0, fires no change callback,
        // so the label is set here directly.
        tvSize.setText(String.valueOf(seekSize.getProgress() + 1));
        switchBlur.setChecked(requireArguments().getBoolean(ARG_BLUR));
        switchEmboss.setChecked(requireArguments().getBoolean(ARG_EMBOSS));

        return new AlertDialog.Builder(requireContext(), R.style.AppCompatDialogMinWidthStyle)
                .setTitle(R.string.brush_settings)
                .setView(view)
                .setPositiveButton("Valider", (dialog, which) -> {
                    Intent data = new Intent();
                    // Adds the one back so the size sent matches the number shown, never 0.
                    data.putExtra(ARG_SIZE, seekSize.getProgress() + 1);
                    data.putExtra(ARG_BLUR, switchBlur.isChecked());
                    data.putExtra(ARG_EMBOSS, switchEmboss.isChecked());
                    // The target fragment has to be set by the caller, because this calls it
                    // without a check.
                    getTargetFragment().onActivityResult(REQUESTCODE, Activity.RESULT_OK, data);
                })
                .setNegativeButton("Annuler", null)
                .create();
    }
}
