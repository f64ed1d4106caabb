/*
 * Base of the Robolectric screen tests. It holds the database handle, seeds dictionaries and EDLs
 * the way a sync stores them, and drives the main looper. It also reads views, dialogs and list
 * rows. Subclasses call freshDb before touching db, and use idle or waitFor to let posted UI work
 * and background results land.
 */
package com.alridor.edlweb2.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alridor.edlweb2.R;
import com.alridor.edlweb2.TestData;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.webservice.xml.DicoXMLParser;

import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers shared by the screen tests. */
public abstract class UiTest {

    /**
     * Null until freshDb runs.
     */
    protected DBHandler db;

    protected void freshDb() throws Exception {
        db = TestData.freshDb();
    }

    /** The dictionaries of the stand-in web service, as the sync stores them. */
    protected void loadDictionaries() throws Exception {
        // Reads both dictionary files from the stubs/data directory, relative to the working
        // directory, through the same parser the sync uses.
        for (String dico : new String[]{"composition", "commentaire"}) {
            DicoXMLParser.getInstance(TestData.context()).parse(new String(Files.readAllBytes(
                    Paths.get("stubs/data/dictionnaire-" + dico + ".xml")), StandardCharsets.UTF_8));
        }
    }

    /** An EDL as the sync imports it, with the given state. */
    protected EDL saveEdl(String numDossier, String type, boolean signed, boolean exported, String note) throws Exception {
        // Starts from the full EDL resource and sets each field on top of it. The cloud id is
        // "cloud-" followed by the file number, so "A1" gives "cloud-A1".
        EDL edl = TestData.parse(TestData.resource("edl-full.xml"));
        edl.setNumDossier(numDossier);
        edl.setIdCloud("cloud-" + numDossier);
        edl.setType(type);
        edl.setSigned(signed);
        if (exported) edl.setExported();
        edl.setNote(note);
        edl.saveToDbAndEndSave();
        return edl;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock included, until the condition holds; background work runs
     * on real threads.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds, each advancing the looper clock 50 ms and sleeping 25 ms of real
        // time. That gives up to 20 simulated and 10 real seconds. It returns even if the
        // condition never held, so callers must assert afterwards.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            // Advancing the clock fires delayed main-thread callbacks, while the sleep gives
            // background threads real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // One more pass runs whatever the last background result posted to the main thread.
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The cast fails if the latest dialog is not an androidx AlertDialog.
     */
    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static View row(View root, int position) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // Robolectric does not lay out the list on its own, so it is measured and laid out at 1080
        // by 1920. Without this, findViewHolderForAdapterPosition returns null. A position outside
        // the laid-out rows still gives null and so a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
