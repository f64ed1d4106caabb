/*
 * Maps a row of the gerant table, linked to an identites row, to an object holding name fields and
 * a set of further text fields, all stored as TEXT. The finders build an instance from a query or
 * a cursor, contentValuesForSave produces the column map, and saveChildToDB writes address,
 * contact, signature and logo with this row's id as their link. None of the four children is read
 * with the row: each getter queries on gerant_id the first time and caches what it finds. Setters
 * only change memory; none of them touches the database.
 */
package com.alridor.edlweb2.database.edl.identites;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.common.Adresse;
import com.alridor.edlweb2.database.edl.common.Contact;
import com.alridor.edlweb2.database.edl.common.Photo;
import com.alridor.edlweb2.database.edl.common.Signature;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Gerant extends DBObject {
  public static final String TBL_NAME = "gerant";
  public static final String COL_IDENTITES_ID = "identites_id";
  public static final String COL_CIVILITE = "civilite";
  public static final String COL_NOM = "nom";
  public static final String COL_PRENOM = "prenom";
  public static final String COL_CAISSEGARANTIEAGENCE = "caisse_garantie_agence";
  public static final String COL_FORMEJURIDIQUE = "forme_juridique";
  public static final String COL_RCS = "rcs";
  public static final String COL_CAPITAL = "capital";
  public static final String COL_CARTEGNUM = "carte_g_num";
  public static final String COL_CARTEGDELIVREEPAR = "carte_g_delivree_par";
  public static final String COL_CARTETNUM = "carte_t_num";
  public static final String COL_CARTETDELIVREEPAR = "carte_t_delivree_par";
  public static final String COL_MONTANTGARANTIE = "montant_garantie";
  public static final String COL_FEDERATION = "federation";
  public static final String COL_ACTIVITE1 = "activite_1";
  public static final String COL_ACTIVITE2 = "activite_2";
  public static final String COL_MENTIONS_LEGALES = "mentions_legales";

  /**
   * The link column identites_id has no declared type and references Identites.TBL_NAME(id) with
   * ON DELETE CASCADE. Every other column, capital and montant_garantie included, is TEXT, so
   * these values are kept as strings and never parsed here.
   */
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME
          + " (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
          + COL_CIVILITE + " TEXT,"
          + COL_NOM + " TEXT,"
          + COL_PRENOM + " TEXT,"
          + COL_CAISSEGARANTIEAGENCE + " TEXT,"
          + COL_FORMEJURIDIQUE + " TEXT,"
          + COL_RCS + " TEXT,"
          + COL_CAPITAL + " TEXT,"
          + COL_CARTEGNUM + " TEXT,"
          + COL_CARTEGDELIVREEPAR + " TEXT,"
          + COL_CARTETNUM + " TEXT,"
          + COL_CARTETDELIVREEPAR + " TEXT,"
          + COL_MONTANTGARANTIE + " TEXT,"
          + COL_FEDERATION + " TEXT,"
          + COL_ACTIVITE1 + " TEXT,"
          + COL_ACTIVITE2 + " TEXT,"
          + COL_MENTIONS_LEGALES + " TEXT,"
          + COL_IDENTITES_ID + " REFERENCES " + Identites.TBL_NAME + "(id) ON DELETE CASCADE);";

  /**
   * Foreign key of the parent identites row, set by Identites.saveChildToDB through setIdIdentites
   * before this object is saved.
   */
  private long idIdentites;
  private String civilite;
  private String nom;
  private String prenom;
  private String caisseGarantieAgence;
  private String formeJuridique;
  private String rcs;
  private String capital;
  private String carteGNum;
  private String carteGDelivreePar;
  private String carteTNum;
  private String carteTDelivreePar;
  private String montantGarantie;
  private String federation;
  private String activite1;
  private String activite2;
  private String mentionsLegales;
  /**
   * Logo photo, loaded lazily on gerant_id and saved as a child. Unlike the text fields, it is not
   * a column of this table.
   */
  private Photo logo;

  /**
   * Null means not loaded or not set, and saveChildToDB skips any child that is still null.
   */
  private Adresse adresse;
  private Contact contact;
  private Signature signature;

  public Gerant(DBHandler dbHandler) {
    super(dbHandler);
  }

  /**
   * Sixteen String parameters follow the two ids, so their order must match getGerantFromCursor
   * exactly. A swap still compiles and silently moves data between columns.
   */
  public Gerant(DBHandler dbHandler, long id, long idIdentites, String civilite, String nom, String prenom, String caisseGarantieAgence, String formeJuridique, String rcs, String capital, String carteGNum, String carteGDelivreePar, String carteTNum, String carteTDelivreePar, String montantGarantie, String federation, String activite1, String activite2, String mentionsLegales) {
    super(dbHandler, id);
    this.idIdentites = idIdentites;
    this.civilite = civilite;
    this.nom = nom;
    this.prenom = prenom;
    this.caisseGarantieAgence = caisseGarantieAgence;
    this.formeJuridique = formeJuridique;
    this.rcs = rcs;
    this.capital = capital;
    this.carteGNum = carteGNum;
    this.carteGDelivreePar = carteGDelivreePar;
    this.carteTNum = carteTNum;
    this.carteTDelivreePar = carteTDelivreePar;
    this.montantGarantie = montantGarantie;
    this.federation = federation;
    this.activite1 = activite1;
    this.activite2 = activite2;
    this.mentionsLegales = mentionsLegales;
  }

  /**
   * Selects with gerantId inserted as the column name, so it must name a real column of gerant.
   * The first matching row is mapped, and null is returned when none matches; Identites.getGerant
   * passes identites_id and its own id, for example 3, giving WHERE identites_id=3.
   */
  public static Gerant getGerantFromCOLAndID(DBHandler dbHandler, String gerantId, long id) {
    Gerant gerant = null;
    String query = "SELECT * FROM " + TBL_NAME + " WHERE " + gerantId + "=" + id;
    Cursor c = dbHandler.getReadableDatabase().rawQuery(query, null);
    // The cursor is closed on both the found and the not-found paths.
    if (c.moveToFirst()) {
      gerant = getGerantFromCursor(dbHandler, c);
      c.close();
      return gerant;
    }
    c.close();
    return gerant;
  }

  /**
   * Maps the current cursor row by column name. The cursor must be positioned on a row and must
   * contain all these columns; the logo and the other children are left unloaded.
   */
  public static Gerant getGerantFromCursor(DBHandler dbHandler, Cursor c) {
    Gerant gerant = new Gerant(
            dbHandler,
            c.getLong(c.getColumnIndex("id")),
            c.getLong(c.getColumnIndex(COL_IDENTITES_ID)),
            c.getString(c.getColumnIndex(COL_CIVILITE)),
            c.getString(c.getColumnIndex(COL_NOM)),
            c.getString(c.getColumnIndex(COL_PRENOM)),
            c.getString(c.getColumnIndex(COL_CAISSEGARANTIEAGENCE)),
            c.getString(c.getColumnIndex(COL_FORMEJURIDIQUE)),
            c.getString(c.getColumnIndex(COL_RCS)),
            c.getString(c.getColumnIndex(COL_CAPITAL)),
            c.getString(c.getColumnIndex(COL_CARTEGNUM)),
            c.getString(c.getColumnIndex(COL_CARTEGDELIVREEPAR)),
            c.getString(c.getColumnIndex(COL_CARTETNUM)),
            c.getString(c.getColumnIndex(COL_CARTETDELIVREEPAR)),
            c.getString(c.getColumnIndex(COL_MONTANTGARANTIE)),
            c.getString(c.getColumnIndex(COL_FEDERATION)),
            c.getString(c.getColumnIndex(COL_ACTIVITE1)),
            c.getString(c.getColumnIndex(COL_ACTIVITE2)),
            c.getString(c.getColumnIndex(COL_MENTIONS_LEGALES))
    );

    return gerant;
  }

  @Override
  protected ContentValues contentValuesForSave() {
    // id is not in the map. identites_id and the sixteen text fields are written under the same
    // names the table declares.
    ContentValues cv = new ContentValues();
    cv.put(COL_IDENTITES_ID, idIdentites);
    cv.put(COL_CIVILITE, civilite);
    cv.put(COL_NOM, nom);
    cv.put(COL_PRENOM, prenom);
    cv.put(COL_CAISSEGARANTIEAGENCE, caisseGarantieAgence);
    cv.put(COL_FORMEJURIDIQUE, formeJuridique);
    cv.put(COL_RCS, rcs);
    cv.put(COL_CAPITAL, capital);
    cv.put(COL_CARTEGNUM, carteGNum);
    cv.put(COL_CARTEGDELIVREEPAR, carteGDelivreePar);
    cv.put(COL_CARTETNUM, carteTNum);
    cv.put(COL_CARTETDELIVREEPAR, carteTDelivreePar);
    cv.put(COL_MONTANTGARANTIE, montantGarantie);
    cv.put(COL_FEDERATION, federation);
    cv.put(COL_ACTIVITE1, activite1);
    cv.put(COL_ACTIVITE2, activite2);
    cv.put(COL_MENTIONS_LEGALES, mentionsLegales);
    return cv;
  }

  @Override
  protected void saveChildToDB(boolean newObj) {
    // Children are saved in the order address, contact, signature, logo, each only when set. Each
    // is given this object's id as its gerant link, so id must already hold this row's key; when
    // newObj is true, the child's own id is reset first.
    if (adresse != null) {
      if (newObj)
        adresse.resetId();
      adresse.setIdGerant(id);
      adresse.saveToDB();
    }
    if (contact != null) {
      if (newObj)
        contact.resetId();
      contact.setIdGerant(id);
      contact.saveToDB();
    }
    if (signature != null) {
      if (newObj)
        signature.resetId();
      signature.setIdGerant(id);
      signature.saveToDB();
    }
    // The logo is linked through setIdGerant, the same gerant_id column that getLogo reads.
    if (logo != null) {
      if (newObj)
        logo.resetId();
      logo.setIdGerant(id);
      logo.saveToDB();
    }
  }

  public long getIdIdentites() {
    return idIdentites;
  }

  public void setIdIdentites(long idIdentites) {
    this.idIdentites = idIdentites;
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

  /**
   * Loads on the first call by gerant_id and this row's id. A value set through setAdresse is
   * returned as is without querying, and a null lookup result leaves the field null, so later
   * calls query again.
   */
  public Adresse getAdresse() {
    if (adresse == null) {
      adresse = Adresse.getAdresseWithCOLAndID(dbHandler, "gerant_id", getId());
    }
    return adresse;
  }

  public void setAdresse(Adresse adresse) {
    this.adresse = adresse;
  }

  /**
   * Same lazy load on gerant_id, here for the contact.
   */
  public Contact getContact() {
    if (contact == null) {
      contact = Contact.getContactWhithCOLAndID(dbHandler, "gerant_id", getId());
    }
    return contact;
  }

  public void setContact(Contact contact) {
    this.contact = contact;
  }

  public String getCaisseGarantieAgence() {
    return caisseGarantieAgence;
  }

  public void setCaisseGarantieAgence(String caisseGarantieAgence) {
    this.caisseGarantieAgence = caisseGarantieAgence;
  }

  /**
   * Same lazy load on gerant_id, here for the signature.
   */
  public Signature getSignature() {
    if (signature == null) {
      signature = Signature.getSignatureFromCOLAndID(dbHandler, "gerant_id", getId());
    }
    return signature;
  }

  public void setSignature(Signature signature) {
    this.signature = signature;
  }

  public String getFormeJuridique() {
    return formeJuridique;
  }

  public void setFormeJuridique(String formeJuridique) {
    this.formeJuridique = formeJuridique;
  }

  public String getRcs() {
    return rcs;
  }

  public void setRcs(String rcs) {
    this.rcs = rcs;
  }

  /**
   * Capital is a string, matching its TEXT column; a caller that needs a number must parse it.
   */
  public String getCapital() {
    return capital;
  }

  public void setCapital(String capital) {
    this.capital = capital;
  }

  public String getCarteGNum() {
    return carteGNum;
  }

  public void setCarteGNum(String carteGNum) {
    this.carteGNum = carteGNum;
  }

  public String getCarteGDelivreePar() {
    return carteGDelivreePar;
  }

  public void setCarteGDelivreePar(String carteGDelivreePar) {
    this.carteGDelivreePar = carteGDelivreePar;
  }

  public String getCarteTNum() {
    return carteTNum;
  }

  public void setCarteTNum(String carteTNum) {
    this.carteTNum = carteTNum;
  }

  public String getCarteTDelivreePar() {
    return carteTDelivreePar;
  }

  public void setCarteTDelivreePar(String carteTDelivreePar) {
    this.carteTDelivreePar = carteTDelivreePar;
  }

  /**
   * Like capital, a string kept in a TEXT column.
   */
  public String getMontantGarantie() {
    return montantGarantie;
  }

  public void setMontantGarantie(String montantGarantie) {
    this.montantGarantie = montantGarantie;
  }

  public String getFederation() {
    return federation;
  }

  public void setFederation(String federation) {
    this.federation = federation;
  }

  public String getActivite1() {
    return activite1;
  }

  public void setActivite1(String activite1) {
    this.activite1 = activite1;
  }

  public String getActivite2() {
    return activite2;
  }

  public void setActivite2(String activite2) {
    this.activite2 = activite2;
  }

  public String getMentionsLegales() {
    return mentionsLegales;
  }

  public void setMentionsLegales(String mentionsLegales) {
    this.mentionsLegales = mentionsLegales;
  }

  /**
   * Lazy load of the logo by gerant_id. A logo already held in memory is returned without checking
   * the database.
   */
  public Photo getLogo() {
    if (logo == null) {
      logo = Photo.getPhotoFromCOLAndID(dbHandler, "gerant_id", getId());
    }
    return logo;
  }

  /**
   * Only sets the field; the photo is written by the next saveChildToDB.
   */
  public void setLogo(Photo logo) {
    this.logo = logo;
  }

  /**
   * Returns the same TBL_NAME used in CREATE_TABLE and in the finder query.
   */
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
