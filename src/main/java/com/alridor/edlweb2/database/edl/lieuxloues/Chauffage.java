/*
 * Persists a heating entry that belongs to a lieux_loues row. Its own row holds only an id and the
 * parent key. The definition and description fields it works on come from DBElement and are linked
 * back through a chauffage_id column. They reach memory through the lazy getters or loadChilds,
 * and after the row is saved, saveChildToDB writes them under this row's id.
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

public class Chauffage extends DBElement {
    private long idLieuxLoues;

    public final static String TBL_NAME = "chauffage";
    public final static String COL_LIEUXLOUES_ID = "lieuxloues_id";

    /**
     * Only the primary key and the parent key are stored here. All descriptive data sits in the
     * definition and description tables.
     */
    public final static String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    COL_LIEUXLOUES_ID + " REFERENCES lieux_loues(id) ON DELETE CASCADE);";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {
    }

    public Chauffage(DBHandler dbHandler) {
        super(dbHandler);
    }

    public Chauffage(DBHandler dbHandler,
                     long id,
                     long idLieuxLoues) {
        super(dbHandler, id);
        this.idLieuxLoues = idLieuxLoues;
    }

    /**
     * Looks up a single row by primary key. It returns null when there is no match, and closes the
     * cursor on both paths.
     */
    public static Chauffage getChauffageFromId(DBHandler dbHandler, long id) {
        String sql = "SELECT * FROM " + Chauffage.TBL_NAME + " WHERE id=" + id;
        Cursor c = dbHandler.getReadableDatabase().rawQuery(sql, null);
        if (c.moveToFirst()) {
            Chauffage chauffage = getChauffageFromCursor(dbHandler, c);
            c.close();
            return chauffage;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * The cursor must already be positioned on a row; columns are found by name.
     */
    public static Chauffage getChauffageFromCursor(DBHandler dbHandler, Cursor c) {
        return new Chauffage(dbHandler,
                c.getLong(c.getColumnIndex("id")),
                c.getLong(c.getColumnIndex(Chauffage.COL_LIEUXLOUES_ID))
        );
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues cv = new ContentValues();
        cv.put(COL_LIEUXLOUES_ID, idLieuxLoues);
        return cv;
    }

    /**
     * Runs after this row is saved, so id is the key written into each child's chauffage link.
     * When withID is true, each child's id is reset before saving. A child still null is not
     * saved.
     */
    @Override
    protected void saveChildToDB(boolean withID) {
        if (definition != null) {
            if (withID)
                definition.resetId();
            definition.setIdChauffage(id);
            definition.saveToDB();
        }
        if (description != null) {
            if (withID)
                description.resetId();
            description.setIdChauffage(id);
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
        if (definition == null) {
            definition = Definition.getDefinitionWithCOLAndID(dbHandler,
                    "chauffage_id",
                    id);
        }
        return definition;
    }

    @Override
    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    /**
     * Unlike getDefinition, this never hands back null when the lookup finds nothing. It creates
     * an empty Description linked to this id, saves it straight away, and caches it. A later call
     * on the same object then reuses it instead of creating a second one.
     */
    @Override
    public Description getDescription() {
        if (description == null) {
            description = Description.getDescriptionWithCOLAndID(dbHandler,
                    "chauffage_id",
                    id);
        }
        if (description == null) {
            description = new Description(dbHandler);
            description.setIdChauffage(id);
            description.saveToDbAndEndSave();
        }
        return this.description;
    }

    @Override
    public void setDescription(Description description) {
        this.description = description;
    }

    /**
     * Loads both children with the same lookups as the getters, but creates no empty description
     * when none exists. The description's own children are then loaded only if a description was
     * found.
     */
    public void loadChilds() {
        if (definition == null) {
            definition = Definition.getDefinitionWithCOLAndID(dbHandler,
                    "chauffage_id",
                    id);
        }
        if (description == null) {
            description = Description.getDescriptionWithCOLAndID(dbHandler,
                    "chauffage_id",
                    id);
        }
        if (description != null)
            description.loadChilds();
    }
}
