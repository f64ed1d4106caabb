/*
 * Drives MainActivity under Robolectric against a database reset before every test. Each test
 * saves a few EDL rows, builds the activity through start(), and then acts on the home list, its
 * filters, dialogs and menu items. It checks the header text, the intents started, the stored
 * preferences and the database rows. The activity and root fields are only set by start(), so
 * helpers that read root, such as showSigned, need it first. After each action the main looper is
 * idled or polled before asserting, because dialogs and loads arrive as queued work.
 */
package com.alridor.edlweb2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.TestData;
import com.alridor.edlweb2.common.Prefs;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.signature.EditionSignature;
import com.alridor.edlweb2.ui.edl.EdlActivity;
import com.alridor.edlweb2.ui.rapport.RapportActivity;
import com.alridor.edlweb2.webservice.v2.WebService;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import com.alridor.edlweb2.ui.home.MainActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The home screen's jobs that need no server, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends UiTest {

    /**
     * Null until start() runs; every test calls start() before using it.
     */
    private MainActivity activity;
    /**
     * Decor view of the activity window. Views are looked up from it so the row and text helpers
     * work on any root, dialogs included.
     */
    private View root;

    /**
     * Runs before every test, so the counts asserted in a test depend only on the EDLs that test
     * saves.
     */
    @Before
    public void setUp() throws Exception {
        freshDb();
    }

    @After
    public void tearDown() {
        // Removes the base URL override set by the account test, so later tests in the same JVM do
        // not call a server that has been shut down.
        System.clearProperty(WebService.WS_BASEURL_PROPERTY);
    }

    private void start() {
        // setup() drives create, start and resume, so the list and header are built by the time
        // get() returns. idle() then lets queued main-thread work run before views are read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        root = activity.getWindow().getDecorView();
    }

    /**
     * Switches the list from in-progress to signed EDLs. It reads root, so it is only valid after
     * start().
     */
    private void showSigned() {
        ((CheckBox) root.findViewById(R.id.checkboxEdlSigned)).setChecked(true);
        idle();
    }

    @Test
    public void startListsLocalEdlsAndStoresTheDemoAccountOnFirstRun() throws Exception {
        // D3 is saved with the third argument true (signed), so only D1 and D2 are in progress.
        // That gives the count of 2 in both the header and the adapter.
        saveEdl("D1", "ENT", false, false, null);
        saveEdl("D2", "SOR", false, false, null);
        saveEdl("D3", "EBS", true, false, null);
        start();
        assertEquals("Bonjour Demo", text(root, R.id.tvHello));
        assertEquals("Version 2.4.4", text(root, R.id.tvVersion));
        assertEquals("Vous avez 2 EDL en cours", text(root, R.id.tvNbEdl));
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("M. Martin Paul", text(row(root, 0), R.id.tvLocataire));
        // On a first run with no stored account, the activity writes the demo agency reference and
        // user into the preferences.
        SharedPreferences settings = activity.getSharedPreferences(Prefs.NAME, 0);
        assertEquals(Prefs.DEMO_REF_AGENCY, settings.getString(Prefs.PREF_REF_AGENCY, null));
        assertEquals(Prefs.DEMO_USER_AGENCY, settings.getString(Prefs.PREF_USER_AGENCY, null));
    }

    @Test
    public void headerFollowsTypeDateAndSignedFilters() throws Exception {
        // Two ENT EDLs, one of them signed, plus one unsigned SOR. The type filter alone yields 1
        // entrant in progress, and adding the signed box yields 1 entrant signed.
        saveEdl("D1", "ENT", false, false, null);
        saveEdl("D2", "SOR", false, false, null);
        saveEdl("D3", "ENT", true, false, null);
        start();
        ((Spinner) root.findViewById(R.id.spinnerTypeEdl)).setSelection(1);
        idle();
        // Each filter adds its own wording: the type gives entrant or sortant, the checkbox swaps
        // en cours for signé, and a date filter adds a second line.
        assertEquals("Vous avez 1 EDL entrant en cours", text(root, R.id.tvNbEdl));
        showSigned();
        assertEquals("Vous avez 1 EDL entrant signé", text(root, R.id.tvNbEdl));
        ((Spinner) root.findViewById(R.id.spinnerDateFilter)).setSelection(1);
        idle();
        assertEquals("Vous avez 0 EDL entrant signé\n aujourd'hui", text(root, R.id.tvNbEdl));
        ((CheckBox) root.findViewById(R.id.checkboxEdlSigned)).setChecked(false);
        ((Spinner) root.findViewById(R.id.spinnerTypeEdl)).setSelection(2);
        ((Spinner) root.findViewById(R.id.spinnerDateFilter)).setSelection(3);
        // Three changes are made before a single idle(), so the header shows their combined
        // effect: sortant, in progress, and the month filter at position 3.
        idle();
        assertEquals("Vous avez 0 EDL sortant en cours\n pour ce mois-ci", text(root, R.id.tvNbEdl));
    }

    @Test
    public void tapOpensTheEditorForAnUnsignedEdlAndTheReportForASignedOne() throws Exception {
        EDL unsigned = saveEdl("D1", "ENT", false, false, null);
        EDL signed = saveEdl("D2", "ENT", true, false, null);
        start();
        // Row 0 is the unsigned D1 because the default list shows only in-progress EDLs. Tapping
        // it starts EdlActivity with the EDL id in the id_edl extra.
        row(root, 0).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EdlActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(unsigned.getId(), editor.getLongExtra("id_edl", -1));
        // The captured intent is replayed into a real EdlActivity to check that the editor opens
        // on this EDL, with its number as the toolbar subtitle.
        EdlActivity edlActivity = Robolectric.buildActivity(EdlActivity.class, editor).setup().get();
        assertEquals("D1", ((Toolbar) edlActivity.findViewById(R.id.toolbar)).getSubtitle().toString());
        android.view.Menu sections = ((NavigationView) edlActivity.findViewById(R.id.navigationView)).getMenu();
        assertEquals(5, sections.size());
        // Every section of the drawer opens on this EDL.
        for (int i = 0; i < sections.size(); i++) {
            sections.performIdentifierAction(sections.getItem(i).getItemId(), 0);
            idle();
            // Each drawer section must put a fragment with an inflated view into the container.
            assertNotNull(edlActivity.getSupportFragmentManager().findFragmentById(R.id.container).getView());
        }

        // With the signed filter on, row 0 is D2. With no stylesheet file yet, the tap shows a
        // sync-required message and starts nothing.
        showSigned();
        row(root, 0).performClick();
        idle();
        assertEquals("Vous devez effectuer une synchronisation pour obtenir le modèle", message(latestDialog()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Writing stylesheet.xslt into the app's external downloads directory is what lets the
        // next tap open the report viewer.
        File stylesheet = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "stylesheet.xslt");
        Files.write(stylesheet.toPath(), TestData.resource("report.xslt").getBytes());
        row(root, 0).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(RapportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(signed.getId(), report.getLongExtra("id_edl", -1));
    }

    @Test
    public void noteButtonShowsTheNote() throws Exception {
        // The fifth saveEdl argument is the note that the row's info button shows.
        saveEdl("D1", "ENT", false, false, "Clés chez le gardien");
        start();
        row(root, 0).findViewById(R.id.btnInfo).performClick();
        idle();
        assertEquals("Clés chez le gardien", message(latestDialog()));
    }

    @Test
    public void longPressShowsInformationAndUnlocksASignedUnexportedEdl() throws Exception {
        saveEdl("D1", "ENT", false, false, null);
        EDL signed = saveEdl("D2", "ENT", true, false, null);
        start();
        // A long press on an unsigned row shows its cloud id and folder number. The neutral button
        // is hidden because there is nothing to unlock.
        row(root, 0).performLongClick();
        idle();
        assertEquals("ID cloud : cloud-D1\nNuméro de dossier : D1", message(latestDialog()));
        assertEquals(View.GONE, latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

        showSigned();
        row(root, 0).performLongClick();
        idle();
        // For a signed, unexported EDL, the neutral button opens a confirmation. Its positive
        // button clears the signed flag, the edit time and every stored signature.
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        EDL back = EDL.getEDLFromID(db, signed.getId());
        assertFalse(back.isSigned());
        EditionSignature signatures = back.getEditionSignature();
        assertNull(signatures.getHeureEdition());
        assertNull(signatures.getSignatureLocataire());
        assertNull(signatures.getSignatureBailleur());
        assertNull(signatures.getSignatureParaphe());
        // The unlocked EDL leaves the signed list, so the header drops to 0.
        assertEquals("Vous avez 0 EDL signé", text(root, R.id.tvNbEdl));
    }

    @Test
    public void exportedEdlIsDeletedFromTheDebugMenuAfterTheCountdown() throws Exception {
        // Saved signed and exported, so the long press opens a three-item list dialog instead of
        // the information message.
        EDL exported = saveEdl("D1", "ENT", true, true, null);
        start();
        showSigned();
        row(root, 0).performLongClick();
        idle();
        AlertDialog debug = latestDialog();
        assertEquals(3, debug.getListView().getAdapter().getCount());
        // Item 2 opens the delete confirmation, whose positive button starts out disabled.
        debug.getListView().performItemClick(null, 2, 2);
        idle();
        Button delete = latestDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(delete.isEnabled());
        // Advancing the main looper clock by 11 seconds lets the countdown run out; only then is
        // the button enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(delete.isEnabled());
        delete.performClick();
        idle();
        assertEquals(0, TestData.count(db, "edl"));
        // Deleting removes both the EDL row and its identity rows, checked by counting each table.
        assertEquals(0, TestData.count(db, "identites WHERE edl_id=" + exported.getId()));
        assertEquals("Vous avez 0 EDL signé", text(root, R.id.tvNbEdl));
    }

    @Test
    public void accountChangeIsRefusedWhileASignedEdlIsNotExported() throws Exception {
        // A stored account plus a signed, unexported EDL makes the account menu show a refusal
        // instead of the account dialog.
        TestData.context().getSharedPreferences(Prefs.NAME, 0).edit()
                .putString(Prefs.PREF_REF_AGENCY, "AG1").putString(Prefs.PREF_PWD_AGENCY, "secret")
                .putString(Prefs.PREF_USER_AGENCY, "Agent").commit();
        saveEdl("D1", "ENT", true, false, null);
        start();
        shadowOf(activity).clickMenuItem(R.id.action_account);
        idle();
        assertEquals(activity.getString(R.string.vous_devez_exporter_tous_les_edl_signe), message(latestDialog()));
    }

    @Test
    public void accountDialogHandsAChangedAccountToTheHomeScreen() throws Exception {
        // The server answers the authentication call with a SOAP envelope whose escaped result
        // carries an AUTH error. The app shows this as "Auth : type - description".
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                + "<AuthentificationResponse><AuthentificationResult>&lt;Document&gt;&lt;Retour/&gt;&lt;Erreur&gt;&lt;Type&gt;AUTH&lt;/Type&gt;"
                + "&lt;Description&gt;Compte inconnu&lt;/Description&gt;&lt;/Erreur&gt;&lt;/Document&gt;</AuthentificationResult>"
                + "</AuthentificationResponse></soap:Body></soap:Envelope>"));
        server.start();
        // The base URL property points web service calls at the mock server; tearDown clears it
        // again.
        System.setProperty(WebService.WS_BASEURL_PROPERTY, server.url("/").toString());
        // No account is stored beforehand here, and the account dialog opens despite the signed,
        // unexported EDL.
        saveEdl("D1", "ENT", true, false, null);
        start();
        shadowOf(activity).clickMenuItem(R.id.action_account);
        idle();
        AlertDialog dialog = latestDialog();
        Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Confirm stays disabled until the chkValid box is ticked.
        assertFalse(confirm.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.chkValid)).setChecked(true);
        assertTrue(confirm.isEnabled());
        ((EditText) dialog.findViewById(R.id.etRefAgency)).setText("AG2");
        ((EditText) dialog.findViewById(R.id.etUserAgency)).setText("Agent");
        confirm.performClick();
        idle();

        // takeRequest waits up to 10 seconds for the request sent in the background, and its body
        // must carry the new agency login.
        RecordedRequest auth = server.takeRequest(10, TimeUnit.SECONDS);
        assertTrue(auth.getBody().readUtf8().contains("<_agence_Login>AG2</_agence_Login>"));
        // The new agency reference is already in the preferences, even though authentication then
        // reports an error.
        assertEquals("AG2", Prefs.getInstance(activity).getRefAgency());
        // The error dialog only appears after the network reply, so the test polls for it instead
        // of idling once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Auth : AUTH - Compte inconnu", message(latestDialog()));
        server.shutdown();
    }

    @Test
    public void settingsStorePhotoQualityAndDefaults() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_config);
        idle();
        AlertDialog dialog = latestDialog();
        ((Spinner) dialog.findViewById(R.id.qualitySpinner)).setSelection(2);
        ((SwitchCompat) dialog.findViewById(R.id.defaultLockBehaviourSwt)).setChecked(true);
        ((SwitchCompat) dialog.findViewById(R.id.defaultLockBehaviourSwt2)).setChecked(true);
        // Saving stores spinner position 2 as its label and writes both switches to their
        // default-behaviour keys.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        SharedPreferences settings = activity.getSharedPreferences(Prefs.NAME, 0);
        assertEquals("Très Haute", settings.getString(Prefs.PREF_QUALITY_PHOTO, null));
        assertTrue(settings.getBoolean(Prefs.IS_PHOTO_LOCK_BY_DEFAULT, false));
        assertTrue(settings.getBoolean(Prefs.IS_PHOTO_TIMESTAMP_BY_DEFAULT, false));
    }

    /**
     * Returns null until loadData has been called, which makes it usable as a waitFor condition.
     */
    private static String loadedHtml(WebView webView) {
        return shadowOf(webView).getLastLoadData() == null ? null : shadowOf(webView).getLastLoadData().data;
    }

    @Test
    public void changelogAndAboutShowTheirHtml() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_changelog);
        idle();
        WebView changelog = latestDialog().findViewById(R.id.webView);
        // The HTML is loaded asynchronously, so it is polled rather than read straight after
        // idle().
        waitFor(() -> loadedHtml(changelog) != null);
        assertTrue(loadedHtml(changelog).contains("Version 2.4.4"));
        // Dismissed so that the about dialog is the only one open for the next steps.
        latestDialog().dismiss();

        shadowOf(activity).clickMenuItem(R.id.action_about);
        idle();
        AlertDialog about = latestDialog();
        assertEquals("Version 2.4.4", text(about.getWindow().getDecorView(), R.id.tvVersion));
        Button toggle = about.getButton(AlertDialog.BUTTON_NEUTRAL);
        // The neutral button toggles between the header and the licences web view. While the
        // licences show, its label becomes the infos string.
        toggle.performClick();
        WebView licences = about.findViewById(R.id.webView);
        waitFor(() -> loadedHtml(licences) != null);
        assertTrue(loadedHtml(licences).contains("Retrofit"));
        assertEquals(View.GONE, about.findViewById(R.id.layoutHeader).getVisibility());
        assertEquals(activity.getString(R.string.infos), toggle.getText().toString());
        // A second press brings the header back.
        toggle.performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.layoutHeader).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        start();
        // The first back press only shows a toast and does not finish the activity.
        activity.onBackPressed();
        assertEquals("Appuyez à nouveau pour quitter l'application", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waiting 2.5 seconds passes the two-second window, so the next press only warns again.
        // The press after it falls within the window and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
