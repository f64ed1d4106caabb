/*
 * Holds one row of the general table for a lieux_loues record: level and floor counts, entry door
 * position, room count, surfaces, unit numbers, access code and observations.
 * getGeneralFromCOLAndID runs the query, getGeneralFromCursor reads every column into the full
 * constructor, and contentValuesForSave maps each field back, parent key included. Two coded value
 * sets, stored as short keys in niveaux and situationPorteEntree, are paired with French labels in
 * static sorted maps. The adapter factories show those maps in single-choice lists, and the
 * getReadable methods turn a stored key back into display text. There are no child rows.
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
import com.alridor.edlweb2.database.DBObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class General extends DBObject {
    public static final String COL_NIVEAUX = "niveaux";
    public static final String COL_SITUATIONPORTEENTREE = "situation_porte_entree";
    public static final String COL_SITUATIONPORTEENTREEAUTRE = "situation_porte_entree_autre";
    public static final String COL_NBETAGES = "nb_etages";
    public static final String COL_NBPIECES = "nb_pieces";
    public static final String COL_SURFACE = "surface";
    public static final String COL_ETAGE = "etage";
    public static final String COL_NUMAPPART = "num_appart";
    public static final String COL_NUMPARKING = "num_parking";
    public static final String COL_NUMGARAGE = "num_garage";
    public static final String COL_NUMBOX = "num_box";
    public static final String COL_NUMCAVE = "num_cave";
    public static final String COL_CODEACCES = "code_acces";
    public static final String COL_OBSERVATION = "observation";
    public static final String COL_OBSERVATIONSURDOC = "observation_sur_doc";
    public static final String COL_SURFACEDEVENTE = "surface_de_vente";
    public static final String COL_SURFACETERRASSE = "surface_terrasse";
    public static final String COL_LIEUXLOUES_ID = "lieuxloues_id";

    /**
     * Counts are INTEGER and surfaces DOUBLE, while unit numbers and the floor stay TEXT so they
     * can hold letters. observation_sur_doc holds the boolean flag although declared TEXT, and it
     * is read back with getInt and compared to 1.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS general ("
            + "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + COL_NIVEAUX + " TEXT,"
            + COL_SITUATIONPORTEENTREE + " TEXT,"
            + COL_SITUATIONPORTEENTREEAUTRE + " TEXT,"
            + COL_NBETAGES + " INTEGER,"
            + COL_NBPIECES + " INTEGER,"
            + COL_SURFACE + " DOUBLE,"
            + COL_ETAGE + " TEXT,"
            + COL_NUMAPPART + " TEXT,"
            + COL_NUMPARKING + " TEXT,"
            + COL_NUMGARAGE + " TEXT,"
            + COL_NUMBOX + " TEXT,"
            + COL_NUMCAVE + " TEXT,"
            + COL_CODEACCES + " TEXT,"
            + COL_OBSERVATION + " TEXT,"
            + COL_OBSERVATIONSURDOC + " TEXT,"
            + COL_SURFACEDEVENTE + " DOUBLE,"
            + COL_SURFACETERRASSE + " DOUBLE,"
            + COL_LIEUXLOUES_ID + " REFERENCES lieux_loues(id) ON DELETE CASCADE);";

    public static final String TBL_NAME = "general";


    /**
     * Codes stored in niveaux; their labels come from niveauxMap.
     */
    private static final String NB_NIVEAU_UN = "UN";
    public static final String NB_NIVEAU_MUL = "MUL";

    /**
     * Codes stored in situationPorteEntree. SP_AUTRE means the free text in
     * situationPorteEntreeAutre is shown instead of a map label.
     */
    private static final String SP_DRASC = "DRASC";
    private static final String SP_GAASC = "GAASC";
    private static final String SP_FAASC = "FAASC";
    private static final String SP_DRESC = "DRESC";
    private static final String SP_GAESC = "GAESC";
    private static final String SP_FAESC = "FAESC";
    private static final String SP_DRRDC = "DRRDC";
    private static final String SP_GARDC = "GARDC";
    public static final String SP_AUTRE = "AUTRE";

    private long idLieuxLoues;
    private String niveaux;
    private String situationPorteEntree;
    private String situationPorteEntreeAutre;
    /**
     * Used for display only when niveaux is not the single-level code; 0 is shown as not filled
     * in.
     */
    private int nbEtages;
    private int nbPieces;
    private double surface;
    private String etage;
    private String numAppart;
    private String numParking;
    private String numGarage;
    private String numBox;
    private String numCave;
    private String codeAcces;
    private String observation;
    private boolean obsSurDoc;
    private double surfDeVente;
    private double surfTerrasse;

    /**
     * A TreeMap iterates in key order, not insertion order, so "MUL" sorts before "UN": position 0
     * is "Plusieurs niveaux" and position 1 is "Plain-pied".
     */
    public static final TreeMap<String, String> niveauxMap = new TreeMap<>();

    static {
        niveauxMap.put(NB_NIVEAU_UN, "Plain-pied");
        niveauxMap.put(NB_NIVEAU_MUL, "Plusieurs niveaux");
    }

    /**
     * Sorted keys put AUTRE first, so lists show "Autre" at position 0, followed by DRASC, DRESC,
     * DRRDC, FAASC, FAESC, GAASC, GAESC, GARDC.
     */
    public static final TreeMap<String, String> situationPorteMap = new TreeMap<>();

    static {
        situationPorteMap.put(SP_DRASC, "A droite en sortant de l'ascenseur");
        situationPorteMap.put(SP_GAASC, "A gauche en sortant de l'ascenseur");
        situationPorteMap.put(SP_FAASC, "En face en sortant de l'ascenseur");
        situationPorteMap.put(SP_DRESC, "A droite en sortant de l'escalier");
        situationPorteMap.put(SP_GAESC, "A gauche en sortant de l'escalier");
        situationPorteMap.put(SP_FAESC, "En face en sortant de l'escalier");
        situationPorteMap.put(SP_DRRDC, "Au rez-de-chaussée à droite");
        situationPorteMap.put(SP_GARDC, "Au rez-de-chaussée à gauche");
        situationPorteMap.put(SP_AUTRE, "Autre");
    }

    /**
     * Each call returns a new adapter. The keys are copied once when it is built, while labels are
     * looked up from the map on every getItem.
     */
    public static MapAdapter getNewNiveauxAdapter() {
        return new MapAdapter() {
            // Copying the keys into a list gives index access that the map lacks, so a list
            // position maps straight to a stored code.
            final List<String> keys = new ArrayList<>(niveauxMap.navigableKeySet());

            @Override
            public int getCount() {
                return keys.size();
            }

            @Override
            public String getItem(int position) {
                // An out-of-range position throws from the list get rather than returning null.
                return niveauxMap.get(keys.get(position));
            }

            @Override
            public int getItemPosition(String key) {
                // Gives -1 for a code not in the map, such as a null or unrecognised stored
                // niveaux value.
                return keys.indexOf(key);
            }

            @Override
            public String getKey(int pos) {
                return keys.get(pos);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the row id; it stays stable only while the key list does
                // not change.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // View-holder pattern: findViewById runs only when a row is inflated, and recycled
                // rows take the TextView back from their tag.
                ViewHolder vh;
                if (convertView == null) {
                    // attachToRoot is false because the list view attaches the returned row
                    // itself.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
                    vh = new ViewHolder();
                    vh.tv = ((TextView) convertView.findViewById(android.R.id.text1));
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                vh.tv.setText(getItem(position));
                return convertView;
            }

            class ViewHolder {
                TextView tv;
            }
        };
    }

    /**
     * Same shape as the levels adapter, backed by the door-position map; a key list copied at
     * build time gives positions, and labels are read live.
     */
    public static MapAdapter getNewSituationPorteAdapter() {
        return new MapAdapter() {
            final List<String> keys = new ArrayList<>(General.situationPorteMap.navigableKeySet());

            @Override
            public int getCount() {
                return keys.size();
            }

            @Override
            public String getItem(int position) {
                return General.situationPorteMap.get(keys.get(position));
            }

            @Override
            public int getItemPosition(String key) {
                // -1 when the stored door code is missing or unknown.
                return keys.indexOf(key);
            }

            @Override
            public String getKey(int pos) {
                return keys.get(pos);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder vh;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
                    vh = new ViewHolder();
                    vh.tv = ((TextView) convertView.findViewById(android.R.id.text1));
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                // Label text only; the stored code for a position comes from getKey.
                vh.tv.setText(getItem(position));
                return convertView;
            }

            class ViewHolder {
                TextView tv;
            }
        };
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {
    }

    public General(DBHandler dbHandler) {
        super(dbHandler);
    }

    /**
     * Full constructor used by getGeneralFromCursor. Several neighbouring parameters share a type,
     * so a swapped argument would still compile.
     */
    public General(DBHandler dbHandler, long id, long idLieuxLoues, String niveaux, String situationPorteEntree,
                   String situationPorteEntreeAutre, int nbEtages, int nbPieces, double surface, String etage,
                   String numAppart, String numParking, String numGarage, String numBox, String numCave,
                   String codeAcces, String observation, boolean obsSurDoc, double surfDeVente, double surfTerrasse) {
        super(dbHandler, id);
        this.idLieuxLoues = idLieuxLoues;
        this.niveaux = niveaux;
        this.situationPorteEntree = situationPorteEntree;
        this.situationPorteEntreeAutre = situationPorteEntreeAutre;
        this.nbEtages = nbEtages;
        this.nbPieces = nbPieces;
        this.surface = surface;
        this.etage = etage;
        this.numAppart = numAppart;
        this.numParking = numParking;
        this.numGarage = numGarage;
        this.numBox = numBox;
        this.numCave = numCave;
        this.codeAcces = codeAcces;
        this.observation = observation;
        this.obsSurDoc = obsSurDoc;
        this.surfDeVente = surfDeVente;
        this.surfTerrasse = surfTerrasse;
    }

    /**
     * column goes straight into the SQL text and must name a column of general. Returns the first
     * matching row, or null after closing the cursor.
     */
    public static General getGeneralFromCOLAndID(DBHandler dbHandler, @SelectColumn String column, long id) {
        String query = "SELECT * FROM general WHERE " + column + "=" + id;
        Cursor cursor = dbHandler.getReadableDatabase().rawQuery(query, null);
        if (cursor.moveToFirst()) {
            General general = getGeneralFromCursor(dbHandler, cursor);
            cursor.close();
            return general;
        }
        cursor.close();
        return null;
    }

    /**
     * Columns are found by name, but the values must be passed in constructor order. For example,
     * the seven String unit and code fields sit side by side, so a misordered line would silently
     * swap values. The stored flag becomes true only when its integer is exactly 1.
     */
    public static General getGeneralFromCursor(DBHandler dbHandler, Cursor cursor) {
        return new General(dbHandler, cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getLong(cursor.getColumnIndex(COL_LIEUXLOUES_ID)),
                cursor.getString(cursor.getColumnIndex(COL_NIVEAUX)),
                cursor.getString(cursor.getColumnIndex(COL_SITUATIONPORTEENTREE)),
                cursor.getString(cursor.getColumnIndex(COL_SITUATIONPORTEENTREEAUTRE)),
                cursor.getInt(cursor.getColumnIndex(COL_NBETAGES)),
                cursor.getInt(cursor.getColumnIndex(COL_NBPIECES)),
                cursor.getDouble(cursor.getColumnIndex(COL_SURFACE)),
                cursor.getString(cursor.getColumnIndex(COL_ETAGE)),
                cursor.getString(cursor.getColumnIndex(COL_NUMAPPART)),
                cursor.getString(cursor.getColumnIndex(COL_NUMPARKING)),
                cursor.getString(cursor.getColumnIndex(COL_NUMGARAGE)),
                cursor.getString(cursor.getColumnIndex(COL_NUMBOX)),
                cursor.getString(cursor.getColumnIndex(COL_NUMCAVE)),
                cursor.getString(cursor.getColumnIndex(COL_CODEACCES)),
                cursor.getString(cursor.getColumnIndex(COL_OBSERVATION)),
                (cursor.getInt(cursor.getColumnIndex(COL_OBSERVATIONSURDOC)) == 1),
                cursor.getDouble(cursor.getColumnIndex(COL_SURFACEDEVENTE)),
                cursor.getDouble(cursor.getColumnIndex(COL_SURFACETERRASSE)));
    }

    @Override
    protected ContentValues contentValuesForSave() {
        // Every column is written, including the parent key, so a save overwrites all fields with
        // the object's current values; the id column is not among them.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_NIVEAUX, niveaux);
        contentValues.put(COL_SITUATIONPORTEENTREE, situationPorteEntree);
        contentValues.put(COL_SITUATIONPORTEENTREEAUTRE, situationPorteEntreeAutre);
        contentValues.put(COL_NBETAGES, nbEtages);
        contentValues.put(COL_NBPIECES, nbPieces);
        contentValues.put(COL_SURFACE, surface);
        contentValues.put(COL_ETAGE, etage);
        contentValues.put(COL_NUMAPPART, numAppart);
        contentValues.put(COL_NUMPARKING, numParking);
        contentValues.put(COL_NUMGARAGE, numGarage);
        contentValues.put(COL_NUMBOX, numBox);
        contentValues.put(COL_NUMCAVE, numCave);
        contentValues.put(COL_CODEACCES, codeAcces);
        contentValues.put(COL_OBSERVATION, observation);
        // A Boolean put, written as 1 or 0, which matches the == 1 test when reading.
        contentValues.put(COL_OBSERVATIONSURDOC, obsSurDoc);
        contentValues.put(COL_SURFACEDEVENTE, surfDeVente);
        contentValues.put(COL_SURFACETERRASSE, surfTerrasse);
        contentValues.put(COL_LIEUXLOUES_ID, idLieuxLoues);
        return contentValues;
    }

    @Override
    protected void saveChildToDB(boolean newId) { //NO-OP
    }

    /**
     * Calls equals on niveaux, so niveaux must be non-null. "UN" gives "Plain-pied". Any other
     * code, MUL included, reports nbEtages: 3 gives "3 niveaux" and 0 gives "Non renseigné".
     */
    public String getReadableNiveaux() {
        if (niveaux.equals(NB_NIVEAU_UN))
            return "Plain-pied";
        return nbEtages != 0 ? nbEtages + " niveaux" : "Non renseigné";
    }

    /**
     * situationPorteEntree must be non-null. AUTRE returns the free text, which may itself be
     * null. A known code returns its label, for example GAESC gives "A gauche en sortant de
     * l'escalier". An unknown code returns null from the map lookup.
     */
    public String getReadableSituationPorte() {
        if (situationPorteEntree.equals(SP_AUTRE))
            return situationPorteEntreeAutre;
        return situationPorteMap.get(situationPorteEntree);
    }

    public long getIdLieuxLoues() {
        return idLieuxLoues;
    }

    public void setIdLieuxLoues(long idLieuxLoues) {
        this.idLieuxLoues = idLieuxLoues;
    }

    public String getNiveaux() {
        return niveaux;
    }

    public void setNiveaux(String niveaux) {
        this.niveaux = niveaux;
    }

    public String getSituationPorteEntree() {
        return situationPorteEntree;
    }

    public void setSituationPorteEntree(String situationPorteEntree) {
        this.situationPorteEntree = situationPorteEntree;
    }

    public String getSituationPorteEntreeAutre() {
        return situationPorteEntreeAutre;
    }

    /**
     * This text is displayed only while situationPorteEntree is SP_AUTRE; otherwise it is stored
     * but not shown by getReadableSituationPorte.
     */
    public void setSituationPorteEntreeAutre(String situationPorteEntreeAutre) {
        this.situationPorteEntreeAutre = situationPorteEntreeAutre;
    }

    public int getNbEtages() {
        return nbEtages;
    }

    /**
     * Read by getReadableNiveaux for every niveaux code except the single-level one.
     */
    public void setNbEtages(int nbEtages) {
        this.nbEtages = nbEtages;
    }

    public int getNbPieces() {
        return nbPieces;
    }

    public void setNbPieces(int nbPieces) {
        this.nbPieces = nbPieces;
    }

    public double getSurface() {
        return surface;
    }

    public void setSurface(double surface) {
        this.surface = surface;
    }

    public String getEtage() {
        return etage;
    }

    public void setEtage(String etage) {
        this.etage = etage;
    }

    public String getNumAppart() {
        return numAppart;
    }

    public void setNumAppart(String numAppart) {
        this.numAppart = numAppart;
    }

    public String getNumParking() {
        return numParking;
    }

    public void setNumParking(String numParking) {
        this.numParking = numParking;
    }

    public String getNumGarage() {
        return numGarage;
    }

    public void setNumGarage(String numGarage) {
        this.numGarage = numGarage;
    }

    public String getNumBox() {
        return numBox;
    }

    public void setNumBox(String numBox) {
        this.numBox = numBox;
    }

    public String getNumCave() {
        return numCave;
    }

    public void setNumCave(String numCave) {
        this.numCave = numCave;
    }

    public String getCodeAcces() {
        return codeAcces;
    }

    public void setCodeAcces(String codeAcces) {
        this.codeAcces = codeAcces;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public boolean isObsSurDoc() {
        return obsSurDoc;
    }

    /**
     * Saved as 1 or 0 in observation_sur_doc.
     */
    public void setObsSurDoc(boolean obsSurDoc) {
        this.obsSurDoc = obsSurDoc;
    }

    public double getSurfaceDeVente() {
        return surfDeVente;
    }

    public void setSurfaceDeVente(double surfDeVente) {
        this.surfDeVente = surfDeVente;
    }

    public double getSurfaceTerrasse() {
        return surfTerrasse;
    }

    public void setSurfaceTerrasse(double surfTerrasse) {
        this.surfTerrasse = surfTerrasse;
    }

    /**
     * Same table name that CREATE_TABLE creates and the finder queries.
     */
    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }
}
