/*
 * Maps one row of the photo table: the stored bytes, a time, three texts, a number, a fixe flag
 * and up to five links to parent rows. Rows are read with getPhotoFromCOLAndID, which passes the
 * first match to getPhotoFromCursor, and written through contentValuesForSave. A photo has no
 * children of its own. Description fills its photo list through the handler by description_id, and
 * on saving it sets idDescription on each photo before calling its saveToDB.
 */
package com.alridor.edlweb2.database.edl.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

public class Photo extends DBObject {

    /**
     * Source-only marker for column-name parameters; it has no effect once compiled.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {}

    public final static String TBL_NAME = "photo";
    /**
     * Link columns; a photo may carry any of them, and each is written only when its id is above
     * zero.
     */
    public final static String COL_DESCRIPTION_ID = "description_id";
    public final static String COL_PIECE_ID = "piece_id";
    public final static String COL_HEURE = "heure";
    public final static String COL_IDD = "idd";
    public final static String COL_INTITULE = "intitule";
    public final static String COL_NOMFICHIER = "nom_fichier";
    public final static String COL_DATA = "data";
    public final static String COL_FIXE = "fixe";
    public final static String COL_NUM = "num";
    public final static String COL_GERANT_ID = "gerant_id";
    public final static String COL_VERIFICATION_ID = "verification_id";
    public final static String COL_CLE_ID = "cle_id";

    /**
     * data holds the bytes as a BLOB and fixe defaults to 0. Each link column cascades deletes
     * from its parent table when SQLite enforces foreign keys.
     */
    public final static String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "data BLOB," +
                    "heure DATETIME," +
                    "idd TEXT," +
                    "intitule TEXT," +
                    "nom_fichier TEXT," +
                    "num INTEGER," +
                    "fixe BOOLEAN DEFAULT '0'," +
                    //Clé externe
                    COL_GERANT_ID + " REFERENCES gerant(id) ON DELETE CASCADE," +
                    COL_VERIFICATION_ID + " REFERENCES verification(id) ON DELETE CASCADE," +
                    COL_DESCRIPTION_ID + " REFERENCES description(id) ON DELETE CASCADE," +
                    COL_PIECE_ID + " REFERENCES piece(id) ON DELETE CASCADE," +
                    COL_CLE_ID + " REFERENCES cle(id) ON DELETE CASCADE" +
                    ");";

    /**
     * Parent ids, where 0 means no link.
     */
    private long idGerant;
    private long idVerification;
    private long idDescription;
    private long idCle;
    private long idPiece;
    /**
     * Written as a string by Cst.dateToString and parsed back by Cst.dateFromSQLDatetime.
     */
    private Date heure;
    private String idd;
    private String intitule;
    private String nomFichier;
    private byte[] data;
    /**
     * Stored in an integer column and read back as true only when the stored value is exactly 1.
     */
    private boolean fixe;
    private int num;

    public Photo(DBHandler dbHandler){
        super(dbHandler);
    }


    /**
     * For column COL_PIECE_ID and idValue 7 the query is SELECT * FROM photo WHERE piece_id=7.
     * Only the first matching row is returned, or null if there is none, and the cursor is closed
     * either way.
     */
    public static Photo getPhotoFromCOLAndID(DBHandler dbHandler, @SelectColumn String column, long idValue){
        String query = "SELECT * FROM " + TBL_NAME + " WHERE " + column + "=" + idValue;
        Cursor c = dbHandler.getReadableDatabase().rawQuery(query, null);
        if (c.moveToFirst()){
            Photo tmp = getPhotoFromCursor(dbHandler, c);
            c.close();
            return tmp;
        }
        c.close();
        return null;
    }

    /**
     * Copies the cursor's current row without moving or closing the cursor. fixe is compared with
     * 1, so a stored 0, or any other value, gives false. Arguments follow the constructor order:
     * the links, then data, heure, the three texts, and num before fixe.
     */
    public static Photo getPhotoFromCursor(DBHandler dbHandler, Cursor c){
        Photo result = new Photo(dbHandler,
                c.getLong(c.getColumnIndex("id")),
                c.getLong(c.getColumnIndex(COL_GERANT_ID)),
                c.getLong(c.getColumnIndex(COL_VERIFICATION_ID)),
                c.getLong(c.getColumnIndex(COL_DESCRIPTION_ID)),
                c.getLong(c.getColumnIndex(COL_CLE_ID)),
                c.getLong(c.getColumnIndex(COL_PIECE_ID)),
                c.getBlob(c.getColumnIndex(COL_DATA)),
                Cst.dateFromSQLDatetime(c.getString(c.getColumnIndex(COL_HEURE))),
                c.getString(c.getColumnIndex(COL_IDD)),
                c.getString(c.getColumnIndex(COL_INTITULE)),
                c.getString(c.getColumnIndex(COL_NOMFICHIER)),
                c.getInt(c.getColumnIndex(COL_NUM)),
                c.getInt(c.getColumnIndex(COL_FIXE))==1
        );

        return result;
    }

    /**
     * Parameters are positional and several share a type (five longs, three Strings), so swapped
     * arguments still compile; callers must keep this exact order.
     */
    public Photo(DBHandler dbHandler,
                 long id,
                 long idGerant,
                 long idVerification,
                 long idDescription,
                 long idCle,
                 long idPiece,
                 byte[] data,
                 Date heure,
                 String idd,
                 String intitule,
                 String nomFichier,
                 int num,
                 boolean fixe) {
        super(dbHandler, id);
        this.idGerant = idGerant;
        this.idVerification = idVerification;
        this.idDescription = idDescription;
        this.idCle = idCle;
        this.idPiece = idPiece;
        this.data = data;
        this.heure = heure;
        this.idd = idd;
        this.intitule = intitule;
        this.nomFichier = nomFichier;
        this.num = num;
        this.fixe = fixe;
    }

    /**
     * Parent links are omitted when 0 or below. data, heure, the texts, num and fixe are put on
     * every save.
     */
    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues valeurs = new ContentValues();
        if (idGerant  > 0) valeurs.put(COL_GERANT_ID, idGerant);
        if (idVerification  > 0) valeurs.put(COL_VERIFICATION_ID, idVerification);
        if (idDescription  > 0) valeurs.put(COL_DESCRIPTION_ID, idDescription);
        if (idCle  > 0) valeurs.put(COL_CLE_ID, idCle);
        if (idPiece  > 0) valeurs.put(COL_PIECE_ID, idPiece);
        valeurs.put(COL_DATA, data);
        valeurs.put(COL_HEURE, Cst.dateToString(heure));
        valeurs.put(COL_IDD, idd);
        valeurs.put(COL_INTITULE, intitule);
        valeurs.put(COL_NOMFICHIER, nomFichier);
        valeurs.put(COL_NUM, num);
        valeurs.put(COL_FIXE, fixe);
        return valeurs;
    }

    /**
     * A photo has no child rows to save.
     */
    @Override
    protected void saveChildToDB(boolean savecopy) {
        //nothing
    }

    public long getIdGerant() {
        return idGerant;
    }

    public void setIdGerant(long idGerant) {
        this.idGerant = idGerant;
    }

    public long getIdVerification() {
        return idVerification;
    }

    public void setIdVerification(long idVerification) {
        this.idVerification = idVerification;
    }

    public long getIdDescription() {
        return idDescription;
    }

    public void setIdDescription(long idDescription) {
        this.idDescription = idDescription;
    }

    public long getIdCle() {
        return idCle;
    }

    public void setIdCle(long idCle) {
        this.idCle = idCle;
    }

    public long getIdPiece() {
        return idPiece;
    }

    public void setIdPiece(long idPiece) {
        this.idPiece = idPiece;
    }

    public boolean isFixe() {
        return fixe;
    }

    public void setFixe(boolean fixe) {
        this.fixe = fixe;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Date getHeure() {
        return heure;
    }

    public void setHeure(Date heure) {
        this.heure = heure;
    }

    public String getIdd() {
        return idd;
    }

    public void setIdd(String idd) {
        this.idd = idd;
    }

    public String getIntitule() {
        return intitule;
    }

    public void setIntitule(String intitule) {
        this.intitule = intitule;
    }

    public String getNomFichier() {
        return nomFichier;
    }

    public void setNomFichier(String nomFichier) {
        this.nomFichier = nomFichier;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }


    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

}
