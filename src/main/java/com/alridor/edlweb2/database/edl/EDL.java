/*
 * Maps one row of the edl table and acts as the root of its sections: Identites, LieuxLoues,
 * PiecesParPieces, RemiseCles, EditionSignature and an optional Bascule. Rows are read by numeric
 * id or by cloud id and turned into objects by getEDLFromCursor, while each section getter loads
 * its part lazily by this row's id and caches it in a field. A full save writes every column from
 * contentValuesForSave, then saveChildToDB saves each section with its edl id set to this row's
 * id, creating empty ones for the five that are missing. The update methods write a small set of
 * columns through lightUpdate after the matching setters have changed the fields.
 */
package com.alridor.edlweb2.database.edl;

import android.content.ContentValues;
import android.database.Cursor;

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

public class EDL extends DBObject {
    public static final String TBL_NAME = "edl";
    public static final String COL_IDCLOUD = "id_cloud";
    public static final String COL_MD5 = "md5";
    public static final String COL_TYPE = "type";
    public static final String COL_IDD = "idd";
    public static final String COL_NUMDOSSIER = "num_dossier";
    public static final String COL_RDV = "rdv";
    public static final String COL_TEXTLEGAL = "text_legal";
    public static final String COL_NBEXEMPLAIRES = "nb_exemplaires";
    public static final String COL_NOTE = "note";
    public static final String COL_PDFBYMAIL = "pdf_by_mail";
    public static final String COL_PDFBYMAILTOMANDATAIRE = "pdf_by_mail_to_mandataire";
    public static final String COL_PDFBYMAILTOPROPRIETAIRE = "pdf_by_mail_to_proprietaire";
    public static final String COL_COMPTERENDU = "compte_rendu";
    public static final String COL_SIGNED = "signed";
    public static final String COL_EXPORTED = "exported";

    public static final String COL_TOGGLED = "toggled";
    /**
     * Unlike the other column names this one is camelCase, and queries must use it exactly as
     * written.
     */
    public static final String COL_EDL_ENTRANT_DU = "edlEntrantDu";
    public static final String COL_TERTIAIRE = "tertiaire";
    public static final String COL_PDF_E_SIGN = "pdf_esign";

    /**
     * Boolean flags default to '0', so a row inserted without them reads back as false through
     * getInt(...) == 1; rdv and edlEntrantDu are DATE columns holding whatever Cst.dateToString
     * returns.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " ("
            + "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + COL_IDCLOUD + " TEXT,"
            + COL_MD5 + " TEXT,"
            + COL_TYPE + " TEXT,"
            + COL_IDD + " TEXT,"
            + COL_NUMDOSSIER + " TEXT,"
            + COL_RDV + " DATE,"
            + COL_TEXTLEGAL + " TEXT,"
            + COL_NBEXEMPLAIRES + " TEXT,"
            + COL_NOTE + " TEXT,"
            + COL_PDFBYMAIL + " BOOLEAN DEFAULT '0',"
            + COL_PDFBYMAILTOMANDATAIRE + " BOOLEAN DEFAULT '0',"
            + COL_PDFBYMAILTOPROPRIETAIRE + " BOOLEAN DEFAULT '0',"
            + COL_COMPTERENDU + " TEXT,"
            + COL_SIGNED + " BOOLEAN DEFAULT '0',"
            + COL_EXPORTED + " BOOLEAN DEFAULT '0',"
            + COL_TOGGLED + " BOOLEAN DEFAULT '0',"
            + COL_EDL_ENTRANT_DU + " DATE,"
            + COL_TERTIAIRE + " BOOLEAN DEFAULT '0',"
            + COL_PDF_E_SIGN + " BOOLEAN DEFAULT '0');";

    public static final String DEFAULT_ID_ENT_BASCULE = "-42";
    //Types d'Edl existant
    public static final String TYPE_ENT = "ENT";
    public static final String TYPE_EBS = "EBS";
    public static final String TYPE_SOR = "SOR";

    /**
     * idCloud is matched exactly by getEDLFromIDCloud; md5 is stored and returned as given, with
     * no hashing done in this class.
     */
    private String idCloud;
    private String md5;
    private String type;
    private String idd;
    private String numDossier;
    private Date rdv;
    private String textLegal;
    /**
     * Kept as text to match its TEXT column, so no number parsing happens here.
     */
    private String nbExemplaires;
    private String note;
    private boolean pdfByMail;
    private boolean pdfByMailToMandataire;
    private boolean pdfByMailToProprietaire;
    private String compteRendu;
    private boolean signed;
    private boolean exported;
    private boolean toggled;
    private Date edlEntrantDu;
    private boolean tertiaire;
    private boolean pdfESign;

    //SubElem
    private Identites identites;
    /**
     * Section fields are null until a getter loads them, a setter assigns them or saveChildToDB
     * creates them; a getter returns a non-null field as is without querying again.
     */
    private LieuxLoues lieuxLoues;
    private PiecesParPieces piecesParPieces;
    private RemiseCles remiseCles;
    private EditionSignature editionSignature;
    private Bascule bascule;

    public EDL(DBHandler handler) {
        super(handler);
    }

    /**
     * The parameter list ends with pdfESign then tertiaire, the reverse of the column order in
     * CREATE_TABLE; getEDLFromCursor passes them in this constructor order, so a new call site
     * must do the same.
     */
    public EDL(DBHandler handler, long id, String idCloud, String md5, String type, String idd, String numDossier,
               Date rdv, String textLegal, String nbExemplaires, String note, boolean pdfByMail,
               boolean pdfByMailToMandataire, boolean pdfByMailToProprietaire, String compteRendu,
               boolean signed, boolean exported, boolean toggled, Date edlEntrantDu, boolean pdfESign,
               boolean tertiaire) {

        super(handler, id);
        this.idCloud = idCloud;
        this.md5 = md5;
        this.type = type;
        this.idd = idd;
        this.numDossier = numDossier;
        this.rdv = rdv;
        this.textLegal = textLegal;
        this.nbExemplaires = nbExemplaires;
        this.note = note;
        this.pdfByMail = pdfByMail;
        this.pdfByMailToMandataire = pdfByMailToMandataire;
        this.pdfByMailToProprietaire = pdfByMailToProprietaire;
        this.compteRendu = compteRendu;
        this.signed = signed;
        this.exported = exported;
        this.toggled = toggled;
        this.edlEntrantDu = edlEntrantDu;
        this.tertiaire = tertiaire;
        this.pdfESign = pdfESign;
    }


    //STATIC RETRIEVE
    public static EDL getEDLFromID(DBHandler handler, long id){
        // The numeric id is concatenated into the SQL; unlike getEDLFromIDCloud, a missing row
        // throws NullPointerException with the message EDL is null instead of returning null, and
        // that exception reaches the caller.
        final String query =
                "SELECT * FROM " + TBL_NAME + " WHERE id=" + id;

        Cursor cursor = handler.getReadableDatabase().rawQuery(query,null);

        if (cursor.moveToFirst()) {
            EDL edl = getEDLFromCursor(handler, cursor);
            cursor.close();
            return edl;
        }

        cursor.close();
        throw new NullPointerException("EDL is null");
    }
    public static EDL getEDLFromIDCloud(DBHandler handler, String idCloud){
        // a null id never matches any row
        if (idCloud == null) {
            return null;
        }
        // The cloud id is bound through selection args rather than built into the SQL, and if
        // several rows share it only the first is returned.
        final String query =
                "SELECT * FROM " + TBL_NAME + " WHERE " + COL_IDCLOUD + "=?";

        Cursor cursor = handler.getReadableDatabase().rawQuery(query, new String[]{idCloud});

        if (cursor.moveToFirst()) {
            EDL edl = getEDLFromCursor(handler, cursor);
            cursor.close();
            return edl;
        }

        cursor.close();
        return null;
    }
    public static EDL getEDLFromCursor(DBHandler dbHandler, Cursor cursor) {
        // Booleans are decoded as getInt(...) == 1, so only a stored 1 reads as true; for example
        // signed holding 1 gives true, while 0 or 2 gives false.
        EDL edl = new EDL(dbHandler,
                cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getString(cursor.getColumnIndex(COL_IDCLOUD)),
                cursor.getString(cursor.getColumnIndex(COL_MD5)),
                cursor.getString(cursor.getColumnIndex(COL_TYPE)),
                cursor.getString(cursor.getColumnIndex(COL_IDD)),
                cursor.getString(cursor.getColumnIndex(COL_NUMDOSSIER)),
                Cst.dateFromSQLDatetime(cursor.getString(cursor.getColumnIndex(COL_RDV))),
                cursor.getString(cursor.getColumnIndex(COL_TEXTLEGAL)),
                cursor.getString(cursor.getColumnIndex(COL_NBEXEMPLAIRES)),
                cursor.getString(cursor.getColumnIndex(COL_NOTE)),
                cursor.getInt(cursor.getColumnIndex(COL_PDFBYMAIL)) == 1,
                cursor.getInt(cursor.getColumnIndex(COL_PDFBYMAILTOMANDATAIRE)) == 1,
                cursor.getInt(cursor.getColumnIndex(COL_PDFBYMAILTOPROPRIETAIRE)) == 1,
                cursor.getString(cursor.getColumnIndex(COL_COMPTERENDU)),
                cursor.getInt(cursor.getColumnIndex(COL_SIGNED)) == 1,
                cursor.getInt(cursor.getColumnIndex(COL_EXPORTED)) == 1,
                cursor.getInt(cursor.getColumnIndex(COL_TOGGLED)) == 1,
                Cst.dateFromSQLDatetime(cursor.getString(cursor.getColumnIndex(COL_EDL_ENTRANT_DU))),
                cursor.getInt(cursor.getColumnIndex(COL_PDF_E_SIGN)) == 1,
                cursor.getInt(cursor.getColumnIndex(COL_TERTIAIRE)) == 1);
        return edl;
    }

    //SAVE
    @Override
    protected ContentValues contentValuesForSave() {
        // The id column is left out; booleans go in as Boolean values, which Android binds as 1 or
        // 0, matching the == 1 test used when reading.
        ContentValues values = new ContentValues();

        values.put(COL_IDCLOUD, idCloud);
        values.put(COL_MD5, md5);
        values.put(COL_TYPE, type);
        values.put(COL_IDD, idd);
        values.put(COL_NUMDOSSIER, numDossier);
        values.put(COL_RDV, Cst.dateToString(rdv));
        values.put(COL_TEXTLEGAL, textLegal);
        values.put(COL_NBEXEMPLAIRES, nbExemplaires);
        values.put(COL_NOTE, note);
        values.put(COL_PDFBYMAIL, pdfByMail);
        values.put(COL_PDFBYMAILTOMANDATAIRE, pdfByMailToMandataire);
        values.put(COL_PDFBYMAILTOPROPRIETAIRE, pdfByMailToProprietaire);
        values.put(COL_COMPTERENDU, compteRendu);
        values.put(COL_SIGNED, signed);
        values.put(COL_EXPORTED, exported);
        values.put(COL_TOGGLED, toggled);
        values.put(COL_EDL_ENTRANT_DU, Cst.dateToString(edlEntrantDu));
        values.put(COL_TERTIAIRE, tertiaire);
        values.put(COL_PDF_E_SIGN, pdfESign);

        return values;
    }

    /**
     * The value comes from the field, so setType must run first for a new type to be stored.
     */
    public void updateType(){
        ContentValues values = new ContentValues();

        //Ce qui a changé
        values.put(COL_TYPE, type);


        // lightUpdate is given only the type column, so other changed fields are not written by
        // this call.
        lightUpdate(values);
    }

    /**
     * Both note and rdv are written from their current fields, so both columns are overwritten
     * even when only one setter was called.
     */
    public void updateFicheData() {
        ContentValues values = new ContentValues();

        //Ce qui a changé
        values.put(COL_NOTE, note);
        values.put(COL_RDV, Cst.dateToString(rdv));


        lightUpdate(values);
    }

    public void updateEdlEntrantDu(){
        ContentValues values = new ContentValues();

        //Ce qui a changé
        values.put(COL_EDL_ENTRANT_DU, Cst.dateToString(edlEntrantDu));

        lightUpdate(values);
    }

    public void updateToggled(){
        ContentValues values = new ContentValues();

        //Ce qui a changé
        values.put(COL_TOGGLED, toggled);

        lightUpdate(values);
    }

    /**
     * Besides the three mail flags this also writes pdf_esign, so all four are stored from their
     * fields in one call.
     */
    public void updateSendByEmail(){
        ContentValues values = new ContentValues();

        //Ce qui a changé
        values.put(COL_PDF_E_SIGN, pdfESign);
        values.put(COL_PDFBYMAIL, pdfByMail);
        values.put(COL_PDFBYMAILTOPROPRIETAIRE, pdfByMailToProprietaire);
        values.put(COL_PDFBYMAILTOMANDATAIRE, pdfByMailToMandataire);

        lightUpdate(values);
    }

    public void updateCompteRendu(){
        ContentValues values = new ContentValues();

        //Ce qui a changé
        values.put(COL_COMPTERENDU, compteRendu);

        lightUpdate(values);
    }

    /**
     * Writes the signed column from the field; setSigned must run before this for a change to be
     * stored.
     */
    public void updateLockStatus(){
        ContentValues values = new ContentValues();

        //Ce qui a changé
        values.put(COL_SIGNED, signed);

        lightUpdate(values);
    }

    //OVERRIDE
    @Override
    protected void saveChildToDB(boolean resetIds) {
        //Identités
        if (identites != null) {
            // resetIds acts only on sections already in memory; each one gets resetId before its
            // edl id is set to this object's current id, which must therefore be assigned already.
            if (resetIds) {
                identites.resetId();
            }
            identites.setIdEdl(id);
            identites.saveToDB();
        } else {
            //Create empty (auto insert in db)
            identites = new Identites(dbHandler);
            identites.setIdEdl(id);
            // Unlike the four other empty sections, an empty Identites is stored with saveToDB
            // rather than saveToDbAndEndSave.
            identites.saveToDB();

        }

        //Lieux loués
        if (lieuxLoues != null) {
            if (resetIds) {
                lieuxLoues.resetId();
            }
            // After this block each of the five sections is non-null, so later getters return
            // these objects without querying.
            lieuxLoues.setIdEdl(id);
            lieuxLoues.saveToDB();
        } else {
            //Create empty (auto insert in db)
            lieuxLoues = new LieuxLoues(dbHandler);
            lieuxLoues.setIdEdl(id);
            lieuxLoues.saveToDbAndEndSave();
        }

        //Pièces par pièces
        if (piecesParPieces != null) {
            if (resetIds) {
                piecesParPieces.resetId();
            }
            piecesParPieces.setIdEdl(id);
            piecesParPieces.saveToDB();
        } else {
            //Create empty (auto insert in db)
            piecesParPieces = new PiecesParPieces(dbHandler);
            piecesParPieces.setIdEdl(id);
            piecesParPieces.saveToDbAndEndSave();
        }

        //Clés
        if (remiseCles != null) {
            if (resetIds) {
                remiseCles.resetId();
            }
            remiseCles.setIdEdl(id);
            remiseCles.saveToDB();
        } else {
            //Create empty (auto insert in db)
            remiseCles = new RemiseCles(dbHandler);
            remiseCles.setIdEdl(id);
            remiseCles.saveToDbAndEndSave();
        }

        //signature
        if (editionSignature != null) {
            if (resetIds) {
                editionSignature.resetId();
            }
            editionSignature.setIdEdl(id);
            editionSignature.saveToDB();
        } else {
            //Create empty (auto insert in db)
            editionSignature = new EditionSignature(dbHandler);
            editionSignature.setIdEdl(id);
            editionSignature.saveToDbAndEndSave();
        }

        //bascule
        if (bascule != null) {
            // Bascule is the only section not created when missing, so saving an EDL whose bascule
            // field is null writes no bascule row.
            if (resetIds) {
                bascule.resetId();
            }
            bascule.setIdEdl(id);
            bascule.saveToDB();
        }
    }

    //GETSET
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

    public String getTextLegal() {
        return textLegal;
    }

    public void setTextLegal(String textLegal) {
        this.textLegal = textLegal;
    }

    public String getNbExemplaires() {
        return nbExemplaires;
    }

    public void setNbExemplaires(String nbExemplaires) {
        this.nbExemplaires = nbExemplaires;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isPdfByMail() {
        return pdfByMail;
    }

    public void setPdfByMail(boolean pdfByMail) {
        this.pdfByMail = pdfByMail;
    }

    public boolean isPdfByMailToMandataire() {
        return pdfByMailToMandataire;
    }

    public void setPdfByMailToMandataire(boolean pdfByMailToMandataire) {
        this.pdfByMailToMandataire = pdfByMailToMandataire;
    }

    public boolean isPdfByMailToProprietaire() {
        return pdfByMailToProprietaire;
    }

    public void setPdfByMailToProprietaire(boolean pdfByMailToProprietaire) {
        this.pdfByMailToProprietaire = pdfByMailToProprietaire;
    }

    public String getCompteRendu() {
        return compteRendu;
    }

    public void setCompteRendu(String compteRendu) {
        this.compteRendu = compteRendu;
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
     * Can only raise the flag; no setter here clears it, so false comes only from a new object or
     * a loaded row.
     */
    public void setExported() {
        exported = true;
    }

    public boolean isToggled() {
        return toggled;
    }

    /**
     * Same rule as setExported: this only sets true, and updateToggled is what stores it.
     */
    public void setToggled() {
        toggled = true;
    }

    public Date getEdlEntrantDu() {
        return edlEntrantDu;
    }

    public void setEdlEntrantDu(Date edlEntrantDu) {
        this.edlEntrantDu = edlEntrantDu;
    }

    public Identites getIdentites() {
        if (identites == null) {
            // Looks up rows whose literal edl_id column equals this id; a null result is kept as
            // null, so the next call queries again.
            identites = Identites.getIdentitesFromCOLAndID(dbHandler, "edl_id", id);
        }
        return identites;
    }

    public void setIdentites(Identites identites) {
        this.identites = identites;
    }

    public LieuxLoues getLieuxLoues() {
        if (lieuxLoues == null) {
            // This lookup names its column through LieuxLoues.LieuxLouesSelectColumn.COL_EDL_ID
            // rather than a literal string.
            lieuxLoues = LieuxLoues.getLieuxLouesFromCOLAndID(dbHandler, LieuxLoues.LieuxLouesSelectColumn.COL_EDL_ID, id);
        }
        return lieuxLoues;
    }

    public void setLieuxLoues(LieuxLoues lieuxLoues) {
        this.lieuxLoues = lieuxLoues;
    }

    public PiecesParPieces getPiecesParPieces() {
        if (piecesParPieces == null) {
            piecesParPieces = PiecesParPieces.getPiecesParPiecesFromCOLAndID(dbHandler, "edl_id", id);
        }
        return piecesParPieces;
    }

    public void setPiecesParPieces(PiecesParPieces piecesParPieces) {
        this.piecesParPieces = piecesParPieces;
    }

    public RemiseCles getRemiseCles() {
        if (remiseCles == null) {
            remiseCles = RemiseCles.getRemiseClesWithCOLAndID(dbHandler, "edl_id", id);
        }
        return remiseCles;
    }

    public void setRemiseCles(RemiseCles remiseCles) {
        this.remiseCles = remiseCles;
    }

    public EditionSignature getEditionSignature() {
        if (editionSignature == null) {
            // Found by the edl id alone through a dedicated finder rather than a column name plus
            // id.
            editionSignature = EditionSignature.getEditionSignatureFromIdEdl(dbHandler, id);
        }
        return editionSignature;
    }

    public void setEditionSignature(EditionSignature editionSignature) {
        this.editionSignature = editionSignature;
    }

    public Bascule getBascule() {
        if (bascule == null) {
            // getBasculeFromIdEdl returns null when no bascule row exists, so the field stays null
            // and every call queries again.
            bascule = Bascule.getBasculeFromIdEdl(dbHandler, id);
        }
        return bascule;
    }

    public void setBascule(Bascule bascule) {
        this.bascule = bascule;
    }

    public boolean isPdfESign() {
        return pdfESign;
    }

    public void setPdfESign(boolean pdfESign) {
        this.pdfESign = pdfESign;
    }

    /**
     * Returns the same field as isTertiaire; either accessor gives the same value.
     */
    public boolean getTertiaire() {
        return tertiaire;
    }

    public void setTertiaire(boolean tertiaire) {
        this.tertiaire = tertiaire;
    }

    public boolean isTertiaire() {
        return tertiaire;
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeEdl {}
}
