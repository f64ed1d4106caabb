/*
 * Maps one row of the definition table to an object that extends DBObject, and holds the table's
 * schema, its column names, fourteen optional parent ids, a designation, idd, an order and five
 * flags. getDefinitionWithCOLAndID runs a one-column equality query and passes the first row to
 * the cursor mapper, which calls the full constructor. The contentValuesForSave and saveChildToDB
 * overrides supply the values for writes. A definition can hang under any of the fourteen parent
 * tables, and only parent ids above zero go into the saved values, so unset links stay out of
 * them.
 */
package com.alridor.edlweb2.database.edl.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Definition extends DBObject{
    /**
     * Parent-row ids, one per table a definition can belong to. A value of 0 or below counts as
     * unset: contentValuesForSave leaves that column out. A definition built with the short
     * constructor starts with every one of them at 0.
     */
    private long idVerification;
    private long idDiagnostic;
    private long idExterieur;
    private long idCompteurs;
    private long idChauffage;
    private long idEauChaude;
    private long idNiveau;
    private long idPiece;
    private long idEquipement;
    private long idMeuble;
    private long idElectricite;
    private long idPlomberie;
    private long idCle;
    private long idDegradation;
    /**
     * idd is free text kept next to the numeric row id; nothing here derives it from that id.
     */
    private String designation;
    private String idd;
    private int ordre;
    /**
     * The five flags live in BOOLEAN columns that default to '0'. On reading, a column counts as
     * true only when it holds exactly 1.
     */
    private boolean depuisMobile;
    private boolean standard;
    private boolean activerFonctionnement;
    private boolean activerMarque;
    private boolean activerPlomberie;

    /**
     * This marker has no members and source-only retention, so it is gone after compilation.
     * Nothing in this class applies it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {}
    public static final String TBL_NAME = "definition";

    public static final String COL_IDD = "idd";
    public static final String COL_ORDRE = "ordre";
    public static final String COL_DESIGNATION = "designation";
    public static final String COL_DEPUISMOBILE = "depuis_mobile";
    public static final String COL_STANDARD = "standard";
    public static final String COL_ACTIVERFONCTIONNEMENT = "activer_fonctionnement";
    public static final String COL_ACTIVERMARQUE = "activer_marque";
    public static final String COL_ACTIVERPLOMBERIE = "activer_plomberie";
    public static final String COL_VERIFICATION_ID = "verification_id";
    public static final String COL_DIAGNOSTIC_ID = "diagnostic_id";
    public static final String COL_EXTERIEUR_ID = "exterieur_id";
    public static final String COL_COMPTEUR_ID = "compteurs_id";
    public static final String COL_CHAUFFAGE_ID = "chauffage_id";
    @SuppressWarnings("SpellCheckingInspection")
    public static final String COL_EAUCHAUDE_ID = "eau_chaude_id";
    public static final String COL_NIVEAU_ID = "niveau_id";
    public static final String COL_PIECE_ID = "piece_id";
    public static final String COL_EQUIPEMENT_ID = "equipement_id";
    public static final String COL_MEUBLE_ID = "meuble_id";
    public static final String COL_ELECTRICITE_ID = "electricite_id";
    public static final String COL_PLOMBERIE_ID = "plomberie_id";
    public static final String COL_CLE_ID = "cle_id";
    public static final String COL_DEGRADATION_ID = "degradation_id";

    /**
     * The fourteen parent columns have no declared type and use ON DELETE CASCADE. Where SQLite
     * foreign-key enforcement is on, deleting a referenced parent row also deletes its
     * definitions. The IF NOT EXISTS clause makes running this twice harmless, but it will not
     * alter an existing table to match changed columns.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TBL_NAME+" ("+
            "id"            +" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            COL_DESIGNATION +" TEXT,"+
            COL_IDD         +" TEXT,"+
            COL_ORDRE       +" INTEGER,"+
            COL_DEPUISMOBILE+" BOOLEAN DEFAULT '0'," +
            COL_STANDARD+" BOOLEAN DEFAULT '0'," +
            COL_ACTIVERFONCTIONNEMENT+" BOOLEAN DEFAULT '0'," +
            COL_ACTIVERMARQUE+" BOOLEAN DEFAULT '0'," +
            COL_ACTIVERPLOMBERIE+" BOOLEAN DEFAULT '0'," +
            COL_VERIFICATION_ID     + " REFERENCES verification(id) ON DELETE CASCADE,"+
            COL_DIAGNOSTIC_ID       + " REFERENCES diagnostic(id) ON DELETE CASCADE,"+
            COL_EXTERIEUR_ID        + " REFERENCES exterieur(id) ON DELETE CASCADE,"+
            COL_COMPTEUR_ID         + " REFERENCES compteur(id) ON DELETE CASCADE,"+
            COL_CHAUFFAGE_ID        + " REFERENCES chauffage(id) ON DELETE CASCADE,"+
            COL_EAUCHAUDE_ID        + " REFERENCES eauchaude(id) ON DELETE CASCADE,"+
            COL_NIVEAU_ID           + " REFERENCES niveau(id) ON DELETE CASCADE,"+
            COL_PIECE_ID            + " REFERENCES piece(id) ON DELETE CASCADE,"+
            COL_EQUIPEMENT_ID    + " REFERENCES equipement(id) ON DELETE CASCADE,"+
            COL_MEUBLE_ID    + " REFERENCES meuble(id) ON DELETE CASCADE,"+
            COL_ELECTRICITE_ID  + " REFERENCES electricite(id) ON DELETE CASCADE,"+
            COL_PLOMBERIE_ID  + " REFERENCES plomberie(id) ON DELETE CASCADE,"+
            COL_CLE_ID  + " REFERENCES cle(id) ON DELETE CASCADE,"+
            COL_DEGRADATION_ID  + " REFERENCES degradation(id) ON DELETE CASCADE"+
            ");";

    /**
     * Builds an empty, not-yet-loaded definition: ids are 0, text is null, order is 0 and flags
     * are false. Saving it as-is therefore writes no parent link.
     */
    public Definition(DBHandler dbHandler) {
        super(dbHandler);
    }

    /**
     * This full constructor is used by getDefinitionFromCurosr. Its parameter order is id, the
     * fourteen parent ids, designation, idd, ordre, then the five flags. Most parameters are long,
     * so swapping two of them would still compile and would silently link the row to the wrong
     * parent.
     */
    public Definition(DBHandler dbHandler, long id, long idVerification, long idDiagnostic, long idExterieur, long idCompteurs, long idChauffage, long idEauChaude, long idNiveau, long idPiece, long idEquipement, long idMeuble, long idElectricite, long idPlomberie, long idCle, long idDegradation, String designation, String idd, int ordre, boolean depuisMobile, boolean standard, boolean activerFonctionnement, boolean activerMarque, boolean activerPlomberie) {
        super(dbHandler, id);
        this.idVerification = idVerification;
        this.idDiagnostic = idDiagnostic;
        this.idExterieur = idExterieur;
        this.idCompteurs = idCompteurs;
        this.idChauffage = idChauffage;
        this.idEauChaude = idEauChaude;
        this.idNiveau = idNiveau;
        this.idPiece = idPiece;
        this.idEquipement = idEquipement;
        this.idMeuble = idMeuble;
        this.idElectricite = idElectricite;
        this.idPlomberie = idPlomberie;
        this.idCle = idCle;
        this.idDegradation = idDegradation;
        this.designation = designation;
        this.idd = idd;
        this.ordre = ordre;
        this.depuisMobile = depuisMobile;
        this.standard = standard;
        this.activerFonctionnement = activerFonctionnement;
        this.activerMarque = activerMarque;
        this.activerPlomberie = activerPlomberie;
    }

    /**
     * Returns the first definition whose columnWanted equals val, or null if none matches. For
     * example, (COL_DEGRADATION_ID, 7) runs "SELECT * FROM definition WHERE degradation_id=7". The
     * column name is pasted into the SQL as given, so it must be a real column of this table.
     */
    public static Definition getDefinitionWithCOLAndID(DBHandler dbHandler, String columnWanted, long val){
        String selectQuery = "SELECT * FROM " + TBL_NAME + " WHERE " + columnWanted + "=" + val;
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        Definition def = null;

        // If several rows match, only the first one the cursor yields is mapped and the rest are
        // ignored. The cursor is closed on both the found and the not-found path.
        if (cursor.moveToFirst()) {
            def = getDefinitionFromCurosr(dbHandler, cursor);
            cursor.close();
            return def;
        }
        cursor.close();
        return def;
    }

    /**
     * Reads the cursor's current row by column name, so it does not depend on column order in the
     * table. The cursor must already be positioned on a row. Each flag becomes true only when its
     * integer is 1: a stored 1 gives true, and a 0 or any other number gives false.
     */
    private static Definition getDefinitionFromCurosr(DBHandler dbHandler, Cursor cursor) {
        return new Definition(dbHandler,cursor.getLong(cursor.getColumnIndex("id"))
        ,cursor.getLong(cursor.getColumnIndex(COL_VERIFICATION_ID))
        ,cursor.getLong(cursor.getColumnIndex(COL_DIAGNOSTIC_ID))
        ,cursor.getLong(cursor.getColumnIndex(COL_EXTERIEUR_ID))
        ,cursor.getLong(cursor.getColumnIndex(COL_COMPTEUR_ID))
        ,cursor.getLong(cursor.getColumnIndex(COL_CHAUFFAGE_ID))
        ,cursor.getLong(cursor.getColumnIndex(COL_EAUCHAUDE_ID))
        ,cursor.getLong(cursor.getColumnIndex(COL_NIVEAU_ID))
        ,cursor.getLong(cursor.getColumnIndex(COL_PIECE_ID))
        ,cursor.getLong(cursor.getColumnIndex(COL_EQUIPEMENT_ID))
        ,cursor.getLong(cursor.getColumnIndex(COL_MEUBLE_ID))
        ,cursor.getLong(cursor.getColumnIndex(COL_ELECTRICITE_ID))
        ,cursor.getLong(cursor.getColumnIndex(COL_PLOMBERIE_ID))
        ,cursor.getLong(cursor.getColumnIndex(COL_CLE_ID))
        ,cursor.getLong(cursor.getColumnIndex(COL_DEGRADATION_ID))
        ,cursor.getString(cursor.getColumnIndex(COL_DESIGNATION))
        ,cursor.getString(cursor.getColumnIndex(COL_IDD))
        ,cursor.getInt(cursor.getColumnIndex(COL_ORDRE))
        ,cursor.getInt(cursor.getColumnIndex(COL_DEPUISMOBILE))==1?true:false
        ,cursor.getInt(cursor.getColumnIndex(COL_STANDARD))==1?true:false
        ,cursor.getInt(cursor.getColumnIndex(COL_ACTIVERFONCTIONNEMENT))==1?true:false
        ,cursor.getInt(cursor.getColumnIndex(COL_ACTIVERMARQUE))==1?true:false
        ,cursor.getInt(cursor.getColumnIndex(COL_ACTIVERPLOMBERIE))==1?true:false
        );
    }


    /**
     * Builds the column values this row contributes. The id column is never put here.
     */
    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues cv = new ContentValues();
        // Each parent id is added only when it is positive. For example, with idPiece = 12 and
        // every other id at 0, piece_id is the only parent column in the result.
        if(idVerification > 0){
            cv.put(COL_VERIFICATION_ID, idVerification);
        }
        if(idDiagnostic > 0){
            cv.put(COL_DIAGNOSTIC_ID, idDiagnostic);
        }
        if(idExterieur >0){
            cv.put(COL_EXTERIEUR_ID,idExterieur);
        }
        if(idCompteurs > 0){
            cv.put(COL_COMPTEUR_ID,idCompteurs);
        }
        if(idChauffage > 0){
            cv.put(COL_CHAUFFAGE_ID,idChauffage);
        }
        if(idEauChaude > 0){
            cv.put(COL_EAUCHAUDE_ID, idEauChaude);
        }
        if(idNiveau > 0){
            cv.put(COL_NIVEAU_ID,idNiveau);
        }
        if(idPiece > 0){
            cv.put(COL_PIECE_ID,idPiece);
        }
        if(idEquipement > 0){
            cv.put(COL_EQUIPEMENT_ID, idEquipement);
        }
        if(idMeuble > 0 ){
            cv.put(COL_MEUBLE_ID,idMeuble);
        }
        if(idElectricite  > 0){
            cv.put(COL_ELECTRICITE_ID,idElectricite);
        }
        if(idPlomberie > 0){
            cv.put(COL_PLOMBERIE_ID,idPlomberie);
        }
        if(idCle > 0){
            cv.put(COL_CLE_ID,idCle);
        }
        if(idDegradation > 0){
            cv.put(COL_DEGRADATION_ID, idDegradation);
        }
        // Text, order and the flags are always put. A null designation or idd is therefore written
        // as null, and booleans go in as Boolean values.
        cv.put(COL_DESIGNATION,designation);
        cv.put(COL_IDD,idd);
        cv.put(COL_ORDRE,ordre);
        cv.put(COL_DEPUISMOBILE,depuisMobile);
        cv.put(COL_STANDARD,standard);
        cv.put(COL_ACTIVERFONCTIONNEMENT,activerFonctionnement);
        cv.put(COL_ACTIVERMARQUE,activerMarque);
        cv.put(COL_ACTIVERPLOMBERIE, activerPlomberie);
        return cv;
    }

    /**
     * A definition owns no dependent rows, so there is nothing to cascade-save and this hook does
     * nothing.
     */
    @Override
    protected void saveChildToDB(boolean newRow) {
    }

    public long getIdVerification() {
        return idVerification;
    }

    public void setIdVerification(long idVerification) {
        this.idVerification = idVerification;
    }

    public long getIdDiagnostic() {
        return idDiagnostic;
    }

    public void setIdDiagnostic(long idDiagnostic) {
        this.idDiagnostic = idDiagnostic;
    }

    public long getIdExterieur() {
        return idExterieur;
    }

    public void setIdExterieur(long idExterieur) {
        this.idExterieur = idExterieur;
    }

    public long getIdCompteurs() {
        return idCompteurs;
    }

    public void setIdCompteurs(long idCompteurs) {
        this.idCompteurs = idCompteurs;
    }

    public long getIdChauffage() {
        return idChauffage;
    }

    public void setIdChauffage(long idChauffage) {
        this.idChauffage = idChauffage;
    }

    public long getIdEauChaude() {
        return idEauChaude;
    }

    public void setIdEauChaude(long idEauChaude) {
        this.idEauChaude = idEauChaude;
    }

    public long getIdNiveau() {
        return idNiveau;
    }

    public void setIdNiveau(long idNiveau) {
        this.idNiveau = idNiveau;
    }

    public long getIdPiece() {
        return idPiece;
    }

    public void setIdPiece(long idPiece) {
        this.idPiece = idPiece;
    }

    public long getIdMeuble() {
        return idMeuble;
    }

    public void setIdMeuble(long idMeuble) {
        this.idMeuble = idMeuble;
    }

    public long getIdElectricite() {
        return idElectricite;
    }

    public void setIdElectricite(long idElectricite) {
        this.idElectricite = idElectricite;
    }

    public long getIdPlomberie() {
        return idPlomberie;
    }

    public void setIdPlomberie(long idPlomberie) {
        this.idPlomberie = idPlomberie;
    }

    public long getIdCle() {
        return idCle;
    }

    public void setIdCle(long idCle) {
        this.idCle = idCle;
    }

    public long getIdDegradation() {
        return idDegradation;
    }

    /**
     * Degradation.saveChildToDB calls this with its own id before saving the definition, which
     * ties the definition to that degradation row.
     */
    public void setIdDegradation(long idDegradation) {
        this.idDegradation = idDegradation;
    }

    public long getIdEquipement() {
        return idEquipement;
    }

    public void setIdEquipement(long idEquipement) {
        this.idEquipement = idEquipement;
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

    /**
     * Gives the base class the table this object reads and writes, which is "definition".
     */
    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }
}
