/*
 * Maps one row of the signature table: a file name, a time, raw bytes and up to five links to
 * parent rows, three of them pointing into edition_signature. getSignatureFromCOLAndID finds the
 * first row matching one column and hands it to getSignatureFromCursor. contentValuesForSave turns
 * the fields back into column values. A signature has no child rows, so nothing else is saved with
 * it.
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

public class Signature extends DBObject {

    /**
     * Source-only marker for parameters that take a column name; it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {}

    public final static String TBL_NAME = "signature";
    public final static String COL_NOMFICHIER = "nom_fichier";
    public final static String COL_HEURE = "heure";
    /**
     * These three separate columns all reference edition_signature(id), and each is read and
     * written independently.
     */
    public final static String COL_EDITIONSIGNATURE_ID_BAI = "edition_signature_id_bai";
    public final static String COL_EDITIONSIGNATURE_ID_LOC = "edition_signature_id_loc";
    public final static String COL_EDITIONSIGNATURE_ID_PAR = "edition_signature_id_par";
    public final static String COL_GERANT_ID = "gerant_id";
    public final static String COL_COLOC_ID = "coloc_id";
    public final static String COL_DATA = "data";

    /**
     * Every link column cascades deletes from its parent table when SQLite enforces foreign keys,
     * the three edition_signature columns included; data holds the raw bytes as a BLOB.
     */
    public final static String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "nom_fichier TEXT," +
                    "heure DATETIME," +
                    "data BLOB," +
                    //Clé externe
                    COL_EDITIONSIGNATURE_ID_BAI + " REFERENCES edition_signature(id) ON DELETE CASCADE," +
                    COL_EDITIONSIGNATURE_ID_LOC + " REFERENCES edition_signature(id) ON DELETE CASCADE," +
                    COL_EDITIONSIGNATURE_ID_PAR + " REFERENCES edition_signature(id) ON DELETE CASCADE," +
                    COL_GERANT_ID + " REFERENCES gerant(id) ON DELETE CASCADE," +
                    COL_COLOC_ID + " REFERENCES colocataire(id) ON DELETE CASCADE" +
                    ");";

    /**
     * Parent ids, where 0 means no link and is not written.
     */
    private long idEditionSignatureBai;
    private long idEditionSignatureLoc;
    private long idEditionSignaturePar;
    private long idGerant;
    private long idColoc;
    private String nomFichier;
    /**
     * Saved as text by Cst.dateToString and read back by Cst.dateFromSQLDatetime.
     */
    private Date heure;
    private byte[] data;

    /**
     * For column COL_COLOC_ID and idValue 3 the query is SELECT * FROM signature WHERE coloc_id=3.
     * It returns the first row only, or null when nothing matches, and closes the cursor on both
     * paths.
     */
    public static Signature getSignatureFromCOLAndID(DBHandler dbHandler, @SelectColumn String column, long idValue){
        String query = "SELECT * FROM " + TBL_NAME + " WHERE " + column + "=" + idValue;
        Cursor c = dbHandler.getReadableDatabase().rawQuery(query, null);
        if (c.moveToFirst()){
            Signature tmp = getSignatureFromCursor(dbHandler, c);
            c.close();
            return tmp;
        }
        c.close();
        return null;
    }

    /**
     * Reads the current row without moving or closing the cursor. Every column named here must be
     * present in the result set, because getColumnIndex returns -1 for a missing name.
     */
    public static Signature getSignatureFromCursor(DBHandler dbHandler, Cursor c){
        return new Signature(dbHandler,
                c.getLong(c.getColumnIndex("id")),
                c.getLong(c.getColumnIndex(COL_EDITIONSIGNATURE_ID_BAI)),
                c.getLong(c.getColumnIndex(COL_EDITIONSIGNATURE_ID_LOC)),
                c.getLong(c.getColumnIndex(COL_EDITIONSIGNATURE_ID_PAR)),
                c.getLong(c.getColumnIndex(COL_GERANT_ID)),
                c.getLong(c.getColumnIndex(COL_COLOC_ID)),
                c.getString(c.getColumnIndex(COL_NOMFICHIER)),
                Cst.dateFromSQLDatetime(c.getString(c.getColumnIndex(COL_HEURE))),
                c.getBlob((c.getColumnIndex(COL_DATA)))
        );
    }

    /**
     * For a new signature; the links stay 0, so none of them are written until set.
     */
    public Signature(DBHandler dbHandler){
        super(dbHandler);
    }

    /**
     * The five link ids are positional longs and must follow the column order used in
     * getSignatureFromCursor.
     */
    public Signature (DBHandler dbHandler, long id,
                      long idEditionSignatureBai, long idEditionSignatureLoc, long idEditionSignaturePar,
                      long idGerant, long idColoc, String nomFichier, Date heure, byte[] data){
        super(dbHandler, id);
        this.idEditionSignatureBai = idEditionSignatureBai;
        this.idEditionSignatureLoc = idEditionSignatureLoc;
        this.idEditionSignaturePar = idEditionSignaturePar;
        this.idGerant = idGerant;
        this.idColoc = idColoc;
        this.nomFichier = nomFichier;
        this.heure = heure;
        this.data = data;
    }

    /**
     * A signature has no child rows to save.
     */
    @Override
    protected void saveChildToDB(boolean savecopy) {
        //nothing
    }

    /**
     * Links are only put when above zero; the file name, time and bytes are put on every save.
     */
    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues valeurs = new ContentValues();
        if (idEditionSignatureBai > 0) valeurs.put(COL_EDITIONSIGNATURE_ID_BAI, idEditionSignatureBai);
        if (idEditionSignatureLoc > 0) valeurs.put(COL_EDITIONSIGNATURE_ID_LOC, idEditionSignatureLoc);
        if (idEditionSignaturePar > 0) valeurs.put(COL_EDITIONSIGNATURE_ID_PAR, idEditionSignaturePar);
        if (idGerant > 0) valeurs.put(COL_GERANT_ID, idGerant);
        if (idColoc > 0) valeurs.put(COL_COLOC_ID, idColoc);
        valeurs.put(COL_NOMFICHIER, nomFichier);
        valeurs.put(COL_HEURE, Cst.dateToString(heure));
        valeurs.put(COL_DATA, data);
        return valeurs;
    }

    public long getIdEditionSignatureBai() {
        return idEditionSignatureBai;
    }

    public void setIdEditionSignatureBai(long idEditionSignatureBai) {
        this.idEditionSignatureBai = idEditionSignatureBai;
    }

    public long getIdEditionSignatureLoc() {
        return idEditionSignatureLoc;
    }

    public void setIdEditionSignatureLoc(long idEditionSignatureLoc) {
        this.idEditionSignatureLoc = idEditionSignatureLoc;
    }

    public long getIdEditionSignaturePar() {
        return idEditionSignaturePar;
    }

    public void setIdEditionSignaturePar(long idEditionSignaturePar) {
        this.idEditionSignaturePar = idEditionSignaturePar;
    }

    public long getIdGerant() {
        return idGerant;
    }

    public void setIdGerant(long idGerant) {
        this.idGerant = idGerant;
    }

    public long getIdColoc() {
        return idColoc;
    }

    public void setIdColoc(long idColoc) {
        this.idColoc = idColoc;
    }

    public String getNomFichier() {
        return nomFichier;
    }

    public void setNomFichier(String nomFichier) {
        this.nomFichier = nomFichier;
    }

    public Date getHeure() {
        return heure;
    }

    public void setHeure(Date heure) {
        this.heure = heure;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }
}
