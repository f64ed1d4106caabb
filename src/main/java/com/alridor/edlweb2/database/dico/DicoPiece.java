/*
 * Represents a dico_piece row, which stores only its id, and gathers the DicoDefinition rows hung
 * under it: one definition, a list of equipements and a list of meubles. The definition is loaded
 * lazily by dicopiece_id. The two lists are filled only through the setter and the adders.
 * saveChildToDB writes each child with its dicopiece_id pointing at this row.
 */
package com.alridor.edlweb2.database.dico;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;

import java.util.ArrayList;
import java.util.List;

public class DicoPiece extends DBObject {

    public final static String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + DicoPiece.TBL_NAME + " (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT);";
    public final static String TBL_NAME = "dico_piece";

    /**
     * A null field means nothing has been loaded or added yet, and saveChildToDB skips it.
     */
    private DicoDefinition definition;
    private List<DicoDefinition> equipements;
    private List<DicoDefinition> meubles;

    public DicoPiece(DBHandler dbHandler, long id) {
        super(dbHandler, id);
    }

    public DicoPiece(DBHandler dbHandler) {
        super(dbHandler);
    }


    /**
     * Returns null when no row has this id; the cursor is closed on both paths.
     */
    public static DicoPiece getDicoPieceWithID(DBHandler dbHandler, long id) {
        String query = "SELECT * FROM " + TBL_NAME + " WHERE id=" + id;
        Cursor c = dbHandler.getReadableDatabase().rawQuery(query, null);

        if (c.moveToFirst()) {
            DicoPiece obj = getDicoPieceFromCurosr(dbHandler, c);
            c.close();
            return obj;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Reads only the id from the cursor's current row, which the caller must have positioned.
     */
    public static DicoPiece getDicoPieceFromCurosr(DBHandler dBHandler, Cursor c) {
        DicoPiece dicoPiece = new DicoPiece(dBHandler,
                c.getLong(c.getColumnIndex("id")));
        return dicoPiece;
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    /**
     * id must already be this row's id, because each child is linked to it before being saved.
     * When duplicate is set, ids are reset on the definition, equipements and meubles so they are
     * saved as new rows.
     */
    @Override
    protected void saveChildToDB(boolean duplicate) {
        if (definition != null) {
            if (duplicate) {
                definition.resetId();
            }
            definition.setIdDicoPiece(id);
            definition.saveToDB();
        }

        // Equipements and then meubles go through the same steps, in list order, after the
        // definition. All three use the same dicopiece_id column.
        if (equipements != null) {
            for (DicoDefinition dicoDefinition : equipements) {
                if (duplicate) {
                    dicoDefinition.resetId();
                }
                dicoDefinition.setIdDicoPiece(id);
                dicoDefinition.saveToDB();
            }
        }

        if (meubles != null) {
            for (DicoDefinition dicoDefinition : meubles) {
                if (duplicate) {
                    dicoDefinition.resetId();
                }
                dicoDefinition.setIdDicoPiece(id);
                dicoDefinition.saveToDB();
            }
        }
    }

    /**
     * Only the autoincrement id exists in this table, so no column values are supplied.
     */
    @Override
    protected ContentValues contentValuesForSave() {
        return new ContentValues();
    }

    /**
     * When no definition matches, null is kept and the lookup repeats on the next call.
     */
    public DicoDefinition getDefinition() {
        if (definition == null)
            definition = DicoDefinition.getDicoDefinitionWithCOLAndID(dbHandler, DicoDefinition.COL_DICOPIECE_ID, id);
        return definition;
    }

    public void setDefinition(DicoDefinition definition) {
        this.definition = definition;
    }

    public void setEquipements(List<DicoDefinition> equipements) {
        this.equipements = equipements;
    }

    /**
     * The list is created on the first add, so calling setEquipements(null) and then adding starts
     * a new list.
     */
    public void addEquipement(DicoDefinition dicoDefinition) {
        if (equipements == null) {
            equipements = new ArrayList<DicoDefinition>();
        }

        equipements.add(dicoDefinition);
    }

    /**
     * Works like addEquipement, but for the meubles list.
     */
    public void addMeuble(DicoDefinition dicoDefinition) {
        if (meubles == null) {
            meubles = new ArrayList<DicoDefinition>();
        }

        meubles.add(dicoDefinition);
    }
}
