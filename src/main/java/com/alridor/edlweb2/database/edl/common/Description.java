/*
 * Maps one row of the description table to an object that can also hold its photos and
 * degradations. A stored row is found with getDescriptionWithCOLAndID, which runs a query and
 * hands the first row to getDescriptionFromCursor. A new description is built with the
 * one-argument constructor and filled through setters. On save, contentValuesForSave turns the
 * fields into column values, and saveChildToDB writes each loaded child with this object's id as
 * its description link. The photo and degradation lists stay null until a getter, loadChilds or an
 * add method fills them, so null means not loaded yet.
 */
package com.alridor.edlweb2.database.edl.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/*

     * Classe descriptive d'un objet

     */

public class Description extends DBObject {

    /**
     * Foreign-key column names, used in CREATE_TABLE, in the cursor reader and in
     * contentValuesForSave, so a rename here carries through all three.
     */
    public final  static  String COL_EXTERIEUR_ID = "exterieur_id";
    public final  static  String COL_COMPTEUR_ID = "compteur_id";
    public final  static  String COL_CHAUFFAGE_ID = "chauffage_id";
    public final  static  String COL_EAUCHAUDE_ID = "eau_chaude_id";
    public final  static  String COL_EQUIPEMENT_ID = "equipement_id";
    public final  static  String COL_MEUBLE_ID = "meuble_id";
    public final  static  String COL_ELECTRICITE_ID = "electricite_id";
    public final  static  String COL_PLOMBERIE_ID = "plomberie_id";
    /**
     * These must match the column names typed as literals in CREATE_TABLE, which does not use the
     * constants for the text columns.
     */
    public final  static  String COL_NATURETEXT = "nature_text";
    public final  static  String COL_USURETEXT = "usure_text";
    public final  static  String COL_FONCTIONNEMENTTEXT = "fonctionnement_text";
    public final  static  String COL_ETATTEXT = "etat_text";
    public final  static  String COL_PLOMBERIETEXT = "plomberie_text";

    /**
     * Marks parameters that take a column name; with SOURCE retention the compiler drops it, so it
     * documents intent and checks nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {}

    public final static String TBL_NAME = "description";
    /**
     * Each foreign-key column is declared without a type and with ON DELETE CASCADE, so when
     * SQLite enforces foreign keys, deleting the referenced parent row also deletes its
     * descriptions.
     */
    public final static String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "nature_text TEXT," +
                    "usure_text TEXT," +
                    "fonctionnement_text TEXT," +
                    "etat_text TEXT," +
                    "plomberie_text TEXT," +
                    //Clé externe
                    COL_EXTERIEUR_ID + " REFERENCES exterieur(id) ON DELETE CASCADE," +
                    COL_COMPTEUR_ID + " REFERENCES compteur(id) ON DELETE CASCADE," +
                    COL_CHAUFFAGE_ID + " REFERENCES chauffage(id) ON DELETE CASCADE," +
                    COL_EAUCHAUDE_ID + " REFERENCES eauchaude(id) ON DELETE CASCADE," +
                    COL_EQUIPEMENT_ID + " REFERENCES equipement(id) ON DELETE CASCADE," +
                    COL_MEUBLE_ID + " REFERENCES meuble(id) ON DELETE CASCADE," +
                    COL_ELECTRICITE_ID + " REFERENCES electricite(id) ON DELETE CASCADE," +
                    COL_PLOMBERIE_ID + " REFERENCES plomberie(id) ON DELETE CASCADE" +
                    ");";


    /**
     * Parent ids, where 0 stands for no link, since contentValuesForSave only writes an id above
     * zero.
     */
    private long idExterieur;
    private long idCompteur;
    private long idChauffage;
    private long idEauChaude;
    private long idEquipement;
    private long idMeuble;
    private long idElectricite;
    private long idPlomberie;
    private String natureText;
    private String usureText;
    private String fonctionnementText;
    private String etatText;
    private String plomberieText;

    /**
     * Child lists, null until loaded or first added to; once non-null, a list is never reloaded
     * from the database.
     */
    private List<Photo> photos;
    private List<Degradation> degradations;


    /**
     * For column COL_MEUBLE_ID and idValue 12 the query is SELECT * FROM description WHERE
     * meuble_id=12. Only the first matching row is returned, and null is returned when nothing
     * matches. The cursor is closed on both paths, after the row has been copied into the object.
     */
    public static Description getDescriptionWithCOLAndID(DBHandler dbHandler, @SelectColumn String column, long idValue) {
        String query = "SELECT * FROM " + TBL_NAME + " WHERE " + column + "=" + idValue;
        Cursor c = dbHandler.getReadableDatabase().rawQuery(query, null);
        if (c.moveToFirst()){
            Description tmp = getDescriptionFromCursor(dbHandler, c);
            c.close();
            return tmp;
        }
        c.close();
        return null;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must already have moved it onto
     * a row and remains responsible for closing it. Every named column has to be in the result
     * set, since getColumnIndex returns -1 for a missing name. Argument order must match the long
     * constructor's positional parameters.
     */
    public static Description getDescriptionFromCursor(DBHandler dbHandler, Cursor c){
        return new Description(dbHandler,
                c.getLong(c.getColumnIndex("id")),
                c.getLong(c.getColumnIndex(COL_EXTERIEUR_ID)),
                c.getLong(c.getColumnIndex(COL_COMPTEUR_ID)),
                c.getLong(c.getColumnIndex(COL_CHAUFFAGE_ID)),
                c.getLong(c.getColumnIndex(COL_EAUCHAUDE_ID)),
                c.getLong(c.getColumnIndex(COL_EQUIPEMENT_ID)),
                c.getLong(c.getColumnIndex(COL_MEUBLE_ID)),
                c.getLong(c.getColumnIndex(COL_ELECTRICITE_ID)),
                c.getLong(c.getColumnIndex(COL_PLOMBERIE_ID)),
                c.getString(c.getColumnIndex(COL_NATURETEXT)),
                c.getString(c.getColumnIndex(COL_USURETEXT)),
                c.getString(c.getColumnIndex(COL_FONCTIONNEMENTTEXT)),
                c.getString(c.getColumnIndex(COL_ETATTEXT)),
                c.getString(c.getColumnIndex(COL_PLOMBERIETEXT))
        );
    }

    /**
     * Fills whichever child list is still null, keyed on this description's id. Unlike
     * getDegradations, it does not attach Definition objects, and because the list is then
     * non-null, a later getDegradations call returns it as loaded here.
     */
    public void loadChilds(){
        if(photos == null) photos = dbHandler.getAllPhoto(id, Photo.COL_DESCRIPTION_ID);
        if(degradations == null) degradations = dbHandler.getAllDegradations(id);

    }


    /**
     * For a description not yet in the database; all links stay 0 and all texts stay null until
     * set.
     */
    public Description(DBHandler dbHandler){
        super(dbHandler);
    }


    /**
     * Rebuilds a stored row; the eight link ids come first, in the same order as the columns in
     * CREATE_TABLE, followed by the five texts.
     */
    public Description(DBHandler dbHandler, long id,
                       long idExterieur, long idCompteur, long idChauffage, long idEauChaude,
                       long idEquipement, long idMeuble, long idElectricite, long idPlomberie,
                       String natureText, String usureText, String fonctionnementText, String etatText, String plomberieText) {
        super(dbHandler, id);

        this.idExterieur = idExterieur;
        this.idCompteur = idCompteur;
        this.idChauffage = idChauffage;
        this.idEauChaude = idEauChaude;
        this.idEquipement = idEquipement;
        this.idMeuble = idMeuble;
        this.idElectricite = idElectricite;
        this.idPlomberie = idPlomberie;
        this.natureText = natureText;
        this.usureText = usureText;
        this.fonctionnementText = fonctionnementText;
        this.etatText = etatText;
        this.plomberieText = plomberieText;
    }



    /**
     * Link columns are only put when above zero, so an unset link is left out instead of being
     * written as 0; the five text columns are put on every save, null values included.
     */
    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues valeurs = new ContentValues();
        if (idExterieur > 0) valeurs.put(COL_EXTERIEUR_ID, idExterieur);
        if (idCompteur > 0) valeurs.put(COL_COMPTEUR_ID, idCompteur);
        if (idChauffage > 0) valeurs.put(COL_CHAUFFAGE_ID, idChauffage);
        if (idEauChaude > 0) valeurs.put(COL_EAUCHAUDE_ID, idEauChaude);
        if (idEquipement > 0) valeurs.put(COL_EQUIPEMENT_ID, idEquipement);
        if (idMeuble > 0) valeurs.put(COL_MEUBLE_ID, idMeuble);
        if (idElectricite > 0) valeurs.put(COL_ELECTRICITE_ID, idElectricite);
        if (idPlomberie > 0) valeurs.put(COL_PLOMBERIE_ID, idPlomberie);
        valeurs.put(COL_NATURETEXT, natureText);
        valeurs.put(COL_USURETEXT, usureText);
        valeurs.put(COL_FONCTIONNEMENTTEXT, fonctionnementText);
        valeurs.put(COL_ETATTEXT, etatText);
        valeurs.put(COL_PLOMBERIETEXT, plomberieText);
        return valeurs;
    }

    /**
     * Writes the children pointing at this object's id, so id must already hold this description's
     * row id when this runs. With savecopy, each child has resetId called before it is re-linked
     * and saved. A list that was never loaded (null) is skipped entirely.
     */
    @Override
    protected void saveChildToDB(boolean savecopy) {
        if (photos != null){
            for (Photo child : photos){
                if (savecopy) child.resetId();
                child.setIdDescription(id);
                child.saveToDB();
            }
        }
        if (degradations != null){
            for (Degradation child : degradations){
                if (savecopy) child.resetId();
                child.setIdDescription(id);
                child.saveToDB();
            }
        }
    }


    public long getIdExterieur() {
        return idExterieur;
    }

    public void setIdExterieur(long idExterieur) {
        this.idExterieur = idExterieur;
    }

    public long getIdCompteur() {
        return idCompteur;
    }

    public void setIdCompteur(long idCompteur) {
        this.idCompteur = idCompteur;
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

    public String getNatureText() {
        return natureText;
    }

    public void setNatureText(String natureText) {
        this.natureText = natureText;
    }

    public String getUsureText() {
        return usureText;
    }

    public void setUsureText(String usureText) {
        this.usureText = usureText;
    }

    public String getFonctionnementText() {
        return fonctionnementText;
    }

    public void setFonctionnementText(String fonctionnementText) {
        this.fonctionnementText = fonctionnementText;
    }

    public String getEtatText() {
        return etatText;
    }

    public void setEtatText(String etatText) {
        this.etatText = etatText;
    }

    public String getPlomberieText() {
        return plomberieText;
    }

    public void setPlomberieText(String plomberieText) {
        this.plomberieText = plomberieText;
    }

    public long getIdEquipement() {
        return idEquipement;
    }

    public void setIdEquipement(long idEquipement) {
        this.idEquipement = idEquipement;
    }


    /**
     * Returns the same table name that the static queries use.
     */
    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }


    /**
     * Loads from the photo table by description_id on the first call; calling setPhotos(null)
     * makes the next call load again.
     */
    public List<Photo> getPhotos() {
        if (photos == null) photos = dbHandler.getAllPhoto(getId(), Photo.COL_DESCRIPTION_ID);
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    /**
     * If no list is loaded yet, this starts an empty one, and getPhotos will then return that list
     * without loading the photos already stored for this description.
     */
    public void addPhoto(Photo photo){
        if (this.photos == null) this.photos = new ArrayList<>();
        this.photos.add(photo);
    }

    /**
     * On the first call this loads the degradations of this description. It then looks up a
     * Definition by degradation_id for each degradation that has none, using that degradation's
     * id. Lists supplied by setDegradations, addDegradation or loadChilds skip this step.
     */
    public List<Degradation> getDegradations() {
        if (degradations == null) {
            degradations = dbHandler.getAllDegradations(id);
            for (int i = 0; i < degradations.size(); i++){
                Degradation iDegradation = degradations.get(i);
                if (iDegradation.getDefinition() == null)
                    iDegradation.setDefinition(Definition.getDefinitionWithCOLAndID(dbHandler, "degradation_id", iDegradation.getId()));
            }
        }
        return degradations;
    }

    public void setDegradations(List<Degradation> degradations) {
        this.degradations = degradations;
    }

    /**
     * Same rule as addPhoto: starting an empty list here stops getDegradations from later loading
     * the stored degradations.
     */
    public void addDegradation (Degradation degradation){
        if (this.degradations == null) this.degradations = new ArrayList<>();
        this.degradations.add(degradation);
    }
}
