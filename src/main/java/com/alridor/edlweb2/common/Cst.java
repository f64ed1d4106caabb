package com.alridor.edlweb2.common;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Static helpers shared by the whole app. Dates are stored in SQLite as SQLDatetime text, which
 * sorts like time, so the date-window bounds below use the same text form.
 */
public final class Cst {

    /** Permission asked before picking images: the media one from Android 13 on. */
    public static final String[] PERM_STORAGE = {Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] PERM_CAMERA = {Manifest.permission.CAMERA};

    private static final String SQL_DATETIME = "yyyy-MM-dd HH:mm:ss";
    private static final String XSD_DATETIME = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String XSD_DATE = "yyyy-MM-dd";

    private Cst() {
    }

    /**
     * True for a text that holds something other than blanks. "0" is accepted.
     */
    public static boolean stringOk(String s) {
        return s != null && s.trim().length() > 0;
    }

    //DATES

    private static String format(String pattern, Date d) {
        if (d == null) return null;
        return new SimpleDateFormat(pattern, Locale.US).format(d);
    }

    /**
     * Reads the leading part of s that the pattern covers, so fractions of a second or a time
     * zone after an XSD dateTime are ignored. null, blank or unparsable text gives null.
     */
    private static Date parse(String pattern, String s) {
        if (!stringOk(s)) return null;
        String text = s.trim();
        int length = pattern.replace("'", "").length();
        if (text.length() > length) text = text.substring(0, length);
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Database text of a date; null stays null. */
    public static String dateToString(Date d) {
        return format(SQL_DATETIME, d);
    }

    public static Date dateFromSQLDatetime(String s) {
        return parse(SQL_DATETIME, s);
    }

    public static Date dateFromXSDDateTime(String s) {
        return parse(XSD_DATETIME, s);
    }

    public static Date dateFromXSDDate(String s) {
        return parse(XSD_DATE, s);
    }

    public static String dateToXSDDateTime(Date d) {
        return format(XSD_DATETIME, d);
    }

    public static String dateToXSDDate(Date d) {
        return format(XSD_DATE, d);
    }

    /** French display date, such as "vendredi, 10 mai 2024"; null gives "". */
    public static String humanReadableDate(Date d) {
        if (d == null) return "";
        return new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.FRANCE).format(d);
    }

    /** Time of day, such as "14:30"; null gives "". */
    public static String readableTime(Date d) {
        if (d == null) return "";
        return new SimpleDateFormat("HH:mm", Locale.FRANCE).format(d);
    }

    /** Date and time, such as "10/05/2024 à 14:30"; null gives "". */
    public static String readableDateTime(Date d) {
        if (d == null) return "";
        return new SimpleDateFormat("dd/MM/yyyy 'à' HH:mm", Locale.FRANCE).format(d);
    }

    /**
     * True when the date lies more than six months before now. A missing date is not old.
     */
    public static boolean moreSixMonthDate(Date d) throws ParseException {
        if (d == null) return false;
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.MONTH, -6);
        return d.before(limit.getTime());
    }

    //DATE WINDOWS (bounds of rdv BETWEEN ? AND ?)

    private static Calendar dayStart(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static Calendar dayEnd(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Weeks run from Monday to Sunday. */
    private static Calendar week() {
        Calendar c = Calendar.getInstance(Locale.FRANCE);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        return c;
    }

    public static String currentDayStart() {
        return dateToString(dayStart(Calendar.getInstance()).getTime());
    }

    public static String currentDayEnd() {
        return dateToString(dayEnd(Calendar.getInstance()).getTime());
    }

    public static String firstDayOfWeek() {
        Calendar c = week();
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return dateToString(dayStart(c).getTime());
    }

    public static String lastDayOfWeek() {
        Calendar c = week();
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return dateToString(dayEnd(c).getTime());
    }

    public static String firstDayOfMonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return dateToString(dayStart(c).getTime());
    }

    public static String lastDayOfMonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return dateToString(dayEnd(c).getTime());
    }

    //DEVICE AND FILES

    public static boolean isConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Stable id of this device, sent to the web service as the tablet id. */
    public static String DEVICE_ID(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static File appDir(Context c, String type) {
        File dir = c.getExternalFilesDir(type);
        if (dir == null) dir = new File(c.getFilesDir(), type);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** Folder of the agency logo (logo.png). */
    public static File getAppPicPath(Context c) {
        return appDir(c, Environment.DIRECTORY_PICTURES);
    }

    /** Folder of the documents made by the app; emptied at each start. */
    public static File getAppDocPath(Context c) {
        return appDir(c, Environment.DIRECTORY_DOCUMENTS);
    }

    /**
     * New empty image file in the app's cache folder, which the FileProvider shares with the
     * camera.
     */
    public static File createImageFile(Context c) throws IOException {
        File dir = c.getExternalCacheDir() != null ? c.getExternalCacheDir() : c.getCacheDir();
        return File.createTempFile("img_", ".jpg", dir);
    }

    public static void deleteRecursive(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        f.delete();
    }

    public static String loadAsset(Context c, String name) throws IOException {
        try (InputStream in = c.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Applies an XSLT stylesheet to an XML text and returns the result, HTML for the dialogs. */
    public static String transform(String xml, String xslt) throws TransformerException {
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance()
                .newTransformer(new StreamSource(new StringReader(xslt)))
                .transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
        return out.toString();
    }

    /**
     * Whether a touch falls on a view of a list row, such as its drag handle. x is measured
     * leftwards from the row's right edge and y downwards from its top, as the list adapters pass
     * them.
     */
    public static boolean hitTest(View v, int x, int y) {
        int left = v.getLeft();
        int top = v.getTop();
        View row = v;
        ViewParent parent = v.getParent();
        while (parent instanceof View && !(parent instanceof RecyclerView)) {
            row = (View) parent;
            parent = row.getParent();
            if (parent instanceof View && !(parent instanceof RecyclerView)) {
                left += row.getLeft();
                top += row.getTop();
            }
        }
        int fromRight = row.getWidth() - (left + v.getWidth());
        return x >= fromRight && x <= fromRight + v.getWidth() && y >= top && y <= top + v.getHeight();
    }

    //BASE64 (image data in the EDL XML)

    public static String byteArrayToBase64(byte[] bytes) {
        if (bytes == null) return null;
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] byteImageFromBase64(String s) {
        if (s == null) return null;
        return Base64.decode(s, Base64.DEFAULT);
    }

    /**
     * JPEG bytes of an image, as stored for photos and signatures. Transparent parts (strokes
     * drawn on nothing) come out white.
     */
    public static byte[] bitmapToByteArray(Bitmap b) {
        Bitmap opaque = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(opaque);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(b, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        opaque.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static Bitmap byteArrayToBitmap(byte[] b) {
        if (b == null) return null;
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    public static Bitmap bitmapFromBase64(String s) {
        return byteArrayToBitmap(byteImageFromBase64(s));
    }
}
