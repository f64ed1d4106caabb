/*
 * Edits who represents one proprietaire record, in what capacity, and its SIREN. It then saves
 * them and returns the record id and list position to the caller. onCreate validates the intent
 * extras, loads the owner by id column and fills the form, and the save menu action writes the
 * trimmed values back and finishes with RESULT_OK. A save banner starts transparent. When
 * cardSaveFlag is set, it fades in on each gain of window focus, and a delayed Rx task fades it
 * out again. onPause disposes that task.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnFocusChange;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.alridor.edlweb2.EDLweb2Application;
import com.alridor.edlweb2.R;
import com.alridor.edlweb2.common.EditTextUtils;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.dico.DicoDefinition;
import com.alridor.edlweb2.database.edl.identites.Colocataire;
import com.alridor.edlweb2.database.edl.identites.Proprietaire;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ProprietaireActivity extends AppCompatActivity {
    /**
     * Bundle key that carries cardSaveFlag across rotation.
     */
    private static final String CARD_SAVE_INSTANCE_STATE = "card_save_flag";

    /**
     * Differs from MandataireActivity's 4243.
     */
    public static final int REQUEST_CODE = 4244;
    /**
     * Key for the owner's row id, both in the launching intent and in the result intent.
     */
    public static final String ARG_ID_PROPRIETAIRE = "id_proprietaire";
    /**
     * List position from the caller, returned as is in the result.
     */
    public static final String ARG_POSITION = "position";
    public static final String ARG_TYPE_IDENTITE = "type_identite";
    public static final String ARG_FROM_ERROR = "from_error";
    public static final String ARG_ESIGN = "esign";
    public static final String ARG_TYPE_EDL = "type_edl";
    public static final String ARG_PDFBYMAIL = "pdf_by_mail";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.cardSave)
    CardView cardSave;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.etRepresentePar)
    EditText etRepresentePar;
    @BindView(R.id.etRepresenteParQualite)
    EditText etRepresenteParQualite;
    @BindView(R.id.tvSiren)
    EditText tvSiren;

    /**
     * -1 when the intent lacks the id extra; onCreate throws in that case.
     */
    private long idIdentite;
    private int position;
    private PhoneNumberUtil phoneNumberUtil;
    /**
     * Timer that will fade the banner out; null when nothing is pending.
     */
    private Disposable cardSaveDisposable;
    /**
     * Chosen by the application on a fresh start and restored from the Bundle after rotation.
     */
    private boolean cardSaveFlag = false;
    /**
     * When true, the save action shows an alert and nothing is written.
     */
    private boolean fatalError;

    private boolean eSign;
    private List<DicoDefinition> motifsConge;
    private Colocataire colocataire;
    /**
     * Owner record loaded in onCreate and changed and written in save.
     */
    private Proprietaire proprietaire;
    private int typeIdentite;
    private boolean pdfByMail;

    public ProprietaireActivity(){
        this.phoneNumberUtil = PhoneNumberUtil.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proprietaire);
        ButterKnife.bind(this);

        // Checked first: null or any code other than ENT, EBS or SOR throws before any database
        // access.
        String typeEdl = getIntent().getStringExtra(ARG_TYPE_EDL);

        if (typeEdl == null) {
            throw new IllegalArgumentException("Type edl is null");
        }

        switch (typeEdl) {
            case "ENT":
            case "EBS":
            case "SOR":
                // Mode normal
                idIdentite = getIntent().getLongExtra(ARG_ID_PROPRIETAIRE, -1);

                DBHandler aDbHandler = DBHandler.getInstance(this);
                // The lookup is by the owner's row id, the same id that is returned in the
                // result.
                proprietaire = Proprietaire.getProprietaireFromCOLAndID(aDbHandler, Proprietaire.ProprietaireSelectColumn.COL_ID, idIdentite);
                // Like the id, defaults to -1 when the extra is absent.
                position = getIntent().getIntExtra(ARG_POSITION, -1);
                Integer from_error = getIntent().getIntExtra(ARG_FROM_ERROR, -1);

                // Either default throws; for example, position 3 with no id extra still fails.
                if (idIdentite == -1 || position == -1) {
                    throw new IllegalArgumentException("One of args is missing");
                }

                // Stays invisible until onWindowFocusChanged fades it in.
                cardSave.setAlpha(0);

                // L'etat du bandeau persiste a la rotation de l'ecran (gere dans le onSaveInstanceState)
                if (savedInstanceState == null) {
                    // Only a fresh start asks the application; a restored instance keeps its
                    // earlier answer.
                    cardSaveFlag = ((EDLweb2Application) getApplication()).shouldShowSaveCardInLocataireActivity();
                } else {
                    cardSaveFlag = savedInstanceState.getBoolean(CARD_SAVE_INSTANCE_STATE);
                }

                EditTextUtils.setAutoWrapNoBreak(etRepresentePar, etRepresenteParQualite, tvSiren);

                setTitle("Fiche proprietaire");
                setSupportActionBar(toolbar);
                //Set up back button
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }

                // Shown read-only; save never changes the name.
                String name = proprietaire.fullName();
                String representePar = proprietaire.getRepresentePar();
                String representeParQualite = proprietaire.getRepresenteParQualite();
                String siren = proprietaire.getSiren();

                tvName.setText(name);
                etRepresentePar.setText(representePar);
                etRepresenteParQualite.setText(representeParQualite);
                tvSiren.setText(siren);

                break;
            default:
                throw new IllegalArgumentException("Type edl not conform to TypeEdl");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Both conditions are needed; because the flag stays set, each regain of focus shows the
        // banner again.
        if (hasFocus && cardSaveFlag) {
            // on fait apparaitre la card
            cardSave.animate().setDuration(500).alpha(1).start();

            // Disposed so an earlier timer cannot hide the banner too soon after a newer fade-in.
            if (cardSaveDisposable != null) {
                cardSaveDisposable.dispose();
            }
            // With a 500 ms fade-in and a 3500 ms delay, the banner is fully shown from 0.5 s to
            // 3.5 s and gone at about 4.0 s, faded on the main thread.
            cardSaveDisposable = Completable.complete()
                    .delay(3500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            () -> cardSave.animate().setDuration(500).alpha(0).start()
                    );

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the banner decision across a configuration change instead of asking again.
        outState.putBoolean(CARD_SAVE_INSTANCE_STATE, cardSaveFlag);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops any pending fade-out; the next gain of focus starts a new fade-in and timer.
        if (cardSaveDisposable != null) {
            cardSaveDisposable.dispose();
            cardSaveDisposable = null;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Provide the menu layout inflation
        getMenuInflater().inflate(R.menu.menu_locataire, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Same as the back button: leaves without saving and without calling setResult.
            case android.R.id.home:
                homeSelected();
                return true;
            case R.id.action_save:
                // While set, saving is refused and only a dialog with a close button appears.
                if (fatalError) {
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
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Covers the three editable fields; gaining focus puts the cursor after the last character.
     */
    @OnFocusChange({R.id.etRepresentePar, R.id.etRepresenteParQualite, R.id.tvSiren})
    void onEtFocusChange(View v, boolean focus) {
        if (focus && v instanceof EditText) {
            EditText et = (EditText) v;
            // Deferred with post, so the selection is applied after the focusing event and not
            // replaced by it.
            et.post(() -> et.setSelection(et.getText().length()));
        }
    }

    /// PRIVATE METHODS ///

    private void homeSelected(){
        onBackPressed();
    }

    private void save() {
        // Trimmed input, with blank fields becoming null, so emptying a field removes the stored
        // value.
        String representePar = getText(etRepresentePar);
        String representeParQualite = getText(etRepresenteParQualite);
        String siren = getText(tvSiren);

        proprietaire.setRepresentePar(representePar);
        proprietaire.setRepresenteParQualite(representeParQualite);
        proprietaire.setSiren(siren);

        // Marked and then written synchronously, before the result intent is built.
        proprietaire.markToSave();
        proprietaire.saveToDbAndEndSave();

        // Echoes the caller's position and id rather than anything read back from the record.
        Intent result = new Intent();
        result.putExtra(ARG_POSITION, position);
        result.putExtra(ARG_ID_PROPRIETAIRE, idIdentite);

        setResult(RESULT_OK, result);
        // setResult must come before finish so the caller sees RESULT_OK and these extras.
        finish();
    }

    /**
     * Returns the trimmed text, or null when nothing is left; for example " 123 " gives "123" and
     * "" gives null.
     */
    private static String getText(EditText et) {
        String input = et.getText().toString().trim();
        return (input.length() <= 0 ? null : input);
    }

}
