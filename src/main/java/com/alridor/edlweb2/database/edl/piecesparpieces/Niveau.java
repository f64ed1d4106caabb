/*
 * Models one niveau row, tied to a pieces_par_pieces row by a cascading foreign key, together with
 * a Definition and a list of Piece objects that are loaded lazily. getNiveauFromCursor turns a row
 * into an object, and contentValuesForSave gives the parent id for the row write. saveChildToDB
 * stamps this row's id on the cached definition and pieces and then saves them. Children are
 * queried only on their first get and stay cached on the object afterwards.
 */
package com.alridor.edlweb2.database.edl.piecesparpieces;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.common.Definition;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Niveau extends DBObject {

    public static final String TBL_NAME = "niveau";

    public static final String COL_PIECESPARPIECES_ID = "pieces_par_pieces_id";

    /**
     * The foreign key column has no declared type. When SQLite foreign key enforcement is on,
     * deleting a pieces_par_pieces row also removes its niveau rows.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" +
            "id" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            COL_PIECESPARPIECES_ID + " REFERENCES " + PiecesParPieces.TBL_NAME + "(" + "id"
            + ") ON DELETE CASCADE" +
            ");";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {
    }

    private long idPiecesParPieces;
    private Definition definition;
    private List<Piece> pieces;

    public Niveau(DBHandler dbHandler) {
        super(dbHandler);
    }

    public Niveau(DBHandler dbHandler, long id, long idPiecesParPieces) {
        super(dbHandler, id);
        this.idPiecesParPieces = idPiecesParPieces;
    }

    public static Niveau getNiveauFromCursor(DBHandler dbHandler, Cursor cursor) {
        return new Niveau(dbHandler,
                cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getLong(cursor.getColumnIndex(COL_PIECESPARPIECES_ID)));
    }

    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_PIECESPARPIECES_ID, idPiecesParPieces);
        return contentValues;
    }

    // When resetIds is set, children get new ids so they are saved as new rows
    @Override
    protected void saveChildToDB(boolean resetIds) {
        // Each child takes this row's id as its parent key before it is saved, so id must already
        // hold this row's key. Children that were never loaded or added are still null and are
        // skipped.
        if (definition != null) {
            if (resetIds) {
                definition.resetId();
            }
            definition.setIdNiveau(id);
            definition.saveToDB();
        }

        if (pieces != null) {
            for (Piece p : pieces) {
                if (resetIds) {
                    p.resetId();
                }
                p.setIdNiveau(id);
                p.saveToDB();
            }
        }
    }

    public void setIdPiecesParPieces(long idPiecesParPieces) {
        this.idPiecesParPieces = idPiecesParPieces;
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    public Definition getDefinition() {
        if (definition == null) {
            definition = Definition.getDefinitionWithCOLAndID(dbHandler, "niveau_id", id);
        }
        return definition;
    }

    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    /**
     * The first call loads this level's pieces and sorts them by their definition's ordre,
     * ascending. For example, ordres 2.0 and 1.5 come out as 1.5 then 2.0. Each comparison may
     * itself query a definition.
     */
    public List<Piece> getPieces() {
        if (pieces == null) {
            pieces = dbHandler.getAllPiece(getId());
            Collections.sort(pieces, (p1, p2) -> Double.compare(p1.getDefinition().getOrdre(), p2.getDefinition().getOrdre()));
        }
        return pieces;
    }

    /**
     * If this runs before getPieces, it starts an empty list. getPieces then returns only the
     * added pieces and never queries.
     */
    public void addPiece(Piece piece) {
        if (pieces == null) {
            pieces = new ArrayList<>();
        }
        pieces.add(piece);
    }
}
