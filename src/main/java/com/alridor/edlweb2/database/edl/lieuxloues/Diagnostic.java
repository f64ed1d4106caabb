/*
 * Persists a property diagnostic attached to a lieux_loues row: the dates it was done and is valid
 * until, the supplier, the result, and a comment, plus one optional Definition. Rows are read
 * either by primary key or by parent key, through DiagnosticSelectColumn. Dates go out as text
 * through Cst.dateToString and come back through Cst.dateFromSQLDatetime, so those two formats
 * must agree. The Definition is not read with the row: getDefinition fetches it on first use, and
 * saveChildToDB writes it after the row, under the row's id.
 */
package com.alridor.edlweb2.database.edl.lieuxloues;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.common.Definition;

import java.util.Date;

/**
 * Extends DBObject rather than DBElement, so it keeps its own definition field and has no
 * description.
 */
public class Diagnostic extends DBObject {
    private long idLieuxLoues;
    private Definition definition;
    private Date dateRealisation;
    private Date dateValidite;
    private String fournisseur;
    private String resultat;
    private String commentaire;

    public final static String TBL_NAME = "diagnostic";
    public final static String COL_LIEUXLOUES_ID = "lieuxloues_id";
    public final static String COL_DATEREALISATION = "date_realisation";
    public final static String COL_DATEVALIDITE = "date_validite";
    public final static String COL_FOURNISSEUR = "fournisseur";
    public final static String COL_RESULTAT = "resultat";
    public final static String COL_COMMENTAIRE = "commentaire";

    /**
     * The date columns are declared DATE but are filled with the strings produced by
     * Cst.dateToString.
     */
    public final static String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    COL_DATEREALISATION + " DATE," +
                    COL_DATEVALIDITE + " DATE," +
                    COL_FOURNISSEUR + " TEXT," +
                    COL_RESULTAT + " TEXT," +
                    COL_COMMENTAIRE + " TEXT," +
                    COL_LIEUXLOUES_ID + " REFERENCES lieux_loues(id) ON DELETE CASCADE);";

    /**
     * Limits getDiagnosticFromCOLAndID to the id or lieuxloues_id column. Its toString returns the
     * column name that is pasted into the WHERE clause.
     */
    public enum DiagnosticSelectColumn {
        COL_ID("id"),
        COL_LIEUXLOUES_ID(Diagnostic.COL_LIEUXLOUES_ID);

        private final String name;

        DiagnosticSelectColumn(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public Diagnostic(DBHandler dbHandler) {
        super(dbHandler);
    }

    public Diagnostic(DBHandler dbHandler,
                      long id,
                      long idLieuxLoues,
                      Date dateRealisation,
                      Date dateValidite,
                      String fournisseur,
                      String resultat,
                      String commentaire) {
        super(dbHandler, id);
        this.idLieuxLoues = idLieuxLoues;
        this.dateRealisation = dateRealisation;
        this.dateValidite = dateValidite;
        this.fournisseur = fournisseur;
        this.resultat = resultat;
        this.commentaire = commentaire;
    }

    /**
     * For example, COL_LIEUXLOUES_ID with 4 runs "SELECT * FROM diagnostic WHERE lieuxloues_id=4".
     * If several diagnostics share that parent, only the first row is returned; if there is no
     * match, the result is null. The cursor is closed on both paths.
     */
    public static Diagnostic getDiagnosticFromCOLAndID(DBHandler dbHandler, DiagnosticSelectColumn col, long id) {
        String sql = "SELECT * FROM " + Diagnostic.TBL_NAME + " WHERE " + col.toString() + "=" + id;
        Cursor c = dbHandler.getReadableDatabase().rawQuery(sql, null);
        if (c.moveToFirst()) {
            Diagnostic diagnostic = Diagnostic.getDiagnosticFromCursor(dbHandler, c);
            c.close();
            return diagnostic;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * The cursor must already be positioned on a row. Both date columns are read as text and
     * turned back into Date by Cst.dateFromSQLDatetime.
     */
    public static Diagnostic getDiagnosticFromCursor(DBHandler dbHandler, Cursor c) {
        return new Diagnostic(dbHandler,
                c.getLong(c.getColumnIndex("id")),
                c.getLong(c.getColumnIndex(Diagnostic.COL_LIEUXLOUES_ID)),
                Cst.dateFromSQLDatetime(c.getString(c.getColumnIndex(Diagnostic.COL_DATEREALISATION))),
                Cst.dateFromSQLDatetime(c.getString(c.getColumnIndex(Diagnostic.COL_DATEVALIDITE))),
                c.getString(c.getColumnIndex(Diagnostic.COL_FOURNISSEUR)),
                c.getString(c.getColumnIndex(Diagnostic.COL_RESULTAT)),
                c.getString(c.getColumnIndex(Diagnostic.COL_COMMENTAIRE))
        );
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    /**
     * Dates are converted to text here with Cst.dateToString, which is the reverse of the parsing
     * done in getDiagnosticFromCursor.
     */
    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues cv = new ContentValues();
        cv.put(COL_DATEREALISATION, Cst.dateToString(dateRealisation));
        cv.put(COL_DATEVALIDITE, Cst.dateToString(dateValidite));
        cv.put(COL_FOURNISSEUR, fournisseur);
        cv.put(COL_RESULTAT, resultat);
        cv.put(COL_COMMENTAIRE, commentaire);
        cv.put(COL_LIEUXLOUES_ID, idLieuxLoues);
        return cv;
    }

    /**
     * Runs after this row is written, so id is the key stamped into the definition's diagnostic
     * link. When withID is true, the definition's id is reset first; a null definition is skipped.
     */
    @Override
    protected void saveChildToDB(boolean withID) {
        if (definition != null) {
            if (withID)
                definition.resetId();
            definition.setIdDiagnostic(id);
            definition.saveToDB();
        }
    }

    public long getIdLieuxLoues() {
        return idLieuxLoues;
    }

    public void setIdLieuxLoues(long idLieuxLoues) {
        this.idLieuxLoues = idLieuxLoues;
    }

    /**
     * Lazy lookup keyed on diagnostic_id. Only a result that is not null is kept, so when nothing
     * is found the next call queries again.
     */
    public Definition getDefinition() {
        if (definition == null) {
            definition = Definition.getDefinitionWithCOLAndID(dbHandler,
                    "diagnostic_id",
                    id);
        }
        return definition;
    }

    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    public Date getDateRealisation() {
        return dateRealisation;
    }

    public void setDateRealisation(Date dateRealisation) {
        this.dateRealisation = dateRealisation;
    }

    public Date getDateValidite() {
        return dateValidite;
    }

    public void setDateValidite(Date dateValidite) {
        this.dateValidite = dateValidite;
    }

    public String getFournisseur() {
        return fournisseur;
    }

    public void setFournisseur(String fournisseur) {
        this.fournisseur = fournisseur;
    }

    public String getResultat() {
        return resultat;
    }

    public void setResultat(String resultat) {
        this.resultat = resultat;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire(String commentaire) {
        this.commentaire = commentaire;
    }
}
