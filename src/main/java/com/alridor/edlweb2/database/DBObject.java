/*
 * Provides the shared save, update and delete logic for rows held as Java objects, with each
 * subclass giving its table name, its column values and how it saves child rows. An object created
 * with only a handler is marked to save, while one built from an existing id is not, so saveToDB
 * writes only marked objects. Save and update calls open a transaction on the shared writable
 * database when none is open, and endSave commits whatever transaction is open. A caller that uses
 * saveToDB alone must therefore call endSave afterwards, or use saveToDbAndEndSave.
 */
package com.alridor.edlweb2.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class DBObject implements Cloneable {

	public static final String COL_ID = "id";

	protected long id;
	/**
	 * Only true objects are written by saveToDB; it is cleared after a successful insert or
	 * update.
	 */
	private boolean markToSave = false;
	/**
	 * When true, the next save inserts a new row instead of updating, and passes true to
	 * saveChildToDB.
	 */
	private boolean resetId = false;

	protected DBHandler dbHandler;

	protected DBObject() {
	}

	protected DBObject(DBHandler dbHandler, long id) {
		super();
		this.dbHandler = dbHandler;
		this.id = id;
	}

	protected DBObject(DBHandler dbHandler) {
		super();
		this.dbHandler = dbHandler;
		this.resetId = false;
		markToSave = true;
	}

	protected abstract String getTBL_NAME();

	protected abstract ContentValues contentValuesForSave();

	protected abstract void saveChildToDB(boolean resetChildObject);

	public void saveToDB() {
		if (!markToSave)
			return;
		// Setting id to 0 sends the save down the insert branch below.
		if (resetId)
			this.id = 0;
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		if (!db.inTransaction())
			db.beginTransaction();
		if (this.id > 0) {
			db.update(getTBL_NAME(), this.contentValuesForSave(), COL_ID + "=" + this.id, null);
			this.saveChildToDB(resetId);
		} else {
			// An insert with no values is not valid SQL, so COL_ID is given as the null column and
			// SQLite assigns the key.
			if (contentValuesForSave().size() == 0) {
				// Si aucune données, on insert la colonne ID a null
				this.id = db.insert(getTBL_NAME(), COL_ID, contentValuesForSave());
			} else {
				this.id = db.insert(getTBL_NAME(), null, contentValuesForSave());
			}
			// On a failed insert, both flags keep their values and no child rows are saved.
			if (this.id == -1)
				return;
			this.saveChildToDB(resetId);
		}
		resetId = false;
		markToSave = false;
	}

	public void saveToDbAndEndSave() {
		saveToDB();
		endSave();
	}

	protected void lightUpdate(ContentValues cv) {
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		if (!db.inTransaction())
			db.beginTransaction();
		// With id 0 or below, nothing is written, but any open transaction is still committed.
		if (this.id > 0)
			db.update(getTBL_NAME(), cv, COL_ID + "=" + this.id, null);
		endSave();
	}
	
	/**
	 * Commits any transaction open on the shared database, including one opened by another
	 * object's saveToDB.
	 */
	protected void endSave() {
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		if (db.inTransaction()) {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public boolean deleteFromDB() {
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		db.beginTransaction();
		int count = db.delete(getTBL_NAME(), "id=" + this.id, null);

		db.setTransactionSuccessful();
		db.endTransaction();

		// True when at least one row with this id was deleted.
		return count > 0;
	}

	@Override
	protected DBObject clone() throws CloneNotSupportedException {
		DBObject newObject = (DBObject) super.clone();
		newObject.markToSave();
		// An id of -1 fails the id > 0 check, so the copy's next save inserts a new row.
		newObject.id = -1;
		return newObject;
	}

	public void resetId() {
		this.resetId = true;
		this.markToSave();
	}

	public void markToSave() {
		this.markToSave = true;
	}

	public boolean isMarkToSave() {
		return markToSave;
	}

	public DBHandler getDbHandler() {
		return dbHandler;
	}

	public long getId() {
		return id;
	}
}
