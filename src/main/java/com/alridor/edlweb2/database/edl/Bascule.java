/*
 * Maps one row of the bascule table, tied to an edl row through edl_id, to an object that can be
 * read, written and linked to one Locataire. Reading goes through getBasculeFromIdEdl, which runs
 * the query and hands the first row to getBasculeFromCursor. The two overrides give the DBObject
 * base the column values to write and a child-saving step. The Locataire is either set by a caller
 * or loaded lazily by getLocataire, and saveChildToDB writes it with this row's id as its bascule
 * id.
 */
package com.alridor.edlweb2.database.edl;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.identites.Locataire;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

public class Bascule extends DBObject {
    public static final String TBL_NAME = "bascule";
    public static final String COL_IDD = "idd";
    public static final String COL_NUMDOSSIER = "num_dossier";
    public static final String COL_RDV = "rdv";
    public static final String COL_NOTE = "note";
    public static final String COL_EDL_ID = "edl_id";
    /**
     * The edl_id column has no declared type; its ON DELETE CASCADE removes bascule rows along
     * with their edl row only when SQLite foreign key enforcement is on for the connection.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " ("
            + "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + COL_IDD + " TEXT,"
            + COL_NUMDOSSIER + " TEXT,"
            + COL_RDV + " DATETIME,"
            + COL_NOTE + " TEXT,"
            + COL_EDL_ID + " REFERENCES edl(id) ON DELETE CASCADE);";

    private long idEdl;
    private String idd;
    private String numDossier;
    private Date rdv;
    private String note;

    private Locataire locataire;

    /**
     * Fields start at Java defaults, so idEdl is 0 and the strings, rdv and locataire are null
     * until setters fill them.
     */
    public Bascule(DBHandler handler) {
        super(handler);
    }

    public Bascule(DBHandler handler, long id, long idEdl, String idd, String numDossier, Date rdv, String note) {
        super(handler, id);
        this.idEdl = idEdl;
        this.idd = idd;
        this.numDossier = numDossier;
        this.rdv = rdv;
        this.note = note;
    }

    //STATIC RETRIEVE
    public static Bascule getBasculeFromIdEdl(DBHandler handler, long edlId){
        // The long edl id is concatenated into the SQL; if several rows share it only the first
        // one the cursor returns is mapped, and no match gives null.
        final String query =
                "SELECT * FROM " + TBL_NAME + " WHERE " + COL_EDL_ID + "=" + edlId;

        Cursor cursor = handler.getReadableDatabase().rawQuery(query,null);

        if (cursor.moveToFirst()) {
            Bascule bascule = getBasculeFromCursor(handler, cursor);
            cursor.close();
            return bascule;
        }

        cursor.close();
        return null;
    }
    public static Bascule getBasculeFromCursor(DBHandler handler, Cursor cursor) {
        // Each column is looked up by name, so the cursor must sit on a row carrying every bascule
        // column, as SELECT * gives; rdv text goes through Cst.dateFromSQLDatetime, while saving
        // writes it through Cst.dateToString.
        return new Bascule(handler, cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getLong(cursor.getColumnIndex(COL_EDL_ID)),
                cursor.getString(cursor.getColumnIndex(COL_IDD)),
                cursor.getString(cursor.getColumnIndex(COL_NUMDOSSIER)),
                Cst.dateFromSQLDatetime(cursor.getString(cursor.getColumnIndex(COL_RDV))),
                cursor.getString(cursor.getColumnIndex(COL_NOTE)));
    }

    //SAVE
    @Override
    protected ContentValues contentValuesForSave() {
        // The id column is not put here; it is passed to the base constructor and read back as the
        // inherited id field.
        ContentValues values = new ContentValues();

        values.put(COL_IDD, idd);
        values.put(COL_NUMDOSSIER, numDossier);
        values.put(COL_RDV, Cst.dateToString(rdv));
        values.put(COL_NOTE, note);
        values.put(COL_EDL_ID, idEdl);

        return values;
    }

    //OVERRIDE
    @Override
    protected void saveChildToDB(boolean resetIds) {
        if (locataire != null) {
            if (resetIds) {
                locataire.resetId();
            }
            // The Locataire is linked with this object's id as it stands when this runs, so the
            // bascule must already hold its row id for the link to point at it.
            locataire.setIdBascule(id);
            locataire.saveToDB();
        }
    }

    //GET/SET

    public long getIdEdl() {
        return idEdl;
    }

    public void setIdEdl(long idEdl) {
        this.idEdl = idEdl;
    }

    public String getIdd() {
        return idd;
    }

    public void setIdd(String idd) {
        this.idd = idd;
    }

    public String getNumDossier() {
        return numDossier;
    }

    public void setNumDossier(String numDossier) {
        this.numDossier = numDossier;
    }

    public Date getRdv() {
        return rdv;
    }

    public void setRdv(Date rdv) {
        this.rdv = rdv;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Locataire getLocataire() {
        // Loaded from the locataire rows whose bascule_id equals this id and kept in the field; a
        // null result leaves the field null, so the next call queries again.
        if (locataire == null) {
            locataire = Locataire.getLocataireFromCOLAndID(dbHandler, "bascule_id", id);
        }
        return locataire;
    }

    public void setLocataire(Locataire locataire) {
        this.locataire = locataire;
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {}
}
