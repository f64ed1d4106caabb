/*
 * Manages the app's single SQLite database through Android's SQLiteOpenHelper: it creates the
 * version 8 schema on a fresh install, brings older databases up to it, and answers list queries
 * for the model classes. Callers get the shared handler from getInstance and then call the list
 * methods. Each list method runs one SELECT on a readable database, passes every cursor row to a
 * static factory on the model class together with this handler, and closes the cursor. Foreign
 * keys are switched on at every open, so the ON DELETE CASCADE clauses in the schema remove
 * dependent rows when a parent row is deleted.
 */
package com.alridor.edlweb2.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.Rapport;
import com.alridor.edlweb2.database.edl.cle.Cle;
import com.alridor.edlweb2.database.edl.common.Degradation;
import com.alridor.edlweb2.database.edl.common.Photo;
import com.alridor.edlweb2.database.edl.identites.Colocataire;
import com.alridor.edlweb2.database.edl.lieuxloues.Chauffage;
import com.alridor.edlweb2.database.edl.lieuxloues.Compteur;
import com.alridor.edlweb2.database.edl.lieuxloues.EauChaude;
import com.alridor.edlweb2.database.edl.lieuxloues.Exterieur;
import com.alridor.edlweb2.database.edl.lieuxloues.Verification;
import com.alridor.edlweb2.database.edl.piecesparpieces.Electricite;
import com.alridor.edlweb2.database.edl.piecesparpieces.Equipement;
import com.alridor.edlweb2.database.edl.piecesparpieces.Meuble;
import com.alridor.edlweb2.database.edl.piecesparpieces.Niveau;
import com.alridor.edlweb2.database.edl.piecesparpieces.Piece;
import com.alridor.edlweb2.database.edl.piecesparpieces.Plomberie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The constructor is private, so the only way to get a handler is through getInstance, which keeps
 * one handler for the process.
 */
public class DBHandler extends SQLiteOpenHelper {

    /**
     * The database file name; changing it would make the helper open or create a different, empty
     * database.
     */
    private static final String DB_NAME    = "edl2.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a lower stored version
     * triggers onUpgrade and a missing file triggers onCreate. Raising it needs a matching new
     * case in onUpgrade and the same schema change in onCreate.
     */
    private static final int DB_VERSION = 8;

    /**
     * Built lazily by the first getInstance call and reused after that.
     */
    private static DBHandler instance = null;

    /**
     * Applied only when upgrading from version 1; onCreate never makes docs_fichier, so the table
     * exists only in version 1 files.
     */
    private static final String SQL_V2 = "DROP TABLE IF EXISTS docs_fichier;";
    /**
     * Adds to older edl tables the edlEntrantDu column that onCreate already includes, so upgraded
     * and new files end up with the same columns.
     */
    private static final String SQL_V3 = "ALTER TABLE edl ADD COLUMN edlEntrantDu DATE;";
    /**
     * Version 4 migration: ten ALTER statements that each add one column, plus the degradation
     * table. Every added column and the CREATE statement also appear in onCreate, so the two paths
     * give the same schema.
     */
    private static final List<String> SQL_V4 = Arrays.asList(
            String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "contact", "email_copie"),
            String.format("ALTER TABLE %s ADD COLUMN %s BOOLEAN DEFAULT '0';", "edl", "pdf_esign"),
            String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "colocataire", "dg"),
            String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "colocataire", "represente_par"),
            String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "colocataire", "garant"),
            String.format("ALTER TABLE %s ADD COLUMN %s BOOLEAN DEFAULT '0';", "colocataire", "is_garant_present"),
            String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "colocataire", "motif_absence_garant"),
            String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "colocataire", "motif_conge"),
            String.format("ALTER TABLE %s ADD COLUMN %s INTEGER REFERENCES %s(id) ON DELETE CASCADE;", "signature", "coloc_id", "colocataire"),
            String.format("ALTER TABLE %s ADD COLUMN %s INTEGER REFERENCES %s(id) ON DELETE CASCADE;", "definition", "degradation_id", "degradation"),
            "CREATE TABLE IF NOT EXISTS degradation (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,quantite INTEGER,description_id REFERENCES description(id) ON DELETE CASCADE);"
    );
    /**
     * Version 5 migration: siren and represente_par_qualite on locataire, representation and siren
     * columns on proprietaire and mandataire, and the tertiaire flag on edl. All of these are
     * already in the onCreate definitions.
     */
    private static final List<String> SQL_V5 = Arrays.asList(
            String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "locataire", "siren"),
            String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "locataire", "represente_par_qualite"),
            String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "proprietaire", "represente_par"),
            String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "proprietaire", "represente_par_qualite"),
            String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "proprietaire", "siren"),
            String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "mandataire", "represente_par"),
            String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "mandataire", "represente_par_qualite"),
            String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", "mandataire", "siren"),
            String.format("ALTER TABLE %s ADD COLUMN %s BOOLEAN DEFAULT '0';", "edl", "tertiaire")
    );
    /**
     * Version 6 migration, adding the surface_de_vente column that onCreate already defines on
     * general.
     */
    private static final List<String> SQL_V6 = Arrays.asList(
            String.format("ALTER TABLE %s ADD COLUMN %s DOUBLE;", "general", "surface_de_vente")
    );
    /**
     * Version 7 migration. It is the same CREATE statement onCreate uses for rapport, so upgraded
     * files get an identical table.
     */
    private static final List<String> SQL_V7 = Arrays.asList(
            "CREATE TABLE IF NOT EXISTS rapport (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,id_cloud TEXT,md5 TEXT,type TEXT,idd TEXT,num_dossier TEXT,rdv DATE,note TEXT,signed BOOLEAN DEFAULT '0',exported BOOLEAN DEFAULT '0',toggled BOOLEAN DEFAULT '0',edl_id REFERENCES edl(id) ON DELETE CASCADE);"
    );
    /**
     * Version 8 migration, adding surface_terrasse to general to match onCreate.
     */
    private static final List<String> SQL_V8 = Arrays.asList(
            String.format("ALTER TABLE %s ADD COLUMN %s DOUBLE;", "general", "surface_terrasse")
    );

    private DBHandler(Context context) {
        // Passes a null CursorFactory, so SQLite's default cursors are used.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Only the context passed on the first call is used; later calls ignore their argument and
     * return the existing handler.
     */
    public static DBHandler getInstance(Context context) {
        if(instance == null) {
            instance = new DBHandler(context);
        }
        return instance;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite keeps foreign key enforcement off for each new connection unless it is switched
        // on. Turning it on here makes every REFERENCES check and ON DELETE CASCADE work on each
        // connection this helper opens.
        db.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Builds the full version 8 schema in one transaction. Some tables reference tables created
     * further down, for example colocataire referencing locataire. SQLite accepts this because
     * foreign keys are checked when rows are written, not when the table is created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        // Root table. Seven tables point to edl(id) with cascade: bascule, identites, lieux_loues,
        // pieces_par_pieces, remisecles, edition_signature and rapport. Deleting one edl row
        // therefore removes its whole tree once foreign keys are on. Boolean flags are stored with
        // a default of '0'.
        db.execSQL("CREATE TABLE IF NOT EXISTS edl (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,id_cloud TEXT,md5 TEXT,type TEXT,idd TEXT,num_dossier TEXT,rdv DATE,text_legal TEXT,nb_exemplaires TEXT,note TEXT,pdf_by_mail BOOLEAN DEFAULT '0',pdf_by_mail_to_mandataire BOOLEAN DEFAULT '0',pdf_by_mail_to_proprietaire BOOLEAN DEFAULT '0',compte_rendu TEXT,signed BOOLEAN DEFAULT '0',exported BOOLEAN DEFAULT '0',toggled BOOLEAN DEFAULT '0',edlEntrantDu DATE,tertiaire BOOLEAN DEFAULT '0',pdf_esign BOOLEAN DEFAULT '0');");
        db.execSQL("CREATE TABLE IF NOT EXISTS bascule (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,idd TEXT,num_dossier TEXT,rdv DATETIME,note TEXT,edl_id REFERENCES edl(id) ON DELETE CASCADE);");
        // Has only an id and the edl link; gerant, locataire, logement, mandataire and
        // proprietaire each hang off it through identites_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS identites (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,edl_id REFERENCES edl(id) ON DELETE CASCADE);");
        // Colocataire rows belong to a locataire through locataire_id. getAllColocataire reads
        // them back by that column.
        db.execSQL("CREATE TABLE IF NOT EXISTS colocataire (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,civilite TEXT,nom TEXT,prenom TEXT,dg TEXT,represente_par TEXT,garant TEXT,is_garant_present BOOLEAN DEFAULT '0',motif_absence_garant TEXT,motif_conge TEXT,locataire_id REFERENCES locataire(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS gerant (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,civilite TEXT,nom TEXT,prenom TEXT,caisse_garantie_agence TEXT,forme_juridique TEXT,rcs TEXT,capital TEXT,carte_g_num TEXT,carte_g_delivree_par TEXT,carte_t_num TEXT,carte_t_delivree_par TEXT,montant_garantie TEXT,federation TEXT,activite_1 TEXT,activite_2 TEXT,mentions_legales TEXT,identites_id REFERENCES identites(id) ON DELETE CASCADE);");
        // A locataire row can belong both to identites and to bascule, and deleting either parent
        // removes it.
        db.execSQL("CREATE TABLE IF NOT EXISTS locataire (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,ref TEXT,civilite TEXT,nom TEXT,prenom TEXT,dg TEXT,represente_par TEXT,garant TEXT,is_garant_present BOOLEAN DEFAULT '0',motif_absence_garant TEXT,is_colocation BOOLEAN DEFAULT '0',motif_conge TEXT,siren TEXT,represente_par_qualite TEXT,identites_id REFERENCES identites(id) ON DELETE CASCADE,bascule_id REFERENCES bascule(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS logement (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,ref TEXT,type TEXT,designation TEXT,is_en_gestion BOOLEAN DEFAULT '0',is_meuble BOOLEAN DEFAULT '0',num_mandat TEXT,identites_id REFERENCES identites(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS mandataire (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,ref TEXT,civilite TEXT,nom TEXT,prenom TEXT,represente_par TEXT,siren TEXT,represente_par_qualite TEXT,is_agence BOOLEAN DEFAULT '0',identites_id REFERENCES identites(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS proprietaire (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,ref TEXT,civilite TEXT,nom TEXT,prenom TEXT,represente_par TEXT,siren TEXT,represente_par_qualite TEXT,identites_id REFERENCES identites(id) ON DELETE CASCADE);");
        // Container for one edl's premises data. chauffage, compteur, diagnostic, eauchaude,
        // exterieur, general and verification all point to it through lieuxloues_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS lieux_loues (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,edl_id REFERENCES edl(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS chauffage (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,lieuxloues_id REFERENCES lieux_loues(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS compteur (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,type TEXT,fournisseur TEXT,numero_serie TEXT,releve TEXT,lieuxloues_id REFERENCES lieux_loues(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS diagnostic (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,date_realisation DATE,date_validite DATE,fournisseur TEXT,resultat TEXT,commentaire TEXT,lieuxloues_id REFERENCES lieux_loues(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS eauchaude (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,lieuxloues_id REFERENCES lieux_loues(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS exterieur (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,lieuxloues_id REFERENCES lieux_loues(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS general (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,niveaux TEXT,situation_porte_entree TEXT,situation_porte_entree_autre TEXT,nb_etages INTEGER,nb_pieces INTEGER,surface DOUBLE,etage TEXT,num_appart TEXT,num_parking TEXT,num_garage TEXT,num_box TEXT,num_cave TEXT,code_acces TEXT,observation TEXT,observation_sur_doc TEXT,surface_de_vente DOUBLE,surface_terrasse DOUBLE,lieuxloues_id REFERENCES lieux_loues(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS verification (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,commentaire TEXT,lieuxloues_id REFERENCES lieux_loues(id) ON DELETE CASCADE);");
        // The room hierarchy starts here: pieces_par_pieces, then niveau, then piece, then the
        // equipement, meuble, electricite and plomberie rows. Each level cascades to the one below
        // it.
        db.execSQL("CREATE TABLE IF NOT EXISTS pieces_par_pieces (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,sens_visite TEXT,edl_id REFERENCES edl(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS niveau (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,pieces_par_pieces_id REFERENCES pieces_par_pieces(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS piece (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,surface DOUBLE,niveau_id REFERENCES niveau(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS equipement (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,surface DOUBLE ,piece_id REFERENCES piece(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS meuble (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,quantite INTEGER ,piece_id REFERENCES piece(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS electricite (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,quantite INTEGER ,piece_id REFERENCES piece(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS plomberie (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,quantite INTEGER ,piece_id REFERENCES piece(id) ON DELETE CASCADE);");
        // remisecles is tied to an edl, and cle rows are tied to it through remisecles_id, which
        // is what getAllCle filters on.
        db.execSQL("CREATE TABLE IF NOT EXISTS remisecles (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,remise_quantite INTEGER,a_remettre_quantite INTEGER,edl_id REFERENCES edl(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS cle (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,description TEXT,quantite INTEGER,remise_quantite INTEGER,remise_date DATE,a_remettre_quantite INTEGER,a_remettre_date DATE,remisecles_id REFERENCES remisecles(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS edition_signature (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,heure_edition DATETIME,edl_id REFERENCES edl(id) ON DELETE CASCADE);");
        // Photos for several kinds of owners share this table, with one foreign key column per
        // owner type. getAllPhoto picks the column by name at query time, and images are stored
        // inline as BLOB data.
        db.execSQL("CREATE TABLE IF NOT EXISTS photo (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,data BLOB,heure DATETIME,idd TEXT,intitule TEXT,nom_fichier TEXT,num INTEGER,fixe BOOLEAN DEFAULT '0',gerant_id REFERENCES gerant(id) ON DELETE CASCADE,verification_id REFERENCES verification(id) ON DELETE CASCADE,description_id REFERENCES description(id) ON DELETE CASCADE,piece_id REFERENCES piece(id) ON DELETE CASCADE,cle_id REFERENCES cle(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS degradation (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,quantite INTEGER,description_id REFERENCES description(id) ON DELETE CASCADE);");
        // A description can belong to any of eight parent tables through its nullable *_id
        // columns. degradation and photo rows in turn hang off it through description_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS description (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,nature_text TEXT,usure_text TEXT,fonctionnement_text TEXT,etat_text TEXT,plomberie_text TEXT,exterieur_id REFERENCES exterieur(id) ON DELETE CASCADE,compteur_id REFERENCES compteur(id) ON DELETE CASCADE,chauffage_id REFERENCES chauffage(id) ON DELETE CASCADE,eau_chaude_id REFERENCES eauchaude(id) ON DELETE CASCADE,equipement_id REFERENCES equipement(id) ON DELETE CASCADE,meuble_id REFERENCES meuble(id) ON DELETE CASCADE,electricite_id REFERENCES electricite(id) ON DELETE CASCADE,plomberie_id REFERENCES plomberie(id) ON DELETE CASCADE);");
        // Like description, definition carries one nullable foreign key column per possible
        // parent, including degradation_id, which the version 4 migration adds to older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS definition (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,designation TEXT,idd TEXT,ordre INTEGER,depuis_mobile BOOLEAN DEFAULT '0',standard BOOLEAN DEFAULT '0',activer_fonctionnement BOOLEAN DEFAULT '0',activer_marque BOOLEAN DEFAULT '0',activer_plomberie BOOLEAN DEFAULT '0',verification_id REFERENCES verification(id) ON DELETE CASCADE,diagnostic_id REFERENCES diagnostic(id) ON DELETE CASCADE,exterieur_id REFERENCES exterieur(id) ON DELETE CASCADE,compteurs_id REFERENCES compteur(id) ON DELETE CASCADE,chauffage_id REFERENCES chauffage(id) ON DELETE CASCADE,eau_chaude_id REFERENCES eauchaude(id) ON DELETE CASCADE,niveau_id REFERENCES niveau(id) ON DELETE CASCADE,piece_id REFERENCES piece(id) ON DELETE CASCADE,equipement_id REFERENCES equipement(id) ON DELETE CASCADE,meuble_id REFERENCES meuble(id) ON DELETE CASCADE,electricite_id REFERENCES electricite(id) ON DELETE CASCADE,plomberie_id REFERENCES plomberie(id) ON DELETE CASCADE,cle_id REFERENCES cle(id) ON DELETE CASCADE,degradation_id REFERENCES degradation(id) ON DELETE CASCADE);");
        // Contact and adresse use the same multi-owner layout for gerant, mandataire,
        // proprietaire, locataire and colocataire; adresse also accepts logement.
        db.execSQL("CREATE TABLE IF NOT EXISTS contact (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,email TEXT,email_copie TEXT,fax TEXT,mobile TEXT,tel TEXT,www TEXT,gerant_id REFERENCES gerant(id) ON DELETE CASCADE,mandataire_id REFERENCES mandataire(id) ON DELETE CASCADE,proprietaire_id REFERENCES proprietaire(id) ON DELETE CASCADE,locataire_id REFERENCES locataire(id) ON DELETE CASCADE,colocataire_id REFERENCES colocataire(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS adresse (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,adr1 TEXT,adr2 TEXT,adr3 TEXT,cp TEXT,pays TEXT,ville TEXT,gerant_id REFERENCES gerant(id) ON DELETE CASCADE,logement_id REFERENCES logement(id) ON DELETE CASCADE,mandataire_id REFERENCES mandataire(id) ON DELETE CASCADE,proprietaire_id REFERENCES proprietaire(id) ON DELETE CASCADE,locataire_id REFERENCES locataire(id) ON DELETE CASCADE,colocataire_id REFERENCES colocataire(id) ON DELETE CASCADE);");
        // Three separate columns link a signature to edition_signature, plus links to gerant and
        // to colocataire through coloc_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS signature (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,nom_fichier TEXT,heure DATETIME,data BLOB,edition_signature_id_bai REFERENCES edition_signature(id) ON DELETE CASCADE,edition_signature_id_loc REFERENCES edition_signature(id) ON DELETE CASCADE,edition_signature_id_par REFERENCES edition_signature(id) ON DELETE CASCADE,gerant_id REFERENCES gerant(id) ON DELETE CASCADE,coloc_id REFERENCES colocataire(id) ON DELETE CASCADE);");
        // The dico tables have no link to edl, so deleting an edl leaves them in place.
        // dico_definition rows cascade from dico_niveau or dico_piece.
        db.execSQL("CREATE TABLE IF NOT EXISTS dico_niveau (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS dico_piece (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS dico_definition (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,type_id INTEGER,designation TEXT,idd TEXT,ordre INTEGER,type_compteur TEXT,rgb TEXT,depuis_mobile BOOLEAN DEFAULT '0',standard BOOLEAN DEFAULT '0',activer_fonctionnement BOOLEAN DEFAULT '0',activer_marque BOOLEAN DEFAULT '0',activer_plomberie BOOLEAN DEFAULT '0',diconiveau_id REFERENCES dico_niveau(id) ON DELETE CASCADE,dicopiece_id REFERENCES dico_piece(id) ON DELETE CASCADE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS dico_commentaire (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,idd TEXT,type_id INTEGER,designation TEXT,type TEXT,commentaire TEXT,standard BOOLEAN DEFAULT '0');");
        db.execSQL("CREATE TABLE IF NOT EXISTS rapport (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,id_cloud TEXT,md5 TEXT,type TEXT,idd TEXT,num_dossier TEXT,rdv DATE,note TEXT,signed BOOLEAN DEFAULT '0',exported BOOLEAN DEFAULT '0',toggled BOOLEAN DEFAULT '0',edl_id REFERENCES edl(id) ON DELETE CASCADE);");
        // Marking the transaction successful before endTransaction commits all the CREATE
        // statements at once.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upgrades a file by running the migration list for every version after oldVersion, all inside
     * one transaction. For example, oldVersion 3 enters at case 3 and runs SQL_V4 through SQL_V8:
     * 11, 9, 1, 1 and 1 statements, 23 in all. An oldVersion outside 1 to 7 matches no case and
     * runs nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        // Each case falls through so every later migration is applied as well
        switch (oldVersion) {
            case 1: db.execSQL(SQL_V2);
            case 2: db.execSQL(SQL_V3);
            // Each multi-statement migration is applied in list order, so a CREATE TABLE that
            // other ALTERs depend on must stay in the right place in its list.
            case 3: for(String sql : SQL_V4) db.execSQL(sql);
            case 4: for(String sql : SQL_V5) db.execSQL(sql);
            case 5: for(String sql : SQL_V6) db.execSQL(sql);
            case 6: for(String sql : SQL_V7) db.execSQL(sql);
            // Last step for the current DB_VERSION. A version 9 migration would go in a new case 8
            // after this one.
            case 7: for(String sql : SQL_V8) db.execSQL(sql);
        }
        // The whole chain commits together, so the stored version and the schema change as one
        // unit.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Commits whatever transaction is open on the writable database, if any. endTransaction closes
     * one nesting level, so with nested transactions the outer one stays open. When no transaction
     * is open, nothing happens.
     */
    public void closeActiveTransaction() {
        // This may open, and if needed create or upgrade, the database, so calling it can trigger
        // onCreate or onUpgrade.
        SQLiteDatabase db = getWritableDatabase();
        if(db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Returns every edl row, earliest rdv first. An empty table gives an empty list because
     * moveToFirst returns false.
     */
    public List<EDL> getAllEDL() {
        List<EDL> edls = new ArrayList<>();
        String query = "SELECT * FROM edl ORDER BY rdv ASC";
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) {
            do {
                // The factory reads the row the cursor currently points to and also gets this
                // handler.
                edls.add(EDL.getEDLFromCursor(this, c));
            } while (c.moveToNext());
        }
        c.close();
        return edls;
    }

    /**
     * Builds the query from three parts: an optional type filter, the signed flag written straight
     * into the SQL, and an optional rdv range bound as arguments. For example, filter "X", signed
     * true and WEEK give SELECT * FROM edl WHERE type LIKE ? AND signed=1 AND rdv BETWEEN ? AND ?
     * ORDER BY signed, rdv DESC, with arguments {"X", firstDayOfWeek, lastDayOfWeek}. range must
     * not be null, because the switch on it would throw NullPointerException.
     */
    public List<EDL> getEdls(String filter, boolean signed, DateFilter range) {
        List<EDL> edls = new ArrayList<>();
        // Whether the type condition is added depends only on Cst.stringOk accepting the filter.
        boolean hasFilter = Cst.stringOk(filter);
        String query;
        String[] queryArg = null;
        if(hasFilter) {
            // The filter is used as a LIKE pattern exactly as given, with no wildcards added.
            // Without % or _ it matches the whole type value, ignoring ASCII case as SQLite's LIKE
            // does by default.
            query = "SELECT * FROM edl WHERE type LIKE ?";
            // signed becomes the literal 0 or 1 in the SQL text, so the argument array only ever
            // holds the filter and the two dates.
            query += " AND signed=" + (!signed ? "0" : "1");
        }
        else query = "SELECT * FROM edl WHERE signed=" + (!signed ? "0" : "1");
        // NONE falls to default, so the query has no date condition and queryArg stays null unless
        // a filter is present.
        switch (range) {
            case DAY:
                query += " AND rdv BETWEEN ? AND ?";
                queryArg = new String[] {Cst.currentDayStart(), Cst.currentDayEnd()};
                break;
            case WEEK:
                query += " AND rdv BETWEEN ? AND ?";
                queryArg = new String[] {Cst.firstDayOfWeek(), Cst.lastDayOfWeek()};
                break;
            case MONTH:
                query += " AND rdv BETWEEN ? AND ?";
                queryArg = new String[] {Cst.firstDayOfMonth(), Cst.lastDayOfMonth()};
                break;
            default:
                break;
        }
        if(hasFilter) {
            // The type filter is bound as the first argument, before the date range
            if(queryArg == null) queryArg = new String[] {filter};
            else queryArg = new String[] {filter, queryArg[0], queryArg[1]};
        }
        // Unsigned rows come out soonest rdv first. Every row in a signed result has signed=1, so
        // the signed key does not change the order and rows come out latest rdv first.
        if(!signed) query += " ORDER BY rdv ASC";
        else query += " ORDER BY signed, rdv DESC";
        // The number of ? placeholders and the length of queryArg always match: zero, one, two or
        // three.
        Cursor c = getReadableDatabase().rawQuery(query, queryArg);
        if(c.moveToFirst()) {
            do { edls.add(EDL.getEDLFromCursor(this, c));
            } while (c.moveToNext());
        }
        c.close();
        return edls;
    }

    /**
     * Lists rapport rows, optionally limited to the current day, week or month, latest rdv first.
     * With NONE the WHERE clause is omitted and null arguments are passed. range must not be null,
     * because the switch would throw.
     */
    public List<Rapport> getRapport(DateFilter range) {
        List<Rapport> reports = new ArrayList<>();
        // The WHERE clause and the argument array are both chosen from range, so NONE gives no
        // placeholders and null arguments, while each other value gives two placeholders and two
        // bounds.
        String query = "SELECT * FROM rapport" + (range==DateFilter.NONE?"":" WHERE rdv BETWEEN ? AND ?");
        String[] queryArg = null;
        switch (range) {
            case DAY: queryArg = new String[] {Cst.currentDayStart(), Cst.currentDayEnd()}; break;
            case WEEK: queryArg = new String[] {Cst.firstDayOfWeek(), Cst.lastDayOfWeek()}; break;
            case MONTH: queryArg = new String[] {Cst.firstDayOfMonth(), Cst.lastDayOfMonth()}; break;
            default: break;
        }
        query += " ORDER BY rdv DESC";
        Cursor c = getReadableDatabase().rawQuery(query, queryArg);
        if(c.moveToFirst()) {
            do { reports.add(Rapport.getRapportFromCursor(this, c));
            } while(c.moveToNext());
        }
        c.close();
        return reports;
    }

    /**
     * objectKey is written into the SQL text as a column name, so it must be one of photo's owner
     * columns: gerant_id, verification_id, description_id, piece_id or cle_id. Otherwise rawQuery
     * fails on the unknown column. For example, piece_id and 12 give SELECT * FROM photo WHERE
     * piece_id=12.
     */
    public List<Photo> getAllPhoto(long objectId, String objectKey) {
        List<Photo> photos = new ArrayList<>();
        String query = "SELECT * FROM photo WHERE " + objectKey + "=" + objectId;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) {
            do {
                photos.add(Photo.getPhotoFromCursor(this, c));
            } while (c.moveToNext());
        }
        c.close();
        return photos;
    }

    /**
     * Loads the degradations attached to one description row. There is no ORDER BY, so rows come
     * in whatever order SQLite returns them.
     */
    public List<Degradation> getAllDegradations(long descriptionId) {
        List<Degradation> degradations = new ArrayList<>();
        String query = "SELECT * FROM degradation WHERE description_id=" + descriptionId;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) {
            do {
                degradations.add(Degradation.degradationFromCursor(this, c));
            } while (c.moveToNext());
        }
        c.close();
        return degradations;
    }

    /**
     * Loads the keys of one remisecles row by its remisecles_id; an id with no keys gives an empty
     * list.
     */
    public List<Cle> getAllCle(long remiseclesID) {
        List<Cle> cles = new ArrayList<>();
        String query = "SELECT * FROM cle WHERE remisecles_id=" + remiseclesID;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) {
            do {
                cles.add(Cle.getCleFromCursor(this, c));
            } while (c.moveToNext());
        }
        c.close();
        return cles;
    }

    /**
     * Loads the co-tenants attached to one locataire row through locataire_id.
     */
    public List<Colocataire> getAllColocataire(long locataireID) {
        List<Colocataire> colocataires = new ArrayList<>();
        String query = "SELECT * FROM colocataire WHERE locataire_id=" + locataireID;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) {
            do {
                colocataires.add(Colocataire.getColocataireFromCursor(this, c));
            } while (c.moveToNext());
        }
        c.close();
        return colocataires;
    }

    /**
     * The lieux_loues children (verification, exterieur, compteur, chauffage and eauchaude) are
     * read the same way: all rows whose lieuxloues_id equals the given id, with no ordering.
     */
    public List<Verification> getAllVerification(long lieuxLouesID) {
        List<Verification> verifications = new ArrayList<>();
        String query = "SELECT * FROM verification WHERE lieuxloues_id=" + lieuxLouesID;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) { do { verifications.add(Verification.getVerificationFromCursor(this, c)); } while (c.moveToNext()); }
        c.close();
        return verifications;
    }

    public List<Exterieur> getAllExterieur(long lieuxLouesID) {
        List<Exterieur> is = new ArrayList<>();
        String query = "SELECT * FROM exterieur WHERE lieuxloues_id=" + lieuxLouesID;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) { do { is.add(Exterieur.getExterieurFromCursor(this, c)); } while (c.moveToNext()); }
        c.close();
        return is;
    }

    /**
     * The factory for this table is named getCompteursFromCursor, although each call still builds
     * one object per row.
     */
    public List<Compteur> getAllCompteur(long lieuxLouesID) {
        List<Compteur> cs = new ArrayList<>();
        String query = "SELECT * FROM compteur WHERE lieuxloues_id=" + lieuxLouesID;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) { do { cs.add(Compteur.getCompteursFromCursor(this, c)); } while (c.moveToNext()); }
        c.close();
        return cs;
    }

    public List<Chauffage> getAllChauffage(long lieuxLouesID) {
        List<Chauffage> cs = new ArrayList<>();
        String query = "SELECT * FROM chauffage WHERE lieuxloues_id=" + lieuxLouesID;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) { do { cs.add(Chauffage.getChauffageFromCursor(this, c)); } while (c.moveToNext()); }
        c.close();
        return cs;
    }

    public List<EauChaude> getAllEauChaude(long lieuxLouesID) {
        List<EauChaude> is = new ArrayList<>();
        String query = "SELECT * FROM eauchaude WHERE lieuxloues_id=" + lieuxLouesID;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) { do { is.add(EauChaude.getEauChaudeFromCursor(this, c)); } while (c.moveToNext()); }
        c.close();
        return is;
    }

    /**
     * Loads the rooms of one niveau row; getAllNiveau feeds this with niveau ids from a
     * pieces_par_pieces row.
     */
    public List<Piece> getAllPiece(long niveauID) {
        List<Piece> ps = new ArrayList<>();
        String query = "SELECT * FROM piece WHERE niveau_id=" + niveauID;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) { do { ps.add(Piece.getPieceFromCursor(this, c)); } while (c.moveToNext()); }
        c.close();
        return ps;
    }

    /**
     * Filters on pieces_par_pieces_id, the link from niveau to its parent in the room hierarchy.
     */
    public List<Niveau> getAllNiveau(long pppID) {
        List<Niveau> is = new ArrayList<>();
        String query = "SELECT * FROM niveau WHERE pieces_par_pieces_id=" + pppID;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) { do { is.add(Niveau.getNiveauFromCursor(this, c)); } while (c.moveToNext()); }
        c.close();
        return is;
    }

    /**
     * The four room-content readers (electricite, equipement, meuble and plomberie) each return
     * the rows whose piece_id equals the given id. Because the id is a long turned into text, the
     * WHERE clause always holds a plain integer.
     */
    public List<Electricite> getAllElectricite(long pieceID) {
        List<Electricite> e = new ArrayList<>();
        String query = "SELECT * FROM electricite WHERE piece_id=" + pieceID;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) { do { e.add(Electricite.getElectriciteFromCursor(this, c)); } while (c.moveToNext()); }
        c.close();
        return e;
    }

    public List<Equipement> getAllEquipement(long pieceID) {
        List<Equipement> e = new ArrayList<>();
        String query = "SELECT * FROM equipement WHERE piece_id=" + pieceID;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) { do { e.add(Equipement.getEquipementFromCursor(this, c)); } while (c.moveToNext()); }
        c.close();
        return e;
    }

    public List<Meuble> getAllMeuble(long pieceID) {
        List<Meuble> e = new ArrayList<>();
        String query = "SELECT * FROM meuble WHERE piece_id=" + pieceID;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) { do { e.add(Meuble.getMeubleFromCursor(this, c)); } while (c.moveToNext()); }
        c.close();
        return e;
    }

    public List<Plomberie> getAllPlomberie(long pieceID) {
        List<Plomberie> e = new ArrayList<>();
        String query = "SELECT * FROM plomberie WHERE piece_id=" + pieceID;
        Cursor c = getReadableDatabase().rawQuery(query, null);
        if(c.moveToFirst()) { do { e.add(Plomberie.getPlomberieFromCursor(this, c)); } while (c.moveToNext()); }
        c.close();
        return e;
    }

    /**
     * The time window used by getEdls and getRapport. NONE adds no rdv condition; DAY, WEEK and
     * MONTH take their BETWEEN bounds from the matching Cst helpers.
     */
    public enum DateFilter { NONE, DAY, WEEK, MONTH }

}
