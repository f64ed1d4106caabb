/*
 * Covers stored reports: old ones are purged when MainActivity is built, ListRapportActivity lists
 * them with a date filter and information and delete actions, and RapportActivity renders an EDL
 * through the stylesheet with unlock and print actions. Reports are written straight to the
 * database by saveRapport. Each is tied to an EDL, marked signed and exported, and dated relative
 * to now. Opening a report needs stylesheet.xslt in the external downloads directory, which
 * installStylesheet writes before any tap meant to reach the viewer.
 */
package com.alridor.edlweb2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.TestData;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.Rapport;
import com.alridor.edlweb2.ui.home.ListRapportActivity;
import com.alridor.edlweb2.ui.home.MainActivity;
import com.alridor.edlweb2.ui.rapport.RapportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;

/** The reports: purge, list and viewer. */
@RunWith(RobolectricTestRunner.class)
public class RapportTest extends UiTest {

    @Before
    public void setUp() throws Exception {
        freshDb();
    }

    private Rapport saveRapport(EDL edl, Date rdv) {
        // Copies the EDL's id, cloud id, folder number and type into the report. The rdv date set
        // here is what the purge and the date filter act on.
        Rapport rapport = new Rapport(db);
        rapport.setIdEdl(edl.getId());
        rapport.setIdCloud(edl.getIdCloud());
        rapport.setNumDossier(edl.getNumDossier());
        rapport.setType(edl.getType());
        rapport.setRdv(rdv);
        rapport.setSigned(true);
        rapport.setExported();
        rapport.markToSave();
        rapport.saveToDbAndEndSave();
        return rapport;
    }

    /**
     * Moves the current time back by whole months. Calendar clamps the day, so 31 March minus 1
     * month gives the last day of February.
     */
    private static Date monthsAgo(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -months);
        return c.getTime();
    }

    private void installStylesheet() throws Exception {
        File dir = TestData.context().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Written to the same downloads location the report list and home screen check before
        // opening the viewer.
        Files.write(new File(dir, "stylesheet.xslt").toPath(), TestData.resource("report.xslt").getBytes());
    }

    @Test
    public void reportsOlderThanSixMonthsArePurgedWhenTheHomeScreenIsBuilt() throws Exception {
        EDL edl = saveEdl("D1", "ENT", true, true, null);
        // Five months falls inside the six-month window and seven months falls outside, so only
        // this report survives.
        Rapport recent = saveRapport(edl, monthsAgo(5));
        saveRapport(edl, monthsAgo(7));
        // Building the home screen is enough to trigger the purge.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, TestData.count(db, "rapport"));
        assertNotNull(Rapport.getRapportFromID(db, recent.getId()));
    }

    @Test
    public void reportListFiltersByDateShowsInformationAndDeletes() throws Exception {
        EDL edl = saveEdl("D1", "ENT", true, true, null);
        saveRapport(edl, new Date());
        saveRapport(edl, monthsAgo(2));
        Robolectric.buildActivity(MainActivity.class).setup();
        ListRapportActivity activity = Robolectric.buildActivity(ListRapportActivity.class).setup().get();
        idle();
        View root = activity.getWindow().getDecorView();
        assertEquals("Vous avez 2 rapport(s) datant de moins de 6 mois", text(root, R.id.tvNbEdl));
        ((Spinner) root.findViewById(R.id.spinnerDateFilter)).setSelection(1);
        idle();
        assertEquals("Vous avez 1 rapport(s) datant de moins de 6 mois\n pour aujourd'hui", text(root, R.id.tvNbEdl));

        // A long press opens a list dialog: item 0 shows information and item 1 asks to delete.
        row(root, 0).performLongClick();
        idle();
        latestDialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("ID cloud : cloud-D1\nNuméro de dossier : D1", message(latestDialog()));

        row(root, 0).performLongClick();
        idle();
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting removes only the report row. The two-month-old report and the EDL remain, one
        // row each.
        assertEquals(1, TestData.count(db, "rapport"));
        assertEquals(1, TestData.count(db, "edl"));
        assertEquals("Vous avez 0 rapport(s) datant de moins de 6 mois\n pour aujourd'hui", text(root, R.id.tvNbEdl));

        ((Spinner) root.findViewById(R.id.spinnerDateFilter)).setSelection(0);
        idle();
        // With all dates shown again, row 0 is the remaining report. Without the stylesheet,
        // tapping it shows the sync message.
        row(root, 0).performClick();
        idle();
        assertEquals("Vous devez effectuer une synchronisation pour obtenir le modèle", message(latestDialog()));
        installStylesheet();
        row(root, 0).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(RapportActivity.class.getName(), report.getComponent().getClassName());
        // The id_edl extra is read as a Serializable Long here, and it carries the EDL's id, not
        // the report's.
        assertEquals(edl.getId(), ((Long) report.getSerializableExtra("id_edl")).longValue());
    }

    /**
     * hide_unlock asks the viewer to hide its unlock action even for an EDL that could be
     * unlocked.
     */
    private static Intent reportIntent(EDL edl, boolean hideUnlock) {
        return new Intent(TestData.context(), RapportActivity.class)
                .putExtra("id_edl", edl.getId()).putExtra("hide_unlock", hideUnlock);
    }

    private RapportActivity openReport(EDL edl, boolean hideUnlock) throws Exception {
        RapportActivity activity = Robolectric.buildActivity(RapportActivity.class, reportIntent(edl, hideUnlock)).setup().get();
        idle();
        return activity;
    }

    private static Menu menu(RapportActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void reportViewerShowsTheEdlThroughTheStylesheetAndUnlocks() throws Exception {
        installStylesheet();
        EDL signed = saveEdl("D9", "ENT", true, false, null);
        RapportActivity activity = openReport(signed, false);
        WebView webView = activity.findViewById(R.id.webView);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://"));
        String html = new String(Files.readAllBytes(Paths.get(url.substring("file://".length()))), "UTF-8");
        assertTrue(html, html.contains("D9"));
        assertTrue(html, html.contains("Martin"));
        // The page must carry the EDL number, the tenant name and the logo reference.
        assertTrue(html, html.contains("logo.png"));

        Menu menu = menu(activity);
        // A signed, unexported EDL shows both unlock and print.
        assertTrue(menu.findItem(R.id.action_unlock).isVisible());
        assertTrue(menu.findItem(R.id.action_print).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_print);
        // Unlock asks for confirmation; accepting it clears the signed flag and finishes the
        // viewer.
        shadowOf(activity).clickMenuItem(R.id.action_unlock);
        idle();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(EDL.getEDLFromID(db, signed.getId()).isSigned());

        EDL exported = saveEdl("D10", "ENT", true, true, null);
        menu = menu(openReport(exported, false));
        // An exported EDL keeps print but loses unlock.
        assertFalse(menu.findItem(R.id.action_unlock).isVisible());
        assertTrue(menu.findItem(R.id.action_print).isVisible());
        EDL hidden = saveEdl("D11", "ENT", true, false, null);
        // hide_unlock set to true hides unlock for an EDL that would otherwise show it.
        assertFalse(menu(openReport(hidden, true)).findItem(R.id.action_unlock).isVisible());
    }

    @Test
    public void aRotatedReportViewerHoldsOneReportFragment() throws Exception {
        installStylesheet();
        EDL signed = saveEdl("D9", "ENT", true, false, null);
        // recreate() rebuilds the activity as a rotation would, and the restored report fragment
        // must not be joined by a second one.
        RapportActivity activity = Robolectric.buildActivity(RapportActivity.class, reportIntent(signed, false))
                .setup().recreate().get();
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
