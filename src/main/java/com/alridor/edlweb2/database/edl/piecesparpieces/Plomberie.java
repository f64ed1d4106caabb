/*
 * Models one plomberie row: a quantite value tied to a piece row by a cascading key, plus the
 * inherited definition and description children, which are looked up by their plomberie_id column.
 * getPlomberieFromCOLAndID or getPlomberieFromCursor turn a row into an object.
 * contentValuesForSave supplies quantite and piece_id, and saveChildToDB stamps this row's id on
 * the definition and description before saving each. loadChilds fetches both children and asks the
 * description to load its own. getDescription goes further and writes a blank description row when
 * none is found.
 */
package com.alridor.edlweb2.database.edl.piecesparpieces;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.DBElement;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.common.Description;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Plomberie extends DBElement {

    public static final String TBL_NAME = "plomberie";

    public static final String COL_PIECE_ID = "piece_id";
    public static final String COL_QUANTITE = "quantite";

    /**
     * quantite is an INTEGER column, read back with getInt. The piece_id column has no declared
     * type.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" +
            "id" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            COL_QUANTITE + " INTEGER ," +
            COL_PIECE_ID + " REFERENCES " + Piece.TBL_NAME + "(" + "id"
            + ") ON DELETE CASCADE" +
            ");";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {
    }

    private long idPiece;
    private int quantite;

    public Plomberie(DBHandler dbHandler) {
        super(dbHandler);
    }

    public Plomberie(DBHandler dbHandler, long id, long idPiece, int quantite) {
        super(dbHandler, id);
        this.idPiece = idPiece;
        this.quantite = quantite;
    }

    /**
     * Works like the other single-row lookups; for example, colId id and 12 give SELECT * FROM
     * plomberie WHERE id=12. The first row wins, null comes back when nothing matches, and the
     * cursor is closed on both paths.
     */
    public static Plomberie getPlomberieFromCOLAndID(DBHandler dbHandler, @SelectColumn String colId, long plomberieId) {
        String selectQuery = "SELECT * FROM " + Plomberie.TBL_NAME + " WHERE " + colId + "=" + plomberieId;
        Cursor cursor = dbHandler.getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            Plomberie plomberie = Plomberie.getPlomberieFromCursor(dbHandler, cursor);
            cursor.close();
            return plomberie;
        } else {
            cursor.close();
            return null;
        }
    }

    public static Plomberie getPlomberieFromCursor(DBHandler dbHandler, Cursor cursor) {
        return new Plomberie(dbHandler,
                cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getLong(cursor.getColumnIndex(COL_PIECE_ID)),
                cursor.getInt(cursor.getColumnIndex(COL_QUANTITE)));
    }

    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_QUANTITE, quantite);
        contentValues.put(COL_PIECE_ID, idPiece);
        return contentValues;
    }

    // When resetIds is set, children get new ids so they are saved as new rows
    @Override
    protected void saveChildToDB(boolean resetIds) {
        // definition and description are inherited from DBElement. Each is saved only if it is
        // already loaded or set, after taking this row's id as its plomberie key.
        if (definition != null) {
            if (resetIds) {
                definition.resetId();
            }
            definition.setIdPlomberie(id);
            definition.saveToDB();
        }

        if (description != null) {
            if (resetIds) {
                description.resetId();
            }
            description.setIdPlomberie(id);
            description.saveToDB();
        }
    }

    /**
     * Fills whichever child is still null from the database, but unlike getDescription it never
     * creates a description. The nested loadChilds call runs only when a description exists, so a
     * plomberie with no description row keeps description null.
     */
    public void loadChilds() {
        if (definition == null) {
            definition = Definition.getDefinitionWithCOLAndID(dbHandler, "plomberie_id", id);
        }

        if (description == null) {
            description = Description.getDescriptionWithCOLAndID(dbHandler, "plomberie_id", id);
        }
        if (description != null) {
            description.loadChilds();
        }
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    public long getIdPiece() {
        return idPiece;
    }

    public void setIdPiece(long idPiece) {
        this.idPiece = idPiece;
    }

    public int getQuantite() {
        return quantite;
    }

    public void setQuantite(int quantite) {
        this.quantite = quantite;
    }

    @Override
    public Definition getDefinition() {
        if (definition == null) {
            definition = Definition.getDefinitionWithCOLAndID(dbHandler, "plomberie_id", id);
        }
        return definition;
    }

    @Override
    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    // Creates and saves an empty description when none exists yet
    @Override
    public Description getDescription() {
        // A cached description is kept. Otherwise the database is tried first, and only if that
        // also returns null is a new one built. The new description takes the current id as its
        // parent key, so the plomberie must already have its row id for the link to point at it.
        if (description == null) {
            description = Description.getDescriptionWithCOLAndID(dbHandler, "plomberie_id", id);
        }
        if (description == null) {
            description = new Description(dbHandler);
            description.setIdPlomberie(id);
            description.saveToDbAndEndSave();
        }
        return description;
    }

    @Override
    public void setDescription(Description description) {
        this.description = description;
    }
}
