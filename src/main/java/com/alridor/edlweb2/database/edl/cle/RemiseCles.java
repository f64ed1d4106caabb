/*
 * Represents the key handover section of one EDL: two summary counts plus the list of Cle rows
 * that point to it. Loading goes through getRemiseClesWithCOLAndID, which reads the first matching
 * row. Saving goes through the DBObject base, whose saveChildToDB step writes each in-memory Cle
 * with this row's id as its remisecles_id. The key list is fetched lazily by this id and cached.
 */
package com.alridor.edlweb2.database.edl.cle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.StringDef;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class RemiseCles extends DBObject {

    // Database Table
    public static final String TBL_NAME = "remisecles";
    // Database Table Columns names
    public static final String COL_REMISESQUANTITE = "remise_quantite";
    public static final String COL_AREMETTREQUANTITE = "a_remettre_quantite";
    /**
     * References edl(id) with ON DELETE CASCADE; Rapport finds this section with this column and
     * sets it before saving.
     */
    public static final String COL_EDL_ID = "edl_id";

    // Database creation SQL statement
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " ("
            + "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + COL_REMISESQUANTITE + " INTEGER,"
            + COL_AREMETTREQUANTITE + " INTEGER,"
            + COL_EDL_ID + " REFERENCES edl(id) ON DELETE CASCADE);";

    // Relations
    private long idEdl;
    //Display data
    private int remiseQuantite;
    private int aRemettreQuantite;
    private List<Cle> cles;

    public RemiseCles(DBHandler dbHandler) {
        super(dbHandler);
    }

    public RemiseCles(DBHandler dbHandler, long id, long idEdl, int remiseQuantite, int aRemettreQuantite) {
        super(dbHandler, id);
        this.idEdl = idEdl;
        this.remiseQuantite = remiseQuantite;
        this.aRemettreQuantite = aRemettreQuantite;
    }

    /**
     * selectField is concatenated into the SQL, so it must be one of the SelectColumn names;
     * idField is a long and needs no quoting. Only the first matching row is used, and null is
     * returned when there is none.
     */
    public static RemiseCles getRemiseClesWithCOLAndID(DBHandler dbHandler, @SelectColumn String selectField, long idField) {
        String selectQuery = "SELECT * FROM " + RemiseCles.TBL_NAME
                + " WHERE " + selectField + "=" + idField;
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            RemiseCles remiseCles = RemiseCles.getRemiseClesFromCursor(dbHandler, cursor);
            cursor.close();
            return remiseCles;
        }

        cursor.close();
        return null;
    }

    //used in cursor
    private static RemiseCles getRemiseClesFromCursor(DBHandler dbHandler, Cursor cursor) {
        return new RemiseCles(dbHandler,
                cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getLong(cursor.getColumnIndex(RemiseCles.COL_EDL_ID)),
                cursor.getInt(cursor.getColumnIndex(RemiseCles.COL_REMISESQUANTITE)),
                cursor.getInt(cursor.getColumnIndex(RemiseCles.COL_AREMETTREQUANTITE)));
    }

    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues values = new ContentValues();
        values.put(COL_REMISESQUANTITE, remiseQuantite);
        values.put(COL_AREMETTREQUANTITE, aRemettreQuantite);
        values.put(COL_EDL_ID, idEdl);
        return values;
    }

    @Override
    protected void saveChildToDB(boolean isNewRecord) {
        if (cles != null) {
            for (Cle cle : cles) {
                if (isNewRecord) {
                    cle.resetId();
                }
                cle.setIdRemiseCles(id);
                cle.saveToDB();
            }
        }
    }

    public long getIdEdl() {
        return idEdl;
    }

    public void setIdEdl(long idEdl) {
        this.idEdl = idEdl;
    }

    public int getRemiseQuantite() {
        return remiseQuantite;
    }

    public void setRemiseQuantite(int remiseQuantite) {
        this.remiseQuantite = remiseQuantite;
    }

    public int getaRemettreQuantite() {
        return aRemettreQuantite;
    }

    public void setaRemettreQuantite(int aRemettreQuantite) {
        this.aRemettreQuantite = aRemettreQuantite;
    }

    /**
     * Loaded on first call through dbHandler.getAllCle with this row's id, then cached.
     */
    public List<Cle> getCles() {
        if (cles == null) {
            cles = dbHandler.getAllCle(this.getId());
        }
        return cles;
    }

    /**
     * If the keys were never loaded, this starts an empty list instead, so later getCles calls
     * return only the added keys.
     */
    public void addCle(Cle cle) {
        if (cles == null) {
            cles = new ArrayList<>();
        }
        cles.add(cle);
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    /**
     * Source-only lint marker for the selectField argument of getRemiseClesWithCOLAndID.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({COL_REMISESQUANTITE, COL_AREMETTREQUANTITE, COL_EDL_ID})
    public @interface SelectColumn {
    }
}
