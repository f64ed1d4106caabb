/*
 * Dialog for typing the name of an item to add or rename, checked against the names that already
 * exist. The static factories store the event type, the item type, the names and the positions in
 * the arguments, and onCreate reads them back. onCreateDialog picks the title and the duplicate
 * message from the item type and builds the view. onStart then wires the positive button, which
 * only exists once the dialog has been shown. An accepted name is put on the host activity's
 * intent and passed to the target fragment's onActivityResult, with the event type as result code.
 * Callers must set a target fragment and pass a non-null list of existing names.
 */
package com.alridor.edlweb2.ui.edl.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.common.MapAdapter;
import com.alridor.edlweb2.database.edl.lieuxloues.Compteur;

import java.util.ArrayList;
import java.util.List;

public class AddAndRenameDialog extends DialogFragment {

    public static final String TAG = AddAndRenameDialog.class.getSimpleName();
    public static final int REQUESTCODE = 96;

    public static final String ARG_EXISTING_ITEMS = "existing_items";
    public static final String ARG_ITEM_ROW = "item_row";
    public static final String ARG_ITEM_TYPE = "item_type";
    public static final String ARG_SECOND_VALUE = "second_value";
    public static final String ARG_ELEMENT_NAME = "element_name";
    public static final String ARG_POS_NIVEAU = "pos_niveau";
    /**
     * Private, so only the factories can choose between add and rename.
     */
    private static final String ARG_EVENT_TYPE = "event_type";
    /**
     * Also used as the result code sent to the target fragment, so it can tell an addition from a
     * rename.
     */
    public static final int EVENT_ID_ADD = 1;
    public static final int EVENT_ID_RENAME = 2;

    /**
     * Stays 0 when there are no arguments; 0 matches neither add nor rename, so the title keeps
     * its layout text.
     */
    private int eventType;
    /**
     * existMessage is filled in by the switch in onCreateDialog, so the click handler has it when
     * it reports a duplicate.
     */
    private String elementName, existMessage;
    /**
     * Both read as 0 when the factory that was used did not store them.
     */
    private int posNiveau, itemRow;
    // 0 : niveau, 1 : pièce, 2 : equipement, 3 : meubles, 4 : electricité, 5 : plomberie, 6 : cle, 7 : verification
    private ItemType itemType = null;
    private List<String> existingItems;
    /**
     * Set in onCreateDialog from the item type, not from the arguments.
     */
    private boolean isCompteur = false, isPiece = false;
    private EditText etValue;
    /**
     * Only assigned for a counter addition; the click handler reads it only in that same case.
     */
    private ListView listView;

    /**
     * Addition with no level position, so posNiveau reads back as 0.
     */
    public static AddAndRenameDialog newInstance(final ItemType itemType, final ArrayList<String> existingItems) {
        AddAndRenameDialog fragment = new AddAndRenameDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_EVENT_TYPE, EVENT_ID_ADD);
        args.putSerializable(ARG_ITEM_TYPE, itemType);
        args.putStringArrayList(ARG_EXISTING_ITEMS, existingItems);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Addition inside a level; the level position is only sent back when the item type is PIECE.
     */
    public static AddAndRenameDialog newInstance(final ItemType itemType, int posNiveau, final ArrayList<String> existingItems) {
        AddAndRenameDialog fragment = new AddAndRenameDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_EVENT_TYPE, EVENT_ID_ADD);
        args.putSerializable(ARG_ITEM_TYPE, itemType);
        args.putInt(ARG_POS_NIVEAU, posNiveau);
        args.putStringArrayList(ARG_EXISTING_ITEMS, existingItems);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rename of any item type; posNiveau is not stored and reads back as 0.
     */
    public static AddAndRenameDialog newInstance(final String elementName, int itemRow, final ItemType itemType, final ArrayList<String> existingItems) {
        AddAndRenameDialog fragment = new AddAndRenameDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_EVENT_TYPE, EVENT_ID_RENAME);
        args.putString(ARG_ELEMENT_NAME, elementName);
        args.putInt(ARG_ITEM_ROW, itemRow);
        args.putSerializable(ARG_ITEM_TYPE, itemType);
        args.putStringArrayList(ARG_EXISTING_ITEMS, existingItems);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rename of a room; the item type is fixed to PIECE, so the level position is always sent
     * back.
     */
    public static AddAndRenameDialog newInstance(final String elementName, int posNiveau, int itemRow, final ArrayList<String> existingItems) {
        AddAndRenameDialog fragment = new AddAndRenameDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_EVENT_TYPE, EVENT_ID_RENAME);
        args.putString(ARG_ELEMENT_NAME, elementName);
        args.putInt(ARG_POS_NIVEAU, posNiveau);
        args.putInt(ARG_ITEM_ROW, itemRow);
        args.putSerializable(ARG_ITEM_TYPE, ItemType.PIECE);
        args.putStringArrayList(ARG_EXISTING_ITEMS, existingItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing int keys read as 0 and a missing element name reads as null, which the duplicate
        // check relies on for additions.
        if (getArguments() != null) {
            this.eventType = getArguments().getInt(ARG_EVENT_TYPE);
            this.elementName = getArguments().getString(ARG_ELEMENT_NAME);
            this.posNiveau = getArguments().getInt(ARG_POS_NIVEAU);
            this.itemRow = getArguments().getInt(ARG_ITEM_ROW);
            this.itemType = (ItemType) getArguments().getSerializable(ARG_ITEM_TYPE);
            this.existingItems = getArguments().getStringArrayList(ARG_EXISTING_ITEMS);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.AppCompatDialogStyleNoTitle);
        String title;
        // A null item type makes this switch throw NullPointerException. Every enum constant has a
        // case, so the default branch is only reached by a constant added later without one.
        switch (itemType) {
            case NIVEAU:
                title = "Nom du niveau";
                existMessage = "Un niveau du même nom existe déjà";
                break;
            case PIECE:
                title = "Nom de la pièce";
                isPiece = true;
                existMessage = "Une pièce du même nom existe déjà";
                break;
            case EQUIPEMENT:
                title = "Nom de l'équipement";
                existMessage = "Un équipement du même nom existe déjà";
                break;
            case MEUBLE:
                title = "Nom du meuble";
                existMessage = "Un meuble du même nom existe déjà";
                break;
            case ELECTRICITE:
                title = "Nom de l'élément électrique";
                existMessage = "Un élément électrique du même nom existe déjà";
                break;
            case PLOMBERIE:
                title = "Nom de l'élément de plomberie";
                existMessage = "Un élément de plomberie du même nom existe déjà";
                break;
            case CLE:
                title = "Nom de la clé";
                existMessage = "Une clé du même nom existe déjà";
                break;
            case VERIFICATION:
                title = "Nom de la vérification";
                existMessage = "Une vérification du même nom existe déjà";
                break;
            case EXTERIEUR:
                title = "Nom de l'élément extérieur";
                existMessage = "Un élément du même nom existe déjà";
                break;
            case COMPTEUR:
                title = "Nom du compteur";
                existMessage = "Un compteur du même nom existe déjà";
                isCompteur = true;
                break;
            case CHAUFFAGE:
                title = "Nom de l'élément de chauffage";
                existMessage = "Un chauffage du même nom existe déjà";
                break;
            case EAUCHAUDE:
                title = "Nom de l'élément d'eau chaude";
                existMessage = "Un élément du même nom existe déjà";
                break;
            default:
                throw new IllegalArgumentException("itemType not valid");
        }

        // Inflated without a parent because the dialog builder takes ownership of the view.
        View view = View.inflate(requireContext(), R.layout.dialog_edit_name, null);

        LinearLayout layoutSingleList = view.findViewById(R.id.layoutSingleList);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        etValue = view.findViewById(R.id.etValue);

        if (eventType == EVENT_ID_RENAME) {
            tvTitle.setText(R.string.rename);
        } else if (eventType == EVENT_ID_ADD) {
            tvTitle.setText(R.string.add);
        }

        // Only counter additions show the list of counter types. The first row is checked in
        // advance, so a type is selected even if the user taps none.
        if (isCompteur && eventType == EVENT_ID_ADD) {
            layoutSingleList.setVisibility(View.VISIBLE);
            MapAdapter mapAdapter = Compteur.getCompteurAdapter();
            listView = layoutSingleList.findViewById(R.id.listView);
            listView.setAdapter(mapAdapter);
            listView.setItemChecked(0, true);
            etValue.requestFocus();
        }

        // Turning off horizontal scrolling, together with a five-line limit, makes long names wrap
        // instead of running off to the side.
        etValue.setHorizontallyScrolling(false);
        etValue.setMaxLines(5);
        etValue.setHint(title);
        // Moves the cursor to the end on focus, so a rename continues after the old name instead
        // of replacing it.
        etValue.setOnFocusChangeListener((v, hasFocus) -> etValue.setSelection(etValue.getText().length()));

        if (eventType == EVENT_ID_RENAME) {
            etValue.setText(elementName);
        }

        builder.setView(view);
        // The buttons get null listeners here because an AlertDialog button closes the dialog
        // after its click. The positive button is given its own listener in onStart, so that a
        // duplicate can keep the dialog open.
        builder.setNegativeButton("Annuler", null);
        builder.setPositiveButton("Valider", null);
        AlertDialog dialog = builder.create();
        // Keeps a stray touch outside the dialog from discarding what was typed.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The button is fetched after super.onStart, because the dialog has been shown by then and
        // getButton can return it.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            final Button button = dialog.getButton(Dialog.BUTTON_POSITIVE);
            if (eventType == EVENT_ID_ADD) {
                // Add mode starts with an empty field, so confirming stays blocked until text is
                // typed, also when the dialog is shown again. Rename starts enabled with the old name.
                button.setEnabled(etValue.getText().toString().trim().length() != 0);
            }
            // Enables the button only when the trimmed text is non-empty, so input such as "   "
            // leaves it disabled.
            etValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // nothing
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // nothing
                }

                @Override
                public void afterTextChanged(Editable text) {
                    if (text.toString().trim().length() == 0) {
                        button.setEnabled(false);
                    } else {
                        button.setEnabled(true);
                    }
                }
            });
            // The keyboard's Done key acts like the button, but only when the button is enabled;
            // the event is consumed in either case.
            etValue.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (button.isEnabled()) button.performClick();
                    return true;
                }
                return false;
            });

            button.setOnClickListener(view -> {
                String newValue = etValue.getText().toString().trim();
                // A rename that leaves the text unchanged closes without sending a result.
                if (eventType == EVENT_ID_RENAME && newValue.equals(elementName)) {
                    dialog.dismiss();
                    return;
                }
                boolean continuer = true;
                // The comparison trims the names and ignores case, and the element's own name is
                // exempt. For a rename of "Salon" to "salon", the first test fails, so the new
                // name passes even though "Salon" is in the list. For an addition the element name
                // is null, so typing "cuisine " is rejected when "Cuisine" already exists.
                for (String existingItem : existingItems) {
                    if (!newValue.equalsIgnoreCase(elementName) && newValue.equalsIgnoreCase(existingItem.trim())) {
                        continuer = false;
                    }
                }
                if (continuer) {
                    // Result fields travel as extras on the host activity's own intent, which the
                    // target fragment receives.
                    Intent intent = getActivity().getIntent();
                    if (isCompteur && eventType == EVENT_ID_ADD) {
                        MapAdapter adapter = (MapAdapter) listView.getAdapter();
                        // Sends the key of the checked counter type, looked up in the MapAdapter
                        // by the checked row's position.
                        intent.putExtra(ARG_SECOND_VALUE, adapter.getKey(listView.getCheckedItemPosition()));
                    }
                    intent.putExtra(ARG_ITEM_TYPE, itemType);
                    intent.putExtra(ARG_ELEMENT_NAME, newValue);
                    if (itemType == ItemType.PIECE) {
                        intent.putExtra(ARG_POS_NIVEAU, posNiveau);
                    }
                    intent.putExtra(ARG_ITEM_ROW, itemRow);
                    // Calls the target fragment directly, with eventType (1 for add, 2 for rename)
                    // as the result code, then closes the dialog.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), eventType, intent);
                    dialog.dismiss();
                } else {
                    if (Cst.stringOk(existMessage)) {
                        Toast.makeText(getActivity(), existMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Kind of item being named. It chooses the title, the duplicate message and whether the
     * counter-type list appears, and it is carried as a Serializable in both the arguments and the
     * result intent.
     */
    public enum ItemType {
        NIVEAU,
        PIECE,
        EQUIPEMENT,
        MEUBLE,
        ELECTRICITE,
        PLOMBERIE,
        CLE,
        VERIFICATION,
        EXTERIEUR,
        COMPTEUR,
        CHAUFFAGE,
        EAUCHAUDE
    }

}
