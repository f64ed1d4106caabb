/*
 * Gives each Robolectric test a clean app state and XML helpers. freshDb must run first: it clears
 * the app's static singletons by reflection so the next getInstance builds them on this test's
 * application, sets a device id, and opens the database. The other helpers read fixtures under
 * /xml/ on the test classpath, parse EDL XML, write an EDL back to XML, and count a table's rows.
 */
package com.alridor.edlweb2;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import com.alridor.edlweb2.common.Prefs;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.dico.Dico;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.webservice.xml.DicoXMLParser;
import com.alridor.edlweb2.webservice.xml.EDLToXML;
import com.alridor.edlweb2.webservice.xml.EDLXMLParser;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Shared test set-up: a fresh database per test and the XML fixtures. */
public final class TestData {

    private TestData() {
    }

    /** The app keeps process-wide singletons; each Robolectric test has a new application. */
    public static DBHandler freshDb() throws Exception {
        // Names must match private static fields of these classes; after a rename,
        // getDeclaredField throws NoSuchFieldException.
        reset(DBHandler.class, "instance");
        reset(Dico.class, "instance");
        reset(DicoXMLParser.class, "parser");
        reset(Prefs.class, "instance");
        // A device has an id; Robolectric's has none until one is set.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        return DBHandler.getInstance(context());
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // A null receiver is accepted because the field is static.
        f.set(null, null);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static String resource(String name) throws Exception {
        // A missing fixture gives a null stream, so a wrong name fails at readAllBytes.
        try (InputStream in = TestData.class.getResourceAsStream("/xml/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static EDL parse(String xml) throws Exception {
        return new EDLXMLParser(context()).parse(xml);
    }

    public static String toXml(EDL edl) throws Exception {
        // EDLToXML writes to a file, so the XML goes through a temporary file that is deleted once
        // read.
        File f = File.createTempFile("edl", ".xml");
        EDLToXML.getXmlFromEDL(edl, f);
        String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        f.delete();
        return xml;
    }

    public static int count(DBHandler db, String table) {
        // COUNT(*) always returns one row, so an empty table gives 0.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
