/*
 * Maps one row of the eauchaude table, which points at a lieux_loues row, to an object and back,
 * with a Definition and a Description stored as child rows keyed by eau_chaude_id.
 * getEauChaudeFromId queries by primary key and getEauChaudeFromCursor builds the object.
 * contentValuesForSave supplies the parent key, and saveChildToDB then writes the children. Both
 * children sit in inherited fields and are fetched lazily on first use, so a setter or loadChilds
 * call made before a save decides what gets written.
 */
package com.alridor.edlweb2.database.edl.lieuxloues;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.DBElement;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.common.Description;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EauChaude extends DBElement {
    public static final String COL_LIEUXLOUES_ID = "lieuxloues_id";

    /**
     * The parent column has no declared type and is declared to cascade, so deleting the
     * lieux_loues row is meant to delete its eauchaude rows too.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS eauchaude ("
            + "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + COL_LIEUXLOUES_ID + " REFERENCES lieux_loues(id) ON DELETE CASCADE);";

    public static final String TBL_NAME = "eauchaude";

    private long idLieuxLoues;

    public EauChaude(DBHandler dbHandler) {
        super(dbHandler);
    }

    /**
     * Used when rebuilding from a stored row; the one-argument constructor leaves idLieuxLoues at
     * 0 until setIdLieuxLoues is called.
     */
    public EauChaude(DBHandler dbHandler, long id, long idLieuxLoues) {
        super(dbHandler, id);
        this.idLieuxLoues = idLieuxLoues;
    }

    /**
     * id is the primary key, so at most one row matches; returns null when none does, and the
     * cursor is closed on both paths.
     */
    public static EauChaude getEauChaudeFromId(DBHandler dbHandler, long id) {
        String query = "SELECT * FROM eauchaude WHERE id=" + id;
        Cursor cursor = dbHandler.getReadableDatabase().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            EauChaude eauChaude = getEauChaudeFromCursor(dbHandler, cursor);
            cursor.close();
            return eauChaude;
        }
        cursor.close();
        return null;
    }

    public static EauChaude getEauChaudeFromCursor(DBHandler dbHandler, Cursor cursor) {
        return new EauChaude(dbHandler, cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getLong(cursor.getColumnIndex(COL_LIEUXLOUES_ID)));
    }

    /**
     * Member-less marker kept in source only, so nothing of it reaches the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {
    }

    /**
     * Fills each missing child from the database without replacing one already set. It then loads
     * the description's own children, but, unlike getDescription, leaves description null when no
     * row exists.
     */
    public void loadChilds() {
        if (definition == null) {
            definition = Definition.getDefinitionWithCOLAndID(dbHandler, "eau_chaude_id", id);
        }
        if (description == null) {
            description = Description.getDescriptionWithCOLAndID(dbHandler, "eau_chaude_id", id);
        }
        if (description != null) {
            description.loadChilds();
        }
    }

    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_LIEUXLOUES_ID, idLieuxLoues);
        return contentValues;
    }

    @Override
    protected void saveChildToDB(boolean newId) { //Save child & generate keys
        if (definition != null) {
            if (newId) definition.resetId();
            definition.setIdEauChaude(id);
            definition.saveToDB();
        }
        if (description != null) {
            if (newId) description.resetId();
            description.setIdEauChaude(id);
            description.saveToDB();
        }
    }

    public long getIdLieuxLoues() {
        return idLieuxLoues;
    }

    public void setIdLieuxLoues(long idLieuxLoues) {
        this.idLieuxLoues = idLieuxLoues;
    }

    @Override
    public Definition getDefinition() {
        // May return null, since this only reads and never creates a definition.
        if (definition == null) {
            definition = Definition.getDefinitionWithCOLAndID(dbHandler, "eau_chaude_id", id);
        }
        return definition;
    }

    @Override
    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    @Override
    public Description getDescription() {
        if (description == null) {
            description = Description.getDescriptionWithCOLAndID(dbHandler, "eau_chaude_id", id);
        }
        if (description == null) {
            description = new Description(dbHandler);
            description.setIdEauChaude(id);
            description.saveToDbAndEndSave();
        }
        return description;
    }

    @Override
    public void setDescription(Description description) {
        this.description = description;
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }
}
