/*
 * Maps one row of the colocataire table to an object and back. The static finders build an
 * instance from a query on any column, contentValuesForSave turns the scalar fields into a column
 * map, and saveChildToDB writes the attached address, contact and signature with this row's id as
 * their link. Those three children are not read with the row: each getter loads its child the
 * first time it is asked for and keeps it. One set of column-name constants drives the table
 * definition, the cursor reader and the save map.
 */
package com.alridor.edlweb2.database.edl.identites;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.common.Adresse;
import com.alridor.edlweb2.database.edl.common.Contact;
import com.alridor.edlweb2.database.edl.common.Signature;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Colocataire extends DBObject {

  public static final String TBL_NAME = "colocataire";
  public static final String COL_CIVILITE = "civilite";
  public static final String COL_NOM = "nom";
  public static final String COL_PRENOM = "prenom";
  public static final String COL_DG = "dg";
  public static final String COL_REPRESENTEPAR = "represente_par";
  public static final String COL_GARANT = "garant";
  public static final String COL_ISGARANTPRESENT = "is_garant_present";
  public static final String COL_MOTIFABSENCEGARANT = "motif_absence_garant";
  public static final String COL_MOTIFCONGE = "motif_conge";
  public static final String COL_LOCATAIRE_ID = "locataire_id";
  /**
   * Built from the same constants used for reading and writing. The boolean column defaults to
   * '0', and locataire_id has no declared type, only a reference to locataire(id) with ON DELETE
   * CASCADE.
   */
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME
          + " (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
          + COL_CIVILITE + " TEXT,"
          + COL_NOM + " TEXT,"
          + COL_PRENOM + " TEXT,"
          + COL_DG + " TEXT,"
          + COL_REPRESENTEPAR + " TEXT,"
          + COL_GARANT + " TEXT,"
          + COL_ISGARANTPRESENT + " BOOLEAN DEFAULT '0',"
          + COL_MOTIFABSENCEGARANT + " TEXT,"
          + COL_MOTIFCONGE + " TEXT,"
          + COL_LOCATAIRE_ID + " REFERENCES locataire(id) ON DELETE CASCADE);";
  /**
   * Foreign key of the parent locataire row, written to locataire_id on save.
   */
  private long idLocataire;
  private String civilite;
  private String nom;
  private String prenom;
  private String dg;
  private String representePar;
  private String garant;
  private boolean isGarantPresent;
  private String motifAbsenceGarant;
  private String motifConge;
  /**
   * Children held in memory: null means not loaded or not set, and saveChildToDB skips any that
   * are still null.
   */
  private Adresse adresse;
  private Contact contact;
  private Signature signature;

  public Colocataire(DBHandler dbHandler) {
    super(dbHandler);
  }

  /**
   * Argument order must match the call in getColocataireFromCursor; most parameters are Strings,
   * so a swap still compiles and quietly moves data between columns.
   */
  public Colocataire(DBHandler dbHandler, long id, long idLocataire, String civilite, String nom, String prenom, String dg, String representePar, String garant, boolean isGarantPresent, String motifAbsenceGarant, String motifConge) {
    super(dbHandler, id);
    this.idLocataire = idLocataire;
    this.civilite = civilite;
    this.nom = nom;
    this.prenom = prenom;
    this.dg = dg;
    this.representePar = representePar;
    this.garant = garant;
    this.isGarantPresent = isGarantPresent;
    this.motifAbsenceGarant = motifAbsenceGarant;
    this.motifConge = motifConge;
  }

  /**
   * Runs SELECT * with colocataireId pasted in as the column name, so it must be a real column of
   * this table. Only the first matching row is mapped, and null comes back when nothing matches;
   * for example ("locataire_id", 5) builds WHERE locataire_id=5.
   */
  public static Colocataire getColocataireFromCOLAndID(DBHandler dbHandler, String colocataireId, long id) {
    Colocataire colocataire = null;
    String query = "SELECT * FROM " + TBL_NAME + " WHERE " + colocataireId + "=" + id;
    Cursor c = dbHandler.getReadableDatabase().rawQuery(query, null);
    // The cursor is closed on both the found and the not-found paths before returning.
    if (c.moveToFirst()) {
      colocataire = getColocataireFromCursor(dbHandler, c);
      c.close();
      return colocataire;
    }
    c.close();
    return colocataire;
  }

  /**
   * Reads the row at the cursor's current position by column name, so the cursor must already be
   * on a row and must include every column listed here.
   */
  public static Colocataire getColocataireFromCursor(DBHandler dbHandler, Cursor c) {
    // is_garant_present is read as an integer and compared with 1, so 0, null or the default '0'
    // all give false.
    Colocataire colocataire = new Colocataire(
            dbHandler,
            c.getLong(c.getColumnIndex("id")),
            c.getLong(c.getColumnIndex(COL_LOCATAIRE_ID)),
            c.getString(c.getColumnIndex(COL_CIVILITE)),
            c.getString(c.getColumnIndex(COL_NOM)),
            c.getString(c.getColumnIndex(COL_PRENOM)),
            c.getString(c.getColumnIndex(COL_DG)),
            c.getString(c.getColumnIndex(COL_REPRESENTEPAR)),
            c.getString(c.getColumnIndex(COL_GARANT)),
            c.getInt(c.getColumnIndex(COL_ISGARANTPRESENT)) == 1,
            c.getString(c.getColumnIndex(COL_MOTIFABSENCEGARANT)),
            c.getString(c.getColumnIndex(COL_MOTIFCONGE))
    );
    return colocataire;
  }

  @Override
  protected ContentValues contentValuesForSave() {
    // The map leaves out id, so the row key is never written from here. isGarantPresent goes in as
    // a Boolean, which SQLite stores as 1 or 0 to match the == 1 test on reading.
    ContentValues cv = new ContentValues();
    cv.put(COL_LOCATAIRE_ID, idLocataire);
    cv.put(COL_CIVILITE, civilite);
    cv.put(COL_NOM, nom);
    cv.put(COL_PRENOM, prenom);
    cv.put(COL_DG, dg);
    cv.put(COL_REPRESENTEPAR, representePar);
    cv.put(COL_GARANT, garant);
    cv.put(COL_ISGARANTPRESENT, isGarantPresent);
    cv.put(COL_MOTIFABSENCEGARANT, motifAbsenceGarant);
    cv.put(COL_MOTIFCONGE, motifConge);
    return cv;
  }

  @Override
  protected void saveChildToDB(boolean newObj) {
    // Each child gets this object's id as its foreign key before being saved, so id must already
    // hold this row's key when this runs. When newObj is true, the child's id is reset first.
    if (adresse != null) {
      if (newObj)
        adresse.resetId();
      adresse.setIdColocataire(id);
      adresse.saveToDB();
    }
    if (contact != null) {
      if (newObj)
        contact.resetId();
      contact.setIdColocataire(id);
      contact.saveToDB();
    }
    // The signature links through setIdColoc rather than setIdColocataire, matching the coloc_id
    // column that getSignature searches.
    if (signature != null) {
      if (newObj)
        signature.resetId();
      signature.setIdColoc(id);
      signature.saveToDB();
    }
  }

  public long getIdLocataire() {
    return idLocataire;
  }

  public void setIdLocataire(long idLocataire) {
    this.idLocataire = idLocataire;
  }

  public String getCivilite() {
    return civilite;
  }

  public void setCivilite(String civilite) {
    this.civilite = civilite;
  }

  public String getNom() {
    return nom;
  }

  public void setNom(String nom) {
    this.nom = nom;
  }

  public String getPrenom() {
    return prenom;
  }

  public void setPrenom(String prenom) {
    this.prenom = prenom;
  }

  public String getDg() {
    return dg;
  }

  public void setDg(String dg) {
    this.dg = dg;
  }

  public String getRepresentePar() {
    return representePar;
  }

  public void setRepresentePar(String representePar) {
    this.representePar = representePar;
  }

  public String getGarant() {
    return garant;
  }

  public void setGarant(String garant) {
    this.garant = garant;
  }

  public boolean isGarantPresent() {
    return isGarantPresent;
  }

  public void setGarantPresent(boolean garantPresent) {
    isGarantPresent = garantPresent;
  }

  public String getMotifAbsenceGarant() {
    return motifAbsenceGarant;
  }

  public void setMotifAbsenceGarant(String motifAbsenceGarant) {
    this.motifAbsenceGarant = motifAbsenceGarant;
  }

  public String getMotifConge() {
    return motifConge;
  }

  public void setMotifConge(String motifConge) {
    this.motifConge = motifConge;
  }

  /**
   * Loads the address on the first call by querying colocataire_id with this row's id. If that
   * lookup gives null, the field stays null and the next call queries again.
   */
  public Adresse getAdresse() {
    if (adresse == null) {
      adresse = Adresse.getAdresseWithCOLAndID(dbHandler, "colocataire_id", getId());
    }
    return adresse;
  }

  public void setAdresse(Adresse adresse) {
    this.adresse = adresse;
  }

  /**
   * Same lazy load as getAdresse, here for the contact.
   */
  public Contact getContact() {
    if (contact == null) {
      contact = Contact.getContactWhithCOLAndID(dbHandler, "colocataire_id", getId());
    }
    return contact;
  }

  public void setContact(Contact contact) {
    this.contact = contact;
  }

  /**
   * Looks up by coloc_id, not colocataire_id, and reads the id field directly instead of getId().
   */
  public Signature getSignature() {
    if (signature == null) {
      signature = Signature.getSignatureFromCOLAndID(dbHandler, "coloc_id", id);
    }
    return signature;
  }

  public void setSignature(Signature signature) {
    this.signature = signature;
  }

  /**
   * Donne le nom complet d'un Colocataire (civilite + nom + prenom)
   */
  public String fullName() {
    // Each part is added only when Cst.stringOk accepts it, and civilite and nom each carry a
    // trailing space. With civilite "A", nom "B" and prenom null, the result is "A B " with the
    // final space kept.
    return new StringBuilder().append(Cst.stringOk(civilite) ? civilite + " " : "").append(Cst.stringOk(nom) ? nom + " " : "").append(Cst.stringOk(prenom) ? prenom : "").toString();
  }

  /**
   * Returns the same TBL_NAME used in CREATE_TABLE and in the finder query.
   */
  @Override
  public String getTBL_NAME() {
    return TBL_NAME;
  }

  /**
   * Empty marker annotation with SOURCE retention, so it is dropped at compile time and cannot be
   * seen by reflection.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface SelectColumn {
  }
}
