/*
 * Models a pieces_par_pieces row: a sens_visite text, a cascading link to an edl row, and a lazily
 * cached list of Niveau objects. getPiecesParPiecesFromCOLAndID and getPiecesParPiecesFromCursor
 * build the object from a row. contentValuesForSave supplies sens_visite and edl_id for the row
 * write. saveChildToDB stamps this row's id on each cached level and saves it.
 */
package com.alridor.edlweb2.database.edl.piecesparpieces;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class PiecesParPieces extends DBObject {

    public static final String TBL_NAME = "pieces_par_pieces";

    public static final String COL_SENSVISITE = "sens_visite";
    public static final String COL_EDL_ID = "edl_id";

    /**
     * The parent table name edl is written here as a literal. When SQLite foreign key enforcement
     * is on, deleting an edl row removes its pieces_par_pieces rows.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" +
            "id" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            COL_SENSVISITE + " TEXT," +
            COL_EDL_ID + " REFERENCES " + "edl" + "(" + "id"
            + ") ON DELETE CASCADE" +
            ");";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {
    }

    private long idEdl;
    private String sensVisite;
    private List<Niveau> niveaux;

    public PiecesParPieces(DBHandler dbHandler) {
        super(dbHandler);
    }

    public PiecesParPieces(DBHandler dbHandler, long id, long idEdl, String sensVisite) {
        super(dbHandler, id);
        this.idEdl = idEdl;
        this.sensVisite = sensVisite;
    }

    /**
     * Concatenates colId and the id into the WHERE clause; for example, edl_id and 3 give SELECT *
     * FROM pieces_par_pieces WHERE edl_id=3. When several rows match, only the first is returned.
     * When none match, the result is null. The cursor is closed either way.
     */
    public static PiecesParPieces getPiecesParPiecesFromCOLAndID(DBHandler dbHandler, @SelectColumn String colId, long piecesParPiecesId) {
        String selectQuery = "SELECT * FROM " + PiecesParPieces.TBL_NAME + " WHERE " + colId + "=" + piecesParPiecesId;
        Cursor cursor = dbHandler.getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            PiecesParPieces piecesParPieces = PiecesParPieces.getPiecesParPiecesFromCursor(dbHandler, cursor);
            cursor.close();
            return piecesParPieces;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Reads id, edl_id and sens_visite by column name from the cursor's current row. The caller
     * positions the cursor and closes it.
     */
    public static PiecesParPieces getPiecesParPiecesFromCursor(DBHandler dbHandler, Cursor cursor) {
        return new PiecesParPieces(dbHandler,
                cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getLong(cursor.getColumnIndex(COL_EDL_ID)),
                cursor.getString(cursor.getColumnIndex(COL_SENSVISITE)));
    }

    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_SENSVISITE, sensVisite);
        contentValues.put(COL_EDL_ID, idEdl);
        return contentValues;
    }

    // When resetIds is set, children get new ids so they are saved as new rows
    @Override
    protected void saveChildToDB(boolean resetIds) {
        // Levels are saved in list order, each with this row's id as its parent key. A null list,
        // meaning one never loaded or added, saves nothing.
        if (niveaux != null) {
            for (Niveau n : niveaux) {
                if (resetIds) {
                    n.resetId();
                }
                n.setIdPiecesParPieces(id);
                n.saveToDB();
            }
        }
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    public long getIdEdl() {
        return idEdl;
    }

    public void setIdEdl(long idEdl) {
        this.idEdl = idEdl;
    }

    public String getSensVisite() {
        return sensVisite;
    }

    public void setSensVisite(String sensVisite) {
        this.sensVisite = sensVisite;
    }

    /**
     * Loads levels by this row's id on the first call. After an earlier addNiveau the list is
     * already non-null, so no query runs.
     */
    public List<Niveau> getNiveaux() {
        if (niveaux == null) {
            niveaux = dbHandler.getAllNiveau(getId());
        }
        return niveaux;
    }

    public void addNiveau(Niveau niveau) {
        if (niveaux == null) {
            niveaux = new ArrayList<>();
        }
        niveaux.add(niveau);
    }
}
