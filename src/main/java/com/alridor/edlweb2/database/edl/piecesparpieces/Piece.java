/*
 * Models one piece row: a surface value, a cascading link to its niveau row, and lazily loaded
 * children, namely a Definition plus lists of Equipement, Meuble, Electricite, Plomberie and
 * Photo. getPieceFromCOLAndID and getPieceFromCursor turn a row into an object.
 * contentValuesForSave gives surface and the parent id for the row write. saveChildToDB stamps
 * this row's id on each cached child and saves it. Each child list is either read from the
 * database on its first get or started empty on its first add, and is then cached.
 */
package com.alridor.edlweb2.database.edl.piecesparpieces;

import android.content.ContentValues;
import android.database.Cursor;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.DBObject;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.common.Photo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class Piece extends DBObject {

    public static final String TBL_NAME = "piece";

    public static final String COL_NIVEAU_ID = "niveau_id";
    public static final String COL_SURFACE = "surface";

    /**
     * surface is a DOUBLE column. When SQLite foreign key enforcement is on, deleting the parent
     * niveau row removes its piece rows.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" +
            "id" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            COL_SURFACE + " DOUBLE," +
            COL_NIVEAU_ID + " REFERENCES " + Niveau.TBL_NAME + "(" + "id"
            + ") ON DELETE CASCADE" +
            ");";

    /**
     * A source-retained marker with no members that tags the colId parameter. It leaves no trace
     * at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SelectColumn {
    }

    private long idNiveau;
    private double surface;
    private Definition definition;
    private List<Equipement> equipements;
    private List<Meuble> meubles;
    private List<Electricite> electricites;
    private List<Plomberie> plomberies;
    private List<Photo> photos;

    public Piece(DBHandler dbHandler) {
        super(dbHandler);
    }

    public Piece(DBHandler dbHandler, long id, long idNiveau, double surface) {
        super(dbHandler, id);
        this.idNiveau = idNiveau;
        this.surface = surface;
    }

    /**
     * Builds the WHERE clause by concatenating colId and the id; for example, colId id and 7 give
     * SELECT * FROM piece WHERE id=7. Only the first matching row is used, null comes back when
     * nothing matches, and the cursor is closed on both paths.
     */
    public static Piece getPieceFromCOLAndID(DBHandler dbHandler, @SelectColumn String colId, long pieceId) {
        String selectQuery = "SELECT * FROM " + Piece.TBL_NAME + " WHERE " + colId + "=" + pieceId;
        Cursor cursor = dbHandler.getReadableDatabase().rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            Piece piece = Piece.getPieceFromCursor(dbHandler, cursor);
            cursor.close();
            return piece;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Expects the cursor to be positioned on a row with id, niveau_id and surface columns. It
     * neither moves nor closes the cursor.
     */
    public static Piece getPieceFromCursor(DBHandler dbHandler, Cursor cursor) {
        return new Piece(dbHandler,
                cursor.getLong(cursor.getColumnIndex("id")),
                cursor.getLong(cursor.getColumnIndex(COL_NIVEAU_ID)),
                cursor.getDouble(cursor.getColumnIndex(COL_SURFACE)));
    }

    @Override
    protected ContentValues contentValuesForSave() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_SURFACE, surface);
        contentValues.put(COL_NIVEAU_ID, idNiveau);
        return contentValues;
    }

    // When resetIds is set, children get new ids so they are saved as new rows
    @Override
    protected void saveChildToDB(boolean resetIds) {

        // Children are saved in this order: the definition, then the Equipement, Meuble,
        // Electricite, Plomberie and Photo lists. Each takes this row's id as its parent key
        // first, so id must already be this row's key. Lists that are still null are skipped.
        if (definition != null) {
            if (resetIds) {
                definition.resetId();
            }
            definition.setIdPiece(id);
            definition.saveToDB();
        }

        if (equipements != null) {
            for (Equipement e : equipements) {
                if (resetIds) {
                    e.resetId();
                }
                e.setIdPiece(id);
                e.saveToDB();
            }
        }

        if (meubles != null) {
            for (Meuble m : meubles) {
                if (resetIds) {
                    m.resetId();
                }
                m.setIdPiece(id);
                m.saveToDB();
            }
        }

        if (electricites != null) {
            for (Electricite e : electricites) {
                if (resetIds) {
                    e.resetId();
                }
                e.setIdPiece(id);
                e.saveToDB();
            }
        }

        if (plomberies != null) {
            for (Plomberie p : plomberies) {
                if (resetIds) {
                    p.resetId();
                }
                p.setIdPiece(id);
                p.saveToDB();
            }
        }

        if (photos != null) {
            for (Photo p : photos) {
                if (resetIds) {
                    p.resetId();
                }
                p.setIdPiece(id);
                p.saveToDB();
            }
        }
    }

    public void setIdNiveau(long idNiveau) {
        this.idNiveau = idNiveau;
    }

    @Override
    public String getTBL_NAME() {
        return TBL_NAME;
    }

    public double getSurface() {
        return surface;
    }

    public void setSurface(double surface) {
        this.surface = surface;
    }

    /**
     * Looks up the definition by its piece_id column on the first call. A null result is not
     * cached, so the next call queries again.
     */
    public Definition getDefinition() {
        if (definition == null) {
            definition = Definition.getDefinitionWithCOLAndID(dbHandler, "piece_id", id);
        }
        return definition;
    }

    public void setDefinition(Definition definition) {
        this.definition = definition;
    }

    /**
     * Loaded once by this row's id. An earlier addEquipement call makes the list non-null, so
     * later calls return only the added items without querying. getMeubles, getElectricites,
     * getPlomberies and getPhotos follow the same rule.
     */
    public List<Equipement> getEquipements() {
        if (equipements == null) {
            equipements = dbHandler.getAllEquipement(getId());
        }
        return equipements;
    }

    public void addEquipement(Equipement equipement) {
        if (equipements == null) {
            equipements = new ArrayList<>();
        }
        equipements.add(equipement);
    }

    public List<Meuble> getMeubles() {
        if (meubles == null) {
            meubles = dbHandler.getAllMeuble(getId());
        }
        return meubles;
    }

    public void addMeuble(Meuble meuble) {
        if (meubles == null) {
            meubles = new ArrayList<>();
        }
        meubles.add(meuble);
    }

    public List<Electricite> getElectricites() {
        if (electricites == null) {
            electricites = dbHandler.getAllElectricite(getId());
        }
        return electricites;
    }

    public void addElectricite(Electricite electricite) {
        if (electricites == null) {
            electricites = new ArrayList<>();
        }
        electricites.add(electricite);
    }

    public List<Plomberie> getPlomberies() {
        if (plomberies == null) {
            plomberies = dbHandler.getAllPlomberie(getId());
        }
        return plomberies;
    }

    public void addPlomberie(Plomberie plomberie) {
        if (plomberies == null) {
            plomberies = new ArrayList<>();
        }
        plomberies.add(plomberie);
    }

    /**
     * Unlike the other lists, photos are looked up with the column name piece_id passed explicitly
     * alongside this row's id.
     */
    public List<Photo> getPhotos() {
        if (photos == null) {
            photos = dbHandler.getAllPhoto(getId(), "piece_id");
        }
        return photos;
    }

    /**
     * Replaces the cached list outright. Passing null makes the next getPhotos reload from the
     * database and makes saveChildToDB skip photos.
     */
    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public void addPhoto(Photo photo) {
        if (photos == null) {
            photos = new ArrayList<>();
        }
        photos.add(photo);
    }
}
