/*
 * Maps one row of the equipement table, tied to a piece row by piece_id and carrying a
 * floating-point surface. The definition and description fields inherited from DBElement live in
 * their own tables under equipement_id. A lookup turns the first matching row into an object,
 * children arrive through loadChilds or the getters, and saveChildToDB stores them again under
 * this id. getDescription creates and saves an empty Description when none exists.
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

public class Equipement extends DBElement {

    /**
     * Source-retained marker naming the col parameter; it has no run-time effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {}

    private long idPiece;
    private double surface;

    public static final String TBL_NAME = "equipement";
    public static final String COL_PIECE_ID = "piece_id";
    public static final String COL_SURFACE = "surface";

    /**
     * surface is declared DOUBLE; piece_id carries no type and cascades on deletion of its piece
     * row where foreign keys are enforced.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS equipement (" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    COL_SURFACE + " DOUBLE ," +
                    COL_PIECE_ID + " REFERENCES piece(id) ON DELETE CASCADE" +
                    ");";

    public Equipement(DBHandler db) {
        super(db);
    }

    public Equipement(DBHandler db, long id, long idPiece, double surface) {
        super(db, id);
        this.idPiece = idPiece;
        this.surface = surface;
    }

    /**
     * Yields the first row whose col matches id, or null when none does. For example, piece_id and
     * 2 produce SELECT * FROM equipement WHERE piece_id=2.
     */
    public static Equipement getEquipementFromCOLAndID(DBHandler db, @SelectColumn String col, long id) {
        String query = "SELECT * FROM " + TBL_NAME + " WHERE " + col + "=" + id;
        Cursor cursor = db.getReadableDatabase().rawQuery(query, null);

        if (cursor.moveToFirst()) {
            Equipement equipement = getEquipementFromCursor(db, cursor);
            cursor.close();
            return equipement;
        }
        cursor.close();
        return null;
    }

    /**
     * Builds the object from the cursor's current row; positioning and closing the cursor are left
     * to the caller.
     */
    public static Equipement getEquipementFromCursor(DBHandler db, Cursor cursor) {
        return new Equipement(
                db,
                cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getLong(cursor.getColumnIndex(COL_PIECE_ID)),
                cursor.getDouble(cursor.getColumnIndex(COL_SURFACE))
        );
    }

    /**
     * Writes surface and piece_id; the id column is not among these values.
     */
    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues values = new ContentValues();

        values.put(COL_SURFACE, surface);
        values.put(COL_PIECE_ID, idPiece);

        return values;
    }

    /**
     * Both children take this.id as their equipement key before saving, with ids reset first when
     * isForSavingByParent is true. A null child is skipped.
     */
    @Override
    protected void saveChildToDB(boolean isForSavingByParent) {
        if (this.definition != null) {
            if (isForSavingByParent) {
                this.definition.resetId();
            }
            this.definition.setIdEquipement(this.id);
            this.definition.saveToDB();
        }

        if (this.description != null) {
            if (isForSavingByParent) {
                this.description.resetId();
            }
            this.description.setIdEquipement(this.id);
            this.description.saveToDB();
        }
    }

    /**
     * Loads the definition and description only where they are null, then lets a present
     * description load its own children.
     */
    public void loadChilds() {
        if (this.definition == null) {
            this.definition = Definition.getDefinitionWithCOLAndID(dbHandler, "equipement_id", id);
        }
        if (this.description == null) {
            this.description = Description.getDescriptionWithCOLAndID(dbHandler, "equipement_id", id);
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

    public double getSurface() {
        return surface;
    }

    public void setSurface(double surface) {
        this.surface = surface;
    }

    /**
     * The lookup repeats on each call while it keeps returning null.
     */
    @Override
    public Definition getDefinition() {
        if (this.definition == null) {
            this.definition = Definition.getDefinitionWithCOLAndID(
                    dbHandler,
                    "equipement_id",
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
     * Falls back to a fresh Description keyed to this id and saved immediately, so callers always
     * receive an object.
     */
    @Override
    public Description getDescription()  {
        if (this.description == null) {
            this.description = Description.getDescriptionWithCOLAndID(
                    dbHandler,
                    "equipement_id",
                    id
            );
        }
        if (this.description == null) {
            this.description = new Description(dbHandler);
            this.description.setIdEquipement(id);
            this.description.saveToDbAndEndSave();
        }
        return this.description;
    }

    @Override
    public void setDescription(Description description) {
        this.description = description;
    }
}
