/*
 * Maps one row of the electricite table, tied to a piece row by piece_id and carrying an integer
 * quantite. Its definition and description fields come from DBElement and are stored in their own
 * tables keyed by electricite_id. The static lookup builds an object from the first matching row.
 * loadChilds or the getters fetch children, and saveChildToDB writes them back with this id.
 * getDescription, unlike getDefinition, creates and stores an empty Description when none is
 * found.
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

public class Electricite extends DBElement {

    /**
     * Source-only marker for the col argument; it is not checked at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {}

    private long idPiece;
    private int quantite;

    public static final String TBL_NAME = "electricite";
    public static final String COL_PIECE_ID = "piece_id";
    public static final String COL_QUANTITE = "quantite";

    /**
     * quantite is INTEGER; piece_id has no declared type and cascades on deletion of its piece row
     * where foreign keys are enforced.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS electricite (" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    COL_QUANTITE + " INTEGER ," +
                    COL_PIECE_ID + " REFERENCES piece(id) ON DELETE CASCADE" +
                    ");";

    public Electricite(DBHandler db) {
        super(db);
    }

    public Electricite(DBHandler db, long id, long idPiece, int quantite) {
        super(db, id);
        this.idPiece = idPiece;
        this.quantite = quantite;
    }

    /**
     * Returns the first row whose col equals id, or null. col enters the SQL text unchanged, so
     * piece_id and 7 produce SELECT * FROM electricite WHERE piece_id=7.
     */
    public static Electricite getElectriciteFromCOLAndID(DBHandler db, @SelectColumn String col, long id) {
        String query = "SELECT * FROM " + TBL_NAME + " WHERE " + col + "=" + id;
        Cursor cursor = db.getReadableDatabase().rawQuery(query, null);

        if (cursor.moveToFirst()) {
            Electricite electricite = getElectriciteFromCursor(db, cursor);
            cursor.close();
            return electricite;
        }
        cursor.close();
        return null;
    }

    /**
     * Reads the current row of a cursor the caller has already positioned, and leaves the cursor
     * open.
     */
    public static Electricite getElectriciteFromCursor(DBHandler db, Cursor cursor) {
        return new Electricite(
                db,
                cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getLong(cursor.getColumnIndex(COL_PIECE_ID)),
                cursor.getInt(cursor.getColumnIndex(COL_QUANTITE))
        );
    }

    /**
     * Writes quantite and piece_id; the id column is not part of these values.
     */
    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues values = new ContentValues();

        values.put(COL_QUANTITE, quantite);
        values.put(COL_PIECE_ID, idPiece);

        return values;
    }

    /**
     * Saves the definition before the description. Each one first gets its electricite key set to
     * this.id and, when isForSavingByParent is true, has its id reset.
     */
    @Override
    protected void saveChildToDB(boolean isForSavingByParent) {
        if (this.definition != null) {
            if (isForSavingByParent) {
                this.definition.resetId();
            }
            this.definition.setIdElectricite(this.id);
            this.definition.saveToDB();
        }

        if (this.description != null) {
            if (isForSavingByParent) {
                this.description.resetId();
            }
            this.description.setIdElectricite(this.id);
            this.description.saveToDB();
        }
    }

    /**
     * Fills only the children that are still null. It then asks any present description to load
     * its own children, so one call pulls the whole subtree.
     */
    public void loadChilds() {
        if (this.definition == null) {
            this.definition = Definition.getDefinitionWithCOLAndID(dbHandler, "electricite_id", id);
        }
        if (this.description == null) {
            this.description = Description.getDescriptionWithCOLAndID(dbHandler, "electricite_id", id);
        }
        if (this.description != null) {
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

    /**
     * A null lookup result is not cached, so a later call queries again.
     */
    @Override
    public Definition getDefinition()  {
        if (this.definition == null) {
            this.definition = Definition.getDefinitionWithCOLAndID(
                    dbHandler,
                    "electricite_id",
                    id
            );
        }
        return this.definition;
    }

    @Override
    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    /**
     * Does not return null: when no stored description is found, a new one is keyed to this id and
     * written at once through saveToDbAndEndSave.
     */
    @Override
    public Description getDescription()  {
        if (this.description == null) {
            this.description = Description.getDescriptionWithCOLAndID(
                    dbHandler,
                    "electricite_id",
                    id
            );
        }
        if (this.description == null) {
            this.description = new Description(dbHandler);
            this.description.setIdElectricite(id);
            this.description.saveToDbAndEndSave();
        }
        return this.description;
    }

    @Override
    public void setDescription(Description description) {
        this.description = description;
    }
}
