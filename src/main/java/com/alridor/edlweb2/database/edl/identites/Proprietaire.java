/*
 * Maps one row of the proprietaire table to an object and back. A row is read into an object by
 * column name from a cursor, and written through contentValuesForSave. After the row is written,
 * saveChildToDB stores any attached address and contact under this row's id. The address and
 * contact are not read with the row: their getters query them on first use and keep them in
 * fields, so later saves write them back.
 */
package com.alridor.edlweb2.database.edl.identites;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.common.Adresse;
import com.alridor.edlweb2.database.edl.common.Contact;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Proprietaire extends DBObject {
    /**
     * Key of the owning identites row. It is written with every save and is 0 until set, either by
     * the full constructor or by setIdIdentites.
     */
    private long idIdentites;
    private String ref;
    private String civilite;
    private String nom;
    private String prenom;
    /**
     * Filled only by setAdresse or by the lazy lookup in getAdresse. It is not part of the row's
     * own columns, so a row can be read without touching the adresse table.
     */
    private Adresse adresse;
    private Contact contact;
    private String represente_par_qualite;
    private String siren;
    private String representePar;


    public final static String TBL_NAME = "proprietaire";
    public final static String COL_IDENTITES_ID = "identites_id";
    public final static String COL_REF = "ref";
    public final static String COL_CIVILITE = "civilite";
    public final static String COL_NOM = "nom";
    public final static String COL_PRENOM = "prenom";
    public final static String COL_REPRESENTEPAR = "represente_par";
    public final static String COL_SIREN = "siren";
    public final static String COL_REPRESENTEPARQUALITE = "represente_par_qualite";

    /**
     * The identites_id column has no declared type and is the only foreign key. ON DELETE CASCADE
     * removes an owner when its identites row is deleted, but only when SQLite foreign key
     * enforcement is on for the connection.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" +
            "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            COL_REF + " TEXT," +
            COL_CIVILITE + " TEXT," +
            COL_NOM + " TEXT," +
            COL_PRENOM + " TEXT," +
            COL_REPRESENTEPAR + " TEXT," +
            COL_SIREN + " TEXT," +
            COL_REPRESENTEPARQUALITE + " TEXT," +
            COL_IDENTITES_ID + " REFERENCES identites(id) ON DELETE CASCADE);";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {
    }

    /**
     * Limits getProprietaireFromCOLAndID to filtering on the primary key or on the parent key.
     * Callers therefore cannot pass an arbitrary column name into the SQL text.
     */
    public enum ProprietaireSelectColumn {
        COL_ID("id"),
        COL_IDENTITES_ID(Proprietaire.COL_IDENTITES_ID);

        private final String name;

        ProprietaireSelectColumn(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // Returns the SQL column name, which getProprietaireFromCOLAndID pastes directly into
            // the WHERE clause.
            return name;
        }
    }

    public Proprietaire(DBHandler handler) {
        super(handler);
    }

    /**
     * Argument order is represente_par, then represente_par_qualite, then siren, which is not the
     * order of the table columns. getProprietaireFromCursor passes its values in this same order,
     * so the two must change together.
     */
    public Proprietaire(DBHandler handler, long id, long idIdentites, String ref, String civilite, String nom, String prenom, String represente_par, String represente_par_qualite, String siren) {
        super(handler, id);
        this.idIdentites = idIdentites;
        this.ref = ref;
        this.civilite = civilite;
        this.nom = nom;
        this.prenom = prenom;
        this.representePar = represente_par;
        this.represente_par_qualite = represente_par_qualite;
        this.siren = siren;
    }

    /**
     * Builds the query from the enum's column name and the numeric id. For example,
     * COL_IDENTITES_ID with 7 gives "SELECT * FROM proprietaire WHERE identites_id=7". If several
     * rows match, only the first is returned; if none match, the result is null. The cursor is
     * closed on both paths before returning.
     */
    public static Proprietaire getProprietaireFromCOLAndID(DBHandler dbHandler, ProprietaireSelectColumn col, long id) {
        String sql = "SELECT * FROM " + Proprietaire.TBL_NAME + " WHERE " + col.toString() + "=" + id;
        Cursor c = dbHandler.getReadableDatabase().rawQuery(sql, null);
        if (c.moveToFirst()) {
            Proprietaire p = getProprietaireFromCursor(dbHandler, c);
            c.close();
            return p;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must have positioned it
     * first. Each column is found by name, so a SELECT * in any column order works, as long as
     * every named column is present.
     */
    public static Proprietaire getProprietaireFromCursor(DBHandler dbHandler, Cursor c) {
        return new Proprietaire(dbHandler, c.getLong(c.getColumnIndex("id")),
                c.getLong(c.getColumnIndex(Proprietaire.COL_IDENTITES_ID)),
                c.getString(c.getColumnIndex(Proprietaire.COL_REF)),
                c.getString(c.getColumnIndex(Proprietaire.COL_CIVILITE)),
                c.getString(c.getColumnIndex(Proprietaire.COL_NOM)),
                c.getString(c.getColumnIndex(Proprietaire.COL_PRENOM)),
                c.getString(c.getColumnIndex(Proprietaire.COL_REPRESENTEPAR)),
                c.getString(c.getColumnIndex(Proprietaire.COL_REPRESENTEPARQUALITE)),
                c.getString(c.getColumnIndex(Proprietaire.COL_SIREN)));
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    /**
     * Values are keyed by column name only, with no id column, so the row's id is left to the
     * inherited save logic.
     */
    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues cv = new ContentValues();
        cv.put(COL_IDENTITES_ID, idIdentites);
        cv.put(COL_REF, ref);
        cv.put(COL_CIVILITE, civilite);
        cv.put(COL_NOM, nom);
        cv.put(COL_PRENOM, prenom);
        cv.put(COL_REPRESENTEPAR, representePar);
        cv.put(COL_SIREN, siren);
        cv.put(COL_REPRESENTEPARQUALITE, represente_par_qualite);
        return cv;
    }

    /**
     * Children are written after this row so that id is the row's key when it is stamped into each
     * child's proprietaire link. When withID is true, each child's id is reset before saving. A
     * child that was never set or loaded stays null and is skipped.
     */
    @Override
    protected void saveChildToDB(boolean withID) {
        if (adresse != null) {
            if (withID)
                adresse.resetId();
            adresse.setIdProprietaire(id);
            adresse.saveToDB();
        }
        if (contact != null) {
            if (withID)
                contact.resetId();
            contact.setIdProprietaire(id);
            contact.saveToDB();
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

    public String getCivilite() {
        return civilite;
    }

    public void setCivilite(String civilite) {
        this.civilite = civilite;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    /**
     * Looks up the address whose proprietaire_id equals this row's id. If the lookup gives null,
     * the field stays null and the next call queries again. An object that has not been saved yet
     * looks up with its current id.
     */
    public Adresse getAdresse() {
        if (adresse == null) {
            adresse = Adresse.getAdresseWithCOLAndID(dbHandler,
                    "proprietaire_id",
                    id);
        }
        return adresse;
    }

    public void setAdresse(Adresse adresse) {
        this.adresse = adresse;
    }

    /**
     * Works the same way as getAdresse: a lazy lookup keyed on proprietaire_id, cached in the
     * field once a result is found.
     */
    public Contact getContact() {
        if (contact == null) {
            contact = Contact.getContactWhithCOLAndID(dbHandler,
                    "proprietaire_id",
                    id);
        }
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public String getRepresenteParQualite() {
        return represente_par_qualite;
    }

    public void setRepresenteParQualite(String represente_par_qualite) {
        this.represente_par_qualite = represente_par_qualite;
    }

    public String getSiren() {
        return siren;
    }

    public void setSiren(String siren) {
        this.siren = siren;
    }

    public String getRepresentePar() {
        return representePar;
    }

    public void setRepresentePar(String representePar) {
        this.representePar = representePar;
    }

    /**
     * Each part is appended only when Cst.stringOk accepts it, and civilite and nom each carry a
     * trailing space. For example, with "Mme", "Nom" and "Prenom" the result is "Mme Nom Prenom".
     * If prenom is rejected, the result is "Mme Nom " with a trailing space, and if all three are
     * rejected it is "".
     */
    public String fullName() {
        return (Cst.stringOk(civilite) ? civilite + " " : "") + (Cst.stringOk(nom) ? nom + " " : "") + (Cst.stringOk(prenom) ? prenom : "");
    }
}
