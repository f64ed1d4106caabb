/*
 * Maps one row of the verification table, tied to a lieux_loues row and holding a free-text
 * commentaire. Its children are one Definition and a list of Photo, both keyed by verification_id.
 * The static lookup builds an object from the first matching row. Getters or loadChilds fetch the
 * children, and saveChildToDB writes them back with this id.
 */
package com.alridor.edlweb2.database.edl.lieuxloues;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.common.Photo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class Verification extends DBObject {

    /**
     * Marker with source retention only; it documents which strings callers pass as col and has no
     * effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {}

    private long idLieuxLoues;
    private Definition definition;
    private String commentaire;
    private List<Photo> photos;

    public static final String TBL_NAME = "verification";
    public static final String COL_LIEUXLOUES_ID = "lieuxloues_id";
    public static final String COL_COMMENTAIRE = "commentaire";

    /**
     * commentaire is TEXT; lieuxloues_id has no declared type and cascades on deletion of its
     * lieux_loues row where foreign keys are enforced.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS verification (" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    COL_COMMENTAIRE + " TEXT," +
                    COL_LIEUXLOUES_ID + " REFERENCES " + LieuxLoues.TBL_NAME + "(id) ON DELETE CASCADE" +
                    ");";

    public Verification(DBHandler db) {
        super(db);
    }

    public Verification(DBHandler db, long id, long idLieuxLoues, String commentaire) {
        super(db, id);
        this.idLieuxLoues = idLieuxLoues;
        this.commentaire = commentaire;
    }

    /**
     * Returns the first row where col equals id, or null when there is none. col goes into the SQL
     * text as given, so lieuxloues_id and 3 produce SELECT * FROM verification WHERE
     * lieuxloues_id=3.
     */
    public static Verification getVerificationFromCOLAndID(DBHandler db, @SelectColumn String col, long id) {
        String query = "SELECT * FROM " + TBL_NAME + " WHERE " + col + "=" + id;
        Cursor cursor = db.getReadableDatabase().rawQuery(query, null);

        if (cursor.moveToFirst()) {
            Verification verification = getVerificationFromCursor(db, cursor);
            cursor.close();
            return verification;
        }
        cursor.close();
        return null;
    }

    /**
     * Reads the cursor's current row without moving or closing it; the caller must have positioned
     * the cursor.
     */
    public static Verification getVerificationFromCursor(DBHandler db, Cursor cursor) {
        return new Verification(
                db,
                cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getLong(cursor.getColumnIndex(COL_LIEUXLOUES_ID)),
                cursor.getString(cursor.getColumnIndex(COL_COMMENTAIRE))
        );
    }

    /**
     * Fetches only the children that are still null. A definition or photo list that is already
     * held, including one with unsaved edits, is left untouched.
     */
    public void loadChilds() {
        if (this.definition == null) {
            this.definition = Definition.getDefinitionWithCOLAndID(dbHandler, "verification_id", id);
        }
        if (this.photos == null) {
            this.photos = dbHandler.getAllPhoto(this.getId(), "verification_id");
        }
    }

    /**
     * Writes both the parent key and the comment; the id column is not included.
     */
    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues values = new ContentValues();

        values.put(COL_LIEUXLOUES_ID, idLieuxLoues);
        values.put(COL_COMMENTAIRE, commentaire);

        return values;
    }

    /**
     * Before each save, sets the child's verification key to this.id, and resets its id first when
     * isForSavingByParent is true. Null children are skipped, and the definition is written before
     * the photos.
     */
    @Override
    protected void saveChildToDB(boolean isForSavingByParent) {
        if (this.definition != null) {
            if (isForSavingByParent) {
                this.definition.resetId();
            }
            this.definition.setIdVerification(this.id);
            this.definition.saveToDB();
        }

        if (this.photos != null) {
            for (Photo photo : this.photos) {
                if (isForSavingByParent) {
                    photo.resetId();
                }
                photo.setIdVerification(this.id);
                photo.saveToDB();
            }
        }
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    public long getIdLieuxLoues() {
        return idLieuxLoues;
    }

    public void setIdLieuxLoues(long idLieuxLoues) {
        this.idLieuxLoues = idLieuxLoues;
    }

    /**
     * Queries only while the field is null. A null result is not kept, so later calls query again.
     */
    public Definition getDefinition()  {
        if (this.definition == null) {
            this.definition = Definition.getDefinitionWithCOLAndID(
                    dbHandler,
                    "verification_id",
                    id
            );
        }
        return this.definition;
    }

    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire(String commentaire) {
        this.commentaire = commentaire;
    }

    /**
     * Loaded once from the handler. After addPhoto on a list that was never loaded, only the added
     * photos are returned.
     */
    public List<Photo> getPhotos() {
        if (this.photos == null) {
            this.photos = dbHandler.getAllPhoto(this.getId(), "verification_id");
        }
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public void addPhoto(Photo photo) {
        if (this.photos == null) {
            this.photos = new ArrayList<>();
        }
        this.photos.add(photo);
    }
}
