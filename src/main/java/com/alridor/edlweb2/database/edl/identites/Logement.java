/*
 * Maps one row of the logement table to an object and back. Static lookups turn the first matching
 * row into an instance through the long constructor, and contentValuesForSave supplies the columns
 * to write. The single address child is loaded lazily by getAdresse and written by saveChildToDB
 * under this row's id.
 */
package com.alridor.edlweb2.database.edl.identites;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.common.Adresse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Logement extends DBObject {

	/** SQL **/
	public static final String TBL_NAME = "logement";
	public static final String COL_IDENTITES_ID = "identites_id";
	public static final String COL_REF = "ref";
	public static final String COL_TYPE = "type";
	public static final String COL_DESIGNATION = "designation";
	public static final String COL_ISENGESTION = "is_en_gestion";
	public static final String COL_ISMEUBLE = "is_meuble";
	public static final String COL_NUMMANDAT = "num_mandat";
	
	/**
	 * Has one foreign key, to identites, with ON DELETE CASCADE. The two boolean columns default
	 * to '0', which reads back as false.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TBL_NAME + " (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ COL_REF + " TEXT,"
			+ COL_TYPE + " TEXT,"
			+ COL_DESIGNATION + " TEXT,"
			+ COL_ISENGESTION + " BOOLEAN DEFAULT '0',"
			+ COL_ISMEUBLE + " BOOLEAN DEFAULT '0',"
			+ COL_NUMMANDAT + " TEXT,"
			+ COL_IDENTITES_ID + " REFERENCES identites(id) ON DELETE CASCADE);";
	
	/** Class **/
	@Retention (RetentionPolicy.SOURCE)
	public @interface SelectColumn {}
	
	private long idIdentites;
	private String ref;
	private Adresse adresse;
	private String type;
	private String designation;
	private boolean isEnGestion;
	private boolean isMeuble;
	private String numMandat;

	public Logement(DBHandler dbHandler) {
		super(dbHandler);
	}
	
	/**
	 * Argument order must match the order used in getLogementFromCursor. The adjacent Strings
	 * (ref, type, designation) and the two booleans would still compile if swapped.
	 */
	public Logement(DBHandler dbHandler, long id, long idIdentites, String ref, String type, String designation, boolean isEnGestion, boolean isMeuble, String numMandat) {
		
		super(dbHandler, id);
		
		this.idIdentites = idIdentites;
		this.ref = ref;
		this.type = type;
		this.designation = designation;
		this.isEnGestion = isEnGestion;
		this.isMeuble = isMeuble;
		this.numMandat = numMandat;
	}
	
	/**
	 * Returns the record from the first row whose col equals id, or null when no row matches; col
	 * is used verbatim as the column name. The cursor is closed on both branches.
	 */
	public static Logement getLogementFromCOLAndID(DBHandler dbHandler, @SelectColumn String col, long id) {
		
		Logement logement = null;
		String query = "SELECT * FROM " + TBL_NAME + " WHERE " + col + "=" + id;
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if(cursor.moveToFirst()) {
			logement = getLogementFromCursor(dbHandler, cursor);
			cursor.close();
		} else {
			cursor.close();
		}
		
		return logement;
	}

	/**
	 * Reads the cursor's current row without moving or closing it. The booleans are true only when
	 * the stored integer is exactly 1.
	 */
	public static Logement getLogementFromCursor(DBHandler dbHandler, Cursor cursor) {
		
		return new Logement(dbHandler,
					cursor.getLong(cursor.getColumnIndex("id")),
					cursor.getLong(cursor.getColumnIndex(COL_IDENTITES_ID)),
					cursor.getString(cursor.getColumnIndex(COL_REF)),
					cursor.getString(cursor.getColumnIndex(COL_TYPE)),
					cursor.getString(cursor.getColumnIndex(COL_DESIGNATION)),
					cursor.getInt(cursor.getColumnIndex(COL_ISENGESTION)) == 1,
					cursor.getInt(cursor.getColumnIndex(COL_ISMEUBLE)) == 1,
					cursor.getString(cursor.getColumnIndex(COL_NUMMANDAT))
				);
	}

	@Override
	protected ContentValues contentValuesForSave() {
		
		ContentValues values = new ContentValues();

		// idIdentites is written even when it is 0, so an unlinked logement stores 0 in
		// identites_id.
		values.put(COL_IDENTITES_ID, idIdentites);
		values.put(COL_REF, ref);
		values.put(COL_TYPE, type);
		values.put(COL_DESIGNATION, designation);
		values.put(COL_ISENGESTION, isEnGestion);
		values.put(COL_ISMEUBLE, isMeuble);
		values.put(COL_NUMMANDAT, numMandat);
		
		return values;
	}

	/**
	 * For a logement just inserted, the address id is reset before the address is given this row's
	 * id as logement_id and saved. A null address is skipped.
	 */
	@Override
	protected void saveChildToDB(boolean isNewObjectInDatabase) {
		
		if(adresse != null) {
			
			if(isNewObjectInDatabase) {
				adresse.resetId();
			}
			
			adresse.setIdLogement(id);
			adresse.saveToDB();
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

	/**
	 * Loads the address by logement_id on first call. A null result is not cached, so the lookup
	 * repeats on each call until a row exists or setAdresse is called.
	 */
	public Adresse getAdresse() {
		
		if(adresse == null) {
			adresse = Adresse.getAdresseWithCOLAndID(dbHandler, "logement_id", id);
		}
		
		return adresse;
	}
	
	public void setAdresse(Adresse adresse) {
		this.adresse = adresse;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public boolean isEnGestion() {
		return isEnGestion;
	}

	public void setEnGestion(boolean isEnGestion) {
		this.isEnGestion = isEnGestion;
	}

	public boolean isMeuble() {
		return isMeuble;
	}

	public void setMeuble(boolean isMeuble) {
		this.isMeuble = isMeuble;
	}

	public String getNumMandat() {
		return numMandat;
	}

	public void setNumMandat(String numMandat) {
		this.numMandat = numMandat;
	}

	@Override
	public String getTBL_NAME() {
		return TBL_NAME;
	}
}
