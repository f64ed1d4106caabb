/*
 * Shows a dialog for editing one row of the general page of a rented unit, the row being chosen by
 * the item row passed to newInstance. onCreateDialog reads the arguments and picks an editor for
 * that row: free text, a number field, a single-choice list with an optional extra input, or a
 * plus/minus stepper. It then fills the editor from the current value. While the dialog is open,
 * the stepper buttons and list clicks update secondValue and the view visibilities. On "Valider"
 * or the keyboard's Done action, getReturnValue and getReturnSecondValue read the views back, and
 * the result goes to the target fragment's onActivityResult with EVENT_ID_GENERAL_SAVE as the
 * result code.
 */
package com.alridor.edlweb2.ui.edl.fragments.lieuxloues;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.ImageButtonUtils;
import com.alridor.edlweb2.common.MapAdapter;
import com.alridor.edlweb2.database.edl.lieuxloues.General;

import static com.alridor.edlweb2.ui.edl.fragments.lieuxloues.LieuxLouesCst.EVENT_ID_GENERAL_SAVE;
import static com.alridor.edlweb2.ui.edl.fragments.lieuxloues.LieuxLouesCst.PAGE_GENERAL;
import static com.alridor.edlweb2.ui.edl.fragments.lieuxloues.LieuxLouesCst.General.*;

/**
 * Dialogue de modification d'une valeur de la page générale d'un lieux loué
 */
public class EditGeneralDialog extends DialogFragment {

    public final static String TAG = "EditGeneralDialog";

    /**
     * Packs every input into the arguments bundle so the values survive fragment recreation. value
     * is the row's current value and secondValue its companion: the level count, the text typed
     * for "AUTRE", or the observation flag, depending on the row.
     */
    public static EditGeneralDialog newInstance(String elementName, int pageIndex, int itemRow, String value, String secondValue) {
        EditGeneralDialog f = new EditGeneralDialog();
        Bundle args = new Bundle();
        args.putString(ARG_ELEMENT_NAME, elementName);
        args.putInt(ARG_PAGE_INDEX, pageIndex);
        args.putInt(ARG_ITEM_ROW, itemRow);
        args.putString(ARG_VALUE, value);
        args.putString(ARG_SECOND_VALUE, secondValue);
        f.setArguments(args);
        return f;
    }

    static public final String ARG_ELEMENT_NAME = "element_name";
    static public final String ARG_PAGE_INDEX = "page_index";
    static public final String ARG_ITEM_ROW = "item_row";
    static public final String ARG_VALUE = "value";
    static public final String ARG_SECOND_VALUE = "second_value";
    static public final int REQUESTCODE = 94;

    @BindView(R.id.divider)
    FrameLayout divider;
    @BindView(R.id.layoutObs)
    LinearLayout layoutObs;
    @BindView(R.id.switchObs)
    SwitchCompat switchObs;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.listView)
    ListView lv;
    @BindView(R.id.etValue)
    EditText etValue;
    @BindView(R.id.btnDecrease)
    ImageButton btnDecrease;
    @BindView(R.id.btnIncrease)
    ImageButton btnIncrease;
    @BindView(R.id.tvQuantite)
    TextView tvQuantite;

    /**
     * Copies of the arguments, filled in onCreateDialog; secondValue also holds the live stepper
     * count, which decrease and increase change in place.
     */
    private String elementName;
    private int pageIndex;
    private int itemRow;
    private String value;
    private String secondValue;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatDialogStyleNoTitle);
        View view = View.inflate(requireContext(), R.layout.dialog_edit_general, null);
        // Must run before any view field is used below, since every bound field is null until
        // ButterKnife fills it.
        ButterKnife.bind(this, view);

        if (getArguments() != null) {
            elementName = getArguments().getString(ARG_ELEMENT_NAME);
            pageIndex = getArguments().getInt(ARG_PAGE_INDEX);
            itemRow = getArguments().getInt(ARG_ITEM_ROW);
            value = getArguments().getString(ARG_VALUE);
            secondValue = getArguments().getString(ARG_SECOND_VALUE);
        }


        ImageButtonUtils.setTintList(btnDecrease, R.color.tint_color_state);
        ImageButtonUtils.setTintList(btnIncrease, R.color.tint_color_state);

        tvTitle.setText(elementName);

        // Defaults, kept as is for ROW_NIVEAUX: a signed integer of at most 4 characters. The
        // switch may override them, and -1 means the EditText's own setting is left untouched.
        int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        int inputMaxLength = 4;

        // Example: itemRow 3 (ROW_SURFACE) gives a decimal number field with no length filter,
        // while ROW_ETAGE (4) gives a text field capped at 50 characters.
        switch (itemRow) {
            case ROW_NIVEAUX:
                break;
            case ROW_SITUATION_PORTE:
                etValue.setHorizontallyScrolling(false);
                etValue.setMaxLines(5);
                inputType = InputType.TYPE_CLASS_TEXT;
                inputMaxLength = 100;
                break;
            case ROW_NBPIECE:
                // The room count is edited with the stepper, which works on secondValue, so the
                // current value is copied there; getReturnValue later returns secondValue for this
                // row.
                secondValue = value;
                tvQuantite.setText(secondValue);
                etValue.setVisibility(View.GONE);
                showStepper();
                break;
            case ROW_SURFACE:
            case ROW_SURFACE_VENTE:
            case ROW_SURFACE_TERRASSE:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                inputMaxLength = -1;
                break;
            case ROW_ETAGE:
            case ROW_NUM_APPART:
            case ROW_NUM_PARKING:
            case ROW_NUM_GARAGE:
            case ROW_NUM_BOX:
            case ROW_NUM_CAVE:
            case ROW_CODE_ACCES:
                inputType = InputType.TYPE_CLASS_TEXT;
                inputMaxLength = 50;
                break;
            case ROW_OBS:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                inputMaxLength = -1;
                break;
            // Unknown rows get -1 for both, so the EditText keeps its existing input type and
            // filters.
            default:
                inputType = -1;
                inputMaxLength = -1;
                break;
        }

        if (inputType != -1) {
            etValue.setInputType(inputType);
        }
        if (inputMaxLength != -1) {
            etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputMaxLength)});
        }
        // Moves the caret after the existing text whenever focus changes, so typing appends to the
        // value instead of inserting at the start.
        etValue.setOnFocusChangeListener((textView, b) -> etValue.setSelection(etValue.getText().length()));

        //init d'autres propriétés personnalisées
        if(pageIndex == PAGE_GENERAL) {

            if(itemRow == ROW_NIVEAUX || itemRow == ROW_SITUATION_PORTE)
            {
                initCustomViewWithSingleChoiceList();
            }
            else if(itemRow == ROW_OBS){
                initCustomViewObs();
            }
            else{
                etValue.setText(value);
            }
        }

        builder.setView(view);
        builder.setNegativeButton("Annuler", null);
        // Puts the result into the hosting activity's own intent rather than a new one and hands
        // it straight to the target fragment, using the request code the target was set with.
        builder.setPositiveButton("Valider", (dialogInterface, i) -> {
            Intent data = getActivity().getIntent();
            data.putExtra(ARG_PAGE_INDEX, pageIndex);
            data.putExtra(ARG_ITEM_ROW, itemRow);
            data.putExtra(ARG_VALUE, getReturnValue()); //depend du row
            data.putExtra(ARG_SECOND_VALUE, getReturnSecondValue()); //depend du row
            getTargetFragment().onActivityResult(getTargetRequestCode(), EVENT_ID_GENERAL_SAVE, data);

        });

        AppCompatDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false); //pas d'annulation si clic en dehors
        return  dialog;
    }

    /**
     * Parses the count from secondValue; if that is not an integer (the stepper then shows "N/A"),
     * the click does nothing. The minus button is disabled once the count reaches 0, so from "1"
     * one click gives "0" and no further decrease is possible.
     */
    @OnClick(R.id.btnDecrease)
    void decrease() {
        Integer val;
        try {
            val = Integer.valueOf(secondValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        val = val - 1;
        btnDecrease.setEnabled(val > 0);
        secondValue = String.valueOf(val);
        tvQuantite.setText(secondValue);
    }

    /**
     * Parses the same way as decrease; after adding one, the minus button is re-enabled when the
     * count is above 0, so "0" becomes "1" with minus active again.
     */
    @OnClick(R.id.btnIncrease)
    void increase() {
        Integer val;
        try {
            val = Integer.valueOf(secondValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        val = val + 1;
        btnDecrease.setEnabled(val > 0);
        secondValue = String.valueOf(val);
        tvQuantite.setText(secondValue);
    }

    /**
     * Enables minus only for a count above 0. When secondValue is not a number, for instance null,
     * it shows "N/A" and disables minus, while secondValue itself is left unchanged.
     */
    private void showStepper() {
        try {
            Integer val = Integer.parseInt(secondValue);
            btnDecrease.setEnabled(val > 0);
        } catch (NumberFormatException e) {
            tvQuantite.setText("N/A");
            btnDecrease.setEnabled(false);
        }
        btnDecrease.setVisibility(View.VISIBLE);
        btnIncrease.setVisibility(View.VISIBLE);
        tvQuantite.setVisibility(View.VISIBLE);
    }

    private void hideStepper() {
        btnDecrease.setVisibility(View.GONE);
        btnIncrease.setVisibility(View.GONE);
        tvQuantite.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {

        super.onStart();

        // Lets the keyboard's Done action submit the dialog through the same positive-button
        // handler as "Valider".
        etValue.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); //validation

                return true; // true si action consommée.
            }
            return false;
        });
    }

    /**
     * retourns la valur a mettre a jour dans la fragment appelant
     */
    private String getReturnValue()
    {
        // For the list rows, the value is the adapter key of the checked entry, not its displayed
        // label.
        if(itemRow == ROW_NIVEAUX || itemRow == ROW_SITUATION_PORTE)
        {
            MapAdapter adapter = (MapAdapter) lv.getAdapter();
            return adapter.getKey(lv.getCheckedItemPosition());
        }
        else if(itemRow == ROW_SURFACE){

            return etValue.getText().toString().trim();
        }
        else if(itemRow == ROW_NBPIECE){

            return secondValue; //contient la qté de piece
        }
        else return etValue.getText().toString().trim();
    }

    /**
     * retounes la seconde valeur a mettre a jour dans la fragment appelant.
     */
    private String getReturnSecondValue()
    {
        // The second value only matters when the list selection reveals the extra input: the level
        // count for "MUL" and the typed text for "AUTRE". For observations it is the switch state,
        // written as "true" or "false".
        if(itemRow == ROW_NIVEAUX && getReturnValue().equals("MUL")){
            return secondValue; //nombre de niveaux
        }
        else if(itemRow == ROW_SITUATION_PORTE && getReturnValue().equals("AUTRE")){
            return etValue.getText().toString().trim();
        }
        else if(itemRow == ROW_OBS)
        {
            return String.valueOf(switchObs.isChecked());
        }

        return null; // la seconde valeur n'a pas de sens dans ce contexte.
    }

    /**
     * Shows the observation block, fills the text and sets the switch from secondValue; any text
     * other than "true" (case ignored), null included, leaves the switch off.
     */
    public void initCustomViewObs()
    {
        layoutObs.setVisibility(View.VISIBLE);

        etValue.setText(value);
        etValue.requestFocus();
        boolean switchVal = Boolean.parseBoolean(secondValue);
        switchObs.setChecked(switchVal);
    }

    /**
     * Fills the list for NIVEAUX or SITUATION_PORTE and ties one entry, matchingValue, to an extra
     * input: the stepper for levels and the text field for door location. Visibility is set first
     * from the stored value and then on each list click. The stored value's entry is checked at
     * the end, so getReturnValue has a selection even if the user clicks nothing.
     */
    public void initCustomViewWithSingleChoiceList(){

        MapAdapter adapter;
        String matchingValue;

        lv.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);

        switch (itemRow){
            case ROW_NIVEAUX:
                adapter = General.getNewNiveauxAdapter();
                matchingValue = "MUL";
                break;
            case ROW_SITUATION_PORTE:
                adapter = General.getNewSituationPorteAdapter();
                matchingValue = "AUTRE";
                break;
            default:
                return;
        }

        lv.setAdapter(adapter);

        // Example: value "MUL" on ROW_NIVEAUX shows the stepper with the stored level count, while
        // any other value hides both extra inputs.
        if(this.value.equals(matchingValue)){
            if(itemRow == ROW_NIVEAUX)
            {
                etValue.setVisibility(View.GONE);
                showStepper();
                tvQuantite.setText(secondValue);
            }
            else{
                etValue.setVisibility(View.VISIBLE);
                etValue.setText(secondValue);
                etValue.requestFocus();
            }
        }
        else{
            etValue.setVisibility(View.GONE);
            hideStepper();
        }

        lv.setOnItemClickListener((parent, view, position, id) -> {

            // Clicking the matching entry opens its extra input and, for text, raises the soft
            // keyboard. Any other entry hides the inputs and the keyboard, but a count or text
            // already entered stays in secondValue or the field.
            if(position == adapter.getItemPosition(matchingValue)){

                if(itemRow == ROW_NIVEAUX)
                {
                    etValue.setVisibility(View.GONE);
                    showStepper();
                }
                else{
                    etValue.setVisibility(View.VISIBLE);
                    etValue.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etValue, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            else{
                etValue.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etValue.getWindowToken(), 0);
                hideStepper();
            }
        });

        this.lv.setItemChecked(adapter.getItemPosition(this.value), true);
    }
}
