/*
 * Ties one edl row to its parties. The table holds only a key and the edl link, while the gerant,
 * logement, mandataire, proprietaire and locataire are separate rows that the getters find through
 * an identites id column. Each getter loads its party on first use and caches it, and
 * saveChildToDB stamps this row's id on every party that is set before saving it.
 */
package com.alridor.edlweb2.database.edl.identites;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Identites extends DBObject {
  public static final String TBL_NAME = "identites";

  public static final String COL_EDL_ID = "edl_id";

  /**
   * Only the key and the edl link are stored. edl_id has no declared type and cascades on delete
   * from edl(id).
   */
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME
          + " (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
          + COL_EDL_ID + " REFERENCES edl(id) ON DELETE CASCADE);";

  private long idEdl;
  private Gerant gerant;
  private Logement logement;
  private Mandataire mandataire;
  private Proprietaire proprietaire;
  private Locataire locataire;

  public Identites(DBHandler dbHandler) {
    super(dbHandler);
  }

  public Identites(DBHandler dbHandler, long id, long idEdl) {
    super(dbHandler, id);
    this.idEdl = idEdl;
  }

  /**
   * identitesId is inserted straight into the SQL as a column name. The first matching row is
   * mapped, or null is returned when none matches.
   */
  public static Identites getIdentitesFromCOLAndID(DBHandler dbHandler, String identitesId, long id) {
    Identites identites = null;
    String query = "SELECT * FROM " + TBL_NAME + " WHERE " + identitesId + "=" + id;
    Cursor c = dbHandler.getReadableDatabase().rawQuery(query, null);
    if (c.moveToFirst()) {
      identites = getIdentitesFromCursor(dbHandler, c);
      c.close();
      return identites;
    }
    c.close();
    return identites;
  }

  /**
   * Reads only id and edl_id, so all five parties start unloaded.
   */
  public static Identites getIdentitesFromCursor(DBHandler dbHandler, Cursor c) {
    Identites identites = new Identites(
            dbHandler,
            c.getLong(c.getColumnIndex("id")),
            c.getLong(c.getColumnIndex(COL_EDL_ID))
    );
    return identites;
  }

  @Override
  protected ContentValues contentValuesForSave() {
    ContentValues cv = new ContentValues();
    cv.put(COL_EDL_ID, idEdl);
    return cv;
  }

  /**
   * Saves the parties in the fixed order gerant, logement, mandataire, proprietaire, locataire,
   * skipping null ones. Each receives this id through setIdIdentites, so id must already be this
   * row's key; when newObj is true, each party's own id is reset first.
   */
  @Override
  protected void saveChildToDB(boolean newObj) {
    if (gerant != null) {
      if (newObj)
        gerant.resetId();
      gerant.setIdIdentites(id);
      gerant.saveToDB();
    }
    if (logement != null) {
      if (newObj)
        logement.resetId();
      logement.setIdIdentites(id);
      logement.saveToDB();
    }
    if (mandataire != null) {
      if (newObj)
        mandataire.resetId();
      mandataire.setIdIdentites(id);
      mandataire.saveToDB();
    }
    if (proprietaire != null) {
      if (newObj)
        proprietaire.resetId();
      proprietaire.setIdIdentites(id);
      proprietaire.saveToDB();
    }
    if (locataire != null) {
      if (newObj)
        locataire.resetId();
      locataire.setIdIdentites(id);
      locataire.saveToDB();
    }
  }

  public long getIdEdl() {
    return idEdl;
  }

  public void setIdEdl(long idEdl) {
    this.idEdl = idEdl;
  }

  /**
   * Uses Gerant.COL_IDENTITES_ID, while the other getters pass the literal "identites_id" or
   * Proprietaire's own constant. A null result is not cached, so the query repeats on later calls.
   */
  public Gerant getGerant() {
    if (gerant == null) {
      gerant = Gerant.getGerantFromCOLAndID(dbHandler, Gerant.COL_IDENTITES_ID, getId());
    }
    return gerant;
  }

  public void setGerant(Gerant gerant) {
    this.gerant = gerant;
  }

  public Logement getLogement() {
    if (logement == null) {
      logement = Logement.getLogementFromCOLAndID(dbHandler, "identites_id", getId());
    }
    return logement;
  }

  public void setLogement(Logement logement) {
    this.logement = logement;
  }

  public Mandataire getMandataire() {
    if (mandataire == null) {
      mandataire = Mandataire.getMandataireFromCOLAndID(dbHandler, "identites_id", this.getId());
    }
    return mandataire;
  }

  public void setMandataire(Mandataire mandataire) {
    this.mandataire = mandataire;
  }

  public Proprietaire getProprietaire() {
    if (proprietaire == null) {
      proprietaire = Proprietaire.getProprietaireFromCOLAndID(dbHandler, Proprietaire.ProprietaireSelectColumn.COL_IDENTITES_ID, this.getId());
    }
    return proprietaire;
  }

  public void setProprietaire(Proprietaire proprietaire) {
    this.proprietaire = proprietaire;
  }

  public Locataire getLocataire() {
    if (locataire == null) {
      locataire = Locataire.getLocataireFromCOLAndID(dbHandler, "identites_id", getId());
    }
    return locataire;
  }

  public void setLocataire(Locataire locataire) {
    this.locataire = locataire;
  }

  @Override
  public String getTBL_NAME() {
    return TBL_NAME;
  }

  /**
   * Empty marker annotation kept only in source and dropped at compile time.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface SelectColumn {
  }
}
