/*
 * Maps one row of the lieux_loues table, tied to an edl row by edl_id, and groups child records
 * under it: one General and lists of Verification, Diagnostic, Exterieur, Compteur, Chauffage and
 * EauChaude. Rows come in through the static lookup, which turns the first match into an object
 * via the cursor factory. Getters load children on first use and add methods collect new ones in
 * memory. saveChildToDB then writes every held child back with this object's id as its parent key.
 */
package com.alridor.edlweb2.database.edl.lieuxloues;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;

import java.util.ArrayList;
import java.util.List;

public class LieuxLoues extends DBObject {

    /**
     * Columns a lookup may filter on; toString yields the exact column name that
     * getLieuxLouesFromCOLAndID pastes into its WHERE clause.
     */
    public enum LieuxLouesSelectColumn {
        COL_ID("id"),
        COL_EDL_ID("edl_id");

        private final String name;

        LieuxLouesSelectColumn(String colName) {
            name = colName;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Key of the owning edl row, and the only column contentValuesForSave writes.
     */
    private long idEdl;

    /**
     * Each child holder stays null until a getter loads it or an add method creates an empty list;
     * null means nothing is held, so saveChildToDB skips it.
     */
    private General general;
    private List<Verification> verifications;
    private List<Diagnostic> diagnostics;
    private List<Exterieur> exterieurs;
    private List<Compteur> compteurs;
    private List<Chauffage> chauffages;
    private List<EauChaude> eauChaudes;

    public static final String TBL_NAME = "lieux_loues";
    public static final String COL_EDL_ID = "edl_id";

    /**
     * The edl_id column has no declared type; deleting its edl row cascades to this row wherever
     * SQLite enforces foreign keys.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS lieux_loues (" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    COL_EDL_ID + " REFERENCES edl(id) ON DELETE CASCADE" +
                    ");";

    public LieuxLoues(DBHandler db) {
        super(db);
    }

    public LieuxLoues(DBHandler db, long id, long idEdl) {
        super(db, id);
        this.idEdl = idEdl;
    }

    /**
     * Returns the first row whose chosen column equals id, or null when none matches; any further
     * matches are ignored. With COL_EDL_ID and 5 the query reads SELECT * FROM lieux_loues WHERE
     * edl_id=5. The cursor is closed on both paths.
     */
    public static LieuxLoues getLieuxLouesFromCOLAndID(DBHandler db, LieuxLouesSelectColumn col, long id) {
        String query = "SELECT * FROM " + TBL_NAME + " WHERE " + col.toString() + "=" + id;
        Cursor cursor = db.getReadableDatabase().rawQuery(query, null);

        if (cursor.moveToFirst()) {
            LieuxLoues lieuxLoues = getLieuxLouesFromCursor(db, cursor);
            cursor.close();
            return lieuxLoues;
        }
        cursor.close();
        return null;
    }

    /**
     * Reads id and edl_id from the cursor's current row, so the caller must have moved onto a row
     * first; the cursor is neither moved nor closed here.
     */
    public static LieuxLoues getLieuxLouesFromCursor(DBHandler db, Cursor cursor) {
        return new LieuxLoues(
                db,
                cursor.getLong(cursor.getColumnIndex(LieuxLouesSelectColumn.COL_ID.toString())),
                cursor.getLong(cursor.getColumnIndex(LieuxLouesSelectColumn.COL_EDL_ID.toString()))
        );
    }

    /**
     * Only edl_id goes into the values; the id column is not included.
     */
    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues values = new ContentValues();

        values.put(COL_EDL_ID, idEdl);

        return values;
    }

    /**
     * Each held child gets this.id as its parent key before it is saved, so this.id must already
     * hold the row's key when this runs. When isForSavingByParent is true each child's id is reset
     * first. Groups are written in field order, general first.
     */
    @Override
    protected void saveChildToDB(boolean isForSavingByParent) {
        if (this.general != null) {
            if (isForSavingByParent) {
                this.general.resetId();
            }
            this.general.setIdLieuxLoues(this.id);
            this.general.saveToDB();
        }

        if (this.verifications != null) {
            for (Verification verification : this.verifications) {
                if (isForSavingByParent) {
                    verification.resetId();
                }
                verification.setIdLieuxLoues(this.id);
                verification.saveToDB();
            }
        }

        if (this.diagnostics != null) {
            for (Diagnostic diagnostic : this.diagnostics) {
                if (isForSavingByParent) {
                    diagnostic.resetId();
                }
                diagnostic.setIdLieuxLoues(this.id);
                diagnostic.saveToDB();
            }
        }

        if (this.exterieurs != null) {
            for (Exterieur exterieur : this.exterieurs) {
                if (isForSavingByParent) {
                    exterieur.resetId();
                }
                exterieur.setIdLieuxLoues(this.id);
                exterieur.saveToDB();
            }
        }

        if (this.compteurs != null) {
            for (Compteur compteur : this.compteurs) {
                if (isForSavingByParent) {
                    compteur.resetId();
                }
                compteur.setIdLieuxLoues(this.id);
                compteur.saveToDB();
            }
        }

        if (this.chauffages != null) {
            for (Chauffage chauffage : this.chauffages) {
                if (isForSavingByParent) {
                    chauffage.resetId();
                }
                chauffage.setIdLieuxLoues(this.id);
                chauffage.saveToDB();
            }
        }

        if (this.eauChaudes != null) {
            for (EauChaude eauChaude : this.eauChaudes) {
                if (isForSavingByParent) {
                    eauChaude.resetId();
                }
                eauChaude.setIdLieuxLoues(this.id);
                eauChaude.saveToDB();
            }
        }
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    public long getIdEdl() {
        return idEdl;
    }

    public void setIdEdl(long idEdl) {
        this.idEdl = idEdl;
    }

    /**
     * Queries the General whose lieuxloues_id equals this id. A null result leaves the field null,
     * so the next call queries again.
     */
    public General getGeneral()  {
        if (this.general == null) {
            this.general = General.getGeneralFromCOLAndID(
                    dbHandler,
                    "lieuxloues_id",
                    getId()
            );
        }
        return this.general;
    }

    public void setGeneral(General general) {
        this.general = general;
    }

    /**
     * Loads the list from the handler once and then reuses it. If addVerification ran first, the
     * list is no longer null, so only the added items come back and stored rows are never loaded.
     */
    public List<Verification> getVerifications() {
        if (this.verifications == null) {
            this.verifications = this.dbHandler.getAllVerification(getId());
        }
        return this.verifications;
    }

    /**
     * Creates the list on first add. The item stays in memory only until saveChildToDB writes it
     * under this object's id.
     */
    public void addVerification(Verification verification) {
        if (this.verifications == null) {
            this.verifications = new ArrayList<>();
        }
        this.verifications.add(verification);
    }

    /**
     * Same list creation as addVerification; saveChildToDB writes whatever this list holds.
     */
    public void addDiagnostic(Diagnostic diagnostic) {
        if (this.diagnostics == null) {
            this.diagnostics = new ArrayList<>();
        }
        this.diagnostics.add(diagnostic);
    }

    /**
     * Loads once by this id, following the same rule as getVerifications.
     */
    public List<Exterieur> getExterieurs() {
        if (this.exterieurs == null) {
            this.exterieurs = this.dbHandler.getAllExterieur(getId());
        }
        return this.exterieurs;
    }

    public void addExterieur(Exterieur exterieur) {
        if (this.exterieurs == null) {
            this.exterieurs = new ArrayList<>();
        }
        this.exterieurs.add(exterieur);
    }

    public List<Compteur> getCompteurs() {
        if (this.compteurs == null) {
            this.compteurs = this.dbHandler.getAllCompteur(getId());
        }
        return this.compteurs;
    }

    /**
     * Passing null here makes the next getCompteurs call reload from the handler.
     */
    public void setCompteurs(List<Compteur> compteurs) {
        this.compteurs = compteurs;
    }

    public void addCompteur(Compteur compteur) {
        if (this.compteurs == null) {
            this.compteurs = new ArrayList<>();
        }
        this.compteurs.add(compteur);
    }

    public List<Chauffage> getChauffages() {
        if (this.chauffages == null) {
            this.chauffages = this.dbHandler.getAllChauffage(getId());
        }
        return this.chauffages;
    }

    public void addChauffage(Chauffage chauffage) {
        if (this.chauffages == null) {
            this.chauffages = new ArrayList<>();
        }
        this.chauffages.add(chauffage);
    }

    public List<EauChaude> getEauChaudes() {
        if (this.eauChaudes == null) {
            this.eauChaudes = this.dbHandler.getAllEauChaude(getId());
        }
        return this.eauChaudes;
    }

    public void addEauChaude(EauChaude eauChaude) {
        if (this.eauChaudes == null) {
            this.eauChaudes = new ArrayList<>();
        }
        this.eauChaudes.add(eauChaude);
    }
}
