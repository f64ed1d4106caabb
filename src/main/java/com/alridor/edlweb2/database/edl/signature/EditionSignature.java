/*
 * Stores one edl's signing row (edition time and edl id) and leaves its three signatures to
 * Signature, each linked back through a column of its own. getEditionSignatureFromIdEdl reads the
 * row by edl id. The getters fetch the signatures on first use and cache them. Saving writes this
 * row, then through saveChildToDB each signature held in memory. updateHeureEdition writes the
 * time alone, without touching the children.
 */
package com.alridor.edlweb2.database.edl.signature;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.common.Signature;

import java.util.Date;

/**
 * Signing section of an edl: the time the EDL was edited and its three signatures (tenant,
 * landlord and the tenant's initials), each a signature row linked through its own column.
 */
public class EditionSignature extends DBObject {

    public static final String TBL_NAME = "edition_signature";
    public static final String COL_HEURE_EDITION = "heure_edition";
    public static final String COL_EDL_ID = "edl_id";

    private long idEdl;
    private Date heureEdition;

    /**
     * Cached children stay null until set or fetched by their getter; saveChildToDB saves only the
     * ones that are not null.
     */
    private Signature signatureLocataire;
    private Signature signatureBailleur;
    private Signature signatureParaphe;

    public EditionSignature(DBHandler dbHandler) {
        super(dbHandler);
    }

    public EditionSignature(DBHandler dbHandler, long id, long idEdl, Date heureEdition) {
        super(dbHandler, id);
        this.idEdl = idEdl;
        this.heureEdition = heureEdition;
    }

    /** Writes the edition time alone. */
    public void updateHeureEdition() {
        // Only heure_edition goes into the values, so lightUpdate leaves edl_id and the signatures
        // as stored; a null time is written as null.
        ContentValues values = new ContentValues();
        values.put(COL_HEURE_EDITION, Cst.dateToString(heureEdition));
        lightUpdate(values);
    }

    /**
     * The first row of the edl, or null when it has none.
     */
    public static EditionSignature getEditionSignatureFromIdEdl(DBHandler dbHandler, long idEdl) {
        // idEdl is a long, so the concatenated text holds plain digits. Only the first matching
        // row is read, and any other rows of the same edl are ignored.
        String query = "SELECT * FROM " + TBL_NAME + " WHERE " + COL_EDL_ID + "=" + idEdl;
        Cursor c = dbHandler.getReadableDatabase().rawQuery(query, null);
        if (c.moveToFirst()) {
            EditionSignature tmp = new EditionSignature(dbHandler,
                    c.getLong(c.getColumnIndex("id")),
                    c.getLong(c.getColumnIndex(COL_EDL_ID)),
                    Cst.dateFromSQLDatetime(c.getString(c.getColumnIndex(COL_HEURE_EDITION))));
            c.close();
            return tmp;
        }
        // With no row, the cursor is closed here too and null is returned, so callers must check
        // for null.
        c.close();
        return null;
    }

    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues values = new ContentValues();
        values.put(COL_HEURE_EDITION, Cst.dateToString(heureEdition));
        values.put(COL_EDL_ID, idEdl);
        return values;
    }

    /**
     * Each signature is linked to this row through its own column. A signature that was loaded
     * and not marked again is left as it is.
     */
    @Override
    protected void saveChildToDB(boolean resetIds) {
        // Each child gets this row's id before its own save, so id must already hold this row's id
        // when this runs; with resetIds, resetId is called on the child first.
        if (signatureLocataire != null) {
            if (resetIds) signatureLocataire.resetId();
            signatureLocataire.setIdEditionSignatureLoc(id);
            signatureLocataire.saveToDB();
        }
        if (signatureBailleur != null) {
            if (resetIds) signatureBailleur.resetId();
            signatureBailleur.setIdEditionSignatureBai(id);
            signatureBailleur.saveToDB();
        }
        if (signatureParaphe != null) {
            if (resetIds) signatureParaphe.resetId();
            signatureParaphe.setIdEditionSignaturePar(id);
            signatureParaphe.saveToDB();
        }
    }

    public long getIdEdl() {
        return idEdl;
    }

    public void setIdEdl(long idEdl) {
        this.idEdl = idEdl;
    }

    public Date getHeureEdition() {
        return heureEdition;
    }

    public void setHeureEdition(Date heureEdition) {
        this.heureEdition = heureEdition;
    }

    public Signature getSignatureLocataire() {
        // Fetched by its link column and this row's id. A query that finds nothing leaves the
        // field null, so the next call queries again.
        if (signatureLocataire == null) {
            signatureLocataire = Signature.getSignatureFromCOLAndID(dbHandler, Signature.COL_EDITIONSIGNATURE_ID_LOC, id);
        }
        return signatureLocataire;
    }

    public void setSignatureLocataire(Signature signatureLocataire) {
        this.signatureLocataire = signatureLocataire;
    }

    public Signature getSignatureBailleur() {
        if (signatureBailleur == null) {
            signatureBailleur = Signature.getSignatureFromCOLAndID(dbHandler, Signature.COL_EDITIONSIGNATURE_ID_BAI, id);
        }
        return signatureBailleur;
    }

    public void setSignatureBailleur(Signature signatureBailleur) {
        this.signatureBailleur = signatureBailleur;
    }

    public Signature getSignatureParaphe() {
        if (signatureParaphe == null) {
            signatureParaphe = Signature.getSignatureFromCOLAndID(dbHandler, Signature.COL_EDITIONSIGNATURE_ID_PAR, id);
        }
        return signatureParaphe;
    }

    public void setSignatureParaphe(Signature signatureParaphe) {
        this.signatureParaphe = signatureParaphe;
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }
}
