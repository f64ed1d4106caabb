/*
 * Maps one row of the rapport table to a Java object and back, and ties to it the report sections
 * stored under the same EDL id. Static finders run a query and hand the current cursor row to
 * getRapportFromCursor. Saving goes through the DBObject base, which takes the column values from
 * contentValuesForSave and calls saveChildToDB to write each section. Sections not yet in memory
 * are loaded lazily by EDL id on first access and cached in fields. The small update methods push
 * one or two columns through lightUpdate without touching the rest of the row.
 */
package com.alridor.edlweb2.database.edl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.StringDef;

import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.cle.RemiseCles;
import com.alridor.edlweb2.database.edl.identites.Identites;
import com.alridor.edlweb2.database.edl.lieuxloues.LieuxLoues;
import com.alridor.edlweb2.database.edl.piecesparpieces.PiecesParPieces;
import com.alridor.edlweb2.database.edl.signature.EditionSignature;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

public class Rapport extends DBObject {

    /**
     * The three values the type column takes in this code; the TypeEdl annotation at the end lists
     * the same three so lint can flag other strings wherever it is applied.
     */
    public static final String TYPE_ENT = "ENT";
    public static final String TYPE_SOR = "SOR";
    public static final String TYPE_EBS = "EBS"; //Etat des lieux  bascule

    public static final String DEFAULT_ID_ENT_BASCULE = "-42";

    // Database Table
    public static final String TBL_NAME = "rapport";
    // Database Table Columns names
    public static final String COL_MD5 = "md5";
    public static final String COL_TYPE = "type";
    public static final String COL_IDD = "idd"; //identifiant dossier
    public static final String COL_NUMDOSSIER = "num_dossier";
    public static final String COL_RDV = "rdv";
    public static final String COL_NOTE = "note";
    /**
     * The three flags are BOOLEAN columns defaulting to '0'; they are written from Java booleans
     * and read back as true only when the stored integer equals 1.
     */
    public static final String COL_SIGNED = "signed";
    public static final String COL_EXPORTED = "exported";
    public static final String COL_TOGGLED = "toggled";
    /**
     * The table declares edl_id as a reference to edl(id) with ON DELETE CASCADE, so when SQLite
     * foreign-key enforcement is on, deleting an EDL also deletes its rapport rows.
     */
    public static final String COL_EDL_ID = "edl_id";
    public static final String COL_IDCLOUD = "id_cloud";

    // Database creation SQL statement
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " ("
            + "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + COL_IDCLOUD + " TEXT,"
            + COL_MD5 + " TEXT,"
            + COL_TYPE + " TEXT,"
            + COL_IDD + " TEXT,"
            + COL_NUMDOSSIER + " TEXT,"
            + COL_RDV + " DATE,"
            + COL_NOTE + " TEXT,"
            + COL_SIGNED + " BOOLEAN DEFAULT '0',"
            + COL_EXPORTED + " BOOLEAN DEFAULT '0',"
            + COL_TOGGLED + " BOOLEAN DEFAULT '0',"
            + COL_EDL_ID + " REFERENCES edl(id) ON DELETE CASCADE);";

    private String md5;
    private String type;
    private String idd; //identifiant dossier
    private String numDossier;
    private Date rdv;
    private String note;
    private boolean signed;
    private boolean exported;
    private boolean toggled;
    /**
     * Foreign key to the edl row, and also the key every child section is saved and looked up
     * under, rather than this rapport's own id.
     */
    private long idEdl;
    /**
     * Child sections are null until set, loaded by their getter or created in saveChildToDB, so a
     * null field means not loaded yet rather than absent from the database.
     */
    private Identites identites;
    private LieuxLoues lieuxLoues;
    private PiecesParPieces piecesParPieces;
    private RemiseCles remiseCles;
    private EditionSignature editionSignature;
    private Bascule bascule;
    private EDL edl;
    private String idCloud;

    public Rapport(DBHandler dbHandler) {
        super(dbHandler);
    }

    /**
     * Used by getRapportFromCursor to rebuild a stored row; no child section is loaded here.
     */
    public Rapport(DBHandler dbHandler, long id, String idCloud, String md5, String type, String idd, String numDossier, Date rdv, String note, boolean signed, boolean exported, boolean toggled, long idEdl) {
        super(dbHandler, id);
        this.idCloud = idCloud;
        this.md5 = md5;
        this.type = type;
        this.idd = idd;
        this.numDossier = numDossier;
        this.rdv = rdv;
        this.note = note;
        this.signed = signed;
        this.exported = exported;
        this.toggled = toggled;
        this.idEdl = idEdl;
    }

    // Getting Rapport by Id.
    public static Rapport getRapportFromID(DBHandler dbHandler, long id) {
        // The id is a long, so concatenating it into the SQL needs no quoting.
        String selectQuery = "SELECT * FROM " + Rapport.TBL_NAME
                + " WHERE id=" + id;
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            Rapport rapport = Rapport.getRapportFromCursor(dbHandler, cursor);
            cursor.close();
            return rapport;
        } else {
            cursor.close();
            // A missing row raises NullPointerException instead of returning null, unlike
            // getRapportFromIDCloud, so callers must pass an existing id or catch it.
            throw new NullPointerException("EDL is null");
        }
    }

    public static Rapport getRapportFromIDCloud(DBHandler dbHandler, String id) {
        // a null id never matches any row
        if (id == null) {
            return null;
        }
        // id_cloud is text, so it is bound as a query argument rather than concatenated; only the
        // first matching row is returned.
        String selectQuery = "SELECT * FROM " + Rapport.TBL_NAME
                + " WHERE " + COL_IDCLOUD + "=?";
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{id});

        if (cursor.moveToFirst()) {
            Rapport rapport = Rapport.getRapportFromCursor(dbHandler, cursor);
            cursor.close();
            return rapport;
        }

        cursor.close();
        return null;
    }

    //used in cursor
    public static Rapport getRapportFromCursor(DBHandler dbHandler, Cursor cursor) {
        // Reads the row the cursor currently points at; the caller must position the cursor first
        // and still owns closing it. rdv is read as a string and converted with
        // Cst.dateFromSQLDatetime, while saving writes it through Cst.dateToString.
        String rdv = cursor.getString(cursor.getColumnIndex(Rapport.COL_RDV));
        Rapport rapportToGet = new Rapport(dbHandler,
                cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getString(cursor.getColumnIndex(COL_IDCLOUD)),
                cursor.getString(cursor.getColumnIndex(Rapport.COL_MD5)),
                cursor.getString(cursor.getColumnIndex(Rapport.COL_TYPE)),
                cursor.getString(cursor.getColumnIndex(Rapport.COL_IDD)),
                cursor.getString(cursor.getColumnIndex(Rapport.COL_NUMDOSSIER)),
                Cst.dateFromSQLDatetime(rdv),
                cursor.getString(cursor.getColumnIndex(Rapport.COL_NOTE)),
                cursor.getInt(cursor.getColumnIndex(Rapport.COL_SIGNED)) == 1,
                cursor.getInt(cursor.getColumnIndex(Rapport.COL_EXPORTED)) == 1,
                cursor.getInt(cursor.getColumnIndex(Rapport.COL_TOGGLED)) == 1,
                cursor.getLong(cursor.getColumnIndex(Rapport.COL_EDL_ID)));
        return rapportToGet;
    }

    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues values = new ContentValues();
        values.put(COL_IDCLOUD, idCloud);
        values.put(COL_MD5, md5);
        values.put(COL_TYPE, type);
        values.put(COL_IDD, idd);
        values.put(COL_NUMDOSSIER, numDossier);
        values.put(COL_RDV, Cst.dateToString(rdv));
        values.put(COL_NOTE, note);
        values.put(COL_SIGNED, signed);
        values.put(COL_EXPORTED, exported);
        values.put(COL_TOGGLED, toggled);
        values.put(COL_EDL_ID, idEdl);
        return values;
    }

    /**
     * Writes only the type column through lightUpdate, so other changed fields are not persisted
     * by this call.
     */
    public void updateType() {
        ContentValues values = new ContentValues();
        values.put(COL_TYPE, type);
        lightUpdate(values);
    }

    /**
     * Writes only note and rdv, with rdv formatted the same way as in a full save.
     */
    public void updateFicheData() {
        ContentValues values = new ContentValues();
        values.put(COL_NOTE, note);
        values.put(COL_RDV, Cst.dateToString(rdv));
        lightUpdate(values);
    }

    /**
     * Writes only the toggled flag, typically after setToggled.
     */
    public void updateToggled() {
        ContentValues values = new ContentValues();
        values.put(COL_TOGGLED, toggled);
        lightUpdate(values);
    }

    @Override
    protected void saveChildToDB(boolean isNewRecord) {
        if (identites != null) {
            if (isNewRecord) {
                identites.resetId();
            }
            identites.setIdEdl(idEdl);
            identites.saveToDB();
        } else {
            identites = new Identites(dbHandler);
            identites.setIdEdl(idEdl);
            identites.saveToDB();
        }

        if (lieuxLoues != null) {
            if (isNewRecord) {
                lieuxLoues.resetId();
            }
            lieuxLoues.setIdEdl(idEdl);
            lieuxLoues.saveToDB();
        } else {
            lieuxLoues = new LieuxLoues(dbHandler);
            lieuxLoues.setIdEdl(idEdl);
            // Newly created sections other than identites are saved through saveToDbAndEndSave
            // instead of saveToDB.
            lieuxLoues.saveToDbAndEndSave();
        }

        if (piecesParPieces != null) {
            if (isNewRecord) {
                piecesParPieces.resetId();
            }
            piecesParPieces.setIdEdl(idEdl);
            piecesParPieces.saveToDB();
        } else {
            piecesParPieces = new PiecesParPieces(dbHandler);
            piecesParPieces.setIdEdl(idEdl);
            piecesParPieces.saveToDbAndEndSave();
        }

        if (remiseCles != null) {
            if (isNewRecord) {
                remiseCles.resetId();
            }
            remiseCles.setIdEdl(idEdl);
            remiseCles.saveToDB();
        } else {
            remiseCles = new RemiseCles(dbHandler);
            remiseCles.setIdEdl(idEdl);
            remiseCles.saveToDbAndEndSave();
        }

        if (editionSignature != null) {
            if (isNewRecord) {
                editionSignature.resetId();
            }
            editionSignature.setIdEdl(idEdl);
            editionSignature.saveToDB();
        } else {
            editionSignature = new EditionSignature(dbHandler);
            editionSignature.setIdEdl(idEdl);
            editionSignature.saveToDbAndEndSave();
        }

        // Bascule is saved only when present; unlike the other sections it is never created here.
        if (bascule != null) {
            if (isNewRecord) {
                bascule.resetId();
            }
            bascule.setIdEdl(idEdl);
            bascule.saveToDB();
        }
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getIdCloud() {
        return idCloud;
    }

    public void setIdCloud(String idCloud) {
        this.idCloud = idCloud;
    }

    /**
     * Boxed Long: setIdEdl unboxes its argument, so passing null throws NullPointerException.
     */
    public Long getIdEdl() {
        return idEdl;
    }

    public void setIdEdl(Long idEdl) {
        this.idEdl = idEdl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdd() {
        return idd;
    }

    public void setIdd(String idd) {
        this.idd = idd;
    }

    public String getNumDossier() {
        return numDossier;
    }

    public void setNumDossier(String numDossier) {
        this.numDossier = numDossier;
    }

    public Date getRdv() {
        return rdv;
    }

    public void setRdv(Date rdv) {
        this.rdv = rdv;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public boolean isExported() {
        return exported;
    }

    /**
     * Only ever sets the flag to true; no setter here clears exported or toggled.
     */
    public void setExported() {
        this.exported = true;
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled() {
        this.toggled = true;
    }

    /**
     * Like the other section getters below, loads by edl_id on the first call and caches the
     * result; if no row exists the field stays null and every later call queries again.
     */
    public Identites getIdentites() {
        if (identites == null) {
            identites = Identites.getIdentitesFromCOLAndID(dbHandler, "edl_id", idEdl);
        }
        return identites;
    }

    public void setIdentites(Identites identites) {
        this.identites = identites;
    }

    public LieuxLoues getLieuxLoues() {
        if (lieuxLoues == null) {
            lieuxLoues = LieuxLoues.getLieuxLouesFromCOLAndID(dbHandler, LieuxLoues.LieuxLouesSelectColumn.COL_EDL_ID, idEdl);
        }
        return lieuxLoues;
    }

    public void setLieuxLoues(LieuxLoues lieuxLoues) {
        this.lieuxLoues = lieuxLoues;
    }

    public PiecesParPieces getPiecesParPieces() {
        if (piecesParPieces == null) {
            piecesParPieces = PiecesParPieces.getPiecesParPiecesFromCOLAndID(dbHandler, "edl_id", idEdl);
        }
        return piecesParPieces;
    }

    public void setPiecesParPieces(PiecesParPieces piecesParPieces) {
        this.piecesParPieces = piecesParPieces;
    }

    public RemiseCles getRemiseCles() {
        if (remiseCles == null) {
            remiseCles = RemiseCles.getRemiseClesWithCOLAndID(dbHandler, RemiseCles.COL_EDL_ID, idEdl);
        }
        return remiseCles;
    }

    public void setRemiseCles(RemiseCles remiseCles) {
        this.remiseCles = remiseCles;
    }

    public EditionSignature getEditionSignature() {
        if (editionSignature == null) {
            editionSignature = EditionSignature.getEditionSignatureFromIdEdl(dbHandler, idEdl);
        }
        return editionSignature;
    }

    public void setEditionSignature(EditionSignature editionSignature) {
        this.editionSignature = editionSignature;
    }

    public Bascule getBascule() {
        if (bascule == null) {
            bascule = Bascule.getBasculeFromIdEdl(dbHandler, idEdl);
        }
        return bascule;
    }

    /**
     * The parent EDL, loaded once by idEdl and cached; there is no setter, so it is not reloaded
     * for the life of this object.
     */
    public EDL getEDL() {
        if (edl == null) {
            edl = EDL.getEDLFromID(dbHandler, idEdl);
        }
        return edl;
    }

    public void setBascule(Bascule bascule) {
        this.bascule = bascule;
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    /**
     * Source-only marker for lint; it has no run-time effect and does not stop other strings being
     * stored in type.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({TYPE_ENT, TYPE_SOR, TYPE_EBS})
    public @interface TypeEdl {
    }
}
