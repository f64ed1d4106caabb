/*
 * Runs the EDL editor activity under Robolectric against a fresh database that holds one saved
 * EDL, and checks what its Fiche EDL and Editions & Signatures sections show and store. Each test
 * writes columns straight into the database when it needs an unusual starting state, then opens
 * the editor on a section through the navigation drawer. It acts on views, dialogs and the form
 * activities the editor starts, and finally reloads the EDL to see what was persisted. Robolectric
 * does not return form results by itself, so each form is built from the intent the editor started
 * and its result is handed back with receiveResult. Signature pads are found by fragment tag,
 * drawn on with synthetic touches and saved from their own toolbar.
 */
package com.alridor.edlweb2.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.TestData;
import com.alridor.edlweb2.common.Prefs;
import com.alridor.edlweb2.common.gallery.editphoto.PaintView;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.common.Contact;
import com.alridor.edlweb2.database.edl.identites.Colocataire;
import com.alridor.edlweb2.database.edl.identites.Locataire;
import com.alridor.edlweb2.database.edl.signature.EditionSignature;
import com.alridor.edlweb2.ui.edl.EdlActivity;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.LocataireActivity;
import com.alridor.edlweb2.ui.edl.fragments.editionsignature.ProprietaireActivity;
import com.alridor.edlweb2.ui.rapport.RapportActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/** The Fiche EDL and Editions & Signatures sections of the EDL editor. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest extends UiTest {

    // Rows of the signatures screen for the test EDL (colocation, one co-tenant, not tertiaire).
    private static final int ROW_SEND_BY_EMAIL = 1;
    private static final int ROW_COMPTE_RENDU = 3;
    /**
     * Tests that add a co-tenant or set tertiaire count from these positions, for example
     * ROW_COLOCATAIRE + 1 for a second co-tenant card, or ROW_SIGN_COLOCATAIRE + 1 for the first
     * signature row after it.
     */
    private static final int ROW_COLOCATAIRE = 5;
    private static final int ROW_SIGN_COLOCATAIRE = 7;
    private static final int ROW_SIGN_MANDATAIRE = 8;
    private static final int ROW_SIGN_PARAPHES = 9;

    /**
     * The EDL saved in setUp, or replaced by a test before open. Its id is the extra open passes
     * to the editor and the key reloaded reads back.
     */
    private EDL edl;
    /**
     * Kept so tests can pause the activity, which is when typed notes, e-mails and the compte
     * rendu reach the database, or save its instance state. Each call to open reassigns it.
     */
    private ActivityController<EdlActivity> controller;
    private EdlActivity editor;

    @Before
    public void setUp() throws Exception {
        // Every test starts from an empty database, so rows and ids left by another test cannot
        // shift the row positions above.
        freshDb();
        // One EDL of type SOR with file number D1; the drawer shows it as "Sortant".
        edl = saveEdl("D1", "SOR", false, false, "Cles chez le gardien");
    }

    /** Writes columns of the EDL's row, as a sync would have stored them. */
    private void store(String table, long id, ContentValues values) {
        // Updates by id without going through the model objects, so the editor sees the value as
        // loaded from the database when it opens. If no row has that id, nothing changes.
        db.getWritableDatabase().update(table, values, "id=?", new String[]{String.valueOf(id)});
    }

    private void storeEdl(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        store(EDL.TBL_NAME, edl.getId(), values);
    }

    /**
     * Reads a new EDL from the database on each call, so assertions see what the editor saved and
     * not the in-memory object kept in the edl field.
     */
    private EDL reloaded() {
        return EDL.getEDLFromID(db, edl.getId());
    }

    private void open(int section) {
        // The editor finds its EDL through the id_edl extra.
        Intent intent = new Intent(TestData.context(), EdlActivity.class).putExtra("id_edl", edl.getId());
        // setup() runs create, start and resume, so the first section is already showing when it
        // returns.
        controller = Robolectric.buildActivity(EdlActivity.class, intent).setup();
        editor = controller.get();
        // idle, from UiTest, is called after each action so queued main-thread work has run before
        // the next assertion.
        idle();
        // The tests expect the Fiche as the section on display after setup, so only the other
        // sections are selected through the drawer menu.
        if (section != R.id.nav_fiche) {
            ((NavigationView) editor.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(section, 0);
            idle();
        }
    }

    private Fragment section() {
        // The fragment currently in the container, which changes each time a drawer section is
        // selected.
        return editor.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View screen() {
        return section().getView();
    }

    private void clickRow(int position) {
        // Clicks the row at that position in the current section's list; idling afterwards lets
        // the dialog or activity it opens be found.
        row(screen(), position).performClick();
        idle();
    }

    /**
     * Takes the framework AlertDialog because DatePickerDialog and TimePickerDialog extend it;
     * button below handles the appcompat dialogs.
     */
    private static void positive(android.app.AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void button(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private String drawerType() {
        // Reads the EDL type label from the navigation drawer header, which the editor updates
        // when the type changes.
        return ((TextView) ((NavigationView) editor.findViewById(R.id.navigationView)).getHeaderView(0)
                .findViewById(R.id.tvDrawerTypeEdl)).getText().toString();
    }

    private CharSequence typeMenuTitle() {
        // Title of the toolbar item that opens the type dialog; it follows the type too, as "EDL
        // SORTANT" or "EDL ENTRANT".
        return ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_edit_type_edl).getTitle();
    }

    private boolean drawerLocked() {
        // The tests read a drawer locked closed as the editor's sign that the EDL is locked for
        // signing.
        return ((DrawerLayout) editor.findViewById(R.id.drawer_layout)).getDrawerLockMode(androidx.core.view.GravityCompat.START)
                == DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    // ---- Fiche EDL ----

    @Test
    public void ficheShowsTheEdlAndStoresRendezVousNoteAndEntrantDu() {
        open(R.id.nav_fiche);
        assertEquals("Fiche EDL", ((Toolbar) editor.findViewById(R.id.toolbar)).getTitle().toString());
        View fiche = screen();
        assertEquals("D1", text(fiche, R.id.tvNumDossier));
        assertEquals("M. Martin Paul", text(fiche, R.id.tvLocataire));
        assertEquals("Mme Durand Anne", text(fiche, R.id.tvProprietaire));
        assertTrue(text(fiche, R.id.tvAdresse).startsWith("10 rue de la Republique Bat A"));
        // The incoming-EDL card is shown for a SOR EDL; after switching to ENT, another test
        // expects it GONE.
        assertEquals(View.VISIBLE, fiche.findViewById(R.id.cvEdlSortant).getVisibility());

        // Date then time: each keeps the other part.
        fiche.findViewById(R.id.etRdvDate).performClick();
        // getLatestDialog returns the dialog shown most recently, here the date picker opened by
        // the date field.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, so JANUARY is 0; the value only counts once the positive
        // button is pressed.
        date.updateDate(2025, Calendar.JANUARY, 15);
        positive(date);
        fiche.findViewById(R.id.etRdvHour).performClick();
        // The time is set after the date, and the assertions below expect 2025-01-15 09:05, so
        // setting the hour kept the day that was chosen first.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        positive(time);
        Calendar rdv = Calendar.getInstance();
        rdv.setTime(reloaded().getRdv());
        assertEquals(2025, rdv.get(Calendar.YEAR));
        assertEquals(15, rdv.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, rdv.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, rdv.get(Calendar.MINUTE));

        // EDL entrant du: set, then reset.
        fiche.findViewById(R.id.etEdlEntrantDu).performClick();
        DatePickerDialog entrant = (DatePickerDialog) ShadowDialog.getLatestDialog();
        entrant.updateDate(2020, Calendar.MARCH, 2);
        positive(entrant);
        Calendar entrantDu = Calendar.getInstance();
        entrantDu.setTime(reloaded().getEdlEntrantDu());
        assertEquals(2020, entrantDu.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, entrantDu.get(Calendar.MONTH));
        // Resetting asks for confirmation first; only the positive button clears the stored date
        // and hides the reset button.
        fiche.findViewById(R.id.btnResetEdlEntrantDu).performClick();
        idle();
        button(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(reloaded().getEdlEntrantDu());
        assertEquals(View.GONE, fiche.findViewById(R.id.btnResetEdlEntrantDu).getVisibility());

        // The note is stored, trimmed, when the screen pauses.
        ((EditText) fiche.findViewById(R.id.etNote)).setText("  Nouvelle note ");
        // Pausing is what writes the note, so it must come after setText; the leading and trailing
        // spaces are removed on the way.
        controller.pause();
        assertEquals("Nouvelle note", reloaded().getNote());
    }

    @Test
    public void ficheAddressOpensAMapOnlyWhenOneResolvesIt() {
        open(R.id.nav_fiche);
        screen().findViewById(R.id.tvAdresse).performClick();
        // No activity handles the map intent yet, so the click starts nothing.
        assertNull(shadowOf(editor).getNextStartedActivity());

        // Registers a map activity with a VIEW intent filter for the geo scheme, so the editor's
        // map intent now resolves.
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Map");
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        // addIntentFilterForActivity declares a checked exception; rethrowing it as an
        // AssertionError fails the test with the cause kept.
        try {
            shadowOf(editor.getPackageManager()).addIntentFilterForActivity(maps, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        screen().findViewById(R.id.tvAdresse).performClick();
        Intent map = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The address goes into the geo URI query with spaces encoded as %20, after the fixed 0,0
        // coordinates.
        assertTrue(map.getData().toString().startsWith("geo:0,0?q=10%20rue%20de%20la%20Republique"));
    }

    @Test
    public void ficheChangesTheTypeAndTheDrawerAndMenuFollow() {
        open(R.id.nav_fiche);
        assertEquals("Sortant", drawerType());
        assertEquals("EDL SORTANT", typeMenuTitle().toString());

        // clickMenuItem runs the activity's options-menu handler, the same path as a tap on the
        // toolbar item.
        shadowOf(editor).clickMenuItem(R.id.action_edit_type_edl);
        idle();
        AlertDialog dialog = latestDialog();
        ListView types = dialog.getListView();
        // This EDL has a bascule part: "Sortant + bascule" is offered.
        assertEquals(3, types.getAdapter().getCount());
        // Selects the first entry of the single-choice list; the assertions below show that this
        // entry is ENT.
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        button(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals("ENT", reloaded().getType());
        assertEquals("Entrant", drawerType());
        assertEquals("EDL ENTRANT", typeMenuTitle().toString());
        assertEquals(View.GONE, screen().findViewById(R.id.cvEdlSortant).getVisibility());
    }

    @Test
    public void sortantPlusBasculeIsOfferedOnlyWithABascule() throws Exception {
        // Builds the EDL from the full XML resource instead, with its bascule removed before
        // saving, so the type dialog should drop the "Sortant + bascule" entry.
        edl = TestData.parse(TestData.resource("edl-full.xml"));
        edl.setIdCloud("cloud-D2");
        edl.setBascule(null);
        edl.saveToDbAndEndSave();
        open(R.id.nav_fiche);
        shadowOf(editor).clickMenuItem(R.id.action_edit_type_edl);
        idle();
        assertEquals(2, latestDialog().getListView().getAdapter().getCount());
    }

    @Test
    public void aLocalBasculeEdlWhoseNoteIsTheRemoveWordIsDeleted() {
        // A negative cloud id is the state the test name calls a local bascule EDL.
        storeEdl(EDL.COL_IDCLOUD, "-42");
        open(R.id.nav_fiche);
        ((EditText) screen().findViewById(R.id.etNote)).setText("SUPPRIMER");
        // Confirming the type dialog with the note set to SUPPRIMER deletes the EDL instead of
        // changing its type.
        shadowOf(editor).clickMenuItem(R.id.action_edit_type_edl);
        idle();
        button(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Counts the EDL table rows with this id; zero means the row is gone, and the editor then
        // closes.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), EDL.TBL_NAME,
                "id=?", new String[]{String.valueOf(edl.getId())}));
        assertTrue(editor.isFinishing());
    }

    // ---- Editions & Signatures ----

    @Test
    public void signaturesScreenStoresEmailChoicesAgentEmailAndCompteRendu() {
        open(R.id.nav_edition_signature);
        View sendByEmail = row(screen(), ROW_SEND_BY_EMAIL);
        // The stored e-signature level 0 hides the switch.
        assertEquals(View.GONE, sendByEmail.findViewById(R.id.switchESignLayout).getVisibility());

        ((SwitchCompat) sendByEmail.findViewById(R.id.switchEmailLocataire)).setChecked(false);
        SwitchCompat toMandataire = sendByEmail.findViewById(R.id.switchEmailMandataire);
        // Turning on e-mail to the agent reveals the agent's e-mail field; idle lets that
        // visibility change run.
        toMandataire.setChecked(true);
        idle();
        assertEquals(View.VISIBLE, sendByEmail.findViewById(R.id.tilEmailMandataire).getVisibility());
        ((EditText) sendByEmail.findViewById(R.id.etEmailMandataire)).setText("agent@example.org");
        ((EditText) row(screen(), ROW_COMPTE_RENDU).findViewById(R.id.etCompteRendu)).setText("Tout va bien");
        // The switches, the typed e-mail and the compte rendu are written together when the
        // section pauses.
        controller.pause();

        EDL stored = reloaded();
        assertFalse(stored.isPdfByMail());
        assertTrue(stored.isPdfByMailToMandataire());
        assertEquals("Tout va bien", stored.getCompteRendu());
        // The typed e-mail is stored on the agent's contact, not on the EDL row.
        assertEquals("agent@example.org", stored.getIdentites().getMandataire().getContact().getEmail());
    }

    @Test
    public void anAgentWithoutContactGetsOneForTheTypedEmail() {
        // Id of the EDL's agent, used to remove the contact linked to it.
        long mandataire = edl.getIdentites().getMandataire().getId();
        // The link column has no type: the parameter is compared as a number.
        db.getWritableDatabase().delete("contact", "mandataire_id=CAST(? AS INTEGER)", new String[]{String.valueOf(mandataire)});
        // With no contact row left, saving must create a contact to hold the typed address.
        open(R.id.nav_edition_signature);
        View sendByEmail = row(screen(), ROW_SEND_BY_EMAIL);
        ((SwitchCompat) sendByEmail.findViewById(R.id.switchEmailMandataire)).setChecked(true);
        ((EditText) sendByEmail.findViewById(R.id.etEmailMandataire)).setText("agent@example.org");
        controller.pause();
        assertEquals("agent@example.org", reloaded().getIdentites().getMandataire().getContact().getEmail());
    }

    @Test
    public void eSignatureSwitchFollowsTheStoredLevel() {
        // The level is read from Prefs when the screen is built, so it is set before open. At
        // level 1 the switch is shown but disabled.
        Prefs.getInstance(TestData.context()).setEsign(1);
        open(R.id.nav_edition_signature);
        View sendByEmail = row(screen(), ROW_SEND_BY_EMAIL);
        assertEquals(View.VISIBLE, sendByEmail.findViewById(R.id.switchESignLayout).getVisibility());
        assertFalse(sendByEmail.findViewById(R.id.switchESign).isEnabled());

        Prefs.getInstance(TestData.context()).setEsign(2);
        // A new editor is opened so the screen is built again with level 2.
        open(R.id.nav_edition_signature);
        SwitchCompat eSign = row(screen(), ROW_SEND_BY_EMAIL).findViewById(R.id.switchESign);
        assertTrue(eSign.isEnabled());
        // Item count before e-signature is turned on, used to check that the same rows come back.
        int rows = ((androidx.recyclerview.widget.RecyclerView) screen().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
        // The switch saves straight away, without a pause, and locks the drawer.
        eSign.setChecked(true);
        idle();
        assertTrue(reloaded().isPdfESign());
        assertTrue(drawerLocked());
        // The signature rows go: handwritten signatures are replaced.
        assertEquals(ROW_COLOCATAIRE + 1, ((androidx.recyclerview.widget.RecyclerView) screen().findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // Off again: the rows come back, on the list the screen shows.
        eSign = row(screen(), ROW_SEND_BY_EMAIL).findViewById(R.id.switchESign);
        // The switch is looked up again because the list was rebuilt, so the earlier view may no
        // longer be on screen.
        eSign.setChecked(false);
        idle();
        assertFalse(reloaded().isPdfESign());
        assertEquals(rows, ((androidx.recyclerview.widget.RecyclerView) screen().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Once the signature rows are back, the mandataire signature sits at its usual position
        // again.
        assertEquals("Mandataire", text(row(screen(), ROW_SIGN_MANDATAIRE), R.id.tvTypeSign));
        assertFalse(drawerLocked());
        // and the list goes on following its rows.
        clickRow(ROW_SIGN_PARAPHES);
        // Deleting then saving on the paraphes pad checks that clicks still reach the right row
        // after the list was rebuilt.
        toolbarAction(R.id.action_delete);
        toolbarAction(R.id.action_save);
        assertEquals(View.VISIBLE, row(screen(), ROW_SIGN_PARAPHES).findViewById(R.id.tvTapToSign).getVisibility());
    }

    @Test
    public void coTenantScreenValidatesSavesAndRefreshesItsRow() {
        open(R.id.nav_edition_signature);
        clickRow(ROW_COLOCATAIRE);
        Intent started = shadowOf(editor).getNextStartedActivity();
        // The co-tenant card opens a separate form activity instead of a dialog.
        assertEquals(LocataireActivity.class.getName(), started.getComponent().getClassName());

        // Built from the started intent, so the form receives the same extras the editor put in.
        LocataireActivity form = Robolectric.buildActivity(LocataireActivity.class, started).setup().get();
        ((EditText) form.findViewById(R.id.etEmail)).setText("pas-un-email");
        // An invalid address makes save show an "Attention" dialog and keeps the form open.
        shadowOf(form).clickMenuItem(R.id.action_save);
        idle();
        assertEquals("Attention", ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.etEmail)).setText("lea.bernard@example.org");
        ((EditText) form.findViewById(R.id.etRepresentePar)).setText("Sa mère");
        // A valid form finishes with RESULT_OK and a result intent for the editor.
        shadowOf(form).clickMenuItem(R.id.action_save);
        idle();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Passes the form's result to the editor, which refreshes the card from it.
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idle();

        Colocataire lea = reloaded().getIdentites().getLocataire().getColocataires().get(0);
        assertEquals("lea.bernard@example.org", lea.getContact().getEmail());
        assertEquals("Sa mère", lea.getRepresentePar());
        View card = row(screen(), ROW_COLOCATAIRE);
        assertEquals("lea.bernard@example.org", text(card, R.id.tvEmail));
        // The card adds the "Représenté par : " prefix to the stored value.
        assertEquals("Représenté par : Sa mère", text(card, R.id.tvRepresentePar));
    }

    @Test
    public void aTertiaryCoTenantsScreenOpens() {
        // A tertiaire EDL changes the rows and the form layout, and the form must still open.
        storeEdl(EDL.COL_TERTIAIRE, "1");
        open(R.id.nav_edition_signature);
        clickRow(ROW_COLOCATAIRE);
        LocataireActivity form = Robolectric.buildActivity(LocataireActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        // The form header shows civility, last name and first name.
        assertEquals("Mme Bernard Lea", text(form.getWindow().getDecorView(), R.id.tvName));
    }

    /** Saves the co-tenant form of a row unchanged and hands its result back to the screen. */
    private void saveCoTenantForm(int row) {
        // Opens the co-tenant card's form, saves it unchanged and returns its result, so only the
        // editor's own handling of the save runs.
        clickRow(row);
        Intent started = shadowOf(editor).getNextStartedActivity();
        LocataireActivity form = Robolectric.buildActivity(LocataireActivity.class, started).setup().get();
        shadowOf(form).clickMenuItem(R.id.action_save);
        idle();
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idle();
    }

    @Test
    public void editingACoTenantKeepsTheEdlsTenant() {
        // The second co-tenant's id is the id of another tenant (the bascule's).
        Colocataire petit = addCoTenant("Petit");
        // The locataire row with the same id as the new co-tenant is named "Nouveau", so a lookup
        // by id alone would find a different tenant.
        assertEquals("Nouveau", Locataire.getLocataireFromCOLAndID(db, "id", petit.getId()).getNom());
        // Type ENT, as in leavingWithEverySignatureLocksTheEdlAndClosesTheEditor.
        storeEdl(EDL.COL_TYPE, "ENT");
        open(R.id.nav_edition_signature);
        // The second co-tenant's card comes one row after the first.
        saveCoTenantForm(ROW_COLOCATAIRE + 1);
        // Signing checks the EDL's tenant for the lock: Lea has not signed yet.
        sign(ROW_SIGN_COLOCATAIRE + 2);
        // The second co-tenant signed, but the first has not, so the drawer stays unlocked.
        assertNotNull(reloaded().getIdentites().getLocataire().getColocataires().get(1).getSignature());
        assertFalse(drawerLocked());
    }

    @Test
    public void eSignatureFormTakesTheMobileInInternationalForm() {
        // With e-signature on, the co-tenant form asks for a mobile number in international form.
        storeEdl(EDL.COL_PDF_E_SIGN, "1");
        open(R.id.nav_edition_signature);
        clickRow(ROW_COLOCATAIRE);
        Intent started = shadowOf(editor).getNextStartedActivity();
        LocataireActivity form = Robolectric.buildActivity(LocataireActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutIntlPhone).getVisibility());
        IntlPhoneInput phone = form.findViewById(R.id.etPhoneESign);
        TextInputLayout layout = form.findViewById(R.id.tilPhoneESign);
        // A partial number sets an error on the surrounding layout; a full national number clears
        // it.
        phone.setNumber("06 12");
        assertNotNull(layout.getError());
        phone.setNumber("06 12 34 56 78");
        assertNull(layout.getError());
        shadowOf(form).clickMenuItem(R.id.action_save);
        idle();
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idle();
        // "06 12 34 56 78" is saved as +33 followed by the number without its leading 0 or spaces.
        assertEquals("+33612345678", reloaded().getIdentites().getLocataire().getColocataires().get(0).getContact().getMobile());
    }

    @Test
    public void agentAndOwnerScreensSaveAndRefreshTheirRows() throws Exception {
        // An owner of no EDL first: the EDL's owner row id differs from its identities' id.
        ContentValues other = new ContentValues();
        // A first owner row with no EDL takes the lowest id, so the new EDL's owner gets a
        // different id from its identities.
        other.put("nom", "Autre");
        db.getWritableDatabase().insert("proprietaire", null, other);
        edl = saveEdl("D2", "SOR", false, false, null);
        // Tertiaire moves the agent and owner rows to after the co-tenant, at the positions
        // computed below.
        storeEdl(EDL.COL_TERTIAIRE, "1");
        open(R.id.nav_edition_signature);
        // Tertiaire: mandataire and propriétaire rows follow the co-tenant.
        int mandataireRow = ROW_COLOCATAIRE + 2;
        // The same positions are used to open each form and to check the refreshed row.
        int proprietaireRow = ROW_COLOCATAIRE + 4;

        clickRow(proprietaireRow);
        Intent started = shadowOf(editor).getNextStartedActivity();
        ProprietaireActivity owner = Robolectric.buildActivity(ProprietaireActivity.class, started).setup().get();
        // The owner form shows civility, last name and first name, as the co-tenant form does.
        assertEquals("Mme Durand Anne", text(owner.getWindow().getDecorView(), R.id.tvName));
        ((EditText) owner.findViewById(R.id.etRepresentePar)).setText("Son notaire");
        ((EditText) owner.findViewById(R.id.tvSiren)).setText("123456789");
        shadowOf(owner).clickMenuItem(R.id.action_save);
        idle();
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(owner).getResultIntent());
        idle();
        assertEquals("Son notaire", reloaded().getIdentites().getProprietaire().getRepresentePar());
        // The owner row shows the SIREN with a "SIREN : " prefix.
        assertEquals("SIREN : 123456789", text(row(screen(), proprietaireRow), R.id.tvSiren));

        clickRow(mandataireRow);
        started = shadowOf(editor).getNextStartedActivity();
        // The agent form is started and filled in the same way as the owner form.
        Activity agent = Robolectric.buildActivity(
                com.alridor.edlweb2.ui.edl.fragments.editionsignature.MandataireActivity.class, started).setup().get();
        ((EditText) agent.findViewById(R.id.etRepresenteParQualite)).setText("Gérant");
        shadowOf(agent).clickMenuItem(R.id.action_save);
        idle();
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, shadowOf(agent).getResultIntent());
        idle();
        assertEquals("Gérant", reloaded().getIdentites().getMandataire().getRepresenteParQualite());
        // The agent row shows the role with a "Qualité : " prefix.
        assertEquals("Qualité : Gérant", text(row(screen(), mandataireRow), R.id.tvRepresenteParQualite));
    }

    // ---- Signatures ----

    private static void draw(View view) {
        // Measures the whole window 1080 wide and at most 1920 high, then lays it out, so the
        // paint view has a size before the touches arrive.
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        // One stroke: down at (10,10), move to (60,40), up at (90,80), 10 ms apart. The obtain
        // arguments are down time, event time, action, x, y and meta state.
        long t = System.currentTimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 80, 0));
    }

    private DialogFragment signatureDialog() {
        // The signature pad is a DialogFragment added under the tag "SignatureDialog"; this
        // returns null while no pad is open.
        return (DialogFragment) section().getFragmentManager().findFragmentByTag("SignatureDialog");
    }

    private void toolbarAction(int id) {
        // Runs an action of the pad's own toolbar, not the activity's.
        Toolbar toolbar = signatureDialog().getDialog().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void sign(int row) {
        // Opens the row's pad, draws one stroke and saves it.
        clickRow(row);
        draw(signatureDialog().getDialog().findViewById(R.id.paintView));
        toolbarAction(R.id.action_save);
    }

    private Colocataire addCoTenant(String nom) {
        // Attached to the EDL's tenant and saved directly; the editor reads it only when it opens,
        // so this runs before open.
        Colocataire coloc = new Colocataire(db);
        coloc.setIdLocataire(edl.getIdentites().getLocataire().getId());
        coloc.setNom(nom);
        coloc.setPrenom("Jean");
        coloc.saveToDbAndEndSave();
        return coloc;
    }

    @Test
    public void coTenantSignsAndVouchesForTheOthers() {
        Colocataire petit = addCoTenant("Petit");
        open(R.id.nav_edition_signature);
        // Rows: one more co-tenant card, so the signatures start one row later.
        int leaSignature = ROW_SIGN_COLOCATAIRE + 1;
        // Lea's signature row, one row later because of Petit's card.
        clickRow(leaSignature);
        View dialog = signatureDialog().getDialog().getWindow().getDecorView();
        // In colocation, the co-tenant pad offers to sign for the other tenants as well.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layoutTitulaires).getVisibility());
        draw(dialog.findViewById(R.id.paintView));
        ((SwitchCompat) dialog.findViewById(R.id.switchTitulaires)).setChecked(true);
        // After the switch is on, the list holds the other co-tenants, here Petit only; item 0
        // ticks him.
        ListView others = dialog.findViewById(R.id.signatureColocList);
        assertEquals(1, others.getAdapter().getCount());
        others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
        toolbarAction(R.id.action_save);

        List<Colocataire> stored = reloaded().getIdentites().getLocataire().getColocataires();
        byte[] lea = stored.get(0).getSignature().getData();
        byte[] vouched = stored.get(1).getSignature().getData();
        // The copy for Petit is named after his co-tenant id.
        assertEquals("signature_colocataire_" + petit.getId() + ".jpg", stored.get(1).getSignature().getNomFichier());
        assertNotNull(lea);
        assertNotNull(vouched);
        // The next row, Petit's signature, now shows an image.
        assertEquals(View.VISIBLE, row(screen(), leaSignature + 1).findViewById(R.id.imgSign).getVisibility());
    }

    @Test
    public void aCoTenantTickedBeforeTheOptionIsTurnedOffAndOnAgainGetsNoCopy() {
        addCoTenant("Petit");
        open(R.id.nav_edition_signature);
        clickRow(ROW_SIGN_COLOCATAIRE + 1);
        View dialog = signatureDialog().getDialog().getWindow().getDecorView();
        draw(dialog.findViewById(R.id.paintView));
        SwitchCompat vouch = dialog.findViewById(R.id.switchTitulaires);
        vouch.setChecked(true);
        ListView others = dialog.findViewById(R.id.signatureColocList);
        others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
        // Turning the option off and on again clears the earlier tick, so Petit gets no copy.
        vouch.setChecked(false);
        vouch.setChecked(true);
        toolbarAction(R.id.action_save);
        assertNull(reloaded().getIdentites().getLocataire().getColocataires().get(1).getSignature());
    }

    @Test
    public void agentImportsTheOwnersSignatureAndInitialsAreDrawn() {
        // The agent's row offers the agency's signature once none is stored.
        EditionSignature signatures = edl.getEditionSignature();
        // With the owner's signature and initials removed, the agent row offers to import the
        // agency's signature.
        signatures.getSignatureBailleur().deleteFromDB();
        signatures.getSignatureParaphe().deleteFromDB();
        open(R.id.nav_edition_signature);
        clickRow(ROW_SIGN_MANDATAIRE);
        // Confirming the import stores those bytes as the EDL's bailleur signature.
        button(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new byte[]{1, 2, 3}, reloaded().getEditionSignature().getSignatureBailleur().getData());

        sign(ROW_SIGN_PARAPHES);
        // Initials drawn on the pad are saved under the name signature_paraphes.jpg.
        assertEquals("signature_paraphes.jpg", reloaded().getEditionSignature().getSignatureParaphe().getNomFichier());
    }

    @Test
    public void importingTheAgencysSignatureLastLocksTheEdl() {
        storeEdl(EDL.COL_TYPE, "ENT");
        edl.getEditionSignature().getSignatureBailleur().deleteFromDB();
        open(R.id.nav_edition_signature);
        // After the co-tenant signs, the missing bailleur signature still keeps the EDL unlocked.
        sign(ROW_SIGN_COLOCATAIRE);
        assertFalse(drawerLocked());
        clickRow(ROW_SIGN_MANDATAIRE);
        // The import adds the last missing signature, so the EDL locks.
        button(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(drawerLocked());
        // Leaving the locked editor marks the EDL as signed.
        editor.onBackPressed();
        idle();
        assertTrue(reloaded().isSigned());
    }

    @Test
    public void anOpenCoTenantSignaturePadSurvivesTheSavedState() {
        addCoTenant("Petit");
        open(R.id.nav_edition_signature);
        // The co-tenant pad is open when the state is saved.
        clickRow(ROW_SIGN_COLOCATAIRE + 1);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The Bundle goes through a Parcel, as it would when the process is recreated, so anything
        // that cannot be written to a Parcel fails here.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Read back with the app's class loader so its own Parcelable classes can be restored.
        Bundle restored = parcel.readBundle(EdlActivity.class.getClassLoader());
        parcel.recycle();

        // A new activity is built from the same intent and given the restored state, so the pad
        // must be re-created by the fragment manager.
        controller = Robolectric.buildActivity(EdlActivity.class, controller.getIntent()).setup(restored);
        editor = controller.get();
        idle();
        View dialog = signatureDialog().getDialog().getWindow().getDecorView();
        ((SwitchCompat) dialog.findViewById(R.id.switchTitulaires)).setChecked(true);
        ListView others = dialog.findViewById(R.id.signatureColocList);
        // The restored pad still lists the other co-tenant.
        assertEquals(1, others.getAdapter().getCount());
    }

    @Test
    public void aStoredSignatureIsDeleted() {
        open(R.id.nav_edition_signature);
        // Paraphes already stored: the pad opens with delete visible and save hidden.
        clickRow(ROW_SIGN_PARAPHES);
        Toolbar toolbar = signatureDialog().getDialog().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_delete).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_save).isVisible());
        // Delete then save removes the stored initials, and the row asks to be tapped again.
        toolbarAction(R.id.action_delete);
        toolbarAction(R.id.action_save);
        assertNull(reloaded().getEditionSignature().getSignatureParaphe());
        assertEquals(View.VISIBLE, row(screen(), ROW_SIGN_PARAPHES).findViewById(R.id.tvTapToSign).getVisibility());
    }

    private void storeLocataire(String column, String value) {
        // Same as storeEdl, but on the EDL tenant's row in the locataire table.
        ContentValues values = new ContentValues();
        values.put(column, value);
        store("locataire", edl.getIdentites().getLocataire().getId(), values);
    }

    private int titulairesAfterDeleting(int row) {
        // Opens the pad of a signed row, checks that the vouching option is hidden, deletes the
        // signature and returns the option's visibility afterwards.
        clickRow(row);
        View dialog = signatureDialog().getDialog().getWindow().getDecorView();
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutTitulaires).getVisibility());
        toolbarAction(R.id.action_delete);
        return dialog.findViewById(R.id.layoutTitulaires).getVisibility();
    }

    @Test
    public void vouchingIsOfferedAfterDeletingOnlyInColocation() {
        // With no co-tenants, the tenant's colocation flag alone decides the signature rows.
        db.getWritableDatabase().delete("colocataire", null, null);
        // A lone tenant vouches for nobody.
        storeLocataire("is_colocation", "0");
        // A lone tenant: the option stays hidden after deleting.
        open(R.id.nav_edition_signature);
        assertEquals(View.GONE, titulairesAfterDeleting(ROW_SIGN_COLOCATAIRE));

        // Colocation without co-tenants: one "Colocataires" signature that vouches for the others.
        storeLocataire("is_colocation", "1");
        open(R.id.nav_edition_signature);
        // In colocation with no co-tenant rows, there is one row fewer, and a single
        // "Colocataires" row signs for everyone.
        assertEquals("Colocataires", text(row(screen(), ROW_SIGN_COLOCATAIRE - 1), R.id.tvTypeSign));
        assertEquals(View.VISIBLE, titulairesAfterDeleting(ROW_SIGN_COLOCATAIRE - 1));
        // Signed again, the row stays the co-tenants' one.
        draw(signatureDialog().getDialog().findViewById(R.id.paintView));
        // Signing again from the same pad must keep the row labelled "Colocataires", and the
        // option must come back when deleting again.
        toolbarAction(R.id.action_save);
        assertEquals("Colocataires", text(row(screen(), ROW_SIGN_COLOCATAIRE - 1), R.id.tvTypeSign));
        assertEquals(View.VISIBLE, titulairesAfterDeleting(ROW_SIGN_COLOCATAIRE - 1));
    }

    // ---- Leaving ----

    @Test
    public void leavingWithEverySignatureLocksTheEdlAndClosesTheEditor() {
        // An entering EDL asks for no new address: nothing to correct.
        storeEdl(EDL.COL_TYPE, "ENT");
        open(R.id.nav_edition_signature);
        assertFalse(drawerLocked());
        // Signing the co-tenant row is enough here to lock the EDL.
        sign(ROW_SIGN_COLOCATAIRE);

        assertTrue(drawerLocked());
        // A back arrow replaces the hamburger.
        assertNotNull(((Toolbar) editor.findViewById(R.id.toolbar)).getNavigationIcon());

        // Back on a locked editor stores the signed state and the edition time, then closes the
        // editor.
        editor.onBackPressed();
        idle();
        EDL stored = reloaded();
        assertTrue(stored.isSigned());
        assertNotNull(stored.getEditionSignature().getHeureEdition());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void leavingWithErrorsListsThemAndIgnoringLocks() {
        // E-mail to the agent is on, and the field is then cleared, so locking finds an error.
        storeEdl(EDL.COL_PDFBYMAILTOMANDATAIRE, "1");
        open(R.id.nav_edition_signature);
        ((EditText) row(screen(), ROW_SEND_BY_EMAIL).findViewById(R.id.etEmailMandataire)).setText("");
        sign(ROW_SIGN_COLOCATAIRE);

        editor.onBackPressed();
        idle();
        // Errors are listed in a "Problèmes détectés" dialog; nothing is stored yet and the editor
        // stays open.
        AlertDialog dialog = latestDialog();
        assertEquals("Problèmes détectés", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertFalse(editor.isFinishing());
        assertFalse(reloaded().isSigned());

        // The neutral button ignores the problems, locks the EDL and closes the editor.
        button(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(reloaded().isSigned());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void anInvalidCoTenantEmailBlocksLockingAlsoWithTheAgentsEmailMissing() {
        // Both e-mail options are on: the co-tenant's address is invalid and the agent's field is
        // empty.
        storeEdl(EDL.COL_PDFBYMAIL, "1");
        storeEdl(EDL.COL_PDFBYMAILTOMANDATAIRE, "1");
        Contact contact = edl.getIdentites().getLocataire().getColocataires().get(0).getContact();
        contact.setEmail("pas-un-email");
        contact.markToSave();
        contact.saveToDbAndEndSave();
        open(R.id.nav_edition_signature);
        ((EditText) row(screen(), ROW_SEND_BY_EMAIL).findViewById(R.id.etEmailMandataire)).setText("");
        sign(ROW_SIGN_COLOCATAIRE);

        editor.onBackPressed();
        idle();
        // An invalid co-tenant address must be corrected, whatever else is missing, so the EDL
        // stays unsigned.
        assertTrue(message(latestDialog()).contains("Vous devez obligatoirement corriger"));
        assertFalse(reloaded().isSigned());
    }

    @Test
    public void showReportNeedsTheStylesheet() throws Exception {
        open(R.id.nav_edition_signature);
        // Without stylesheet.xslt in the app's external Downloads folder, the report asks for a
        // sync and starts nothing.
        shadowOf(editor).clickMenuItem(R.id.action_show_rapport);
        idle();
        assertEquals("Vous devez effectuer une synchronisation pour obtenir le modèle", message(latestDialog()));
        assertNull(shadowOf(editor).getNextStartedActivity());

        File stylesheet = new File(editor.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "stylesheet.xslt");
        // The folder may not exist yet; createNewFile returns true only when it creates the file.
        stylesheet.getParentFile().mkdirs();
        assertTrue(stylesheet.createNewFile());
        // An empty file is enough for the report to start.
        shadowOf(editor).clickMenuItem(R.id.action_show_rapport);
        Intent report = shadowOf(editor).getNextStartedActivity();
        assertEquals(RapportActivity.class.getName(), report.getComponent().getClassName());
        // The report is started with hide_unlock set and the EDL's id.
        assertTrue(report.getBooleanExtra("hide_unlock", false));
        assertEquals(edl.getId(), report.getLongExtra("id_edl", -1));
    }
}
