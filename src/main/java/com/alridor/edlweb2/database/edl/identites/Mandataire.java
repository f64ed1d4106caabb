/*
 * Maps one row of the mandataire table to an object and back. The lookups run a SELECT and build
 * an instance from the first row through the long constructor, and contentValuesForSave gives the
 * columns written on save. The address and contact live outside this table: their getters load
 * them lazily, and saveChildToDB writes them under this row's id. fullName builds a display string
 * from civilite, nom and prenom.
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

public class Mandataire extends DBObject
{

	/** SQL **/
	public static final String TBL_NAME = "mandataire";
	public static final String COL_IDENTITES_ID = "identites_id";
	public static final String COL_REF = "ref";
	public static final String COL_CIVILITE = "civilite";
	public static final String COL_NOM = "nom";
	public static final String COL_PRENOM = "prenom";
	public static final String COL_REPRESENTEPAR = "represente_par";
	public static final String COL_REPRESENTEPARQUALITE = "represente_par_qualite";
	public static final String COL_SIREN = "siren";
	public static final String COL_ISAGENCE = "is_agence";

	/**
	 * identites_id is the only foreign key, with ON DELETE CASCADE. is_agence defaults to '0',
	 * which reads back as false.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TBL_NAME + " (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ COL_REF + " TEXT,"
			+ COL_CIVILITE + " TEXT,"
			+ COL_NOM + " TEXT,"
			+ COL_PRENOM + " TEXT,"
			+ COL_REPRESENTEPAR + " TEXT,"
			+ COL_SIREN + " TEXT,"
			+ COL_REPRESENTEPARQUALITE + " TEXT,"
			+ COL_ISAGENCE + " BOOLEAN DEFAULT '0',"
			+ COL_IDENTITES_ID + " REFERENCES identites(id) ON DELETE CASCADE);";


	/** Class **/
	@Retention(RetentionPolicy.SOURCE)
	public @interface SelectColumn {}
	
	/**
	 * Zero means no identites link, but contentValuesForSave writes the value regardless.
	 */
	private long idIdentites;
	private String ref;
	private String civilite;
	private String nom;
	private String prenom;

	/**
	 * These children are held outside this table; null means not loaded or set yet.
	 */
	private Adresse adresse;
	private Contact contact;

	private boolean isAgence;
	private String representePar;
	private String represente_par_qualite;
	private String siren;

	public Mandataire(DBHandler dbHandler)
	{
		super(dbHandler);
	}

	/**
	 * Here represente_par_qualite comes before representePar, the reverse of the field order, and
	 * both are Strings. getMandataireFromCursor passes them in this order, so any change must keep
	 * the two in step.
	 */
	public Mandataire(DBHandler dbHandler, long id, long idIdentites, String ref, String civilite, String nom, String prenom, boolean isAgence, String represente_par_qualite, String representePar, String siren) {

		super(dbHandler, id);
		
		this.idIdentites = idIdentites;
		this.ref = ref;
		this.civilite = civilite;
		this.nom = nom;
		this.prenom = prenom;
		this.represente_par_qualite = represente_par_qualite;
		this.representePar = representePar;
		this.siren = siren;
		this.isAgence = isAgence;
	}
	
	/**
	 * Returns the mandataire from the first row whose col equals id, or null if none matches. col
	 * is used verbatim as a column name, e.g. COL_IDENTITES_ID. The cursor is closed on both
	 * paths.
	 */
	public static Mandataire getMandataireFromCOLAndID(DBHandler dbHandler, @SelectColumn String col, long id) {
		
		Mandataire mandataire = null;
		String query = "SELECT * FROM " + TBL_NAME + " WHERE " + col + "=" + id;
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if(cursor.moveToFirst()) {
			mandataire = getMandataireFromCursor(dbHandler, cursor);
			cursor.close();
		} else {
			cursor.close();
		}
		
		return mandataire;
	}

	/**
	 * Reads the cursor's current row without moving or closing it. is_agence is true only when it
	 * holds exactly 1.
	 */
	public static Mandataire getMandataireFromCursor(DBHandler dbHandler, Cursor cursor) {

		return new Mandataire(dbHandler,
					cursor.getLong(cursor.getColumnIndex("id")),
					cursor.getLong(cursor.getColumnIndex(COL_IDENTITES_ID)),
					cursor.getString(cursor.getColumnIndex(COL_REF)),
					cursor.getString(cursor.getColumnIndex(COL_CIVILITE)),
					cursor.getString(cursor.getColumnIndex(COL_NOM)),
					cursor.getString(cursor.getColumnIndex(COL_PRENOM)),
					cursor.getInt(cursor.getColumnIndex(COL_ISAGENCE)) == 1,
					cursor.getString(cursor.getColumnIndex(COL_REPRESENTEPARQUALITE)),
					cursor.getString(cursor.getColumnIndex(COL_REPRESENTEPAR)),
					cursor.getString(cursor.getColumnIndex(COL_SIREN))
				);
	}
	
	@Override
	protected ContentValues contentValuesForSave()
	{
		
		ContentValues values = new ContentValues();
		
		// Written on every save, including 0 when no identites row is linked.
		values.put(COL_IDENTITES_ID, idIdentites);
		values.put(COL_REF, ref);
		values.put(COL_CIVILITE, civilite);
		values.put(COL_NOM, nom);
		values.put(COL_PRENOM, prenom);
		values.put(COL_ISAGENCE, isAgence);
		values.put(COL_REPRESENTEPAR, representePar);
		values.put(COL_SIREN, siren);
		values.put(COL_REPRESENTEPARQUALITE, represente_par_qualite);
		
		return values;
	}

	/**
	 * Saves the address first, then the contact. For a mandataire just inserted, each child's id
	 * is reset, then the child receives this row's id as mandataire_id and is saved. Null children
	 * are skipped.
	 */
	@Override
	protected void saveChildToDB(boolean isNewObjectInDatabase)
	{
		
		if (adresse != null)
		{
			
			if (isNewObjectInDatabase)
			{
				adresse.resetId();
			}
			
			adresse.setIdMandataire(id);
			adresse.saveToDB();
		}
		
		if (contact != null)
		{
			
			if (isNewObjectInDatabase)
			{
				contact.resetId();
			}
			
			contact.setIdMandataire(id);
			contact.saveToDB();
		}
	}
	
	public long getIdIdentites() {
		return idIdentites;
	}

	public void setIdIdentites(long idIdentites) {
		this.idIdentites = idIdentites;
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
	 * Loads the address by mandataire_id on first call. A null result is not kept, so the query
	 * runs again on the next call.
	 */
	public Adresse getAdresse() {
		
		if(adresse == null) {
			adresse = Adresse.getAdresseWithCOLAndID(dbHandler, "mandataire_id", id);
		}
		
		return adresse;
	}

	public void setAdresse(Adresse adresse) {
		this.adresse = adresse;
	}

	/**
	 * Same lazy load as getAdresse, using Contact's lookup on mandataire_id.
	 */
	public Contact getContact() {
		
		if(contact == null) {
			contact = Contact.getContactWhithCOLAndID(dbHandler, "mandataire_id", id);
		}
		
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public boolean isAgence() {
		return isAgence;
	}

	public void setAgence(boolean isAgence) {
		this.isAgence = isAgence;
	}

	public String getRepresentePar() {
		return representePar;
	}

	public void setRepresentePar(String representePar) {
		this.representePar = representePar;
	}

	public String getRepresenteParQualite() {
		return represente_par_qualite;
	}

	public void setRepresenteParQualite(String represente_par_qualite) {
		this.represente_par_qualite = represente_par_qualite;
	}
	
	public String getSiren() {
		return siren;
	}

	public void setSiren(String siren) {
		this.siren = siren;
	}

	/**
	 * civilite and nom are each followed by a space when Cst.stringOk accepts them, and prenom is
	 * added bare. For example, if only civilite and prenom are accepted, the result is civilite,
	 * one space, then prenom.
	 */
	public String fullName() {
		return (Cst.stringOk(civilite) ? civilite + " " : "")
				+ (Cst.stringOk(nom) ? nom + " " : "")
				+ (Cst.stringOk(prenom) ? prenom : "");
				
	}
	
	@Override
	public String getTBL_NAME()
	{
		return TBL_NAME;
	}
}
