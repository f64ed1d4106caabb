/*
 * Stores one key entry of a key handover: a description, the total count, how many were handed
 * over and how many remain to hand over, each with a date, linked to a remisecles row. A row is
 * rebuilt from a cursor by getCleFromCursor and written back through the DBObject base using
 * contentValuesForSave, after which saveChildToDB saves the attached definition and photos under
 * this key's own id. The definition and photo list are fetched lazily on first access and kept in
 * fields.
 */
package com.alridor.edlweb2.database.edl.cle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.StringDef;

import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.common.Photo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Cle extends DBObject {

    // Database Table
    public static final String TBL_NAME = "cle";
    // Database Table Columns names
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_QUANTITE = "quantite";
    public static final String COL_REMISEQUANTITE = "remise_quantite";
    public static final String COL_REMISESDATE = "remise_date";
    public static final String COL_AREMETTREQUANTITE = "a_remettre_quantite";
    public static final String COL_AREMETTREDATE = "a_remettre_date";
    /**
     * The table declares this column as a reference to remisecles(id) with ON DELETE CASCADE, so
     * when foreign keys are enforced, deleting a remisecles row removes its keys.
     */
    public static final String COL_REMISECLES_ID = "remisecles_id";

    // Database creation SQL statement
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " ("
            + "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + COL_DESCRIPTION + " TEXT,"
            + COL_QUANTITE + " INTEGER,"
            + COL_REMISEQUANTITE + " INTEGER,"
            + COL_REMISESDATE + " DATE,"
            + COL_AREMETTREQUANTITE + " INTEGER,"
            + COL_AREMETTREDATE + " DATE,"
            + COL_REMISECLES_ID + " REFERENCES " + RemiseCles.TBL_NAME + "(id) ON DELETE CASCADE);";

    //Display Data
    private long idRemiseCles;
    private String description;
    private int quantite;
    private int remiseQuantite;
    private Date remiseDate;
    private int aRemettreQuantite;
    private Date aRemettreDate;
    /**
     * The definition and photos stay null until loaded by a getter, set, or (for photos) added to,
     * so null means not loaded.
     */
    private Definition definition;

    private List<Photo> photos;

    public Cle(DBHandler dbHandler) {
        super(dbHandler);
    }

    /**
     * Used by getCleFromCursor; definition and photos are not loaded here.
     */
    public Cle(DBHandler dbHandler, long id, long idRemiseCles, String description, int quantite, int remiseQuantite, Date remiseDate, int aRemettreQuantite, Date aRemettreDate) {
        super(dbHandler, id);
        this.idRemiseCles = idRemiseCles;
        this.description = description;
        this.quantite = quantite;
        this.remiseQuantite = remiseQuantite;
        this.remiseDate = remiseDate;
        this.aRemettreQuantite = aRemettreQuantite;
        this.aRemettreDate = aRemettreDate;
    }

    // Getting single Cle by id
    public static Cle getCleFromId(DBHandler dbHandler, long id) {
        // The id is a long, so concatenating it needs no quoting.
        String selectQuery = "SELECT * FROM " + Cle.TBL_NAME
                + " WHERE id=" + id;
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            Cle cle = Cle.getCleFromCursor(dbHandler, cursor);
            cursor.close();
            return cle;
        } else {
            cursor.close();
        }
        // Returns null when no row has this id, unlike Rapport.getRapportFromID, which throws.
        return null;
    }

    //used in cursor
    public static Cle getCleFromCursor(DBHandler dbHandler, Cursor cursor) {
        // Reads the cursor's current row without moving or closing it; both dates are stored as
        // strings and converted with Cst.dateFromSQLDatetime.
        String remiseDate = cursor.getString(cursor.getColumnIndex(Cle.COL_REMISESDATE));
        String aRemettreDate = cursor.getString(cursor.getColumnIndex(Cle.COL_AREMETTREDATE));
        return new Cle(dbHandler,
                cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getLong(cursor.getColumnIndex(Cle.COL_REMISECLES_ID)),
                cursor.getString(cursor.getColumnIndex(Cle.COL_DESCRIPTION)),
                cursor.getInt(cursor.getColumnIndex(Cle.COL_QUANTITE)),
                cursor.getInt(cursor.getColumnIndex(Cle.COL_REMISEQUANTITE)),
                Cst.dateFromSQLDatetime(remiseDate),
                cursor.getInt(cursor.getColumnIndex(Cle.COL_AREMETTREQUANTITE)),
                Cst.dateFromSQLDatetime(aRemettreDate));
    }

    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues values = new ContentValues();
        values.put(COL_DESCRIPTION, description);
        values.put(COL_QUANTITE, quantite);
        values.put(COL_REMISEQUANTITE, remiseQuantite);
        values.put(COL_REMISESDATE, Cst.dateToString(remiseDate));
        values.put(COL_AREMETTREQUANTITE, aRemettreQuantite);
        values.put(COL_AREMETTREDATE, Cst.dateToString(aRemettreDate));
        // idRemiseCles is left out when it is 0, the field's value before setIdRemiseCles, or
        // negative, so a key not yet attached to a remisecles row puts no value in that
        // foreign-key column.
        if (idRemiseCles > 0) {
            values.put(COL_REMISECLES_ID, this.idRemiseCles);
        }

        return values;
    }

    @Override
    protected void saveChildToDB(boolean isNewRecord) {
        if (definition != null) {
            if (isNewRecord) {
                definition.resetId();
            }
            definition.setIdCle(id);
            definition.saveToDB();
        }
        if (photos != null) {
            for (Photo photo : photos) {
                if (isNewRecord) {
                    photo.resetId();
                }
                photo.setIdCle(id);
                photo.saveToDB();
            }
        }
    }

    /**
     * Built from the two counts; with remiseQuantite 2 and quantite 3 it reads "2 clé(s) remise(s)
     * sur 3 disponible(s)".
     */
    public String getCleDetailText() {
        return getRemiseQuantite() + " clé(s) remise(s) sur " + getQuantite() + " disponible(s)";
    }

    public long getIdRemiseCles() {
        return idRemiseCles;
    }

    public void setIdRemiseCles(long idRemiseCles) {
        this.idRemiseCles = idRemiseCles;
    }

    /**
     * Loaded by the cle_id column with this key's id on first call and cached; a null result is
     * looked up again on the next call.
     */
    public Definition getDefinition() {
        if (definition == null) {
            definition = Definition.getDefinitionWithCOLAndID(dbHandler, "cle_id", id);
        }
        return definition;
    }

    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getQuantite() {
        return quantite;
    }

    public void setQuantite(int quantite) {
        this.quantite = quantite;
    }

    public int getRemiseQuantite() {
        return remiseQuantite;
    }

    public void setRemiseQuantite(int remiseQuantite) {
        this.remiseQuantite = remiseQuantite;
    }

    public Date getRemiseDate() {
        return remiseDate;
    }

    public void setRemiseDate(Date remiseDate) {
        this.remiseDate = remiseDate;
    }

    public int getaRemettreQuantite() {
        return aRemettreQuantite;
    }

    public void setaRemettreQuantite(int aRemettreQuantite) {
        this.aRemettreQuantite = aRemettreQuantite;
    }

    public Date getaRemettreDate() {
        return aRemettreDate;
    }

    public void setaRemettreDate(Date aRemettreDate) {
        this.aRemettreDate = aRemettreDate;
    }

    /**
     * Loaded on first call through dbHandler.getAllPhoto with this id and the cle_id column, then
     * cached.
     */
    public List<Photo> getPhotos() {
        if (photos == null) {
            photos = dbHandler.getAllPhoto(this.getId(), "cle_id");
        }
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    /**
     * If photos were never loaded, this starts an empty list instead, so later getPhotos calls
     * return only the added photos, not those already stored.
     */
    public void addPhoto(Photo photo) {
        if (photos == null) {
            photos = new ArrayList<>();
        }
        photos.add(photo);
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    /**
     * Source-only lint marker limiting column-name arguments to these names.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({COL_DESCRIPTION, COL_QUANTITE, COL_REMISEQUANTITE, COL_REMISEQUANTITE, COL_REMISESDATE, COL_AREMETTREQUANTITE, COL_AREMETTREDATE, COL_REMISECLES_ID})
    public @interface SelectColumn {
    }
}
