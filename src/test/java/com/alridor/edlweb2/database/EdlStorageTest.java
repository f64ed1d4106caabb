/*
 * Exercises EDL storage on a fresh database per test. The main test parses the full fixture, saves
 * it, reloads it by id and compares both as XML, then edits and deletes it and checks that every
 * child table is empty. The others check three things: an edition signature keeps its three
 * signatures in separate slots, a diagnostic reloads its definition, and a report reads the data
 * of the EDL it points at. A changed child element is written with markToSave, then
 * saveToDbAndEndSave.
 */
package com.alridor.edlweb2.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alridor.edlweb2.TestData;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.Rapport;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.common.Signature;
import com.alridor.edlweb2.database.edl.identites.Locataire;
import com.alridor.edlweb2.database.edl.lieuxloues.Diagnostic;
import com.alridor.edlweb2.database.edl.piecesparpieces.Piece;
import com.alridor.edlweb2.database.edl.signature.EditionSignature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Job 1: the whole EDL tree in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class EdlStorageTest {

    private DBHandler db;

    @Before
    public void setUp() throws Exception {
        db = TestData.freshDb();
    }

    /**
     * Saved EDL from the full fixture; several tests read its known names and file names.
     */
    private EDL importFixture() throws Exception {
        EDL edl = TestData.parse(TestData.resource("edl-full.xml"));
        edl.setIdCloud("cloud-1");
        edl.setMd5("md5-1");
        edl.saveToDbAndEndSave();
        return edl;
    }

    private static Piece firstPiece(EDL edl) {
        // First piece of the first level; the fixture must have at least one of each.
        return edl.getPiecesParPieces().getNiveaux().get(0).getPieces().get(0);
    }

    @Test
    public void wholeTreeIsSavedReadBackUpdatedAndDeleted() throws Exception {
        EDL parsed = TestData.parse(TestData.resource("edl-full.xml"));
        // Taken before saving, so the XML comparison after reload shows that saving and reading
        // lose nothing the XML carries. The cloud id is set afterwards and checked on its own.
        String expected = TestData.toXml(parsed);
        parsed.setIdCloud("cloud-1");
        parsed.saveToDbAndEndSave();

        EDL loaded = EDL.getEDLFromID(db, parsed.getId());
        assertEquals(expected, TestData.toXml(loaded));
        assertEquals("cloud-1", loaded.getIdCloud());
        assertTrue(loaded.isSigned());
        assertEquals("Nouveau", loaded.getBascule().getLocataire().getNom());
        assertEquals("Bernard", loaded.getIdentites().getLocataire().getColocataires().get(0).getNom());
        assertEquals(7.5, firstPiece(loaded).getEquipements().get(0).getSurface(), 0);
        // The signature bytes come back exactly as the fixture gave them.
        assertArrayEquals(new byte[]{0x13, 0x14, 0x15},
                loaded.getEditionSignature().getSignatureLocataire().getData());

        loaded.setNote("Nouvelle note");
        // Writes the EDL's own columns, such as the note; the piece below is saved through its own
        // markToSave and saveToDbAndEndSave.
        loaded.updateFicheData();
        Piece piece = firstPiece(loaded);
        piece.setSurface(21.25);
        piece.markToSave();
        piece.saveToDbAndEndSave();
        // Reloaded so the assertions see stored values rather than the edited objects.
        EDL updated = EDL.getEDLFromID(db, parsed.getId());
        assertEquals("Nouvelle note", updated.getNote());
        assertEquals(21.25, firstPiece(updated).getSurface(), 0);

        // A true result and the empty tables below show the delete reaches the whole tree.
        assertTrue(updated.deleteFromDB());
        // A table missing from this list goes unchecked by the delete test.
        for (String table : new String[]{"edl", "bascule", "identites", "gerant", "locataire", "colocataire",
                "adresse", "contact", "lieux_loues", "compteur", "niveau", "piece", "equipement", "meuble",
                "definition", "description", "degradation", "photo", "cle", "edition_signature", "signature"}) {
            assertEquals(table, 0, TestData.count(db, table));
        }
    }

    @Test
    public void editionSignatureKeepsItsThreeSignaturesApartAndDefaultsToEmpty() throws Exception {
        // An EDL saved with no content still loads a non-null EditionSignature whose fields are
        // null.
        EDL blank = new EDL(db);
        blank.saveToDbAndEndSave();
        EditionSignature empty = EDL.getEDLFromID(db, blank.getId()).getEditionSignature();
        assertNotNull(empty);
        assertNull(empty.getHeureEdition());
        assertNull(empty.getSignatureLocataire());

        EDL edl = importFixture();
        EditionSignature es = EDL.getEDLFromID(db, edl.getId()).getEditionSignature();
        assertEquals("signature_locataire.jpg", es.getSignatureLocataire().getNomFichier());
        assertEquals("paraphe.jpg", es.getSignatureParaphe().getNomFichier());
        assertEquals("signature_bailleur.jpg", es.getSignatureBailleur().getNomFichier());

        // Unlocking deletes the rows and stores nulls, as the home screen does.
        es.getSignatureBailleur().deleteFromDB();
        // The slot is set to null before saving, so the reload finds no bailleur signature.
        es.setSignatureBailleur(null);
        // A fixed instant, checked to round-trip exactly.
        Date edited = new Date(1715346000000L);
        es.setHeureEdition(edited);
        es.markToSave();
        es.saveToDbAndEndSave();
        // Read by EDL id directly, without loading the EDL.
        EditionSignature again = EditionSignature.getEditionSignatureFromIdEdl(db, edl.getId());
        assertEquals(edited, again.getHeureEdition());
        assertNull(again.getSignatureBailleur());
        // Clearing one slot leaves the other signatures stored.
        assertNotNull(again.getSignatureLocataire());
    }

    @Test
    public void diagnosticKeepsItsDefinition() throws Exception {
        EDL edl = new EDL(db);
        edl.saveToDbAndEndSave();
        Diagnostic diagnostic = new Diagnostic(db);
        // Attached to the lieux loues created with the blank EDL; the new definition is saved
        // along with the diagnostic.
        diagnostic.setIdLieuxLoues(edl.getLieuxLoues().getId());
        Definition definition = new Definition(db);
        definition.setDesignation("DPE");
        diagnostic.setDefinition(definition);
        diagnostic.saveToDbAndEndSave();

        // Looked up by its own id here, and below by the imported EDL's lieux loues id.
        Diagnostic back = Diagnostic.getDiagnosticFromCOLAndID(db, Diagnostic.DiagnosticSelectColumn.COL_ID, diagnostic.getId());
        assertEquals("DPE", back.getDefinition().getDesignation());

        EDL imported = importFixture();
        Diagnostic saved = Diagnostic.getDiagnosticFromCOLAndID(db,
                Diagnostic.DiagnosticSelectColumn.COL_LIEUXLOUES_ID, imported.getLieuxLoues().getId());
        assertEquals("Diag SA", saved.getFournisseur());
        assertEquals("DPE", saved.getDefinition().getDesignation());
    }

    @Test
    public void rapportReadsItsEdlAndLeavesOtherEdlsAlone() throws Exception {
        EDL other = new EDL(db);
        other.saveToDbAndEndSave();
        EDL edl = importFixture();

        // As the export does: a new Rapport row pointing at the exported EDL.
        Rapport rapport = new Rapport(db);
        rapport.setIdEdl(edl.getId());
        rapport.setType(edl.getType());
        rapport.setSigned(true);
        rapport.setExported();
        rapport.markToSave();
        rapport.saveToDbAndEndSave();
        // Rapport and EDL ids are numbered separately, so this first rapport shares the blank
        // EDL's id. The reads below must still follow idEdl to the imported EDL.
        assertEquals(other.getId(), rapport.getId());

        Rapport back = Rapport.getRapportFromID(db, rapport.getId());
        Locataire locataire = back.getIdentites().getLocataire();
        assertEquals("Martin", locataire.getNom());
        Signature signature = back.getEditionSignature().getSignatureLocataire();
        assertEquals("signature_locataire.jpg", signature.getNomFichier());
        // The other EDL still has exactly one identites row after the report was saved and read.
        assertEquals(1, android.database.DatabaseUtils.longForQuery(db.getReadableDatabase(),
                "SELECT COUNT(*) FROM identites WHERE edl_id=" + other.getId(), null));
    }
}
