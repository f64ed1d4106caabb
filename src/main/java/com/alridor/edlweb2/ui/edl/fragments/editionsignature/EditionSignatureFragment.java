/*
 * Shows and edits the signature page of one EDL record. That covers the tenant's contact details
 * and other address, the notice reason, the report text, the EdlEntrantDu date, three mail-the-PDF
 * switches and three signature slots (locataire, mandataire, paraphe). onCreate loads the record
 * by id, onCreateView fills the fields from it and wires the listeners, and saveData writes the
 * fields back in onPause and before onConfigurationChanged rebuilds the view. A signature arrives
 * in onActivityResult; saveSignature resizes it to 520 pixels wide and stores or deletes it, then
 * refreshSignatureArea redraws the slots and marks the record signed once all three exist. The edl
 * field is shared by all handlers; when it is null, no field is bound and saveData returns at
 * once.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.common.view.SignatureImageView;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.dico.Dico;
import com.alridor.edlweb2.database.dico.DicoDefinition;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.common.Adresse;
import com.alridor.edlweb2.database.edl.common.Contact;
import com.alridor.edlweb2.database.edl.common.Signature;
import com.alridor.edlweb2.database.edl.identites.Locataire;
import com.alridor.edlweb2.database.edl.signature.EditionSignature;
import com.alridor.edlweb2.ui.edl.EdlActivity;
import com.alridor.edlweb2.ui.edl.FragmentLoadedInterface;
import com.alridor.edlweb2.ui.rapport.RapportActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment for the signature step of an EDL, created through newInstance so the record id travels
 * in the arguments Bundle and survives fragment recreation.
 */
public class EditionSignatureFragment extends Fragment {

    public static final String TAG = "EditionSignatureFragment";

    /**
     * Request code that onActivityResult matches before it reads a signature result; any other
     * request code is passed to the superclass only.
     */
    public static final int SIGNATURE_DIALOG_REQUESTCODE = 1342;
    /**
     * Result code the signature screen must return for onActivityResult to call saveSignature;
     * other result codes leave the stored signatures untouched.
     */
    public static final int EVENT_ID_SIGNATURE_SAVE = 1343;

    /**
     * Key of the record id in the arguments Bundle, written by newInstance and read in onCreate.
     */
    private static final String ARG_ID_EDL = "id_edl";
    /**
     * Holds the EdlEntrantDu value shown in the date picker. Its hour and minute are copied into
     * each newly picked day, and it is set to the new value after each pick.
     */
    private final Calendar calendar = Calendar.getInstance();
    private SwitchCompat switchEmailLocataire;
    private SwitchCompat switchEmailProprietaire;
    private SwitchCompat switchEmailMandataire;
    private ImageButton btnResetEdlEntrantDu;
    private NestedScrollView scrollView;
    private EditText etRepresentePar;
    private EditText etRepresenteParQualite;
    private EditText tvSiren;
    private EditText etMotifConge;
    private EditText etTelephone;
    private EditText etMobile;
    private EditText etFax;
    private EditText etEmail;
    private EditText etEmailCopie;
    private EditText etSiteWeb;
    private EditText etAdr1;
    private EditText etAdr2;
    private EditText etAdr3;
    private EditText etCp;
    private EditText etVille;
    private EditText etPays;
    private EditText etCompteRendu;
    private TextInputLayout tilAdr1;
    private TextInputLayout tilCp;
    private TextInputLayout tilVille;
    /**
     * Record being edited, loaded once in onCreate. It stays null when the id argument is missing
     * or not positive, and then onCreateView binds nothing and saveData does nothing.
     */
    private EDL edl;
    private EditText etEmailMandataire;
    private EditText etEdlEntrantDu;
    private TextInputLayout tilEdlEntrantDu;
    private SignatureImageView signatureLocataire;
    private SignatureImageView signatureMandataire;
    private SignatureImageView signatureParaphe;
    private Button btnSignLocataire;
    private Button btnSignMandataire;
    private Button btnSignParaphe;
    private FrameLayout frameSignLocataire;
    private FrameLayout frameSignMandataire;
    private FrameLayout frameSignParaphe;
    /**
     * Host callback taken from the attaching context in onAttach and told in onViewCreated that
     * this fragment's view exists.
     */
    private FragmentLoadedInterface fragmentLoadedInterface;

    public EditionSignatureFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the id under ARG_ID_EDL instead of passing it to a constructor, because the framework
     * rebuilds fragments with the empty constructor and only the arguments Bundle is kept.
     */
    public static EditionSignatureFragment newInstance(long id_edl) {
        EditionSignatureFragment fragment = new EditionSignatureFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID_EDL, id_edl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity is expected to implement FragmentLoadedInterface; if the cast
            // fails, the error is logged and the field keeps its previous value, which is null for
            // a new fragment.
            fragmentLoadedInterface = (FragmentLoadedInterface) context;
        } catch (ClassCastException e) {
            Log.e("EditionSignatureFragme", e.getLocalizedMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            long id_edl = getArguments().getLong(ARG_ID_EDL);
            // Ids of 0 or below are treated as "no record", so edl stays null and all later
            // binding is skipped.
            if (id_edl > 0) {
                edl = EDL.getEDLFromID(DBHandler.getInstance(getActivity()), id_edl);
            }
        }
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or other fragments, so only the entries of
        // menu_edition_signature remain while this fragment is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_edition_signature, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_show_rapport) {
            // The report screen needs stylesheet.xslt in the app's external Downloads folder; the
            // message below says a synchronisation provides it, so the report is opened only when
            // the file already exists.
            File file = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "stylesheet.xslt");
            if (file.exists()) {
                Intent intent = new Intent(getActivity(), RapportActivity.class);
                // Uses edl.getId(), so this action requires a loaded record; hide_unlock is passed
                // as true to RapportActivity.
                intent.putExtra("id_edl", edl.getId());
                intent.putExtra("hide_unlock", true);
                getActivity().startActivity(intent);
            } else {
                new AlertDialog.Builder(requireContext())
                        .setMessage("Vous devez effectuer une synchronisation pour obtenir le modèle")
                        .setNegativeButton("OK", null)
                        .create()
                        .show();
                // Returning false reports the item as not handled when the stylesheet is missing;
                // true is returned only after RapportActivity is started.
                return false;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edition_signature, container, false);
        // Block of fields that is hidden for records of type "ENT"; every other type keeps it
        // visible.
        LinearLayout layoutSortant = view.findViewById(R.id.layoutSortant);

        scrollView = view.findViewById(R.id.scrollView);

        switchEmailLocataire = view.findViewById(R.id.switchEmailLocataire);
        switchEmailProprietaire = view.findViewById(R.id.switchEmailProprietaire);
        TextView tvEmailProprio = view.findViewById(R.id.tvEmailProprio);
        switchEmailMandataire = view.findViewById(R.id.switchEmailMandataire);
        ImageButton imgBtnEmailProprietaire = view.findViewById(R.id.imgBtnEmailProprietaire);
        etEmailMandataire = view.findViewById(R.id.etEmailMandataire);
        etEmailCopie = view.findViewById(R.id.etEMailCopie);

        etRepresentePar = view.findViewById(R.id.etRepresentePar);
        // Turning off horizontal scrolling with a line limit lets long text wrap onto up to that
        // many lines instead of scrolling sideways on one line. The same pair is applied to the
        // other free-text fields below.
        etRepresentePar.setHorizontallyScrolling(false);
        etRepresentePar.setMaxLines(3);
        etRepresenteParQualite = view.findViewById(R.id.etRepresenteParQualite);
        etRepresenteParQualite.setHorizontallyScrolling(false);
        etRepresenteParQualite.setMaxLines(3);
        tvSiren = view.findViewById(R.id.tvSiren);
        tvSiren.setHorizontallyScrolling(false);
        tvSiren.setMaxLines(3);
        etMotifConge = view.findViewById(R.id.etMotifConge);
        etMotifConge.setHorizontallyScrolling(false);
        etMotifConge.setMaxLines(5);
        etTelephone = view.findViewById(R.id.etTelephone);
        etMobile = view.findViewById(R.id.etMobile);
        etFax = view.findViewById(R.id.etFax);
        etEmail = view.findViewById(R.id.etEmail);
        etEmail.setHorizontallyScrolling(false);
        etEmail.setMaxLines(5);
        etEmailCopie = view.findViewById(R.id.etEMailCopie);
        etEmailCopie.setHorizontallyScrolling(false);
        etEmailCopie.setMaxLines(5);
        etSiteWeb = view.findViewById(R.id.etSiteWeb);
        etSiteWeb.setHorizontallyScrolling(false);
        etSiteWeb.setMaxLines(5);
        etAdr1 = view.findViewById(R.id.etAdr1);
        etAdr1.setHorizontallyScrolling(false);
        etAdr1.setMaxLines(3);
        etAdr2 = view.findViewById(R.id.etAdr2);
        etAdr2.setHorizontallyScrolling(false);
        etAdr2.setMaxLines(3);
        etAdr3 = view.findViewById(R.id.etAdr3);
        etAdr3.setHorizontallyScrolling(false);
        etAdr3.setMaxLines(3);
        etCp = view.findViewById(R.id.etCp);
        etVille = view.findViewById(R.id.etVille);
        etVille.setHorizontallyScrolling(false);
        etVille.setMaxLines(3);
        etPays = view.findViewById(R.id.etPays);

        etCompteRendu = view.findViewById(R.id.etCompteRendu);
        etEdlEntrantDu = view.findViewById(R.id.etEdlEntrantDu);
        btnResetEdlEntrantDu = view.findViewById(R.id.btnResetEdlEntrantDu);

        signatureLocataire = view.findViewById(R.id.imgSignatureLocataire);
        signatureMandataire = view.findViewById(R.id.imgSignatureMandataire);
        signatureParaphe = view.findViewById(R.id.imgSignatureParaphe);
        frameSignLocataire = view.findViewById(R.id.frameSignLocataire);
        frameSignMandataire = view.findViewById(R.id.frameSignMandataire);
        frameSignParaphe = view.findViewById(R.id.frameSignParaphe);
        btnSignLocataire = view.findViewById(R.id.btnSignLocataire);
        btnSignMandataire = view.findViewById(R.id.btnSignMandataire);
        btnSignParaphe = view.findViewById(R.id.btnSignParaphe);

        tilEdlEntrantDu = view.findViewById(R.id.tilEdlEntrantDu);
        tilAdr1 = view.findViewById(R.id.tilAdr1);
        tilVille = view.findViewById(R.id.tilVille);
        tilCp = view.findViewById(R.id.tilCp);


        // Without a record, the views are inflated but left empty and without listeners.
        // refreshSignatureArea is not called either, because it reads edl directly.
        if (edl != null) {

            // Compared with equals on the value from getType(), so that value must not be null
            // here; the same "ENT" test in showSignatureDialog decides whether the missing-field
            // reminder applies.
            if (edl.getType().equals("ENT")) {
                layoutSortant.setVisibility(View.GONE);
            }

            // The stored flags are applied before the change listeners are attached, so restoring
            // a checked state does not trigger the missing-email dialog.
            switchEmailLocataire.setChecked(edl.isPdfByMail());
            switchEmailMandataire.setChecked(edl.isPdfByMailToMandataire());

            switchEmailProprietaire.setChecked(edl.isPdfByMailToProprietaire());
            switchEmailLocataire.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                // Switching on is refused when the tenant email field, trimmed, fails
                // Cst.stringOk. The dialog below turns the switch back off whichever button is
                // pressed, and switching off never opens it.
                if (isChecked && !Cst.stringOk(etEmail.getText().toString().trim())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            R.style.AppCompatDialogMinWidthStyle);
                    builder.setMessage("Vous devez renseigner une adresse email pour le locataire");
                    // "Corriger" unchecks the switch, moves focus to the email field and forces
                    // the soft keyboard open, so the user can type the missing address right away.
                    builder.setPositiveButton("Corriger", (dialogInterface, i) -> {
                        switchEmailLocataire.setChecked(false);
                        etEmail.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    });
                    builder.setNegativeButton("Annuler", (dialogInterface, i) -> switchEmailLocataire.setChecked(false));
                    // Not cancelable, so the dialog can only be left through one of its two
                    // buttons, and both uncheck the switch.
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            switchEmailMandataire.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked && !Cst.stringOk(etEmailMandataire.getText().toString().trim())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            R.style.AppCompatDialogMinWidthStyle);
                    builder.setMessage("Vous devez renseigner une adresse email pour le mandataire");
                    builder.setPositiveButton("Corriger", (dialogInterface, i) -> {
                        switchEmailMandataire.setChecked(false);
                        etEmailMandataire.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    });
                    builder.setNegativeButton("Annuler", (dialogInterface, i) -> switchEmailMandataire.setChecked(false));
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            // Vérifie si un email est renseigné pour le propriétaire (et désactive le switch sinon)
            Contact contact = edl.getIdentites().getProprietaire().getContact();
            // The owner switch is disabled, with its label, when the owner has no contact or no
            // email that passes Cst.stringOk. saveData later reads isEnabled() to force the owner
            // flag to false in that case.
            if (contact == null || !Cst.stringOk(contact.getEmail())) {
                switchEmailProprietaire.setEnabled(false);
                tvEmailProprio.setEnabled(false);
            }
            // Reads the owner contact again at click time rather than reusing the value from view
            // creation. It shows a toast when there is no email, otherwise a dialog with the
            // address.
            imgBtnEmailProprietaire.setOnClickListener(view1 -> {
                Contact contactProprio = edl.getIdentites().getProprietaire().getContact();
                if (contactProprio == null || !Cst.stringOk(contactProprio.getEmail())) {
                    Toast.makeText(getActivity(), "Adresse email non renseignée", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            R.style.AppCompatAlertDialogStyle);
                    builder.setMessage("Adresse email du propriétaire : " + contactProprio.getEmail());
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            Contact contactMandataire = edl.getIdentites().getMandataire().getContact();
            etEmailMandataire.setHorizontallyScrolling(false);
            etEmailMandataire.setMaxLines(3);
            // The mandataire email field stays empty when the mandataire has no contact; saveData
            // creates a contact if needed when it writes the field back.
            if (contactMandataire != null) {
                etEmailMandataire.setText(contactMandataire.getEmail());
            }


            final Locataire locataire = edl.getIdentites().getLocataire();
            etRepresentePar.setText(locataire.getRepresentePar());
            etRepresenteParQualite.setText(locataire.getRepresenteParQualite());
            tvSiren.setText(locataire.getSiren());
            etMotifConge.setText(locataire.getMotifConge());

            final Contact contactLocataire = locataire.getContact();
            if (contactLocataire != null) {
                etTelephone.setText(contactLocataire.getTel());
                etMobile.setText(contactLocataire.getMobile());
                etFax.setText(contactLocataire.getFax());
                etEmail.setText(contactLocataire.getEmail());
                etEmailCopie.setText(contactLocataire.getEmailCopie());
                etSiteWeb.setText(contactLocataire.getWww());
            }

            final Adresse adresseAutre = locataire.getAdresseAutre();
            if (adresseAutre != null) {
                etAdr1.setText(adresseAutre.getAdr1());
                etAdr2.setText(adresseAutre.getAdr2());
                etAdr3.setText(adresseAutre.getAdr3());
                etCp.setText(adresseAutre.getCp());
                etVille.setText(adresseAutre.getVille());
                etPays.setText(adresseAutre.getPays());
            }
            if (etAdr1.getText().length() == 0)
                tilAdr1.setError(getString(R.string.champ_obligatoire));

            if (etVille.getText().length() == 0)
                tilVille.setError(getString(R.string.champ_obligatoire));

            if (etCp.getText().length() == 0)
                tilCp.setError(getString(R.string.champ_obligatoire));

            etAdr1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        tilAdr1.setError(getString(R.string.champ_obligatoire));
                        tilAdr1.setErrorEnabled(true);
                    } else {
                        // No errors
                        tilAdr1.setErrorEnabled(false);
                        tilAdr1.setError(null);
                    }
                }
            });
            etVille.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        tilVille.setError(getString(R.string.champ_obligatoire));
                        tilVille.setErrorEnabled(true);
                    } else {
                        // No errors
                        tilVille.setErrorEnabled(false);
                        tilVille.setError(null);
                    }
                }
            });
            etCp.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        tilCp.setError(getString(R.string.champ_obligatoire));
                        tilCp.setErrorEnabled(true);
                    } else {
                        // No errors
                        tilCp.setErrorEnabled(false);
                        tilCp.setError(null);
                    }
                }
            });

            etCompteRendu.setText(edl.getCompteRendu());
            // With a stored date, the calendar and the field start from it. Without one, the
            // picker starts from the current moment and the field shows the required error.
            if (edl.getEdlEntrantDu() != null) {
                calendar.setTime(edl.getEdlEntrantDu());
                etEdlEntrantDu.setText(Cst.humanReadableDate(edl.getEdlEntrantDu()));
            } else {
                calendar.setTime(new Date());
                tilEdlEntrantDu.setError(getString(R.string.champ_obligatoire));
            }
            etEdlEntrantDu.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Not used
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Not used
                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (TextUtils.isEmpty(s)) {
                        tilEdlEntrantDu.setError(getString(R.string.champ_obligatoire));
                        tilEdlEntrantDu.setErrorEnabled(true);
                    } else {
                        // No errors
                        tilEdlEntrantDu.setErrorEnabled(false);
                        tilEdlEntrantDu.setError(null);
                    }
                }
            });
            // Builds the picked date from a fresh Calendar, writes it to edl and persists it at
            // once through updateEdlEntrantDu, then copies it back into calendar for the next
            // pick.
            DatePickerDialog.OnDateSetListener dateSetListener = (datePicker, year, month, day) -> {
                Calendar newDate = Calendar.getInstance();
                newDate.set(Calendar.YEAR, year);
                newDate.set(Calendar.MONTH, month);
                newDate.set(Calendar.DAY_OF_MONTH, day);
                // Only the day comes from the picker; hour and minute are copied from calendar and
                // seconds are zeroed. For example, if calendar held 9:30, the new date is the
                // chosen day at 9:30:00.
                newDate.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                newDate.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                newDate.set(Calendar.SECOND, 0);
                edl.setEdlEntrantDu(newDate.getTime());
                etEdlEntrantDu.setText(Cst.humanReadableDate(edl.getEdlEntrantDu()));
                edl.updateEdlEntrantDu();
                calendar.setTime(edl.getEdlEntrantDu());
            };
            // The dialog is built once, with the year, month and day held in calendar when the
            // view was created, and the same instance is shown on each click on the date field.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                    dateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            etEdlEntrantDu.setOnClickListener(view14 -> dialog.show());
            btnResetEdlEntrantDu.setOnClickListener(view15 -> {
                new AlertDialog.Builder(requireContext(), R.style.AppCompatDialogStyleDelete)
                        .setMessage("Réinitialiser la date ?")
                        .setNegativeButton("Annuler", null)
                        .setPositiveButton("Réinitialiser", (dialogInterface, i) -> {
                            // After confirmation the date is cleared in the record and in the
                            // field, and it is saved at once. The emptied text makes the field's
                            // watcher show the required error again.
                            edl.setEdlEntrantDu(null);
                            etEdlEntrantDu.setText(null);
                            edl.updateEdlEntrantDu();
                        })
                        .create()
                        .show();

            });

            // The image and the button of each slot share one listener, so clicking an existing
            // signature or the "sign" button leads to the same handling.
            View.OnClickListener onLocataireSignClicked = view12 -> showSignatureDialog(TypeSignature.LOCATAIRE, true);
            View.OnClickListener onMandataireSignClicked = view13 -> {
                // The import offer appears only when no mandataire signature is stored yet and the
                // gérant has one. "Importer" copies it, "Ignorer" goes on to showSignatureDialog,
                // and "Annuler" does nothing.
                if (edl.getEditionSignature().getSignatureBailleur() == null
                        && edl.getIdentites().getGerant().getSignature() != null) {
                    new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                            .setMessage("Importer la signature du bailleur / mandataire ?")
                            .setNegativeButton("Annuler", null)
                            .setPositiveButton("Importer", (dialogInterface, i) -> importSignatureGerant())
                            .setNeutralButton("Ignorer", (dialogInterface, i) -> showSignatureDialog(TypeSignature.MANDATAIRE, true))
                            .create()
                            .show();
                } else showSignatureDialog(TypeSignature.MANDATAIRE, true);
            };
            View.OnClickListener onParapheSignClicked = view16 -> showSignatureDialog(TypeSignature.PARAPHE, true);
            final ImageButton btnMotifConge = view.findViewById(R.id.btnMotifConge);
            btnMotifConge.setOnClickListener(view17 -> {
                Dico dico = Dico.getInstance(DBHandler.getInstance(requireContext()));
                // Reads the entries of dictionary list 15 and lists their designations; picking
                // one replaces the notice-reason text, and an empty list only shows a toast.
                List<DicoDefinition> dicoMotifConge = dico.getElements(15);
                if (dicoMotifConge.size() == 0) {
                    Toast.makeText(requireContext(), "Aucun élément dans le dictionnaire", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Array order matches the dictionary list order, so the index passed to the item
                // callback selects the same entry in tab.
                CharSequence[] tab = new CharSequence[dicoMotifConge.size()];
                for (int i = 0; i < dicoMotifConge.size(); i++) {
                    tab[i] = dicoMotifConge.get(i).getDesignation();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(),
                        R.style.AppCompatDialogMinWidthStyle);
                builder.setItems(tab, (dialogInterface, i) -> etMotifConge.setText(tab[i]));
                AlertDialog dialogMotifConge = builder.create();
                dialogMotifConge.show();
            });

            signatureLocataire.setOnClickListener(onLocataireSignClicked);
            btnSignLocataire.setOnClickListener(onLocataireSignClicked);

            signatureMandataire.setOnClickListener(onMandataireSignClicked);
            btnSignMandataire.setOnClickListener(onMandataireSignClicked);

            signatureParaphe.setOnClickListener(onParapheSignClicked);
            btnSignParaphe.setOnClickListener(onParapheSignClicked);

            // The null type draws the stored signatures and updates the drawer lock without
            // stamping a new edition time, because this runs on every view build and not after a
            // signature is saved.
            refreshSignatureArea(null);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the callback obtained in onAttach to notify the host, under this fragment's TAG,
        // that the view now exists.
        fragmentLoadedInterface.onFragmentViewCreated(TAG);
    }

    /**
     * Importe dans l'EDL la signature du gérant comme signature du bailleur / mandataire
     */
    private void importSignatureGerant() {
        // Called only from the import dialog, which is offered only when the gérant signature is
        // not null.
        Signature signatureGerant = edl.getIdentites().getGerant().getSignature();

        // A new Signature is built, and the file name, time and image data are copied from the
        // gérant's, instead of attaching the gérant's own Signature object to the EDL.
        Signature signatureBailleur = new Signature(DBHandler.getInstance(requireContext()));
        signatureBailleur.setNomFichier(signatureGerant.getNomFichier());
        signatureBailleur.setHeure(signatureGerant.getHeure());
        signatureBailleur.setData(signatureGerant.getData());

        edl.getEditionSignature().setSignatureBailleur(signatureBailleur);

        // Marks the signature edition for saving before saveToDbAndEndSave; the same
        // mark-then-save order is used for each record written in this class.
        edl.getEditionSignature().markToSave();
        edl.getEditionSignature().saveToDbAndEndSave();

        // Passing MANDATAIRE, which is not null, lets refreshSignatureArea stamp the edition time
        // if this import completes the three signatures.
        refreshSignatureArea(TypeSignature.MANDATAIRE);
    }

    /**
     * Saves the field values first, then rebuilds the layout inside the existing root view instead
     * of letting the fragment be recreated. Finally it gives focus back to the field that had it,
     * matched by view id.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sauvegarde les données existantes
        saveData();
        // Récupère l'id de l'EditText qui a le focus (s'il y en a un)
        View currentFocus = getActivity().getCurrentFocus();
        int focusId = currentFocus != null ? currentFocus.getId() : View.NO_ID;
        ViewGroup parent = (ViewGroup) getView();
        // Recrée la vue
        parent.removeAllViewsInLayout();
        // Running onCreateView again reassigns every view field and re-attaches every listener to
        // the new views, which is why saveData must run before the old views are removed.
        View view = onCreateView(getActivity().getLayoutInflater(), parent, null);
        parent.addView(view);

        // Redonne le focus au champ qui l'avait
        View focusedView = view.findViewById(focusId);
        // Focus is restored only to an EditText. When nothing had focus, the id is View.NO_ID and
        // findViewById finds no view, so the instanceof test is false.
        if (focusedView instanceof EditText) {
            focusedView.requestFocus();
        }
    }

    /**
     * Pausing writes every field back to the database, so edits are kept when the user leaves the
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Sauvegarde les données dans les champs
        saveData();
    }

    /**
     * Copies every edited field into the record and its linked tenant, contact, address and
     * mandataire objects, then saves each of them. Returns at once without a record.
     */
    private void saveData() {
        if (edl == null) return;
        // Each value is trimmed before it is stored, so a field holding only spaces is saved as an
        // empty string.
        final String emailMandataire = etEmailMandataire.getText().toString().trim();
        final String representePar = etRepresentePar.getText().toString().trim();
        final String representeParQualite = etRepresenteParQualite.getText().toString().trim();
        final String siren = tvSiren.getText().toString().trim();
        final String motifConge = etMotifConge.getText().toString().trim();

        final String telephone = etTelephone.getText().toString().trim();
        final String mobile = etMobile.getText().toString().trim();
        final String fax = etFax.getText().toString().trim();
        final String email = etEmail.getText().toString().trim();
        final String emailCopie = etEmailCopie.getText().toString().trim();
        final String siteWeb = etSiteWeb.getText().toString().trim();
        final String adr1 = etAdr1.getText().toString().trim();
        final String adr2 = etAdr2.getText().toString().trim();
        final String adr3 = etAdr3.getText().toString().trim();
        final String cp = etCp.getText().toString().trim();
        final String ville = etVille.getText().toString().trim();
        final String pays = etPays.getText().toString().trim();
        final String compteRendu = etCompteRendu.getText().toString().trim();

        // Stocke le booléen pour sélectionner l'envoi du pdf par mail à l'EDL, en s'assurant que l'adresse email du locataire a été renseignée
        if (Cst.stringOk(email))
            edl.setPdfByMail(switchEmailLocataire.isChecked());
        else
            edl.setPdfByMail(false);

        // Stocke le booléen pour sélectionner l'envoi du pdf par mail au propriétaire à l'EDL, en s'assurant que l'adresse email du propriétaire a été renseignée
        if (switchEmailProprietaire.isEnabled())
            edl.setPdfByMailToProprietaire(switchEmailProprietaire.isChecked());
        else edl.setPdfByMailToProprietaire(false);

        // Stocke le booléen pour sélectionner l'envoi du pdf par mail au mandataire à l'EDL, en s'assurant que l'adresse email du mandataire a été renseignée
        if (Cst.stringOk(emailMandataire))
            edl.setPdfByMailToMandataire(switchEmailMandataire.isChecked());
        else edl.setPdfByMailToMandataire(false);

        // The mandataire email is written even when it is empty, and a new Contact is created when
        // the mandataire has none.
        Contact contactMandataire = edl.getIdentites().getMandataire().getContact();
        if (contactMandataire == null) {
            contactMandataire = new Contact(DBHandler.getInstance(getActivity()));
        }
        contactMandataire.setEmail(emailMandataire);
        // When isMarkToSave() is true, the contact is attached to the mandataire and saved through
        // it; otherwise the contact is marked and saved on its own.
        if (contactMandataire.isMarkToSave()) {
            edl.getIdentites().getMandataire().setContact(contactMandataire);
            edl.getIdentites().getMandataire().markToSave();
            edl.getIdentites().getMandataire().saveToDbAndEndSave();
        } else {
            contactMandataire.markToSave();
            contactMandataire.saveToDbAndEndSave();
        }


        final Locataire locataire = edl.getIdentites().getLocataire();
        // The tenant is marked for saving before its setters run; its contact and other address
        // are also marked and attached, and all of it is written by the single saveToDbAndEndSave
        // call below.
        locataire.markToSave();
        locataire.setRepresentePar(representePar);
        locataire.setRepresenteParQualite(representeParQualite);
        locataire.setSiren(siren);
        locataire.setMotifConge(motifConge);

        Contact locataireContact = locataire.getContact();
        if (locataireContact == null) {
            locataireContact = new Contact(DBHandler.getInstance(getActivity()));
        }
        locataireContact.setTel(telephone);
        locataireContact.setMobile(mobile);
        locataireContact.setFax(fax);
        locataireContact.setEmail(email);
        locataireContact.setEmailCopie(emailCopie);
        locataireContact.setWww(siteWeb);
        // An existing contact is reused and updated in place; a new one is created only when the
        // tenant had none, so empty fields still produce a contact row.
        locataireContact.markToSave();
        locataire.setContact(locataireContact);

        Adresse adresseAutre = locataire.getAdresseAutre();
        if (adresseAutre == null) {
            adresseAutre = new Adresse(DBHandler.getInstance(getActivity()));
        }
        adresseAutre.setAdr1(adr1);
        adresseAutre.setAdr2(adr2);
        adresseAutre.setAdr3(adr3);
        adresseAutre.setCp(cp);
        adresseAutre.setVille(ville);
        adresseAutre.setPays(pays);
        adresseAutre.markToSave();
        locataire.setAdresseAutre(adresseAutre);

        // Saves the tenant together with the contact and address attached above.
        locataire.saveToDbAndEndSave();


        edl.setCompteRendu(compteRendu);

        edl.markToSave();
        // The EDL itself is saved last, with the report text and the three mail flags set earlier
        // in this method.
        edl.saveToDbAndEndSave();
    }

    /**
     * Reads the stored image of the requested slot; dataSource stays null when that slot has no
     * signature yet.
     */
    private void showSignatureDialog(TypeSignature typeSignature, boolean allowToFillRemainingFields) {

        byte[] dataSource = null;
        // Each slot reads the matching getter of the EditionSignature; an unknown type throws
        // IllegalArgumentException.
        switch (typeSignature) {
            case LOCATAIRE:
                Signature signatureLocataire = edl.getEditionSignature().getSignatureLocataire();
                dataSource = signatureLocataire != null ? signatureLocataire.getData() : null;
                break;
            case MANDATAIRE:
                Signature signatureBailleur = edl.getEditionSignature().getSignatureBailleur();
                dataSource = signatureBailleur != null ? signatureBailleur.getData() : null;
                break;
            case PARAPHE:
                Signature signatureParaphe = edl.getEditionSignature().getSignatureParaphe();
                dataSource = signatureParaphe != null ? signatureParaphe.getData() : null;
                break;
            default:
                throw new IllegalArgumentException("typeSignature is not a valid type");
        }

        // Si aucune signature n'existe, pour un EDL sortant auquel il manque des champs, on propose de les remplir
        if (dataSource == null && allowToFillRemainingFields && !edl.getType().equals("ENT") // EDL sortant
                && (TextUtils.isEmpty(etEdlEntrantDu.getText())
                    || TextUtils.isEmpty(etAdr1.getText())
                    || TextUtils.isEmpty(etCp.getText())
                    || TextUtils.isEmpty(etVille.getText()))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setMessage("Pensez à renseigner les champs obligatoires")
                    .setNegativeButton("Ignorer", (dialogInterface, i) -> showSignatureDialog(typeSignature, false))
                    .setPositiveButton("Renseigner", (dialogInterface, i) -> {
                        if (TextUtils.isEmpty(etEdlEntrantDu.getText()))
                            translateView(etEdlEntrantDu);
                        else if (TextUtils.isEmpty(etAdr1.getText()))
                            translateView(etAdr1);
                        else if (TextUtils.isEmpty(etCp.getText()))
                            translateView(etCp);
                        else if (TextUtils.isEmpty(etVille.getText()))
                            translateView(etVille);
                    });
            builder.create().show();
        }
    }

    private final void focusOnView(ScrollView scroll, final View view) {
        new Handler().post(() -> {
            Rect r = new Rect();
            view.getGlobalVisibleRect(r);
            float y = view.getY();
            int top = view.getTop();
            int bottom = view.getBottom();
            scroll.smoothScrollTo(0, (scroll.getHeight()) + r.top);
        });

    }

    /**
     * Fait défiler le scrollView en fonction de la position de la vue donnée
     *
     * @param view vue cible
     */
    public void translateView(View view) {
        // The target is the view's top edge within the scroll view's content: its window Y minus
        // the scroll view's window Y, plus the current scroll offset.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int[] scrollLocation = new int[2];
        scrollView.getLocationInWindow(scrollLocation);
        // For example, a field 900 px down the window, in a scroll view starting 200 px down and
        // already scrolled by 300 px, gives a target of 900 - 200 + 300 = 1000.
        int absoluteViewY = location[1] - scrollLocation[1] + scrollView.getScrollY();

        scrollView.smoothScrollTo(0, absoluteViewY);
    }

    /**
     * Intercepte le résultat du dialog de signature
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when both the request code and the result code match; then the saved slot type
        // is passed on so the display and the signed state follow the new data.
        if (requestCode == SIGNATURE_DIALOG_REQUESTCODE && resultCode == EVENT_ID_SIGNATURE_SAVE) {
            TypeSignature type = saveSignature(data.getExtras());

            refreshSignatureArea(type);
        }
    }

    /**
     * Reads the slot type and PNG bytes from the result Bundle. Null bytes mean the slot's
     * signature is deleted; otherwise the image is resized and stored in that slot. Returns the
     * type that was saved, or null after a deletion.
     */
    public TypeSignature saveSignature(Bundle bundle) {
        TypeSignature type = (TypeSignature) bundle.getSerializable("type");
        byte[] pngBytes = bundle.getByteArray("data");

        /* Cas d'une suppression de la signature */
        if (pngBytes == null) {
            // Deletes the stored row and clears the slot only when that slot holds a signature; a
            // null type deletes nothing but still resets the signed state below.
            if (type != null) {
                switch (type) {
                    case LOCATAIRE:
                        if (edl.getEditionSignature().getSignatureLocataire() != null) {
                            edl.getEditionSignature().getSignatureLocataire().deleteFromDB();
                            edl.getEditionSignature().setSignatureLocataire(null);
                        }
                        break;
                    case MANDATAIRE:
                        if (edl.getEditionSignature().getSignatureBailleur() != null) {
                            edl.getEditionSignature().getSignatureBailleur().deleteFromDB();
                            edl.getEditionSignature().setSignatureBailleur(null);
                        }
                        break;
                    case PARAPHE:
                        if (edl.getEditionSignature().getSignatureParaphe() != null) {
                            edl.getEditionSignature().getSignatureParaphe().deleteFromDB();
                            edl.getEditionSignature().setSignatureParaphe(null);
                        }
                        break;
                }
            }
            // After any deletion the record is no longer signed and the edition time is cleared,
            // so completing the signatures again stamps a fresh time.
            edl.setSigned(false);
            edl.getEditionSignature().setHeureEdition(null);
            edl.getEditionSignature().markToSave();
            edl.markToSave();
            edl.saveToDbAndEndSave();
            // Returns null so that refreshSignatureArea treats the call as a redraw and does not
            // stamp an edition time.
            return null;
        }

        // Redimensionne la bitmap (gain de place) : largeur 520.
        Bitmap originalBitmap = Cst.byteArrayToBitmap(pngBytes);
        // Width and height are read as floats, so the ratio and the scale factors below are not
        // truncated by integer division.
        float originalWidth = originalBitmap.getWidth(), originalHeight = originalBitmap.getHeight();


        Matrix m = new Matrix();
        // The width is fixed at 520 and the height keeps the aspect ratio. For example, 1040×520
        // gives a ratio of 2.0, a height of 260 and a scale of 0.5 on both axes; 800×300 gives a
        // height of 195 and a scale of 0.65.
        float ratio = originalWidth / originalHeight;
        int finalWidth = 520;
        float scaledHeight = finalWidth / ratio;
        int finalHeight = (int) scaledHeight;
        float scaleWidth = ((float) finalWidth) / originalWidth;
        float scaleHeight = scaledHeight / originalHeight;
        // The target bitmap uses the truncated height (195.6 would become 195), while the vertical
        // scale uses the unrounded value.
        Bitmap newBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        // The scale is anchored at the top-left corner, so the original is drawn from (0, 0)
        // straight into the 520-wide canvas; FILTER_BITMAP_FLAG smooths the downscaled strokes.
        m.postScale(scaleWidth, scaleHeight, 0, 0);
        Canvas canvas = new Canvas(newBitmap);
        canvas.setMatrix(m);
        canvas.drawBitmap(originalBitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));


        // The existing Signature of the slot is reused when there is one, so its object is updated
        // in place; a new Signature is created only for an empty slot or a null type.
        EditionSignature editionSignature = edl.getEditionSignature();
        Signature signature = null;

        // Si on a bien un locataire, on modifie sa signature existante
        if (type == TypeSignature.LOCATAIRE && editionSignature.getSignatureLocataire() != null) {
            signature = editionSignature.getSignatureLocataire();
        }
        // Si on a bien un mandataire signature existante
        else if (type == TypeSignature.MANDATAIRE && editionSignature.getSignatureBailleur() != null) {
            signature = editionSignature.getSignatureBailleur();
        }
        // Si on a bien un paraphe signature existante
        else if (type == TypeSignature.PARAPHE && editionSignature.getSignatureParaphe() != null) {
            signature = editionSignature.getSignatureParaphe();
        }
        if (signature == null)
            signature = new Signature(DBHandler.getInstance(getActivity()));

        // The stored bytes come from the resized bitmap, not the received PNG, and the time is set
        // to the moment of saving.
        signature.setData(Cst.bitmapToByteArray(newBitmap));
        signature.setHeure(new Date());
        // Each slot gets its own fixed file name and is put back into the matching field of the
        // EditionSignature. With a null type, the new data is not attached to any slot.
        if (type != null)
            switch (type) {
                case LOCATAIRE:
                    signature.setNomFichier("signature_locataire.jpg");
                    editionSignature.setSignatureLocataire(signature);
                    break;
                case MANDATAIRE:
                    signature.setNomFichier("signature_bailleur.jpg");
                    editionSignature.setSignatureBailleur(signature);
                    break;
                case PARAPHE:
                    signature.setNomFichier("signature_paraphe.jpg");
                    editionSignature.setSignatureParaphe(signature);
                    break;
                default:
                    break;
            }
        // Saves the EditionSignature once, after the slot has been filled, for all three types.
        editionSignature.markToSave();
        editionSignature.saveToDbAndEndSave();

        return type;
    }

    /**
     * For each slot, a stored signature hides the "sign" button and shows the image frame; an
     * empty slot does the reverse. It then sets the signed state as described at the end, and
     * reads the slots straight from edl, so a record must be loaded.
     */
    public void refreshSignatureArea(TypeSignature type) {
        final Signature signatureLocataire = edl.getEditionSignature().getSignatureLocataire();
        if (signatureLocataire != null) {
            // Display signature locataire
            btnSignLocataire.setVisibility(View.GONE);
            frameSignLocataire.setVisibility(View.VISIBLE);
            // Glide decodes the stored byte array as a bitmap and fits it centered in the slot
            // image; the two other slots load theirs the same way.
            RequestOptions options = new RequestOptions().fitCenter();
            Glide.with(getActivity())
                    .applyDefaultRequestOptions(options)
                    .asBitmap()
                    .load(signatureLocataire.getData())
                    .into(this.signatureLocataire);

        } else {
            // Display button
            btnSignLocataire.setVisibility(View.VISIBLE);
            frameSignLocataire.setVisibility(View.GONE);
        }

        final Signature signatureBailleur = edl.getEditionSignature().getSignatureBailleur();
        if (signatureBailleur != null) {
            // Display signature mandataire
            btnSignMandataire.setVisibility(View.GONE);
            frameSignMandataire.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().fitCenter();
            Glide.with(getActivity())
                    .applyDefaultRequestOptions(options)
                    .asBitmap()
                    .load(signatureBailleur.getData())
                    .into(signatureMandataire);
        } else {
            // Display bouton
            btnSignMandataire.setVisibility(View.VISIBLE);
            frameSignMandataire.setVisibility(View.GONE);
        }

        final Signature signatureParaphe = edl.getEditionSignature().getSignatureParaphe();
        if (signatureParaphe != null) {
            // Display signature paraphe
            btnSignParaphe.setVisibility(View.GONE);
            frameSignParaphe.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().fitCenter();
            Glide.with(getActivity())
                    .applyDefaultRequestOptions(options)
                    .asBitmap()
                    .load(signatureParaphe.getData())
                    .into(this.signatureParaphe);
        } else {
            // Display button
            btnSignParaphe.setVisibility(View.VISIBLE);
            frameSignParaphe.setVisibility(View.GONE);
        }

        // Once all three signatures exist, every call marks the EDL signed and saves it. The
        // edition time is stamped with the current moment only when a signature was just saved
        // (type not null), not on a rebuild of the view. The EdlActivity drawer is then locked.
        if (signatureLocataire != null && signatureBailleur != null && signatureParaphe != null) {
            if (type != null)
                edl.getEditionSignature().setHeureEdition(new Date());
            edl.getEditionSignature().markToSave();
            edl.setSigned(true);
            edl.markToSave();
            edl.saveToDbAndEndSave();
            if (getActivity() instanceof EdlActivity) {
                ((EdlActivity) getActivity()).lockDrawer(true);
                ((EdlActivity) getActivity()).setIsEdlSigned(true);
            }
        } else {
            if (getActivity() instanceof EdlActivity) {
                ((EdlActivity) getActivity()).lockDrawer(false);
                ((EdlActivity) getActivity()).setIsEdlSigned(false);
            }
        }
    }
}
