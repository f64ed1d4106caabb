/*
 * Maps one row of the dico_definition table to an object and back. CREATE_TABLE builds the table,
 * and the static finder turns rows into instances through getDicoDefinitionFromCurosr.
 * contentValuesForSave turns the fields into column values for the DBObject save path. A row can
 * point to a DicoNiveau row and a DicoPiece row through diconiveau_id and dicopiece_id, which
 * those classes set before saving their children. Boolean flags are stored as SQLite integers:
 * they are written from Java booleans and read back by comparing with 1.
 */
package com.alridor.edlweb2.database.dico;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DicoDefinition extends DBObject {

    /**
     * TBL_NAME is declared below, but as a compile-time constant it is already inlined here. Both
     * reference columns cascade, so deleting a dico_niveau or dico_piece row also deletes the
     * definitions pointing at it, provided SQLite foreign key enforcement is on for the
     * connection.
     */
    public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + DicoDefinition.TBL_NAME + " (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "type_id INTEGER," +
            "designation TEXT," +
            "idd TEXT," +
            "ordre INTEGER," +
            "type_compteur TEXT," +
            "rgb TEXT," +
            "depuis_mobile BOOLEAN DEFAULT '0'," +
            "standard BOOLEAN DEFAULT '0'," +
            "activer_fonctionnement BOOLEAN DEFAULT '0'," +
            "activer_marque BOOLEAN DEFAULT '0'," +
            "activer_plomberie BOOLEAN DEFAULT '0'," +
            "diconiveau_id REFERENCES " + DicoNiveau.TBL_NAME + "(id) ON DELETE CASCADE," +
            "dicopiece_id REFERENCES " + DicoPiece.TBL_NAME + "(id) ON DELETE CASCADE);";

    public final static String TBL_NAME = "dico_definition";
    public final static String COL_TYPEID = "type_id";
    public final static String COL_DESIGNATION = "designation";
    public final static String COL_IDD = "idd";
    public final static String COL_ORDRE = "ordre";
    public final static String COL_TYPECOMPTEUR = "type_compteur";
    public final static String COL_RGB = "rgb";
    public final static String COL_DEPUISMOBILE = "depuis_mobile";
    public final static String COL_STANDARD = "standard";
    public final static String COL_ACTIVERFONCTIONNEMENT = "activer_fonctionnement";
    public final static String COL_ACTIVERMARQUE = "activer_marque";
    public final static String COL_ACTIVERPLOMBERIE = "activer_plomberie";
    public final static String COL_DICONIVEAU_ID = "diconiveau_id";
    public final static String COL_DICOPIECE_ID = "dicopiece_id";

    /**
     * Marks parameters that are spliced into SQL as a column name; callers should pass one of the
     * COL_ constants. With SOURCE retention and no members, it is dropped at compile time and
     * checks nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {
    }

    /**
     * Row ids of the owning niveau and piece; 0 means no link, and such a link is not written on
     * save.
     */
    private long idDicoNiveau;
    private long idDicoPiece;

    private int typeId;
    private String designation;
    private String idd;
    private int ordre;
    private String typeCompteur;
    private String RGB;
    private boolean depuisMobile;
    private boolean standard;
    private boolean activerFonctionnement;
    private boolean activerMarque;
    private boolean activerPlomberie;

    /**
     * Full constructor used when rebuilding an object from a cursor row; id is the existing row
     * id, handed on to DBObject.
     */
    public DicoDefinition(DBHandler dbHandler, long id, int typeId,
                          long idDicoNiveau, long idDicoPiece, String designation,
                          String idd, int ordre, String typeCompteur,
                          String RGB, boolean depuisMobile, boolean standard,
                          boolean activerFonctionnement, boolean activerMarque, boolean activerPlomberie) {
        super(dbHandler, id);
        this.typeId = typeId;
        this.idDicoNiveau = idDicoNiveau;
        this.idDicoPiece = idDicoPiece;
        this.designation = designation;
        this.idd = idd;
        this.ordre = ordre;
        this.typeCompteur = typeCompteur;
        this.RGB = RGB;
        this.depuisMobile = depuisMobile;
        this.standard = standard;
        this.activerFonctionnement = activerFonctionnement;
        this.activerMarque = activerMarque;
        this.activerPlomberie = activerPlomberie;
    }

    /**
     * Leaves every field at its Java default (0, null, false), so both links start unset.
     */
    public DicoDefinition(DBHandler dbHandler) {
        super(dbHandler);
    }

    /**
     * Builds the query by concatenation: for example, col COL_DICONIVEAU_ID and id 7 give "SELECT
     * * FROM dico_definition WHERE diconiveau_id=7". Only the first matching row becomes an
     * object. Null is returned when nothing matches, and the cursor is closed on both paths.
     */
    public static DicoDefinition getDicoDefinitionWithCOLAndID(DBHandler dbHandler, @SelectColumn String col, long id) {
        String query = "SELECT * FROM " + TBL_NAME +
                " WHERE " + col + "=" + id;
        Cursor c = dbHandler.getReadableDatabase().rawQuery(query, null);

        if (c.moveToFirst()) {
            DicoDefinition obj = getDicoDefinitionFromCurosr(dbHandler, c);
            c.close();
            return obj;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Reads the row the cursor is currently on without moving or closing it, so the caller must
     * position the cursor first and stays its owner. Columns are looked up by name, so the query
     * must select all of them. A flag is true only when its stored value is exactly 1.
     */
    public static DicoDefinition getDicoDefinitionFromCurosr(DBHandler dBHandler, Cursor c) {
        DicoDefinition dicoDefinition = new DicoDefinition(dBHandler,
                c.getLong(c.getColumnIndex("id")),
                c.getInt(c.getColumnIndex(COL_TYPEID)),
                c.getLong(c.getColumnIndex(COL_DICONIVEAU_ID)),
                c.getLong(c.getColumnIndex(COL_DICOPIECE_ID)),
                c.getString(c.getColumnIndex(COL_DESIGNATION)),
                c.getString(c.getColumnIndex(COL_IDD)),
                c.getInt(c.getColumnIndex(COL_ORDRE)),
                c.getString(c.getColumnIndex(COL_TYPECOMPTEUR)),
                c.getString(c.getColumnIndex(COL_RGB)),
                c.getInt(c.getColumnIndex(COL_DEPUISMOBILE)) == 1,
                c.getInt(c.getColumnIndex(COL_STANDARD)) == 1,
                c.getInt(c.getColumnIndex(COL_ACTIVERFONCTIONNEMENT)) == 1,
                c.getInt(c.getColumnIndex(COL_ACTIVERMARQUE)) == 1,
                c.getInt(c.getColumnIndex(COL_ACTIVERPLOMBERIE)) == 1);
        return dicoDefinition;
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    /**
     * A definition owns no child rows, so there is nothing to save after it.
     */
    @Override
    protected void saveChildToDB(boolean b) {

    }

    /**
     * Supplies every data column except id.
     */
    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues values = new ContentValues();

        // A link of 0 or less is left out rather than stored as a reference to row 0, so an
        // unlinked definition gets no value in that column from here.
        if (idDicoNiveau > 0)
            values.put(COL_DICONIVEAU_ID, idDicoNiveau);
        if (idDicoPiece > 0)
            values.put(COL_DICOPIECE_ID, idDicoPiece);

        values.put(COL_TYPEID, typeId);

        values.put(COL_DESIGNATION, designation);
        values.put(COL_IDD, idd);
        values.put(COL_ORDRE, ordre);
        values.put(COL_TYPECOMPTEUR, typeCompteur);
        values.put(COL_RGB, RGB);

        // ContentValues stores these Booleans as integer 1 or 0, which matches the == 1 test used
        // when reading.
        values.put(COL_DEPUISMOBILE, depuisMobile);
        values.put(COL_STANDARD, standard);
        values.put(COL_ACTIVERFONCTIONNEMENT, activerFonctionnement);
        values.put(COL_ACTIVERMARQUE, activerMarque);
        values.put(COL_ACTIVERPLOMBERIE, activerPlomberie);


        return values;
    }

    public long getIdDicoNiveau() {
        return idDicoNiveau;
    }

    /**
     * DicoNiveau.saveChildToDB sets this to its own id just before saving the definition.
     */
    public void setIdDicoNiveau(long idDicoNiveau) {
        this.idDicoNiveau = idDicoNiveau;
    }

    public long getIdDicoPiece() {
        return idDicoPiece;
    }

    /**
     * DicoPiece.saveChildToDB sets this to its own id just before saving the definition.
     */
    public void setIdDicoPiece(long idDicoPiece) {
        this.idDicoPiece = idDicoPiece;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getIdd() {
        return idd;
    }

    public void setIdd(String idd) {
        this.idd = idd;
    }

    public int getOrdre() {
        return ordre;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }

    public String getRGB() {
        return RGB;
    }

    public void setRGB(String RGB) {
        this.RGB = RGB;
    }

    public String getTypeCompteur() {
        return typeCompteur;
    }

    public void setTypeCompteur(String typeCompteur) {
        this.typeCompteur = typeCompteur;
    }

    public boolean isDepuisMobile() {
        return depuisMobile;
    }

    public void setDepuisMobile(boolean depuisMobile) {
        this.depuisMobile = depuisMobile;
    }

    public boolean isStandard() {
        return standard;
    }

    public void setStandard(boolean standard) {
        this.standard = standard;
    }

    public boolean isActiverFonctionnement() {
        return activerFonctionnement;
    }

    public void setActiverFonctionnement(boolean activerFonctionnement) {
        this.activerFonctionnement = activerFonctionnement;
    }

    public boolean isActiverMarque() {
        return activerMarque;
    }

    public void setActiverMarque(boolean activerMarque) {
        this.activerMarque = activerMarque;
    }

    public boolean isActiverPlomberie() {
        return activerPlomberie;
    }

    public void setActiverPlomberie(boolean activerPlomberie) {
        this.activerPlomberie = activerPlomberie;
    }
}
