/*
 * Represents a dico_niveau row, which holds nothing but its id, together with the DicoDefinition
 * rows attached to it: one definition and a list of pieces. Both are fetched lazily on first
 * access. On save, each is written with its diconiveau_id set to this row's id.
 */
package com.alridor.edlweb2.database.dico;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;

import java.util.ArrayList;
import java.util.List;

public class DicoNiveau extends DBObject {

    public final static String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + DicoNiveau.TBL_NAME + " (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT);";
    public final static String TBL_NAME = "dico_niveau";

    /**
     * Both stay null until set, added to or loaded; null means not loaded yet, not empty.
     */
    private DicoDefinition definition;
    private List<DicoDefinition> pieces;

    public DicoNiveau(DBHandler dbHandler, long id) {
        super(dbHandler, id);
    }

    public DicoNiveau(DBHandler dbHandler) {
        super(dbHandler);
    }

    /**
     * Returns null when no row has this id; the cursor is closed on both paths.
     */
    public static DicoNiveau getDicoNiveauWithID(DBHandler dbHandler, long id) {
        String query = "SELECT * FROM " + TBL_NAME + " WHERE id=" + id;
        Cursor c = dbHandler.getReadableDatabase().rawQuery(query, null);

        if (c.moveToFirst()) {
            DicoNiveau obj = getDicoNiveauFromCurosr(dbHandler, c);
            c.close();
            return obj;
        } else {
            c.close();
            return null;
        }
    }

    public static DicoNiveau getDicoNiveauFromCurosr(DBHandler dBHandler, Cursor c) {
        DicoNiveau dicoNiveau = new DicoNiveau(dBHandler,
                c.getLong(c.getColumnIndex("id")));
        return dicoNiveau;
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    /**
     * Saves the single definition first, then every piece in list order. With duplicate set, each
     * child's id is reset before its link is set and it is saved.
     */
    @Override
    protected void saveChildToDB(boolean duplicate) {
        if (definition != null) {
            if (duplicate) {
                definition.resetId();
            }
            definition.setIdDicoNiveau(id);
            definition.saveToDB();
        }

        if (pieces != null) {
            for (DicoDefinition dicoDefinition : pieces) {
                if (duplicate) {
                    dicoDefinition.resetId();
                }
                dicoDefinition.setIdDicoNiveau(id);
                dicoDefinition.saveToDB();
            }
        }
    }

    /**
     * The table has only its autoincrement id, so there are no columns to write.
     */
    @Override
    protected ContentValues contentValuesForSave() {
        return new ContentValues();
    }

    /**
     * If no definition row matches, the field stays null and the query runs again on the next
     * call.
     */
    public DicoDefinition getDefinition() {
        if (definition == null)
            definition = DicoDefinition.getDicoDefinitionWithCOLAndID(dbHandler, DicoDefinition.COL_DICONIVEAU_ID, id);
        return definition;
    }

    public void setDefinition(DicoDefinition definition) {
        this.definition = definition;
    }

    /**
     * Loading is delegated to Dico; a non-null result is cached for later calls.
     */
    public List<DicoDefinition> getPieces() {
        if (pieces == null)
            pieces = Dico.getInstance(dbHandler).getPiecesFromNiveau(id);
        return pieces;
    }

    public void setPieces(List<DicoDefinition> pieces) {
        this.pieces = pieces;
    }

    /**
     * Starting a fresh list here means a later getPieces returns only the added pieces and no
     * longer loads stored ones.
     */
    public void addPiece(DicoDefinition dicoDefinition) {
        if (pieces == null)
            pieces = new ArrayList<>();

        pieces.add(dicoDefinition);
    }
}
