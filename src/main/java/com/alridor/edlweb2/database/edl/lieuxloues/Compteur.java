/*
 * Persists a meter reading (type, supplier, serial number, reading) attached to a lieux_loues row,
 * with a definition and description inherited from DBElement. The type is stored as a short code,
 * such as "EAU", and shown as a readable label, such as "Eau". Both the switch in
 * getReadableCompteurType and the static compteurMap read the code-to-label pairs from the
 * TypeCompteur and TypeCompteurDico constants. getCompteurAdapter exposes that map to a
 * single-choice list. Children are linked by id, read lazily or by loadChilds, and saved after the
 * row by saveChildToDB.
 */
package com.alridor.edlweb2.database.edl.lieuxloues;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alridor.edlweb2.common.MapAdapter;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.DBElement;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.common.Description;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Compteur extends DBElement {
    private long idLieuxLoues;
    private String type;
    private String fournisseur;
    private String numeroSerie;
    private String releve;

    public final static String TBL_NAME = "compteur";
    public final static String COL_LIEUXLOUES_ID = "lieuxloues_id";
    public final static String COL_TYPE = "type";
    public final static String COL_FOURNISSEUR = "fournisseur";
    public final static String COL_NUMEROSERIE = "numero_serie";
    public final static String COL_RELEVE = "releve";

    public final static String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    COL_TYPE + " TEXT," +
                    COL_FOURNISSEUR + " TEXT," +
                    COL_NUMEROSERIE + " TEXT," +
                    COL_RELEVE + " TEXT," +
                    COL_LIEUXLOUES_ID + " REFERENCES lieux_loues(id) ON DELETE CASCADE);";

    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {
    }

    /**
     * Display labels, each paired with the code of the same name in TypeCompteur.
     */
    public static class TypeCompteurDico {
        public static final String EAU = "Eau";
        public static final String ELEC = "Electrique";
        public static final String GAZ = "Gaz";
        public static final String THERM = "Thermique";
    }

    /**
     * Codes stored in the type column. Each has a label under the same name in TypeCompteurDico.
     */
    public static class TypeCompteur {
        public static final String EAU = "EAU";
        public static final String ELEC = "ELEC";
        public static final String GAZ = "GAZ";
        public static final String THERM = "THERM";
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    public Compteur(DBHandler dbHandler) {
        super(dbHandler);
    }

    public Compteur(DBHandler dbHandler,
                    long id,
                    long idLieuxLoues,
                    String type,
                    String fournisseur,
                    String numeroSerie,
                    String releve) {
        super(dbHandler, id);
        this.idLieuxLoues = idLieuxLoues;
        this.type = type;
        this.fournisseur = fournisseur;
        this.numeroSerie = numeroSerie;
        this.releve = releve;
    }

    /**
     * Looks up a single row by primary key. It returns null when there is no match, and closes the
     * cursor on both paths.
     */
    public static Compteur getCompteursFromId(DBHandler dbHandler, long id) {
        String sql = "SELECT * FROM " + Compteur.TBL_NAME + " WHERE id=" + id;
        Cursor c = dbHandler.getReadableDatabase().rawQuery(sql, null);
        if (c.moveToFirst()) {
            Compteur compteur = Compteur.getCompteursFromCursor(dbHandler, c);
            c.close();
            return compteur;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * The cursor must already be positioned on a row; all six columns are found by name.
     */
    public static Compteur getCompteursFromCursor(DBHandler dbHandler, Cursor c) {
        return new Compteur(dbHandler,
                c.getLong(c.getColumnIndex("id")),
                c.getLong(c.getColumnIndex(Compteur.COL_LIEUXLOUES_ID)),
                c.getString(c.getColumnIndex(Compteur.COL_TYPE)),
                c.getString(c.getColumnIndex(Compteur.COL_FOURNISSEUR)),
                c.getString(c.getColumnIndex(Compteur.COL_NUMEROSERIE)),
                c.getString(c.getColumnIndex(Compteur.COL_RELEVE))
        );
    }

    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues cv = new ContentValues();
        cv.put(COL_LIEUXLOUES_ID, idLieuxLoues);
        cv.put(COL_TYPE, type);
        cv.put(COL_FOURNISSEUR, fournisseur);
        cv.put(COL_NUMEROSERIE, numeroSerie);
        cv.put(COL_RELEVE, releve);
        return cv;
    }

    /**
     * Runs once this row has an id, which is then written into each child's link. The definition
     * is linked through setIdCompteurs and the description through setIdCompteur. When withID is
     * true, each child's id is reset first; children that are still null are skipped.
     */
    @Override
    protected void saveChildToDB(boolean withID) {
        if (definition != null) {
            if (withID)
                definition.resetId();
            definition.setIdCompteurs(id);
            definition.saveToDB();
        }
        if (description != null) {
            if (withID)
                description.resetId();
            description.setIdCompteur(id);
            description.saveToDB();
        }
    }

    public void setIdLieuxLoues(long idLieuxLoues) {
        this.idLieuxLoues = idLieuxLoues;
    }

    /**
     * Maps a stored code to its label; for example, "ELEC" gives "Electrique". A code outside the
     * four known ones gives null. type must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public String getReadableCompteurType() {
        switch (type) {
            case TypeCompteur.EAU:
                return TypeCompteurDico.EAU;
            case TypeCompteur.ELEC:
                return TypeCompteurDico.ELEC;
            case TypeCompteur.GAZ:
                return TypeCompteurDico.GAZ;
            case TypeCompteur.THERM:
                return TypeCompteurDico.THERM;
            default:
                return null;
        }
    }

    /**
     * Lazy lookup keyed on compteurs_id. The result may be null, and a null is not cached, so the
     * next call queries again.
     */
    @Override
    public Definition getDefinition() {
        if (definition == null) {
            definition = Definition.getDefinitionWithCOLAndID(dbHandler,
                    "compteurs_id",
                    id);
        }
        return definition;
    }

    @Override
    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    /**
     * Lazy lookup keyed on compteur_id. If nothing is found, an empty Description linked to this
     * id is created, saved immediately, and cached, so this getter does not return null.
     */
    @Override
    public Description getDescription() {
        if (description == null) {
            description = Description.getDescriptionWithCOLAndID(dbHandler,
                    "compteur_id",
                    id);
        }
        if (description == null) {
            description = new Description(dbHandler);
            description.setIdCompteur(id);
            description.saveToDbAndEndSave();
        }
        return this.description;
    }

    @Override
    public void setDescription(Description description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFournisseur() {
        return fournisseur;
    }

    public void setFournisseur(String fournisseur) {
        this.fournisseur = fournisseur;
    }

    public String getNumeroSerie() {
        return numeroSerie;
    }

    public void setNumeroSerie(String numeroSerie) {
        this.numeroSerie = numeroSerie;
    }

    public String getReleve() {
        return releve;
    }

    public void setReleve(String releve) {
        this.releve = releve;
    }

    /**
     * Each adapter copies the map's keys when it is built, in TreeMap's sorted order: "EAU",
     * "ELEC", "GAZ", "THERM". Position 1 therefore has key "ELEC" and item "Electrique".
     * getItemPosition("GAZ") returns 2, and an unknown key returns -1.
     */
    public static MapAdapter getCompteurAdapter() {
        return new MapAdapter() {
            final List<String> keys = new ArrayList<>(Compteur.compteurMap.navigableKeySet());

            @Override
            public int getCount() {
                return keys.size();
            }

            @Override
            public String getItem(int pos) {
                return Compteur.compteurMap.get(keys.get(pos));
            }

            @Override
            public long getItemId(int pos) {
                return pos;
            }

            // Recycles rows: the first inflation stores a ViewHolder in the view's tag, and later
            // calls reuse the tag instead of calling findViewById again.
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
                    holder = new ViewHolder();
                    holder.tv = (TextView) convertView.findViewById(android.R.id.text1);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.tv.setText(getItem(pos));
                return convertView;
            }

            class ViewHolder {
                TextView tv;
            }

            @Override
            public String getKey(int pos) {
                return this.keys.get(pos);
            }

            @Override
            public int getItemPosition(String key) {
                return this.keys.indexOf(key);
            }
        };
    }

    /**
     * Holds the same code-to-label pairs as getReadableCompteurType, filled once by the static
     * block below when the class initialises.
     */
    private static final TreeMap<String, String> compteurMap = new TreeMap<>();

    static {
        Compteur.compteurMap.put(Compteur.TypeCompteur.EAU, Compteur.TypeCompteurDico.EAU);
        Compteur.compteurMap.put(Compteur.TypeCompteur.ELEC, Compteur.TypeCompteurDico.ELEC);
        Compteur.compteurMap.put(Compteur.TypeCompteur.GAZ, Compteur.TypeCompteurDico.GAZ);
        Compteur.compteurMap.put(Compteur.TypeCompteur.THERM, Compteur.TypeCompteurDico.THERM);
    }

    /**
     * Loads both children with the same lookup keys as the getters, but does not create an empty
     * description. The description's own children are loaded only if one was found.
     */
    public void loadChilds() {
        if (definition == null) {
            definition = Definition.getDefinitionWithCOLAndID(dbHandler,
                    "compteurs_id",
                    id);
        }
        if (description == null) {
            description = Description.getDescriptionWithCOLAndID(dbHandler,
                    "compteur_id",
                    id);
        }
        if (description != null)
            description.loadChilds();
    }
}
