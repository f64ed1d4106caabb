/*
 * Maps one row of the adresse table to an object. CREATE_TABLE defines the columns. The static
 * lookup runs a query and builds an instance from the first row through the cursor reader.
 * contentValuesForSave turns the fields back into column values for the DBObject base class. Each
 * row carries six owner foreign keys, and only those set above 0 are written. fullAdresse
 * assembles the stored lines into display text.
 */
package com.alridor.edlweb2.database.edl.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Adresse extends DBObject {
	public static final String TBL_NAME = "adresse";
	
	public static final String COL_GERANT_ID = "gerant_id";
	public static final String COL_LOGEMENT_ID = "logement_id";
	public static final String COL_MANDATAIRE_ID = "mandataire_id";
	public static final String COL_PROPRIETAIRE_ID = "proprietaire_id";
	public static final String COL_LOCATAIRE_ID = "locataire_id";
	public static final String COL_COLOCATAIRE_ID = "colocataire_id";
	public static final String COL_ADR1 = "adr1";
	public static final String COL_ADR2 = "adr2";
	public static final String COL_ADR3 = "adr3";
	public static final String COL_CP = "cp";
	public static final String COL_PAYS = "pays";
	public static final String COL_VILLE = "ville";
	
	/**
	 * The six owner columns have no declared type, only a REFERENCES clause with ON DELETE
	 * CASCADE. This declares that deleting the referenced gerant, logement, mandataire,
	 * proprietaire, locataire or colocataire row also deletes its address rows.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
		+ TBL_NAME
		+ " ("
		+ "id" 					+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
		+ COL_ADR1 				+ " TEXT,"
		+ COL_ADR2 				+ " TEXT,"
		+ COL_ADR3 				+ " TEXT,"
		+ COL_CP 				+ " TEXT,"
		+ COL_PAYS 				+ " TEXT,"
		+ COL_VILLE 			+ " TEXT,"
		+ COL_GERANT_ID 		+ " REFERENCES gerant(id) ON DELETE CASCADE,"
		+ COL_LOGEMENT_ID 		+ " REFERENCES logement(id) ON DELETE CASCADE,"
		+ COL_MANDATAIRE_ID		+ " REFERENCES mandataire(id) ON DELETE CASCADE,"
		+ COL_PROPRIETAIRE_ID 	+ " REFERENCES proprietaire(id) ON DELETE CASCADE,"
		+ COL_LOCATAIRE_ID 		+ " REFERENCES locataire(id) ON DELETE CASCADE,"
		+ COL_COLOCATAIRE_ID 	+ " REFERENCES colocataire(id) ON DELETE CASCADE);";
	
	/**
	 * Marker for the column-name parameter of the lookup. With SOURCE retention and no elements it
	 * is dropped at compile time and checks nothing at run time, so callers must still pass one of
	 * the COL_*_ID names.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface SelectColumn {}
	
	/**
	 * Owner ids, where 0 means unset; contentValuesForSave leaves out any id that is not above 0.
	 */
	private long idGerant;
	private long idLogement;
	private long idMandataire;
	private long idProprietaire;
	private long idLocataire;
	private long idColocataire;
	
	/**
	 * Text parts start as empty strings for a new address, but the table constructor stores
	 * whatever it is given, including null, which is why most getters map null to an empty string.
	 */
	private String adr1 ="";
	private String adr2 ="";
	private String adr3 ="";
	private String cp = "";
	private String pays = "";
	private String ville = "";
	
	/**
	 * constructor for new Adresse
	 */
	public Adresse(final DBHandler dbh) {
		super(dbh);
	}
	
	/**
	 * constructor for Adresse from table
	 */
	public Adresse(final DBHandler dbh, final long _id, final long _idGerant, final long _idLogement, final long _idMandataire, 
				   final long _idProprietaire, final long _idLocataire, final long _idColocataire,
				   final String _adr1, final String _adr2, final String _adr3, final String _cp, final String _pays, final String _ville) {
		super(dbh, _id);
		idGerant = _idGerant;
		idLogement = _idLogement;
		idMandataire = _idMandataire;
		idProprietaire = _idProprietaire;
		idLocataire = _idLocataire;
		idColocataire = _idColocataire;
		adr1 = _adr1;
		adr2 = _adr2;
		adr3 = _adr3;
		cp = _cp;
		pays = _pays;
		ville = _ville;
	}
	
	/**
	 * return the adresse for a gerant // logement // mandataire // proprietaire // locataire // colocataire,
	 * or null if none is found
	 */
	public static Adresse getAdresseWithCOLAndID(final DBHandler dbh, final @SelectColumn String col, final long id) {
		Adresse retour = null;
		
		// For col COL_LOCATAIRE_ID and id 12 this builds SELECT * FROM adresse WHERE
		// locataire_id=12. The column name is spliced in as text, so it must be a real column of
		// this table or rawQuery throws.
		String req = "SELECT * FROM " + Adresse.TBL_NAME + " WHERE " + col + "=" + id;
		SQLiteDatabase db = dbh.getReadableDatabase();
		Cursor c = db.rawQuery(req, null);
		
		// Only the first matching row is read; further rows with the same owner id are ignored,
		// and with no match the method returns null.
		if (c.moveToFirst()) {
			retour = getAdresseFromCursor(dbh, c);
		}
		// Closed once the row has been read into the new object, on both the found and the
		// not-found path.
		c.close();
		
		return retour;
	}
	
	/**
	 * get an Adresse from cursor
	 */
	private static Adresse getAdresseFromCursor(final DBHandler dbh, final Cursor c) {
		// Each column is looked up by name rather than position, so the column order of the SELECT
		// * result does not matter, but every column named here must exist in the row.
		return new Adresse(dbh, 
						 c.getLong(c.getColumnIndex("id")),
						 c.getLong(c.getColumnIndex(Adresse.COL_GERANT_ID)),
						 c.getLong(c.getColumnIndex(Adresse.COL_LOGEMENT_ID)),
						 c.getLong(c.getColumnIndex(Adresse.COL_MANDATAIRE_ID)),
						 c.getLong(c.getColumnIndex(Adresse.COL_PROPRIETAIRE_ID)),
						 c.getLong(c.getColumnIndex(Adresse.COL_LOCATAIRE_ID)),
						 c.getLong(c.getColumnIndex(Adresse.COL_COLOCATAIRE_ID)),
						 c.getString(c.getColumnIndex(Adresse.COL_ADR1)),
						 c.getString(c.getColumnIndex(Adresse.COL_ADR2)),
						 c.getString(c.getColumnIndex(Adresse.COL_ADR3)),
						 c.getString(c.getColumnIndex(Adresse.COL_CP)),
						 c.getString(c.getColumnIndex(Adresse.COL_PAYS)),
						 c.getString(c.getColumnIndex(Adresse.COL_VILLE)));
	}

	/**
	 * Left empty, so an address saves no other rows alongside its own.
	 */
	@Override
	protected void saveChildToDB(boolean needChilds) {}
	/**
	 * Text columns are always put, even when null or empty. Owner ids go in only when above 0:
	 * with idLocataire 12 and the rest 0, only locataire_id is set among the six foreign keys.
	 */
	@Override
	protected ContentValues contentValuesForSave() {
		ContentValues cv = new ContentValues();
		
		cv.put(Adresse.COL_ADR1, adr1);
		cv.put(Adresse.COL_ADR2, adr2);
		cv.put(Adresse.COL_ADR3, adr3);
		cv.put(Adresse.COL_CP, cp);
		cv.put(Adresse.COL_PAYS, pays);
		cv.put(Adresse.COL_VILLE, ville);
		
		if (idGerant > 0) {
			cv.put(Adresse.COL_GERANT_ID, idGerant);
		}
		
		if (idLogement > 0) {
			cv.put(Adresse.COL_LOGEMENT_ID, idLogement);
		}
		
		if (idMandataire > 0) {
			cv.put(Adresse.COL_MANDATAIRE_ID, idMandataire);
		}
		
		if (idProprietaire > 0) {
			cv.put(Adresse.COL_PROPRIETAIRE_ID, idProprietaire);
		}
		
		if (idLocataire > 0) {
			cv.put(Adresse.COL_LOCATAIRE_ID, idLocataire);
		}
		
		if (idColocataire > 0) {
			cv.put(Adresse.COL_COLOCATAIRE_ID, idColocataire);
		}
		
		return cv;
	}
	
	public long getIdGerant() {
		return idGerant;
	}

	public void setIdGerant(long idGerant) {
		this.idGerant = idGerant;
	}

	public long getIdLogement() {
		return idLogement;
	}

	public void setIdLogement(long idLogement) {
		this.idLogement = idLogement;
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

	public String getAdr1() {
		return adr1 == null ? "" : adr1;
	}

	public void setAdr1(String adr1) {
		this.adr1 = adr1;
	}

	public String getAdr2() {
		return adr2 == null ? "" : adr2;
	}

	public void setAdr2(String adr2) {
		this.adr2 = adr2;
	}

	public String getAdr3() {
		return adr3 == null ? "" : adr3;
	}

	public void setAdr3(String adr3) {
		this.adr3 = adr3;
	}

	public String getCp() {
		return cp == null ? "" : cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	/**
	 * Unlike the other text getters, returns the stored value unchanged, so it can be null after
	 * loading from a row.
	 */
	public String getPays() {
		return pays;
	}

	public void setPays(String pays) {
		this.pays = pays;
	}

	public String getVille() {
		return ville == null ? "" : ville;
	}

	public void setVille(String ville) {
		this.ville = ville;
	}
	
	/**
	 * Puts adr1, adr2 and adr3 one per line, then cp and ville on the last line, skipping empty or
	 * null parts and leaving pays out. For example, adr1 "A", adr2 "", cp "123" and ville "V" give
	 * "A\n123 V", while cp alone gives "123 " with its trailing space.
	 */
	public String fullAdresse() {
		String retour = "";
		
		if (!TextUtils.isEmpty(adr1)) {
			retour += adr1 + "\n";
		}
		if (!TextUtils.isEmpty(adr2)) {
			retour += adr2 + "\n";
		}
		
		if (!TextUtils.isEmpty(adr3)) {
			retour += adr3 + "\n";
		}
		
		if (!TextUtils.isEmpty(cp)) {
			retour += cp + " ";
		}
		
		if (!TextUtils.isEmpty(ville)) {
			retour += ville;
		}
		return retour;
	}
	
	/**
	 * Supplies this class's table name through the base class's accessor.
	 */
	@Override
	public String getTBL_NAME() {
		return TBL_NAME;
	}
}
