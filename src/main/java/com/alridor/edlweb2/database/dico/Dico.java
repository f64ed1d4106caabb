/*
 * Reads the dictionary tables (levels, rooms, definitions and comments) through one shared
 * instance and returns them as lists of row objects. Each query opens a cursor on the readable
 * database, builds one object per row through the row class's cursor factory, and closes the
 * cursor. The definition queries filter dico_definition by a numeric type id, and for rooms by a
 * parent column as well. The two reset methods empty tables inside a single transaction.
 */
package com.alridor.edlweb2.database.dico;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;

import java.util.ArrayList;
import java.util.List;

public class Dico {

	private final DBHandler dbHandler;
	/**
	 * Created on the first getInstance call; the handler passed to later calls is ignored.
	 */
	private static Dico instance;

	public static final String TYPE_COMMENTAIRE = "Commentaire";
	public static final String TYPE_COMPOSITION = "Composition";
	
	public enum CommType {
		ETAT, NATURE
	};

	/**
	 * Valid comment type ids run from 1 to 8, which is the range that getCommentaires checks.
	 */
	public static class DicoCommentaireTypeID {
		public static final int EQUIPEMENTS = 1;
		public static final int MEUBLES = 2;
		public static final int ELEMENTS_EXTERIEUR = 3;
		public static final int COMPTEURS = 4;
		public static final int ELEMENTS_CHAUFFAGE = 5;
		public static final int ELEMENTS_EAU_CHAUDE = 6;
		public static final int EQUIPEMENTS_ELECTRIQUE = 7;
		public static final int EQUIPEMENTS_PLOMBERIE = 8;
	}

	public static class DicoElementTypeID {
		/**
		 * The two negative ids mark level and room rows inside dico_definition, for example
		 * type_id=-1 in the room queries.
		 */
		public static final int NIVEAU = -2;
		public static final int PIECE = -1;
		public static final int VERIFICATIONS = 1;
		public static final int DIANOSTICS = 2;
		public static final int ELEMENTS_EXTERIEUR = 3;
		public static final int COMPTEURS = 4;
		public static final int ELEMENTS_CHAUFFAGE = 5;
		public static final int ELEMENTS_EAU_CHAUDE = 6;
		public static final int EQUIPEMENTS_ELECTRIQUE = 7;
		public static final int EQUIPEMENTS_PLOMBERIE = 8;
		public static final int CLES = 9;
		public static final int COULEURS = 10;
		public static final int MARQUES = 11;
		public static final int FOURNISSEURS_EAU = 12;
		public static final int FOURNISSEURS_ENERGIES = 13;
		public static final int FOURNISSEURS_DIAGNOSTIC = 14;
		public static final int MOTIF_CONGE = 15;
		public static final int EQUIPEMENTS = 16;
		public static final int MEUBLES = 17;
		public static final int DEGRADATION = 18;
	}

	private Dico(DBHandler dbHandler) {
		this.dbHandler = dbHandler;
	}

	public static Dico getInstance(DBHandler dbHandler) {
		if (instance == null)
			instance = new Dico(dbHandler);
		return instance;
	}

	public List<DicoDefinition> getElements(int typeID) {
		// A parent id of 0 and a null column skip the parent filter, so every definition of this
		// type is returned.
		return getAllDicoDefinition(0, null, typeID, DicoDefinition.class);
	}

	public List<DicoCommentaire> getCommentaires(int typeID, String designation, CommType type) {
		List<DicoCommentaire> commentaires = new ArrayList<DicoCommentaire>();
		// Any id outside 1 to 8 is rejected before a query is built.
		if (typeID < 1 || typeID > 8)
			throw new IllegalArgumentException("TypeID is not a valid type");

		String selectQuery = "SELECT * FROM " + DicoCommentaire.TBL_NAME + " WHERE " + DicoCommentaire.COL_TYPEID + "=" + typeID;

		ArrayList<String> selectArgs = new ArrayList<String>();
		if (Cst.stringOk(designation)) {
			// The designation is bound unchanged, so callers add any % wildcards themselves;
			// without them, SQLite LIKE matches the whole string, ignoring ASCII case.
			selectQuery += " AND " + DicoCommentaire.COL_DESIGNATION + " LIKE ?";
			selectArgs.add(designation);
		}

		if (type != null) {
			selectQuery += " AND " + DicoCommentaire.COL_TYPE + "=?";
			// The enum is stored as the text "Etat" or "Nature" in the type column.
			selectArgs.add(type == CommType.ETAT ? "Etat" : "Nature");
		}

		// With no optional filter, null is passed, because the query then has no ? placeholders.
		String[] args = selectArgs.size() > 0 ? selectArgs.toArray(new String[selectArgs.size()]) : null;

		selectQuery += " ORDER BY " + DicoCommentaire.COL_DESIGNATION + " ASC";

		Cursor cursor = this.dbHandler.getReadableDatabase().rawQuery(selectQuery, args);
		if (cursor.moveToFirst()) {
			do {
				commentaires.add(DicoCommentaire.getDicoCommentaireFromCurosr(dbHandler, cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return commentaires;
	}

	/**
	 * Builds the query from its parts. For example, getPiecesFromNiveau(5) gives "SELECT * FROM
	 * dico_definition WHERE diconiveau_id=5 AND type_id=-1 ORDER BY designation ASC". A parent id
	 * of 0 or below drops the parent filter, even when a column is given.
	 */
	private <T> List<T> getAllDicoDefinition(long parentdicoID, String user_id_colname, int type_id, Class<T> class_) {
		List<T> elements = new ArrayList<T>();
		boolean filtrerPieces = false;
		String selectQuery;
		// The parent filter needs both a positive id and a column name; otherwise the type filter
		// opens the WHERE clause itself.
		if (parentdicoID > 0 && user_id_colname != null) {
			filtrerPieces = true;
			selectQuery = "SELECT * FROM dico_definition WHERE " + user_id_colname + "=" + parentdicoID;
		} else {
			selectQuery = "SELECT * FROM dico_definition";
		}

		selectQuery = selectQuery + (filtrerPieces ? " AND " : " WHERE ") + "type_id=" + type_id;
		String orderbyFilter = null;
		switch (type_id) {
		case DicoElementTypeID.COMPTEURS:
			// le type_compteur est d'abord, le nom ensuite
			orderbyFilter = "type_compteur ASC,";
			break;
		default:
			break;
		}

		selectQuery += " ORDER BY " + (orderbyFilter != null ? orderbyFilter + "designation ASC" : "designation ASC");
		Cursor cursor = dbHandler.getReadableDatabase().rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				// Each row is read as a DicoDefinition, and class_ only casts it to the caller's
				// element type.
				elements.add(class_.cast(DicoDefinition.getDicoDefinitionFromCurosr(dbHandler, cursor)));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return elements;
	}

	public List<DicoNiveau> getAllNiveau() {
		List<DicoNiveau> elements = new ArrayList<DicoNiveau>();
		// No ORDER BY is given, so rows come back in whatever order SQLite returns.
		String selectQuery = "SELECT * FROM dico_niveau";
		Cursor cursor = this.dbHandler.getReadableDatabase().rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				elements.add(DicoNiveau.getDicoNiveauFromCurosr(dbHandler, cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return elements;
	}

	/**
	 * Reloads every level on each call and returns the first one whose trimmed designation
	 * matches, ignoring case, or null when none matches. The designation must not be null.
	 */
	public DicoNiveau findDicoNiveau(String designation) {
		for (DicoNiveau niveau : getAllNiveau()) {
			if (niveau.getDefinition().getDesignation().trim().equalsIgnoreCase(designation.trim()))
				return niveau;
		}
		return null;
	}

	public List<DicoPiece> getAllPiece() {
		List<DicoPiece> elements = new ArrayList<DicoPiece>();
		String selectQuery = "SELECT * FROM dico_piece";
		Cursor cursor = this.dbHandler.getReadableDatabase().rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				elements.add(DicoPiece.getDicoPieceFromCurosr(dbHandler, cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return elements;
	}

	/**
	 * Works like findDicoNiveau over the room table: it matches on the trimmed designation,
	 * ignoring case, and returns null when nothing matches.
	 */
	public DicoPiece findDicoPiece(String designation) {
		for (DicoPiece piece : getAllPiece()) {
			if (piece.getDefinition().getDesignation().trim().equalsIgnoreCase(designation.trim()))
				return piece;
		}
		return null;
	}

	public List<DicoDefinition> getPiecesFromNiveau(long dicoNiveauID) {
		return getAllDicoDefinition(dicoNiveauID, "diconiveau_id", -1, DicoDefinition.class);
	}

	/**
	 * Self-join on dico_definition: pdd selects room rows (type -1) whose designation matches, and
	 * dd selects the definitions of typeID that share their dicopiece_id. The dd.type_id condition
	 * drops rows with no match, and GROUP BY keeps one row per designation when several rooms have
	 * the same name.
	 */
	private List<DicoDefinition> getDefinitionsFromPiece(int typeID, String designation) {
		String query = "SELECT dd.* FROM dico_definition pdd ";

		query += "LEFT JOIN dico_definition dd ON dd.dicopiece_id=pdd.dicopiece_id ";
		query += "WHERE pdd.type_id=" + DicoElementTypeID.PIECE + " ";
		query += "AND pdd.dicopiece_id NOT NULL AND pdd.designation LIKE ? ";
		query += "AND dd.type_id=" + typeID + " ";
		query += "GROUP BY dd.designation ";
		query += "ORDER BY dd.designation ASC";

		List<DicoDefinition> elements = new ArrayList<DicoDefinition>();
		Cursor cursor = this.dbHandler.getReadableDatabase().rawQuery(query, new String[] { designation });

		if (cursor.moveToFirst()) {
			do {
				elements.add(DicoDefinition.getDicoDefinitionFromCurosr(dbHandler, cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return elements;

	}

	public List<DicoDefinition> getEquipementsFromPiece(String pieceDesignation) {
		return getDefinitionsFromPiece(DicoElementTypeID.EQUIPEMENTS, pieceDesignation);
	}
	
	public List<DicoDefinition> getMeublesFromPiece(String pieceDesignation) {
		return getDefinitionsFromPiece(DicoElementTypeID.MEUBLES, pieceDesignation);
	}

	public List<DicoDefinition> getDegradations() {
		return getElements(DicoElementTypeID.DEGRADATION);
	}
	
	// ********************** RAZ
	public void razDicoComposition(){
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("DELETE FROM dico_niveau;");
		db.execSQL("DELETE FROM dico_piece;");
		db.execSQL("DELETE FROM dico_definition;");
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	public void razDicoCommentaire(){
		SQLiteDatabase db = this.dbHandler.getWritableDatabase();
		db.beginTransaction();
		db.execSQL("DELETE FROM " + DicoCommentaire.TBL_NAME + ";");
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
