/*
 * Maps one row of the exterieur table, tied to a lieux_loues row, to an object and back, with a
 * Definition and a Description kept as child rows keyed by exterieur_id. getExterieurFromCOLAndID
 * selects by a caller-chosen column, getExterieurFromCursor builds the object,
 * contentValuesForSave gives the parent key and saveChildToDB writes the children afterwards.
 * Children are cached in inherited fields and loaded on first access.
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

public class Exterieur extends DBElement {
    public static final String COL_LIEUXLOUES_ID = "lieuxloues_id";

    /**
     * Declared to cascade from lieux_loues, so removing the parent row is meant to remove its
     * exterior rows; the parent column carries no declared type.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS exterieur ("
            + "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + COL_LIEUXLOUES_ID + " REFERENCES lieux_loues(id) ON DELETE CASCADE);";

    public static final String TBL_NAME = "exterieur";

    private long idLieuxLoues;

    public Exterieur(DBHandler dbHandler) {
        super(dbHandler);
    }

    /**
     * The row-rebuilding constructor; the short one leaves idLieuxLoues at 0 until it is set.
     */
    public Exterieur(DBHandler dbHandler, long id, long idLieuxLoues) {
        super(dbHandler, id);
        this.idLieuxLoues = idLieuxLoues;
    }

    /**
     * The column name is placed directly into the SQL, so it must be a real column of this table,
     * for example COL_LIEUXLOUES_ID with a lieux_loues id. When several rows match, only the first
     * the cursor yields is returned; when none match, null.
     */
    public static Exterieur getExterieurFromCOLAndID(DBHandler dbHandler, @SelectColumn String column, long id) {
        String query = "SELECT * FROM exterieur WHERE " + column + "=" + id;
        Cursor cursor = dbHandler.getReadableDatabase().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            Exterieur exterieur = getExterieurFromCursor(dbHandler, cursor);
            cursor.close();
            return exterieur;
        }
        cursor.close();
        return null;
    }

    public static Exterieur getExterieurFromCursor(DBHandler dbHandler, Cursor cursor) {
        return new Exterieur(dbHandler, cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getLong(cursor.getColumnIndex(COL_LIEUXLOUES_ID)));
    }

    /**
     * Source-only marker for column-name parameters; it has no members and is dropped at compile
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {
    }

    /**
     * Loads only the children that are still null, so values set by a setter survive; a missing
     * description stays null here rather than being created.
     */
    public void loadChilds() {
        if (definition == null) {
            definition = Definition.getDefinitionWithCOLAndID(dbHandler, "exterieur_id", id);
        }
        if (description == null) {
            description = Description.getDescriptionWithCOLAndID(dbHandler, "exterieur_id", id);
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
            definition.setIdExterieur(id);
            definition.saveToDB();
        }
        if (description != null) {
            if (newId) description.resetId();
            description.setIdExterieur(id);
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
            definition = Definition.getDefinitionWithCOLAndID(dbHandler, "exterieur_id", id);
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
            description = Description.getDescriptionWithCOLAndID(dbHandler, "exterieur_id", id);
        }
        if (description == null) {
            description = new Description(dbHandler);
            description.setIdExterieur(id);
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
