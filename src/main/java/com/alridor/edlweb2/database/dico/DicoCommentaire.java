/*
 * Maps one row of the dictionary comment table to an object and saves it through the DBObject
 * insert and update path. The static methods read rows by id or from a positioned cursor, and
 * contentValuesForSave supplies the columns written on save. The class has no child rows, so the
 * child-save hook does nothing.
 */
package com.alridor.edlweb2.database.dico;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;

public class DicoCommentaire extends DBObject {
	public static final String TBL_NAME = "dico_commentaire";

	public static final String COL_IDD = "idd";
	public static final String COL_TYPEID = "type_id";
	public static final String COL_DESIGNATION = "designation";
	public static final String COL_TYPE = "type";
	public static final String COL_COMMENTAIRE = "commentaire";
	public static final String COL_STANDARD = "standard";

	/**
	 * The id is assigned by AUTOINCREMENT, and standard defaults to 0 when an insert leaves it
	 * out.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" + COL_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ COL_IDD + " TEXT," + COL_TYPEID + " INTEGER," + COL_DESIGNATION + " TEXT," + COL_TYPE + " TEXT," + COL_COMMENTAIRE + " TEXT," + COL_STANDARD
			+ " BOOLEAN DEFAULT '0');";

	private String idd;
	private int typeId;
	private String designation;
	private String type;
	private String commentaire;
	private boolean standard;

	public DicoCommentaire(DBHandler dbHandler) {
		// Marked to save through the DBObject constructor, so the first saveToDB inserts a new
		// row.
		super(dbHandler);
	}

	public DicoCommentaire(DBHandler dbHandler, long id, String idd, int typeId, String designation, String type, String commentaire, boolean standard) {
		// Used for rows already in the table; the object is not marked to save until markToSave or
		// a setter-driven caller asks for it.
		super(dbHandler, id);
		this.idd = idd;
		this.typeId = typeId;
		this.designation = designation;
		this.type = type;
		this.commentaire = commentaire;
		this.standard = standard;
	}

	/**
	 * Returns null when no row has this id; the cursor is closed on both paths.
	 */
	public static DicoCommentaire getDicoCommentaireWithID(DBHandler dbHandler, long id) {
		SQLiteDatabase db = dbHandler.getReadableDatabase();
		String query = "SELECT * FROM " + TBL_NAME + " WHERE " + COL_ID + "=" + id;
		Cursor c = db.rawQuery(query, null);
		if (c.moveToFirst()) {
			DicoCommentaire dico = getDicoCommentaireFromCurosr(dbHandler, c);
			c.close();
			return dico;
		}
		c.close();
		return null;
	}

	/**
	 * Columns are looked up by name, so the cursor must come from a SELECT * on this table and be
	 * positioned on a row. A stored standard of 1 gives true, and any other value gives false.
	 */
	public static DicoCommentaire getDicoCommentaireFromCurosr(DBHandler dbHandler, Cursor c) {
		DicoCommentaire dico = new DicoCommentaire(dbHandler, c.getLong(c.getColumnIndex(COL_ID)), c.getString(c.getColumnIndex(COL_IDD)),
				c.getInt(c.getColumnIndex(COL_TYPEID)), c.getString(c.getColumnIndex(COL_DESIGNATION)), c.getString(c.getColumnIndex(COL_TYPE)),
				c.getString(c.getColumnIndex(COL_COMMENTAIRE)), c.getInt(c.getColumnIndex(COL_STANDARD)) == 1);

		return dico;
	}

	@Override
	protected ContentValues contentValuesForSave() {
		// The id is left out, so an update never changes the key and an insert lets SQLite assign
		// it. All six keys are always put, even when their values are null, so the map is never
		// empty and DBObject never takes its empty-insert branch for this class.
		ContentValues finalCv = new ContentValues();

		finalCv.put(COL_TYPEID, typeId);
		finalCv.put(COL_DESIGNATION, designation);
		finalCv.put(COL_IDD, idd);
		finalCv.put(COL_TYPE, type);
		finalCv.put(COL_COMMENTAIRE, commentaire);
		// The boolean is bound as 1 or 0, which matches the == 1 test used when the row is read
		// back.
		finalCv.put(COL_STANDARD, standard);

		return finalCv;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCommentaire() {
		return commentaire;
	}

	public void setCommentaire(String commentaire) {
		this.commentaire = commentaire;
	}

	public boolean isStandard() {
		return standard;
	}

	public void setStandard(boolean standard) {
		this.standard = standard;
	}

	@Override
	public String getTBL_NAME() {
		return TBL_NAME;
	}

	/**
	 * There are no child rows, so the reset flag passed in has no effect.
	 */
	@Override
	protected void saveChildToDB(boolean resetChildObject) {

	}
}
