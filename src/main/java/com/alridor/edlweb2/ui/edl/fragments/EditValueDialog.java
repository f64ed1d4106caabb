/*
 * Shows a modal dialog for editing one value and hands the trimmed text back to the fragment that
 * opened it. A newInstance factory packs the title, hint, starting value, a position and a
 * length-or-mode code into the arguments. onCreateDialog reads them back and picks one of three
 * setups: capped free text, a decimal field, or an integer counter driven by the decrease,
 * increase and edit buttons. In counter mode etValue stays the single store of the number, and
 * tvQuantite is refreshed from it after every change.
 */
package com.alridor.edlweb2.ui.edl.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.ImageButtonUtils;

public class EditValueDialog extends DialogFragment {
    public static final int EVENT_EDIT_VALUE = 67498267;
    public static final String ARG_TITLE = "title";
    public static final String ARG_HINT = "hint";
    public static final String ARG_VALUE = "value";
    /**
     * The position is never interpreted here; it is read in onCreateDialog and returned unchanged
     * beside the edited value.
     */
    public static final String ARG_POSITION = "position";
    /**
     * Above zero this is a character cap; INPUTTYPEDOUBLE and INPUTTYPEINTEGER choose a numeric
     * mode instead, and any other value, zero or -1 for instance, leaves the text unlimited.
     */
    public static final String ARG_MAXVALUELENGTH = "max_value_length";
    public static final String ARG_MULTILINE = "multiline";

    @BindView(R.id.btnDecrease)
    ImageButton btnDecrease;
    @BindView(R.id.btnEdit)
    ImageButton btnEdit;
    @BindView(R.id.btnIncrease)
    ImageButton btnIncrease;

    private int position;
    private EditText etValue;
    public static final String TAG = "EditValueDialog";

    public static final int REQUESTCODE = 97;

    /**
     * These are sentinels passed in place of a length. -2 gives a decimal keypad capped at 20
     * characters, and -3 gives the integer counter capped at 5 characters, sign included.
     */
    public static final int INPUTTYPEDOUBLE = -2;
    public static final int INPUTTYPEINTEGER = -3;
    private TextView tvQuantite;
    /**
     * This only matters in counter mode. False shows the read-only counter with the step buttons,
     * and true shows the text field for typing the number.
     */
    private boolean countEditMode = false;

    public EditValueDialog() {
        // Required empty public constructor
    }

    public static EditValueDialog newInstance(String title, String hint, String value, int position, int maxValueLength, boolean multiline) {
        EditValueDialog fragment = new EditValueDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_HINT, hint);
        args.putString(ARG_VALUE, value);
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_MAXVALUELENGTH, maxValueLength);
        args.putBoolean(ARG_MULTILINE, multiline);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * It stores no multiline flag, so getBoolean falls back to false and the single-line setup is
     * used.
     */
    public static EditValueDialog newInstance(String title, String hint, String value, int position, int maxValueLength) {
        EditValueDialog fragment = new EditValueDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_HINT, hint);
        args.putString(ARG_VALUE, value);
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_MAXVALUELENGTH, maxValueLength);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatDialogStyleNoTitle);

        if (getArguments() == null) {
            throw new IllegalArgumentException("No arguments");
        }

        String title = getArguments().getString(ARG_TITLE);
        String hint = getArguments().getString(ARG_HINT);
        String value = getArguments().getString(ARG_VALUE);
        position = getArguments().getInt(ARG_POSITION);
        int maxValueLength = getArguments().getInt(ARG_MAXVALUELENGTH);
        boolean multiline = getArguments().getBoolean(ARG_MULTILINE, false);

        @SuppressLint("InflateParams") View titleView = View.inflate(requireContext(), R.layout.dialog_edit_name, null);
        // This binds the annotated buttons and click handlers through EditValueDialog_ViewBinding.
        // The lookups below reach the same inflated layout, and the two local buttons shadow the
        // bound fields of the same ids.
        ButterKnife.bind(this, titleView);

        TextView tvTitle = titleView.findViewById(R.id.tvTitle);
        etValue = titleView.findViewById(R.id.etValue);
        tvQuantite = titleView.findViewById(R.id.tvQuantite);
        ImageButton btnDecrease = titleView.findViewById(R.id.btnDecrease);
        ImageButton btnIncrease = titleView.findViewById(R.id.btnIncrease);

        ImageButtonUtils.setTintList(btnDecrease, R.color.tint_color_state);
        ImageButtonUtils.setTintList(btnIncrease, R.color.tint_color_state);

        // Titre
        tvTitle.setText(title);

        // Paramétrage du champ de saisie de la valeur
        if (!multiline) {
            etValue.setHorizontallyScrolling(false);
            etValue.setMaxLines(5);
        } else {
            etValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        // Filters are installed before the starting value is set below, so that value is cut to
        // the cap as well.
        if (maxValueLength > 0) {
            etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxValueLength)});
        } else if (maxValueLength == INPUTTYPEDOUBLE) {
            etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (maxValueLength == INPUTTYPEINTEGER) {
            // In counter mode the field is hidden and the number shows in tvQuantite. The
            // 5-character filter still applies to what the step buttons write, which bounds the
            // range to -9999 through 99999.
            etValue.setVisibility(View.GONE);
            btnDecrease.setVisibility(View.VISIBLE);
            btnIncrease.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
            tvQuantite.setVisibility(View.VISIBLE);
            etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            etValue.setFilters(new InputFilter[]{});
        }
        etValue.setHint(hint);
        etValue.setOnFocusChangeListener((view, b) -> etValue.setSelection(etValue.getText().length()));
        etValue.setText(value);
        // The counter shows the value as the filter left it.
        tvQuantite.setText(etValue.getText());

        builder.setView(titleView);

        // Gestion des boutons
        builder.setNegativeButton("Annuler", (dialogInterface, i) -> {
            // Hide keyboard
            if (getDialog().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
            }
        });
        builder.setPositiveButton("Valider", (dialogInterface, i) -> {
            // Hide keyboard
            if (getDialog().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
            }
            // Transmission de la valeur au fragment cible
            Intent intent = getActivity().getIntent();
            // The host activity's own Intent carries the result, so these extras replace any
            // earlier ones under the same keys. Trimming means text made only of spaces comes back
            // empty.
            intent.putExtra(ARG_VALUE, etValue.getText().toString().trim());
            intent.putExtra(ARG_POSITION, position);

            // The caller must have set a target with setTargetFragment; the request code given
            // there is passed back unchanged, with EVENT_EDIT_VALUE as the result code.
            getTargetFragment().onActivityResult(getTargetRequestCode(), EVENT_EDIT_VALUE, intent);
        });

        AppCompatDialog appCompatDialog = builder.create();
        appCompatDialog.setCanceledOnTouchOutside(false);
        return appCompatDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This is set here because getButton only finds the positive button once super.onStart has
        // shown the dialog. The keyboard's Done action then acts like tapping the confirm button.
        etValue.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
                return true;
            }
            return false;
        });
    }

    /**
     * The number is read back from etValue. Empty text counts as 0, so a first tap gives -1, and
     * text that is not an integer, such as a lone '-', makes the tap do nothing. The result goes
     * through setText, where the 5-character filter applies, so from -9999 the text becomes
     * '-1000'.
     */
    @OnClick(R.id.btnDecrease)
    void decrease() {
        Integer number;

        if (TextUtils.isEmpty(etValue.getText().toString())) {
            number = 0;
        } else {
            try {
                number = Integer.valueOf(etValue.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
        }

        number--;
        etValue.setText(String.valueOf(number));
        tvQuantite.setText(etValue.getText());
    }

    /**
     * This mirrors decrease: empty text gives 1. At 99999 the next step writes '100000', which the
     * length filter cuts to '10000'.
     */
    @OnClick(R.id.btnIncrease)
    void increase() {
        Integer number;

        if (TextUtils.isEmpty(etValue.getText().toString())) {
            number = 0;
        } else {
            try {
                number = Integer.valueOf(etValue.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
        }

        number++;
        etValue.setText(String.valueOf(number));
        tvQuantite.setText(etValue.getText());
    }

    @OnClick(R.id.btnEdit)
    void onEditClick() {
        // tvQuantite is refreshed before the swap, so a number typed in the field shows when
        // returning to the counter.
        countEditMode = !countEditMode;
        tvQuantite.setText(etValue.getText());

        tvQuantite.setVisibility(countEditMode ? View.GONE : View.VISIBLE);
        etValue.setVisibility(countEditMode ? View.VISIBLE : View.GONE);
        btnDecrease.setVisibility(countEditMode ? View.GONE : View.VISIBLE);
        btnIncrease.setVisibility(countEditMode ? View.GONE : View.VISIBLE);

        btnEdit.setImageResource(countEditMode ? R.drawable.ic_exposure_white_24dp : R.drawable.ic_edit_grey600_24dp);
    }

}
