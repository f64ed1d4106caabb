/*
 * Edits the contact details, representation and departure information of one tenant or co-tenant,
 * writes them back through the database layer and returns to the caller. onCreate checks the
 * intent extras, loads one of the two identity records by id and fills the form. The inventory
 * type decides whether the departure section (leave reason, new address) is shown, and the
 * e-signature flag swaps the plain mobile field for an international phone input. Text-change
 * checks set field errors and the fatalError flag, which the save menu action reads before save()
 * copies the trimmed fields into the record and finishes with RESULT_OK. A save hint card fades in
 * and out on window focus, driven by an Rx timer that onPause cancels.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature;

import static com.alridor.edlweb2.ui.edl.fragments.editionsignature.EditionSignatureCst.COLOCATAIRE;
import static com.alridor.edlweb2.ui.edl.fragments.editionsignature.EditionSignatureCst.LOCATAIRE;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.alridor.edlweb2.EDLweb2Application;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.EditTextUtils;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.dico.Dico;
import com.alridor.edlweb2.database.dico.DicoDefinition;
import com.alridor.edlweb2.database.edl.common.Adresse;
import com.alridor.edlweb2.database.edl.common.Contact;
import com.alridor.edlweb2.database.edl.identites.Colocataire;
import com.alridor.edlweb2.database.edl.identites.Locataire;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.rimoto.intlphoneinput.IntlPhoneInput;

public class LocataireActivity extends AppCompatActivity {

    public static final int REQUEST_CODE = 4242;

    public static final String ARG_TYPE_IDENTITE = "type_identite";

    /**
     * ARG_POSITION, ARG_TYPE_IDENTITE and ARG_ID_LOC_COLOC are also used as keys in the result
     * intent built by save(), so the caller reads back the same keys it sent.
     */
    public static final String ARG_ID_LOC_COLOC = "id_loc_coloc";
    public static final String ARG_TERTIAIRE = "tertiaire";
    public static final String ARG_POSITION = "position";
    public static final String ARG_PDFBYMAIL = "pdf_by_mail";
    public static final String ARG_ESIGN = "esign";
    public static final String ARG_FROM_ERROR = "from_error";
    public static final String ARG_TYPE_EDL = "type_edl";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @BindView(R.id.layoutSortant)
    LinearLayout layoutSortant;
    @BindView(R.id.tvName)
    TextView tvName;

    @BindView(R.id.etRepresentePar)
    EditText etRepresentePar;

    @BindView(R.id.tilEtRepresenteParQualite)
    TextInputLayout tilEtRepresenteParQualite;
    @BindView(R.id.etRepresenteParQualite)
    EditText etRepresenteParQualite;

    @BindView(R.id.tilSiren)
    TextInputLayout tilSiren;
    @BindView(R.id.tvSiren)
    EditText tvSiren;

    @BindView(R.id.layoutIntlPhone)
    LinearLayout layoutIntlPhone;
    @BindView(R.id.tilPhoneESign)
    TextInputLayout tilPhoneESign;
    @BindView(R.id.etPhoneESign)
    IntlPhoneInput etPhoneESign;

    private static final String CARD_SAVE_INSTANCE_STATE = "card_save_flag";

    @BindView(R.id.cardSave)
    CardView cardSave;
    /**
     * Decided once per launch in onCreate and kept across recreation through onSaveInstanceState;
     * while true, every window focus gain replays the card fade.
     */
    private boolean cardSaveFlag = false;
    /**
     * Pending fade-out timer; kept so a new focus gain or onPause can cancel the previous one
     * before it fires.
     */
    private Disposable cardSaveDisposable;

    /**
     * Motif de départ anticipé
     */
    @BindView(R.id.etMotifConge)
    EditText etMotifConge;
    @BindView(R.id.btnMotifConge)
    ImageButton btnMotifConge;
    private List<DicoDefinition> motifsConge;


    /**
     * Adresse du nouveau domicile
     */
    @BindView(R.id.tilAdr1)
    TextInputLayout tilAdr1;
    @BindView(R.id.etAdr1)
    EditText etAdr1;
    @BindView(R.id.etAdr2)
    EditText etAdr2;
    @BindView(R.id.etAdr3)
    EditText etAdr3;
    @BindView(R.id.tilCp)
    TextInputLayout tilCp;
    @BindView(R.id.etCp)
    EditText etCp;
    @BindView(R.id.tilVille)
    TextInputLayout tilVille;
    @BindView(R.id.etVille)
    EditText etVille;
    @BindView(R.id.etPays)
    EditText etPays;

    /**
     * Contact
     */
    @BindView(R.id.etTelephone)
    EditText etTelephone;
    @BindView(R.id.tilMobile)
    TextInputLayout tilMobile;
    @BindView(R.id.etMobile)
    EditText etMobile;
    @BindView(R.id.etFax)
    EditText etFax;
    @BindView(R.id.tilEmail)
    TextInputLayout tilEmail;
    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.tilEmailCopie)
    TextInputLayout tilEmailCopie;
    @BindView(R.id.etEMailCopie)
    EditText etEmailCopie;
    @BindView(R.id.etSiteWeb)
    EditText etSiteWeb;

    private Locataire locataire;
    private Colocataire colocataire;

    /**
     * -1 is the "missing" sentinel checked in onCreate, together with position.
     */
    private long idIdentite;
    private boolean isTertiaire;
    /**
     * Holds LOCATAIRE or COLOCATAIRE and chooses which of locataire or colocataire save() writes
     * to; onCreate loads only the matching one of the two.
     */
    private int typeIdentite;
    private int position;
    private boolean pdfByMail;
    private boolean eSign;
    /**
     * Set to true only by a non-empty email or copy email that fails EMAIL_PATTERN; while true,
     * the save action shows a warning instead of saving.
     */
    private boolean fatalError;

    private PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locataire);
        ButterKnife.bind(this);

        String typeEdl = getIntent().getStringExtra(ARG_TYPE_EDL);
        if(typeEdl == null) {
            throw new IllegalArgumentException("Type edl is null");
        }

        // Only "ENT", "EBS" and "SOR" get past this switch; any other value aborts the activity.
        // Later code only tests for "ENT", so "EBS" and "SOR" both lead to the departure layout.
        switch (typeEdl) {
            case "ENT":
                typeEdl = "ENT";
                break;
            case "EBS":
            case "SOR":
                break;
            default:
                throw new IllegalArgumentException("Type edl not conform to TypeEdl");
        }

        //Récupération locataire ou colocataire
        idIdentite = getIntent().getLongExtra(ARG_ID_LOC_COLOC, -1);
        isTertiaire = getIntent().getBooleanExtra(ARG_TERTIAIRE, false);

        // The default of -1 matches neither constant, so a missing extra falls to the default
        // branch and throws.
        @EditionSignatureCst.TypeIdentite int passType = getIntent().getIntExtra(ARG_TYPE_IDENTITE, -1);
        switch (passType) {
            case LOCATAIRE:
                locataire = Locataire.getLocataireFromCOLAndID(DBHandler.getInstance(this), "id", idIdentite);
                typeIdentite = LOCATAIRE;
                break;
            case COLOCATAIRE:
                colocataire = Colocataire.getColocataireFromCOLAndID(DBHandler.getInstance(this), "id", idIdentite);
                typeIdentite = COLOCATAIRE;
                break;
            default:
                throw new IllegalArgumentException("Type identite not conform to TypeIdentite");
        }

        position = getIntent().getIntExtra(ARG_POSITION, -1);
        pdfByMail = getIntent().getBooleanExtra(ARG_PDFBYMAIL, false);
        eSign = getIntent().getBooleanExtra(ARG_ESIGN, false);
        // Tells which field caused the return to this screen: 3 is the e-sign phone, 2 the email,
        // 1 the address; the switch at the end of onCreate and the phone dialog read it.
        Integer fromError = getIntent().getIntExtra(ARG_FROM_ERROR, -1);
        if (idIdentite == -1 || position == -1) {
            throw new IllegalArgumentException("One of args is missing");
        }

        // The card starts fully transparent; only onWindowFocusChanged fades it in, and only when
        // cardSaveFlag is true.
        cardSave.setAlpha(0f);

        // On a fresh launch the application decides whether to show the card; after recreation the
        // saved value wins, so a rotation does not change the choice.
        if(savedInstanceState == null) {
            cardSaveFlag = ((EDLweb2Application) getApplication()).shouldShowSaveCardInLocataireActivity();
        } else {
            cardSaveFlag = savedInstanceState.getBoolean(CARD_SAVE_INSTANCE_STATE);
        }

        EditTextUtils.setAutoWrapNoBreak(etRepresentePar, etRepresenteParQualite, tvSiren, etMotifConge);

        //Dico autres motifs de départ anticipé
        motifsConge = Dico.getInstance(DBHandler.getInstance(this)).getElements(15);

        setTitle("Fiche locataire");

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Info model
        String name = locataire != null ? locataire.fullName() : colocataire.fullName();
        String representePar = locataire != null ? locataire.getRepresentePar() : colocataire.getRepresentePar();
        // Quality and SIREN exist only on Locataire. The COLOCATAIRE branch of save() does not
        // store them, and a co-tenant's fields stay empty.
        if (isTertiaire && locataire != null) {
            String representeParQualite = locataire.getRepresenteParQualite();
            String siren = locataire.getSiren();
            etRepresenteParQualite.setText(representeParQualite);
            tvSiren.setText(siren);
        }
        String motifconge = locataire != null ? locataire.getMotifConge() : colocataire.getMotifConge();
        Contact contact = locataire != null ? locataire.getContact() : colocataire.getContact();
        Adresse adresse = locataire != null ? locataire.getAdresseAutre() : colocataire.getAdresse();

        // Only one mobile input is visible at a time, and save() reads the visible one:
        // etPhoneESign when eSign is set, etMobile otherwise.
        tilMobile.setVisibility(eSign ? View.GONE : View.VISIBLE);
        layoutIntlPhone.setVisibility(eSign ? View.VISIBLE : View.GONE);

        tvName.setText(name);
        etRepresentePar.setText(representePar);

        // TextInputLayout is a LinearLayout subclass, hence the cast. The layouts are emptied
        // rather than hidden, and their EditTexts are not filled here. Only a tenant keeps them.
        if (!isTertiaire || locataire == null) {
            LinearLayout linearLayoutEtRepresenteParQualite= findViewById(R.id.tilEtRepresenteParQualite);
            LinearLayout linearLayoutSiren= findViewById(R.id.tilSiren);
            linearLayoutEtRepresenteParQualite.removeAllViews();
            linearLayoutSiren.removeAllViews();
        }

        if (contact != null) {
            etTelephone.setText(contact.getTel());
            if (eSign) {
                // The notice only appears when the screen opens for a phone error (fromError 3)
                // and a mobile number is already stored.
                if (!TextUtils.isEmpty(contact.getMobile()) && fromError == 3) {
                    // Ouverture depuis une erreur sur le numéro de téléphone : on informe
                    // l'utilisateur que le numéro a été formaté automatiquement.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Signature électronique")
                            .setMessage("Le numéro de téléphone a été formaté automatiquement.\n" +
                                    "Il sera enregistré au format international suite à la validation de cette fiche" +
                                    "\n\nIl est possible que le formatage ne se soit pas éffectué correctement," +
                                    " auquel cas :" + "\n- Sélectionnez le pays puis saisissez le numéro de téléphone normalement" +
                                    "\n- Ou bien renseignez directement le numéro de téléphone au format internationnal")
                            .setPositiveButton("Compris", null)
                            .create()
                            .show();
                }

                etPhoneESign.setNumber(contact.getMobile());
                try {
                    // With no default region, libphonenumber only parses a number written with a
                    // leading plus and country code; other input throws. The result is only logged
                    // and does not change the form.
                    Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(contact.getMobile(), null);
                    if (phoneNumber != null && phoneNumberUtil.isValidNumber(phoneNumber)) {
                        Log.d("TEST", "tel ok");
                    }
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }

            } else {
                etMobile.setText(contact.getMobile());
            }
            etFax.setText(contact.getFax());
            etEmail.setText(contact.getEmail());
            etEmailCopie.setText(contact.getEmailCopie());
            etSiteWeb.setText(contact.getWww());
        }

        // For "ENT" the departure section stays hidden and its fields are not filled; for the
        // other two types the leave reason and, if one exists, the address are shown.
        if (typeEdl.equals("ENT")) {
            layoutSortant.setVisibility(View.GONE);
        } else {
            layoutSortant.setVisibility(View.VISIBLE);
            etMotifConge.setText(motifconge);
            if (adresse != null) {
                etAdr1.setText(adresse.getAdr1());
                etAdr2.setText(adresse.getAdr2());
                etAdr3.setText(adresse.getAdr3());
                etCp.setText(adresse.getCp());
                etVille.setText(adresse.getVille());
                etPays.setText(adresse.getPays());
            }
        }

        // Each validity change from the phone input switches the error on its TextInputLayout on
        // or off; it does not affect fatalError.
        etPhoneESign.setOnValidityChange((view, isValid) -> {
            tilPhoneESign.setErrorEnabled(!isValid);
            tilPhoneESign.setError(isValid ? null : "Le numéro de téléphone saisie semble être invalide");
        });

        switch (fromError) {
            case 3:
                etPhoneESign.requestFocus();
                break;
            case 2:
                etEmail.requestFocus();
                break;
            case 1:
                if (!EditTextUtils.focusIfEmpty(etAdr1) &&
                    !EditTextUtils.focusIfEmpty(etCp)) {
                    EditTextUtils.focusIfEmpty(etVille);
                }
                break;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Fades the card in over 500 ms, then, 3500 ms later on the main thread, fades it out over
        // 500 ms. Disposing the previous timer first leaves at most one fade-out pending when
        // focus returns several times.
        if (hasFocus && cardSaveFlag) {
            cardSave.animate().setDuration(500)
                    .alpha(1f).start();
            if(cardSaveDisposable != null) {
                cardSaveDisposable.dispose();
            }
            cardSaveDisposable = Completable.complete()
                    .delay(3500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> cardSave.animate().setDuration(500)
                            .alpha(0f).start());
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the card decision, so the branch in onCreate restores it instead of asking the
        // application again.
        outState.putBoolean(CARD_SAVE_INSTANCE_STATE, cardSaveFlag);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels a pending fade-out so its lambda does not touch the card after the activity
        // leaves the foreground; the card keeps whatever alpha it had.
        if(cardSaveDisposable != null) {
            cardSaveDisposable.dispose();
            cardSaveDisposable = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_locataire, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow acts like the back key, so the activity ends without a result being
        // set.
        if (id == android.R.id.home) {
            homeSelected();
            return true;
        } else if (id == R.id.action_save) {
            // Saving is blocked only by an email that failed the pattern; an empty required email
            // sets an error but leaves fatalError false, so saving still goes ahead.
            if(fatalError) {
                new AlertDialog.Builder(this)
                        .setTitle("Attention")
                        .setMessage("L'adresse email renseignée n'est pas valide. Veuillez la corriger ou l'effacer avant de valider ce formulaire.")
                        .setNegativeButton("Fermer", null)
                        .create()
                        .show();
            } else {
                save();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.btnMotifConge)
    void onBtnMotifCongeClicked() {
        // An empty dictionary gives a toast instead of an empty dialog; otherwise the chosen
        // designation replaces the leave reason text.
        if (motifsConge.size() == 0) {
            Toast.makeText(this, "Aucun élément dans le dictionnaire", Toast.LENGTH_SHORT).show();

        } else {
            CharSequence[] items = new CharSequence[motifsConge.size()];
            for (int i = 0; i < motifsConge.size(); i++) {
                items[i] = motifsConge.get(i).getDesignation();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(LocataireActivity.this, R.style.AppCompatDialogMinWidthStyle);
            builder.setItems(items, (dialog, which) -> etMotifConge.setText(items[which]))
                    .create()
                    .show();
        }
    }

    @OnFocusChange({R.id.etRepresenteParQualite, R.id.etRepresentePar, R.id.etMotifConge, R.id.etAdr1, R.id.etAdr2, R.id.etAdr3, R.id.etVille, R.id.etPays, R.id.etCp, R.id.etTelephone, R.id.etFax, R.id.etMobile, R.id.etEmail, R.id.etEMailCopie, R.id.etSiteWeb})
    void onEtFocusChange(View v, boolean hasFocus) {
        // Puts the cursor at the end of the text. post() delays it until the current message
        // finishes, after the view's own focus handling has placed the cursor.
        if (hasFocus && v instanceof EditText) {
            EditText et = ((EditText) v);
            et.post(() -> et.setSelection(et.getText().length()));
        }
    }

    void onEtEmailTextChanged(Editable s) {
        // Empty: an error is shown when eSign or pdfByMail needs an address, otherwise any old
        // error is cleared; both clear fatalError. Non-empty: find() accepts a match anywhere in
        // the text unless EMAIL_PATTERN is anchored; a failure sets fatalError. fatalError is
        // shared with the copy-email check, so it holds the result of whichever field changed
        // last.
        if (TextUtils.isEmpty(s)) {
            if (eSign || pdfByMail) {
                EditTextUtils.setTextInputLayoutError(tilEmail, "Champ obligatoire");
                fatalError = false;
            } else if (tilEmail.isErrorEnabled()) {
                EditTextUtils.resetTextInputLayoutError(tilEmail);
                fatalError = false;
            }
        } else {
            if (!EditTextUtils.EMAIL_PATTERN.matcher(s.toString()).find()) {
                EditTextUtils.setTextInputLayoutError(tilEmail, "Adresse email probablement invalide");
                fatalError = true;
            } else if (tilEmail.isErrorEnabled()) {
                EditTextUtils.resetTextInputLayoutError(tilEmail);
                fatalError = false;
            }
        }
    }

    void onEtEmailTextCopieChanged(Editable s) {
        // Same rules as the main email, except an empty copy address is never required; it only
        // clears an existing error.
        if (TextUtils.isEmpty(s)) {
            if (tilEmailCopie.isErrorEnabled()) {
                EditTextUtils.resetTextInputLayoutError(tilEmailCopie);
                fatalError = false;
            }
        } else {
            if (!EditTextUtils.EMAIL_PATTERN.matcher(s.toString()).find()) {
                EditTextUtils.setTextInputLayoutError(tilEmailCopie, "Adresse email probablement invalide");
                fatalError = true;
            } else if (tilEmailCopie.isErrorEnabled()) {
                EditTextUtils.resetTextInputLayoutError(tilEmailCopie);
                fatalError = false;
            }
        }
    }

    void onEtAdr1TextChanged(Editable s) {
        // The three address checks show or clear a "required" error only; they never set
        // fatalError, so an empty address does not block saving.
        if (TextUtils.isEmpty(s)) {
            EditTextUtils.setTextInputLayoutError(tilAdr1, getString(R.string.champ_obligatoire));
        } else {
            EditTextUtils.resetTextInputLayoutError(tilAdr1);
        }
    }

    void onEtCpTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            EditTextUtils.setTextInputLayoutError(tilCp, getString(R.string.champ_obligatoire));
        } else {
            EditTextUtils.resetTextInputLayoutError(tilCp);
        }
    }

    void onEtVilleTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            EditTextUtils.setTextInputLayoutError(tilVille, getString(R.string.champ_obligatoire));
        } else {
            EditTextUtils.resetTextInputLayoutError(tilVille);
        }
    }

    private void homeSelected() {
        onBackPressed();
    }

    private void save() {
        String representePar = getText(etRepresentePar);
        String qualite = getText(etRepresenteParQualite);
        String siren = getText(tvSiren);
        String motifConge = getText(etMotifConge);
        String adr1 = getText(etAdr1);
        String adr2 = getText(etAdr2);
        String adr3 = getText(etAdr3);
        String cp = getText(etCp);
        String ville = getText(etVille);
        String pays = getText(etPays);

        String tel = getText(etTelephone);
        String mobile = eSign ? etPhoneESign.getNumber() : getText(etMobile);
        String fax = getText(etFax);
        String email = getText(etEmail);
        String emailCopie = getText(etEmailCopie);
        String www = getText(etSiteWeb);

        // Existing address and contact objects are reused and flagged with markToSave; when none
        // exists a new one is built on the database handler. Either way, every field is then
        // overwritten with the trimmed form values, and empty fields become null.
        Adresse adresseAutre = this.typeIdentite == LOCATAIRE ? locataire.getAdresseAutre() : colocataire.getAdresse();
        Contact contact = this.typeIdentite == LOCATAIRE ? locataire.getContact() : colocataire.getContact();

        if (adresseAutre == null) {
            adresseAutre = new Adresse(DBHandler.getInstance(this));
        } else {
            adresseAutre.markToSave();
        }

        if (contact == null) {
            contact = new Contact(DBHandler.getInstance(this));
        } else {
            contact.markToSave();
        }

        adresseAutre.setAdr1(adr1);
        adresseAutre.setAdr2(adr2);
        adresseAutre.setAdr3(adr3);
        adresseAutre.setCp(cp);
        adresseAutre.setVille(ville);
        adresseAutre.setPays(pays);

        contact.setTel(tel);
        contact.setMobile(mobile);
        contact.setFax(fax);
        contact.setEmail(email);
        contact.setEmailCopie(emailCopie);
        contact.setWww(www);

        // Quality and SIREN are stored only for a tenant. In each branch the record is flagged
        // with markToSave before saveToDbAndEndSave.
        switch (typeIdentite) {
            case LOCATAIRE:
                locataire.setMotifConge(motifConge);
                locataire.setRepresentePar(representePar);
                locataire.setRepresenteParQualite(qualite);
                locataire.setSiren(siren);
                locataire.setAdresseAutre(adresseAutre);
                locataire.setContact(contact);
                locataire.markToSave();
                locataire.saveToDbAndEndSave();
                break;
            case COLOCATAIRE:
                colocataire.setMotifConge(motifConge);
                colocataire.setRepresentePar(representePar);
                colocataire.setAdresse(adresseAutre);
                colocataire.setContact(contact);
                colocataire.markToSave();
                colocataire.saveToDbAndEndSave();
                break;
            default:
                break;
        }

        // Returns the position, type and id received at launch so the caller can find the edited
        // row, then closes the screen.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ARG_POSITION, position);
        returnIntent.putExtra(ARG_TYPE_IDENTITE, typeIdentite);
        returnIntent.putExtra(ARG_ID_LOC_COLOC, idIdentite);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Trims the text and maps an empty result to null: "  12 rue " gives "12 rue", and "   " gives
     * null, so blank fields are stored as null rather than "".
     */
    private static String getText(EditText editText) {
        String et = editText.getText().toString();
        et = et.trim();
        return et.length() <= 0 ? null : et;
    }
}
