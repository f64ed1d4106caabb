/*
 * Checks DBHandler.getEdls and getRapport against rows saved with chosen types, signed flags and
 * appointment dates. setUp derives fixed instants from local midnight so each date window has
 * known members. The expected lists show the sort orders: unsigned EDLs oldest appointment first,
 * signed ones and reports newest first.
 */
package com.alridor.edlweb2.database;

import static org.junit.Assert.assertEquals;

import com.alridor.edlweb2.TestData;
import com.alridor.edlweb2.database.DBHandler.DateFilter;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.Rapport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Job 2: the queries behind the home and report lists. */
@RunWith(RobolectricTestRunner.class)
public class EdlQueriesTest {

    private DBHandler db;
    private Date todayStart;
    private Date todayNoon;
    private Date yesterdayEnd;
    private Date longAgo;

    @Before
    public void setUp() throws Exception {
        db = TestData.freshDb();
        // Local midnight today; noon and one second before midnight are derived from it.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayStart = c.getTime();
        todayNoon = new Date(todayStart.getTime() + 12 * 3600_000L);
        // One second before midnight is yesterday, so the DAY window must leave it out.
        yesterdayEnd = new Date(todayStart.getTime() - 1000L);
        // c still holds midnight, so this is midnight forty days back, outside every window
        // tested.
        c.add(Calendar.DAY_OF_YEAR, -40);
        longAgo = c.getTime();
    }

    /**
     * Saves a minimal EDL in which only these four fields vary.
     */
    private EDL edl(String idd, String type, boolean signed, Date rdv) {
        EDL edl = new EDL(db);
        edl.setIdd(idd);
        edl.setType(type);
        edl.setSigned(signed);
        edl.setRdv(rdv);
        edl.saveToDbAndEndSave();
        return edl;
    }

    private static List<String> idds(List<EDL> edls) {
        List<String> idds = new ArrayList<>();
        for (EDL edl : edls) idds.add(edl.getIdd());
        return idds;
    }

    @Test
    public void edlsAreFilteredByTypeSignedStateAndDateWindow() {
        edl("ent-noon", "ENT", false, todayNoon);
        edl("sor-start", "SOR", false, todayStart);
        edl("ent-old", "ENT", false, longAgo);
        edl("ent-yesterday", "ENT", false, yesterdayEnd);
        edl("ent-signed", "ENT", true, todayNoon);
        edl("ebs-signed-old", "EBS", true, longAgo);

        // No type filter and unsigned only. The signed rows are absent, and ent-old (forty days
        // back) leads ent-noon (today).
        assertEquals(List.of("ent-old", "ent-yesterday", "sor-start", "ent-noon"),
                idds(db.getEdls(null, false, DateFilter.NONE)));
        assertEquals(List.of("ent-old", "ent-yesterday", "ent-noon"),
                idds(db.getEdls("ENT", false, DateFilter.NONE)));
        // An empty type filters like null, so the SOR row is kept; ent-yesterday drops out of the
        // day window.
        assertEquals(List.of("sor-start", "ent-noon"), idds(db.getEdls("", false, DateFilter.DAY)));
        assertEquals(List.of("ent-noon"), idds(db.getEdls("ENT", false, DateFilter.DAY)));
        // Signed rows come newest first: ent-signed at today's noon, then ebs-signed-old.
        assertEquals(List.of("ent-signed", "ebs-signed-old"), idds(db.getEdls(null, true, DateFilter.NONE)));
        for (DateFilter window : new DateFilter[]{DateFilter.DAY, DateFilter.WEEK, DateFilter.MONTH}) {
            assertEquals(List.of("ent-signed"), idds(db.getEdls("ENT", true, window)));
            List<String> unsigned = idds(db.getEdls(null, false, window));
            // The window name as message tells which filter failed.
            assertEquals(window.name(), false, unsigned.contains("ent-old"));
            assertEquals(window.name(), true, unsigned.containsAll(List.of("sor-start", "ent-noon")));
        }
    }

    @Test
    public void rapportsAreFilteredByDateWindowNewestFirst() {
        EDL edl = edl("e", "ENT", true, todayNoon);
        // Saved out of date order, so the result order cannot come from insertion order.
        for (Date rdv : new Date[]{longAgo, todayNoon, todayStart}) {
            Rapport rapport = new Rapport(db);
            rapport.setIdEdl(edl.getId());
            rapport.setRdv(rdv);
            rapport.markToSave();
            rapport.saveToDbAndEndSave();
        }
        List<Date> all = new ArrayList<>();
        for (Rapport r : db.getRapport(DateFilter.NONE)) all.add(r.getRdv());
        assertEquals(List.of(todayNoon, todayStart, longAgo), all);
        // DAY keeps noon and midnight today; MONTH drops the forty-day-old report too, so both
        // give 2.
        assertEquals(2, db.getRapport(DateFilter.DAY).size());
        assertEquals(2, db.getRapport(DateFilter.MONTH).size());
    }
}
