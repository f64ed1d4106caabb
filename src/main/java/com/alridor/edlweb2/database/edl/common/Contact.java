/*
 * Maps one row of the contact table to an object, holding email, fax, phone and web fields for one
 * owner. The static lookup queries by an owner column and builds an instance from the first row
 * through the cursor reader. contentValuesForSave hands all fields back as column values for the
 * DBObject base class. updateEmail sends the email column on its own through lightUpdate. Unlike
 * the adresse table, there is no logement owner column.
 */
package com.alridor.edlweb2.database.edl.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Contact extends DBObject {
	public static final String TBL_NAME = "contact";
	
	public static final String COL_GERANT_ID = "gerant_id";
	public static final String COL_MANDATAIRE_ID = "mandataire_id";
	public static final String COL_PROPRIETAIRE_ID = "proprietaire_id";
	public static final String COL_LOCATAIRE_ID = "locataire_id";
	public static final String COL_COLOCATAIRE_ID = "colocataire_id";
	public static final String COL_EMAIL = "email";
	public static final String COL_EMAIL_COPIE = "email_copie";
	public static final String COL_FAX = "fax";
	public static final String COL_MOBILE = "mobile";
	public static final String COL_TEL = "tel";
	public static final String COL_WWW = "www";
	
	/**
	 * As in the adresse table, the five owner columns have no declared type, only a foreign-key
	 * reference declaring that deleting the owner row deletes its contact rows.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
		+ TBL_NAME
		+ " ("
		+ "id" 					+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
		+ COL_EMAIL 			+ " TEXT,"
		+ COL_EMAIL_COPIE 		+ " TEXT,"
		+ COL_FAX 				+ " TEXT,"
		+ COL_MOBILE 			+ " TEXT,"
		+ COL_TEL 				+ " TEXT,"
		+ COL_WWW 				+ " TEXT,"
		+ COL_GERANT_ID 		+ " REFERENCES gerant(id) ON DELETE CASCADE,"
		+ COL_MANDATAIRE_ID		+ " REFERENCES mandataire(id) ON DELETE CASCADE,"
		+ COL_PROPRIETAIRE_ID 	+ " REFERENCES proprietaire(id) ON DELETE CASCADE,"
		+ COL_LOCATAIRE_ID 		+ " REFERENCES locataire(id) ON DELETE CASCADE,"
		+ COL_COLOCATAIRE_ID 	+ " REFERENCES colocataire(id) ON DELETE CASCADE);";
	
	/**
	 * Marker for the column-name parameter of the lookup. With SOURCE retention and no elements it
	 * is gone after compilation and enforces nothing, so callers must pass one of the COL_*_ID
	 * names.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface SelectColumn {}
	
	/**
	 * Owner ids, where 0 means unset; contentValuesForSave leaves out any id that is not above 0.
	 */
	private long idGerant;
	private long idMandataire;
	private long idProprietaire;
	private long idLocataire;
	private long idColocataire;
	
	/**
	 * These fields have no initial value, so a new Contact holds null in each until set. The
	 * getters return them unchanged, without mapping null to an empty string.
	 */
	private String email;
	private String emailCopie;
	private String fax;
	private String mobile;
	private String tel;
	private String www;
	
	/**
	 * constructor for new Contact
	 */
	public Contact(final DBHandler dbh) {
		super(dbh);
	}
	
	/**
	 * constructor for Contact from table
	 */
	public Contact(final DBHandler dbh, final long _id, final long _idGerant, 
				   final long _idMandataire, final long _idProprietaire, 
				   final long _idLocataire, final long _idColocataire,
				   final String _email, final String _emailCopie, final String _fax, 
				   final String _mobile, final String _tel, final String _www) {
		super(dbh, _id);
		idGerant = _idGerant;
		idMandataire = _idMandataire;
		idProprietaire = _idProprietaire;
		idLocataire = _idLocataire;
		idColocataire = _idColocataire;
		email = _email;
		emailCopie = _emailCopie;
		fax = _fax;
		mobile = _mobile;
		tel = _tel;
		www = _www;
	}
	
	/**
	 * return the contact for a gerant // mandataire // proprietaire // locataire // colocataire,
	 * or null if none is found
	 */
	public static Contact getContactWhithCOLAndID(final DBHandler dbh, final @SelectColumn String col, final long id) {
		Contact retour = null;
		
		// For col COL_GERANT_ID and id 5 this yields SELECT * FROM contact WHERE gerant_id=5. The
		// name is spliced in as text, so col must name a column of this table.
		String req = "SELECT * FROM " + Contact.TBL_NAME + " WHERE " + col + "=" + id;
		SQLiteDatabase db = dbh.getReadableDatabase();
		Cursor c = db.rawQuery(req, null);
		
		// Reads only the first match; with no row the method returns null.
		if (c.moveToFirst()) {
			retour = getContactFromCursor(dbh, c);
		}
		// Closed after the row is read, whether or not a match was found.
		c.close();
		
		return retour;
	}
	
	/**
	 * get a Contact from cursor
	 */
	private static Contact getContactFromCursor(final DBHandler dbh, final Cursor c) {
		// Columns are found by name, so the order of the SELECT * result does not matter, but each
		// named column must be present.
		return new Contact(dbh, 
						 c.getLong(c.getColumnIndex("id")),
						 c.getLong(c.getColumnIndex(Contact.COL_GERANT_ID)),
						 c.getLong(c.getColumnIndex(Contact.COL_MANDATAIRE_ID)),
						 c.getLong(c.getColumnIndex(Contact.COL_PROPRIETAIRE_ID)),
						 c.getLong(c.getColumnIndex(Contact.COL_LOCATAIRE_ID)),
						 c.getLong(c.getColumnIndex(Contact.COL_COLOCATAIRE_ID)),
						 c.getString(c.getColumnIndex(Contact.COL_EMAIL)),
						 c.getString(c.getColumnIndex(Contact.COL_EMAIL_COPIE)),
						 c.getString(c.getColumnIndex(Contact.COL_FAX)),
						 c.getString(c.getColumnIndex(Contact.COL_MOBILE)),
						 c.getString(c.getColumnIndex(Contact.COL_TEL)),
						 c.getString(c.getColumnIndex(Contact.COL_WWW)));
	}

	/**
	 * Left empty, so a contact saves no rows besides its own.
	 */
	@Override
	protected void saveChildToDB(boolean needChilds) {}
	@Override
	protected ContentValues contentValuesForSave() {
		// Owner ids are added only when above 0. For example, idProprietaire 7 with the others at
		// 0 sets only proprietaire_id.
		ContentValues cv = new ContentValues();
		
		if (idGerant > 0) {
			cv.put(Contact.COL_GERANT_ID, idGerant);
		}
		
		if (idMandataire > 0) {
			cv.put(Contact.COL_MANDATAIRE_ID, idMandataire);
		}
		
		if (idProprietaire > 0) {
			cv.put(Contact.COL_PROPRIETAIRE_ID, idProprietaire);
		}
		
		if (idLocataire > 0) {
			cv.put(Contact.COL_LOCATAIRE_ID, idLocataire);
		}
		
		if (idColocataire > 0) {
			cv.put(Contact.COL_COLOCATAIRE_ID, idColocataire);
		}
		
		// The six text fields are always put, so a field still null is passed as a NULL value for
		// its column.
		cv.put(Contact.COL_EMAIL, email);
		cv.put(Contact.COL_EMAIL_COPIE, emailCopie);
		cv.put(Contact.COL_FAX, fax);
		cv.put(Contact.COL_MOBILE, mobile);
		cv.put(Contact.COL_TEL, tel);
		cv.put(Contact.COL_WWW, www);
		
		return cv;
	}
	
	/**
	 * Builds values holding only the email column and hands them to lightUpdate, so the other
	 * fields are left out of this write.
	 */
	public void updateEmail() {
		ContentValues cv = new ContentValues();
		
		cv.put(Contact.COL_EMAIL, email);
		
		lightUpdate(cv);
	}
	
	public long getIdGerant() {
		return idGerant;
	}

	public void setIdGerant(long idGerant) {
		this.idGerant = idGerant;
	}

	public long getIdMandataire() {
		return idMandataire;
	}

	public void setIdMandataire(long idMandataire) {
		this.idMandataire = idMandataire;
	}

	public long getIdProprietaire() {
		return idProprietaire;
	}

	public void setIdProprietaire(long idProprietaire) {
		this.idProprietaire = idProprietaire;
	}

	public long getIdLocataire() {
		return idLocataire;
	}

	public void setIdLocataire(long idLocataire) {
		this.idLocataire = idLocataire;
	}

	public long getIdColocataire() {
		return idColocataire;
	}

	public void setIdColocataire(long idColocataire) {
		this.idColocataire = idColocataire;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailCopie() {
		return emailCopie;
	}

	public void setEmailCopie(String emailCopie) {
		this.emailCopie = emailCopie;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getWww() {
		return www;
	}

	public void setWww(String www) {
		this.www = www;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * Supplies this class's table name through the base class's accessor.
	 */
	@Override
	public String getTBL_NAME() {
		return TBL_NAME;
	}
}
