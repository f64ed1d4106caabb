/*
 * Maps a row of the degradation table, which holds a quantity and a link to a description row. It
 * can also own one Definition that points back to it through degradation_id. getDefinition loads
 * that definition lazily, and saveChildToDB sets its degradation_id to this row's id before saving
 * it. updateQuantite writes the quantity column alone.
 */
package com.alridor.edlweb2.database.edl.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Degradation extends DBObject{

    private long idDescription;
    private int quantite;

    /**
     * This cached child is filled either by getDefinition or by setDefinition. It is only saved
     * when it is non-null.
     */
    private Definition definition;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {}

    public static final String TBL_NAME = "degradation";

    public static final String COL_DESCRIPTION_ID = "description_id";
    public static final String COL_QUANTITE = "quantite";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" +
            "id" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            COL_QUANTITE + " INTEGER," +
            COL_DESCRIPTION_ID+ " REFERENCES description(id) ON DELETE CASCADE" +
            ");";


    public Degradation(DBHandler dbHandler, long id, long idDescription, int quantite) {
        super(dbHandler, id);
        this.idDescription = idDescription;
        this.quantite = quantite;
    }

    public Degradation(DBHandler dbHandler) {
        super(dbHandler);
    }

    /**
     * Returns the first row whose column col equals nombre, or null. For example, col "id" with
     * nombre 3 runs "SELECT * FROM degradation WHERE id=3". The column name goes into the SQL
     * unchanged.
     */
    public static Degradation degradationFromColAndId(DBHandler dbHandler, @SelectColumn String col, long nombre){
        String requet = String.format("SELECT * FROM %s WHERE %s=%d",TBL_NAME,col,nombre);
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(requet,null);

        if(cursor.moveToFirst()){
            Degradation degradation = degradationFromCursor(dbHandler,cursor);
            cursor.close();
            return degradation;
        }
        cursor.close();
        return null;
    }

    /**
     * Reads id, description_id and quantite from the cursor's current row by column name. The
     * cursor must already be on a row.
     */
    public static Degradation degradationFromCursor(DBHandler dbHandler, Cursor cursor) {
        return new Degradation(dbHandler,cursor.getLong(cursor.getColumnIndex("id")),cursor.getLong(cursor.getColumnIndex(COL_DESCRIPTION_ID)),cursor.getInt(cursor.getColumnIndex(COL_QUANTITE)));
    }


    /**
     * Unlike Definition, the description id is put even when it is 0 or below, so an unset link is
     * written as that number rather than being left out.
     */
    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues cv = new ContentValues();

        cv.put(COL_QUANTITE,quantite);
        cv.put(COL_DESCRIPTION_ID,idDescription);

        return cv;
    }

    /**
     * The definition's degradation_id is set to this row's id before saving, so the saved
     * definition always points at this degradation. On a new row, resetId is called first.
     */
    @Override
    protected void saveChildToDB(boolean newRow) {
        if(definition != null){
            if(newRow) definition.resetId();
            definition.setIdDegradation(id);
            definition.saveToDB();
        }
    }


    /**
     * Sends only the quantite column to lightUpdate, so the description link is not part of this
     * write.
     */
    public void updateQuantite(){
        ContentValues cv = new ContentValues();
        cv.put(COL_QUANTITE,quantite);
        lightUpdate(cv);
    }

    public long getIdDescription() {
        return idDescription;
    }

    public void setIdDescription(long idDescription) {
        this.idDescription = idDescription;
    }

    public int getQuantite() {
        return quantite;
    }

    public void setQuantite(int quantite) {
        this.quantite = quantite;
    }

    /**
     * Looks up the definition by degradation_id equal to this row's id on first use, then returns
     * the cached object. If no definition row exists, the field stays null and every later call
     * runs the query again.
     */
    public Definition getDefinition() {
        if(definition == null){
            definition = Definition.getDefinitionWithCOLAndID(dbHandler,Definition.COL_DEGRADATION_ID,id);
        }
        return definition;
    }

    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    @Override
    protected String getTBL_NAME() {
        return TBL_NAME;
    }
}
