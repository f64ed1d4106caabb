/*
 * Maps one row of the locataire table to an object and back. The static lookups run a SELECT and
 * turn the first matching row into an instance through the long constructor. contentValuesForSave
 * builds the column values that the DBObject parent writes on save. The other address, the contact
 * and the colocataire list live outside this table: their getters load them lazily on first use,
 * and saveChildToDB writes each one stamped with this row's id.
 */
package com.alridor.edlweb2.database.edl.identites;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.common.Adresse;
import com.alridor.edlweb2.database.edl.common.Contact;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class Locataire extends DBObject {
	
	/** SQL **/
	public static final String TBL_NAME = "locataire";
	/**
	 * Foreign keys to the identites and bascule rows, both declared with ON DELETE CASCADE in
	 * CREATE_TABLE.
	 */
	public static final String COL_IDENTITES_ID = "identites_id";
	public static final String COL_BASCULE_ID = "bascule_id";
	public static final String COL_REF = "ref";
	public static final String COL_CIVILITE = "civilite";
	public static final String COL_NOM = "nom";
	public static final String COL_PRENOM = "prenom";
	public static final String COL_DG = "dg";
	public static final String COL_REPRESENTEPAR = "represente_par";
	public static final String COL_GARANT = "garant";
	public static final String COL_ISGARANTPRESENT = "is_garant_present";
	public static final String COL_MOTIFABSENCEGARANT = "motif_absence_garant";
	public static final String COL_ISCOLOCATION = "is_colocation";
	public static final String COL_MOTIFCONGE = "motif_conge";
	public static final String COL_SIREN = "siren";
	public static final String COL_REPRESENTEPARQUALITE = "represente_par_qualite";
	
	/**
	 * The two foreign key columns have no type, only a REFERENCES clause. The boolean columns
	 * default to '0', so a row inserted without them reads back as false in
	 * getLocataireFromCursor.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TBL_NAME + " (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ COL_REF + " TEXT,"
			+ COL_CIVILITE + " TEXT,"
			+ COL_NOM + " TEXT,"
			+ COL_PRENOM + " TEXT,"
			+ COL_DG + " TEXT,"
			+ COL_REPRESENTEPAR + " TEXT,"
			+ COL_GARANT + " TEXT,"
			+ COL_ISGARANTPRESENT + " BOOLEAN DEFAULT '0',"
			+ COL_MOTIFABSENCEGARANT + " TEXT,"
			+ COL_ISCOLOCATION + " BOOLEAN DEFAULT '0',"
			+ COL_MOTIFCONGE + " TEXT,"
			+ COL_SIREN + " TEXT,"
			+ COL_REPRESENTEPARQUALITE + " TEXT,"
			+ COL_IDENTITES_ID + " REFERENCES identites(id) ON DELETE CASCADE,"
			+ COL_BASCULE_ID + " REFERENCES bascule(id) ON DELETE CASCADE);";

	/** Class **/
	@Retention (RetentionPolicy.SOURCE)
	public @interface SelectColumn {}

	/**
	 * Zero means no identites or bascule link; contentValuesForSave puts these columns only when
	 * they are positive.
	 */
	private long idIdentites;
	private long idBascule;
	private String ref;
	private String civilite;
	private String nom;
	private String prenom;
	
	/**
	 * These children are kept outside the locataire table. Null means not yet loaded or set, and
	 * the getters fill them from the database on first access.
	 */
	private Adresse adresseAutre;
	private Contact contact;
	private String dg;
	private String representePar;
	private String represente_par_qualite;

	private String garant;
	private boolean isGarantPresent;
	private String motifAbsenceGarant;
    private String siren;
	
	private boolean isColocatation;
	private List<Colocataire> colocataires;
	private String motifConge;
	
	public Locataire(DBHandler dbHandler) {
		super(dbHandler);
	}

	/**
	 * Argument order differs from the column order (represente_par_qualite comes before siren, and
	 * garant after it). getLocataireFromCursor must pass cursor values in exactly this order, and
	 * since most of them are Strings, a swap would still compile.
	 */
	public Locataire(DBHandler dbHandler, long id, long idIdentites, long idBascule, String ref, String civilite, String nom, String prenom, String dg, String representePar, String represente_par_qualite, String siren, String garant, boolean isGarantPresent, String motifAbsenceGarant, boolean isColocatation, String motifConge) {
		
		super(dbHandler, id);

		this.idIdentites = idIdentites;
		this.idBascule = idBascule;
		this.ref = ref;
		this.civilite = civilite;
		this.nom = nom;
		this.prenom = prenom;
		this.dg = dg;
		this.represente_par_qualite = represente_par_qualite;
		this.representePar = representePar;
		this.siren = siren;
		this.garant = garant;
		this.isGarantPresent = isGarantPresent;
		this.motifAbsenceGarant = motifAbsenceGarant;
		this.isColocatation = isColocatation;
		this.motifConge = motifConge;
	}

	/**
	 * Returns the record from the first row whose col equals id, or null when no row matches. col
	 * is used verbatim as a column name, so it must be one of this table's columns, e.g.
	 * COL_IDENTITES_ID. The cursor is closed on both branches.
	 */
	public static Locataire getLocataireFromCOLAndID(DBHandler dbHandler, @SelectColumn String col, long id) {

		Locataire locataire = null;
		String query = "SELECT * FROM " + TBL_NAME + " WHERE " + col + "=" + id;
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if(cursor.moveToFirst()) {
			locataire = getLocataireFromCursor(dbHandler, cursor);
			cursor.close();
		} else {
			cursor.close();
		}
		
		return locataire;
	}

	/**
	 * Reads the row at the cursor's current position without moving or closing the cursor, which
	 * stays owned by the caller. Booleans are true only when the stored integer is exactly 1. A
	 * column name absent from the cursor gives index -1, which makes the read fail.
	 */
	public static Locataire getLocataireFromCursor(DBHandler dbHandler, Cursor cursor) {

		return new Locataire(dbHandler,
				cursor.getLong(cursor.getColumnIndex("id")),
				cursor.getLong(cursor.getColumnIndex(COL_IDENTITES_ID)),
				cursor.getLong(cursor.getColumnIndex(COL_BASCULE_ID)),
				cursor.getString(cursor.getColumnIndex(COL_REF)),
				cursor.getString(cursor.getColumnIndex(COL_CIVILITE)),
				cursor.getString(cursor.getColumnIndex(COL_NOM)),
				cursor.getString(cursor.getColumnIndex(COL_PRENOM)),
				cursor.getString(cursor.getColumnIndex(COL_DG)),
				cursor.getString(cursor.getColumnIndex(COL_REPRESENTEPAR)),
				cursor.getString(cursor.getColumnIndex(COL_REPRESENTEPARQUALITE)),
				cursor.getString(cursor.getColumnIndex(COL_SIREN)),
				cursor.getString(cursor.getColumnIndex(COL_GARANT)),
				cursor.getInt(cursor.getColumnIndex(COL_ISGARANTPRESENT)) == 1,
				cursor.getString(cursor.getColumnIndex(COL_MOTIFABSENCEGARANT)),
				cursor.getInt(cursor.getColumnIndex(COL_ISCOLOCATION)) == 1,
				cursor.getString(cursor.getColumnIndex(COL_MOTIFCONGE))
		);
	}

	@Override
	protected ContentValues contentValuesForSave() {
		
		ContentValues values = new ContentValues();

		// A zero or negative link is left out of the values rather than written. For example, a
		// locataire tied only to a bascule, with idIdentites 0, gets no identites_id entry at all.
		if(idIdentites > 0) values.put(COL_IDENTITES_ID, idIdentites);
		if(idBascule > 0) values.put(COL_BASCULE_ID, idBascule);
		
		values.put(COL_REF, ref);
		values.put(COL_CIVILITE, civilite);
		values.put(COL_NOM, nom);
		values.put(COL_PRENOM, prenom);
		values.put(COL_DG, dg);
		values.put(COL_REPRESENTEPAR, representePar);
		values.put(COL_GARANT, garant);
		values.put(COL_SIREN, siren);
		values.put(COL_REPRESENTEPARQUALITE, represente_par_qualite);
		// Booleans are put as Boolean, which Android's SQLite binding stores as 1 or 0, matching
		// the == 1 test used when reading them back.
		values.put(COL_ISGARANTPRESENT, isGarantPresent);
		values.put(COL_MOTIFABSENCEGARANT, motifAbsenceGarant);
		values.put(COL_ISCOLOCATION, isColocatation);
		values.put(COL_MOTIFCONGE, motifConge);
		
		return values;
	}

	/**
	 * Reads id into each child as its foreign key, so id must already hold this row's key. For a
	 * parent just inserted, each child's id is reset before it is linked and saved. Null children
	 * are skipped, so only objects that were set or already loaded get written.
	 */
	@Override
	protected void saveChildToDB(boolean isNewObjectInDatabase) {

		if(adresseAutre != null) {
			
			if(isNewObjectInDatabase) {
				adresseAutre.resetId();
			}
			
			adresseAutre.setIdLocataire(id);
			adresseAutre.saveToDB();
		}
		
		if(contact != null) {
			
			if(isNewObjectInDatabase) {
				contact.resetId();
			}
			
			contact.setIdLocataire(id);
			contact.saveToDB();
		}
		
		if(colocataires != null) {
			
			// Each colocataire is linked and saved one at a time; an empty list writes nothing.
			for(Colocataire colocataire : colocataires) {
				
				if(isNewObjectInDatabase) {
					colocataire.resetId();
				}
				
				colocataire.setIdLocataire(id);
				colocataire.saveToDB();
			}
		}
	}
	
	public void setIdIdentites(long idIdentites) {
		this.idIdentites = idIdentites;
	}
	
	public void setIdBascule(long idBascule) {
		this.idBascule = idBascule;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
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
	 * On first call, loads the address whose locataire_id is this row's id. If the lookup yields
	 * null, the field stays null and the next call queries again.
	 */
	public Adresse getAdresseAutre() {
		
		if(adresseAutre == null) {
			adresseAutre = Adresse.getAdresseWithCOLAndID(dbHandler, "locataire_id", getId());
		}
		
		return adresseAutre;
	}

	public void setAdresseAutre(Adresse adresseAutre) {
		this.adresseAutre = adresseAutre;
	}

	/**
	 * Same lazy load as getAdresseAutre, using Contact's lookup on locataire_id.
	 */
	public Contact getContact() {
		
		if(contact == null) {
			contact = Contact.getContactWhithCOLAndID(dbHandler, "locataire_id", getId());
		}
		
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public String getDg() {
		return dg;
	}

	public void setDg(String dg) {
		this.dg = dg;
	}

	public String getRepresenteParQualite() {
		return represente_par_qualite;
	}

	public void setRepresenteParQualite(String represente_par_qualite) {
		this.represente_par_qualite = represente_par_qualite;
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

	public String getSiren() {
		return siren;
	}

	public void setSiren(String siren) {
		this.siren = siren;
	}

	public boolean isGarantPresent() {
		return isGarantPresent;
	}

	public void setGarantPresent(boolean isGarantPresent) {
		this.isGarantPresent = isGarantPresent;
	}

	public String getMotifAbsenceGarant() {
		return motifAbsenceGarant;
	}

	public void setMotifAbsenceGarant(String motifAbsenceGarant) {
		this.motifAbsenceGarant = motifAbsenceGarant;
	}

	public boolean isColocatation() {
		return isColocatation;
	}

	public void setColocatation(boolean isColocatation) {
		this.isColocatation = isColocatation;
	}

	/**
	 * On first call, loads every colocataire for this id through the DBHandler and keeps the
	 * returned list, so later edits to that list are what saveChildToDB writes.
	 */
	public List<Colocataire> getColocataires() {
		
		if(colocataires == null) {
			colocataires = dbHandler.getAllColocataire(getId());
		}
		
		return colocataires;
	}
	
	/**
	 * If this runs before getColocataires, it creates a fresh list, and the stored colocataires
	 * are then never loaded because the field is no longer null. For example, adding one to a
	 * saved locataire that has two stored colocataires leaves getColocataires returning a list of
	 * one.
	 */
	public void addColocataire(Colocataire colocataire) {
		
		if(colocataires == null) {
			colocataires = new ArrayList<Colocataire>();
		}
		
		colocataires.add(colocataire);
	}

	public String getMotifConge() {
		return motifConge;
	}

	public void setMotifConge(String motifConge) {
		this.motifConge = motifConge;
	}
	
	/**
	 * Joins civilite, nom and prenom, each only if Cst.stringOk accepts it. The first two get a
	 * trailing space, so with only nom accepted the result is nom followed by one space, and with
	 * none accepted it is the empty string.
	 */
	public String fullName() {
		return (Cst.stringOk(civilite) ? civilite + " " : "")
				+ (Cst.stringOk(nom) ? nom + " " : "")
				+ (Cst.stringOk(prenom) ? prenom : "");
				
	}
	
	@Override
	public String getTBL_NAME() {
		return TBL_NAME;
	}
}
