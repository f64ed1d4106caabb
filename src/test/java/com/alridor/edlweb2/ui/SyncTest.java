/*
 * Runs the home screen under Robolectric against a local StubServer and checks the sync, export,
 * bascule and account flows end to end. The tests read and rewrite the files under server.data to
 * change what the next sync sees. Each test gets a fresh database and server. It may store
 * credentials with login before start builds the activity, then triggers menu or row actions and
 * waits for the progress dialog to close. Finally it checks local EDL rows, dictionaries,
 * preferences, dialog texts and the files the server stored. The helpers sync, export, showSigned
 * and confirmAccount read the activity and root fields, so start must run first.
 */
package com.alridor.edlweb2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.StubServer;
import com.alridor.edlweb2.TestData;
import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.common.Prefs;
import com.alridor.edlweb2.database.dico.Dico;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.Rapport;
import com.alridor.edlweb2.ui.home.ListRapportActivity;
import com.alridor.edlweb2.ui.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The cloud jobs of the home screen, against the stand-in web service. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends UiTest {

    /**
     * Rebuilt in setUp and closed in tearDown for every test, so server-side file edits never leak
     * into another test.
     */
    private StubServer server;
    private MainActivity activity;
    private View root;
    /**
     * Last message seen on a showing progress dialog. It stays set after the dialog closes, so
     * tests can check the steps a sync reported. It keeps the previous value if no progress dialog
     * appeared.
     */
    private String progress;

    @Before
    public void setUp() throws Exception {
        // Sets the db field inherited from UiTest, which the lookups and assertions below query.
        freshDb();
        server = new StubServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Uses commit rather than apply so the values are on disk before the activity reads them. It
     * has to run before start for the first sync to use this account.
     */
    private void login(String ref, String pwd, String user) {
        TestData.context().getSharedPreferences(Prefs.NAME, 0).edit().putString(Prefs.PREF_REF_AGENCY, ref)
                .putString(Prefs.PREF_PWD_AGENCY, pwd).putString(Prefs.PREF_USER_AGENCY, user).commit();
    }

    /**
     * setup drives the activity through create, start and resume. idle runs the work that posted
     * before the decor view is kept for later findViewById calls.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        root = activity.getWindow().getDecorView();
    }

    /** Waits for the progress dialog of a sync, export or bascule to close, noting its last text. */
    private void waitForProgress() throws InterruptedException {
        // The condition is false while the latest dialog is a showing ProgressDialog, and each
        // such poll records its message. If no progress dialog ever opened, the wait ends on the
        // first check.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof ProgressDialog && d.isShowing()) {
                progress = String.valueOf(shadowOf((ProgressDialog) d).getMessage());
                return false;
            }
            return true;
        });
    }

    /**
     * idle lets the click handler open the progress dialog and start the background job before
     * polling begins.
     */
    private void sync() throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        idle();
        waitForProgress();
    }

    /**
     * Sorted in natural String order so the lists compare against fixed expectations whatever the
     * database order. For example, "-42" sorts before "1001" because '-' precedes '1'.
     */
    private List<String> localIdClouds() {
        List<String> ids = new ArrayList<>();
        for (EDL edl : db.getAllEDL()) ids.add(edl.getIdCloud());
        ids.sort(null);
        return ids;
    }

    private EDL local(String idCloud) {
        return EDL.getEDLFromIDCloud(db, idCloud);
    }

    /**
     * This changes the stored EDL only. The list on screen shows the new state after showSigned or
     * applyFilter refreshes the filter.
     */
    private void sign(String idCloud) {
        EDL edl = local(idCloud);
        edl.setSigned(true);
        edl.updateLockStatus();
    }

    /**
     * idle lets the checkbox listener reload the list before rows are looked up.
     */
    private void showSigned(boolean signed) {
        ((CheckBox) root.findViewById(R.id.checkboxEdlSigned)).setChecked(signed);
        idle();
    }

    private Path serverFile(String agency, String name) {
        return server.data.resolve(agency).resolve(name);
    }

    /**
     * The assertion fails with the whole index as its message when the expected text is absent.
     * Without it, a silently unchanged index would make the test meaningless. String.replace
     * changes every occurrence.
     */
    private void editServerIndex(String agency, String from, String to) throws Exception {
        Path index = serverFile(agency, "edls.xml");
        String xml = new String(Files.readAllBytes(index), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains(from));
        Files.write(index, xml.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Covers the first full import, then a second sync on an unchanged server that must neither
     * re-add EDLs nor rewrite the composition dictionary.
     */
    @Test
    public void syncImportsEdlsDictionariesStylesheetLogoAndESignatureLevelThenNothingWhenUnchanged() throws Exception {
        start();
        sync();
        assertEquals(List.of("1001", "1002", "1003", "1004", "1005"), localIdClouds());
        assertEquals("Vous avez 5 EDL en cours", text(root, R.id.tvNbEdl));
        assertEquals(5, ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Bernard", local("1002").getIdentites().getLocataire().getNom());
        assertEquals(2, local("1002").getIdentites().getLocataire().getColocataires().size());
        assertEquals("DOS-1003B", local("1003").getBascule().getIdd());
        Dico dico = Dico.getInstance(db);
        assertEquals(3, dico.getElements(1).size());
        assertEquals(3, dico.getAllNiveau().size());
        assertFalse(dico.getCommentaires(1, "Sol", Dico.CommType.NATURE).isEmpty());
        assertTrue(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "stylesheet.xslt").exists());
        assertTrue(new File(Cst.getAppPicPath(activity), "logo.png").exists());
        assertEquals(1, Prefs.getInstance(activity).getEsign());
        // Each expected step has to appear in the last progress text, which accumulates the steps
        // of the sync.
        for (String step : new String[]{"Utilisateur vérifié", "Liste des EDL récupérée", "5 EDL ajouté(s)",
                "Dictionnaire de composition mis à jour", "Dictionnaire de commentaire mis à jour",
                "Modèle de rapport mis à jour", "Settings E-Signature mis à jour"}) {
            assertTrue(progress, progress.contains(step));
        }

        // Row ids taken before the second sync. If that sync deleted and re-inserted rows, the ids
        // would change and the asserts below would fail.
        long firstEdlRow = local("1001").getId();
        long firstDicoRow = dico.getElements(1).get(0).getId();
        sync();
        assertEquals(firstEdlRow, local("1001").getId());
        assertEquals(firstDicoRow, dico.getElements(1).get(0).getId());
        assertFalse(progress, progress.contains("ajouté"));
        assertFalse(progress, progress.contains("Dictionnaire de composition mis à jour"));
    }

    /**
     * Each failing sync ends in an alert whose message has the form "step : type - description".
     */
    @Test
    public void serverErrorAndMissingConnectionEndInTheirDialogs() throws Exception {
        login(Prefs.DEMO_REF_AGENCY, "mauvais", Prefs.DEMO_USER_AGENCY);
        start();
        sync();
        // The demo reference with a wrong password makes authentication fail.
        assertEquals("Auth : AUTH - Identifiants invalides", message(latestDialog()));

        login(Prefs.DEMO_REF_AGENCY, Prefs.DEMO_PWD_AGENCY, "Inconnu");
        // Empties the database before a second start with an unknown user, so the first run leaves
        // no imported EDLs.
        TestData.freshDb();
        start();
        sync();
        assertEquals("Verif user : USER - Utilisateur inconnu : Inconnu", message(latestDialog()));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app refuses before contacting the server. That is why no
        // progress wait follows the click.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        idle();
        assertEquals("Vous devez être connecté à internet pour réaliser cette action", message(latestDialog()));
    }

    /**
     * Clicks the row's cloud export button, confirms the alert with its positive button, then
     * waits for the upload's progress dialog to close.
     */
    private void export(int row) throws InterruptedException {
        row(root, row).findViewById(R.id.btnExportCloud).performClick();
        idle();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitForProgress();
    }

    /**
     * Exports a signed EDL to a real agency account and checks the uploaded file, the index state,
     * the local exported flag and the single report row. It then re-exports from the long-press
     * menu.
     */
    @Test
    public void exportSendsTheSignedEdlAndRecordsItsReport() throws Exception {
        login("69A00001", "lyon2024", "Agent");
        start();
        sync();
        EDL edl = local("2001");
        edl.setNote("Signé sur place");
        edl.updateFicheData();
        sign("2001");
        showSigned(true);
        export(0);

        String stored = new String(Files.readAllBytes(serverFile("69A00001", "edl/2001.xml")), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("<Note>Signé sur place</Note>"));
        // The server index marks the EDL as done after export.
        assertTrue(new String(Files.readAllBytes(serverFile("69A00001", "edls.xml"))).contains("etat=\"EFFECTUE\" id=\"2001\""));
        assertTrue(local("2001").isExported());
        Rapport rapport = db.getRapport(com.alridor.edlweb2.database.DBHandler.DateFilter.NONE).get(0);
        assertEquals("2001", rapport.getIdCloud());
        // The report points back to the local row of the exported EDL.
        assertEquals(local("2001").getId(), rapport.getIdEdl().longValue());

        // "Exporter à nouveau" from the debug menu of an exported EDL.
        edl = local("2001");
        edl.setNote("Exporté à nouveau");
        edl.updateFicheData();
        row(root, 0).performLongClick();
        idle();
        // Item position 1 of the long-press menu list is picked.
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        AlertDialog again = latestDialog();
        // Advances the looper clock by 11 seconds so that work the confirmation dialog posted with
        // a delay runs before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitForProgress();
        stored = new String(Files.readAllBytes(serverFile("69A00001", "edl/2001.xml")), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("<Note>Exporté à nouveau</Note>"));
        // Exporting again overwrites the stored file but adds no second report row.
        assertEquals(1, TestData.count(db, "rapport"));
    }

    /**
     * Without login, the app uses the demo account, which shows a toast instead of exporting and
     * leaves the EDL unexported.
     */
    @Test
    public void demoModeRefusesTheExport() throws Exception {
        start();
        sync();
        sign("1001");
        showSigned(true);
        row(root, 0).findViewById(R.id.btnExportCloud).performClick();
        idle();
        assertEquals("Non disponible en mode démo", ShadowToast.getTextOfLatestToast());
        assertFalse(local("1001").isExported());
    }

    @Test
    public void basculeMakesAnEntrantEdlThatIsExportedAsABascule() throws Exception {
        login("69A00001", "lyon2024", "Agent");
        start();
        sync();
        sign("2002");
        showSigned(true);
        // The signed EDL's export button is disabled before the bascule.
        assertFalse(row(root, 0).findViewById(R.id.btnExportCloud).isEnabled());
        row(root, 0).findViewById(R.id.btnBascule).performClick();
        idle();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitForProgress();

        assertTrue(local("2002").isToggled());
        // The entrant made by the bascule is stored with cloud id "-42" until it is exported.
        EDL entrant = local("-42");
        assertNotNull(entrant);
        assertEquals("ENT", entrant.getType());
        assertEquals("DOS-2002B", entrant.getIdd());
        assertEquals("Bonnet", entrant.getIdentites().getLocataire().getNom());
        assertFalse(entrant.isSigned());

        // After signing the entrant, applyFilter reloads the list so that the entrant sits at row
        // 0 for the export.
        sign("-42");
        applyFilter();
        export(0);
        // The export replaced the entrant's "-42" cloud id with "2003", the id the server
        // returned, so "-42" is no longer in the list.
        assertEquals(List.of("2001", "2002", "2003"), localIdClouds());
        assertTrue(local("2003").isExported());
        String index = new String(Files.readAllBytes(serverFile("69A00001", "edls.xml")));
        assertTrue(index, index.contains("etat=\"EFFECTUE\" id=\"2003\""));
        assertTrue(new String(Files.readAllBytes(serverFile("69A00001", "edl/2003.xml"))).contains("DOS-2002B"));
    }

    @Test
    public void theReportOfASwitchedEdlShowsADimmedBascule() throws Exception {
        login("69A00001", "lyon2024", "Agent");
        start();
        sync();
        sign("2002");
        showSigned(true);
        row(root, 0).findViewById(R.id.btnBascule).performClick();
        idle();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitForProgress();
        export(0);

        // A second activity is built in the same test. idle lets its list fill before row 0 is
        // read.
        View reports = Robolectric.buildActivity(ListRapportActivity.class).setup().get().getWindow().getDecorView();
        idle();
        ImageButton bascule = row(reports, 0).findViewById(R.id.btnBascule);
        assertEquals(View.VISIBLE, bascule.getVisibility());
        assertFalse(bascule.isEnabled());
        // The dimming comes from the view alpha of 0.3, while the image alpha stays at full 255.
        assertEquals(0.3f, bascule.getAlpha(), 0.01f);
        assertEquals(255, bascule.getImageAlpha());
    }

    /**
     * Unticking and then ticking the box forces a reload. CompoundButton.setChecked fires no
     * listener when the state is already the requested one.
     */
    private void applyFilter() {
        showSigned(false);
        showSigned(true);
    }

    /**
     * Fills the account dialog, ticks the validation box and confirms, then waits for the resync
     * the new account starts.
     */
    private void confirmAccount(String ref, String pwd, String user) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.action_account);
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etRefAgency)).setText(ref);
        ((EditText) dialog.findViewById(R.id.etPwdAgency)).setText(pwd);
        ((EditText) dialog.findViewById(R.id.etUserAgency)).setText(user);
        ((CheckBox) dialog.findViewById(R.id.chkValid)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitForProgress();
    }

    @Test
    public void changingTheAccountReplacesTheLocalEdlsWithTheNewAccountOnes() throws Exception {
        start();
        sync();
        confirmAccount("69A00001", "lyon2024", "Agent");
        assertEquals(List.of("2001", "2002"), localIdClouds());
        assertEquals("Bonjour Agent", text(root, R.id.tvHello));
        assertEquals("69A00001", activity.getSharedPreferences(Prefs.NAME, 0).getString(Prefs.PREF_REF_AGENCY, null));
    }

    @Test
    public void theAgencysNewPasswordResyncsItsEdls() throws Exception {
        login("69A00001", "lyon2024", "Agent");
        start();
        sync();
        Path agencies = server.data.resolve("agences.xml");
        Files.write(agencies, new String(Files.readAllBytes(agencies), StandardCharsets.UTF_8)
                .replace("lyon2024", "lyon2025").getBytes(StandardCharsets.UTF_8));
        confirmAccount("69A00001", "lyon2025", "Agent");
        assertEquals(List.of("2001", "2002"), localIdClouds());
        assertEquals("Vous avez 2 EDL en cours", text(root, R.id.tvNbEdl));
    }

    @Test
    public void aPasswordRefusedForItsCaseIsAcceptedOnceRetyped() throws Exception {
        start();
        sync();
        confirmAccount("69A00001", "LYON2024", "Agent");
        confirmAccount("69A00001", "lyon2024", "Agent");
        assertEquals(List.of("2001", "2002"), localIdClouds());
    }

    @Test
    public void anAccountConfirmedOfflineAfterARefusedOneGoesBackToTheSavedAccount() throws Exception {
        start();
        sync();
        confirmAccount("69A00001", "mauvais", "Agent");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(activity).clickMenuItem(R.id.action_account);
        idle();
        // The network is removed only after the dialog opened, so the dialog itself opens
        // normally.
        shadowOf(cm).setActiveNetworkInfo(null);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etRefAgency)).setText("75B00001");
        ((CheckBox) dialog.findViewById(R.id.chkValid)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Prefs.DEMO_REF_AGENCY, Prefs.getInstance(activity).getRefAgency());
    }

    @Test
    public void partialUpdateRefreshesTheHeaderAndIdentitiesAndKeepsLocalWork() throws Exception {
        start();
        sync();
        EDL edl = local("1001");
        long row = edl.getId();
        // The meter count is kept so that the update can be shown to neither add nor drop meters.
        int compteurs = edl.getLieuxLoues().getCompteurs().size();
        edl.getLieuxLoues().getCompteurs().get(0).setReleve("99999");
        edl.getLieuxLoues().getCompteurs().get(0).markToSave();
        edl.getLieuxLoues().getCompteurs().get(0).saveToDbAndEndSave();

        Path file = serverFile("54X99998", "edl/1001.xml");
        String xml = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        Files.write(file, xml.replace("Clés chez le gardien", "Rendez-vous avancé")
                .replace("<Nom>Martin</Nom>", "<Nom>Martin-Durand</Nom>")
                .replace("<CarteTNum>", "<Signature><NomFichier>agence.jpg</NomFichier><Data>AQID</Data></Signature><CarteTNum>")
                .getBytes(StandardCharsets.UTF_8));
        // Sets the index's misAJour flag from 0 to 1. The test relies on this flag to make the
        // second sync read the changed EDL file.
        editServerIndex("54X99998", "id=\"1001\" utilisateur=\"Demo\" etat=\"ATTENTE\" misAJour=\"0\"",
                "id=\"1001\" utilisateur=\"Demo\" etat=\"ATTENTE\" misAJour=\"1\"");
        sync();

        EDL updated = local("1001");
        // Same row id means the update was applied in place and not by re-import.
        assertEquals(row, updated.getId());
        assertEquals("Rendez-vous avancé", updated.getNote());
        assertEquals("Martin-Durand", updated.getIdentites().getLocataire().getNom());
        assertEquals("agence.jpg", updated.getIdentites().getGerant().getSignature().getNomFichier());
        assertEquals(compteurs, updated.getLieuxLoues().getCompteurs().size());
        // The local reading survives, so the partial update does not touch the meters.
        assertEquals("99999", updated.getLieuxLoues().getCompteurs().get(0).getReleve());
    }

    @Test
    public void edlsRemovedFromTheServerGoExceptSignedUnexportedAndLocalBasculeOnes() throws Exception {
        start();
        sync();
        editServerIndex("54X99998", "<Edl id=\"1005\" utilisateur=\"Demo\" etat=\"ATTENTE\" misAJour=\"0\"/>", "");
        sync();
        assertEquals(List.of("1001", "1002", "1003", "1004"), localIdClouds());

        sign("1001");
        EDL bascule = local("1002");
        // Giving this EDL the "-42" cloud id that a bascule entrant has makes it count as
        // local-only work for the next sync.
        bascule.setIdCloud("-42");
        bascule.markToSave();
        bascule.saveToDbAndEndSave();
        Files.write(serverFile("54X99998", "edls.xml"), "<Edls/>".getBytes(StandardCharsets.UTF_8));
        sync();
        assertEquals(List.of("-42", "1001"), localIdClouds());
    }
}
