/*
 * Checks the EDL and dictionary XML formats. Full EDLs are written with TestData.toXml and read
 * back with TestData.parse and must stay equal. The tests cover how empty, absent and unparsable
 * values are read, and how EDLUpdateXMLParser reads a partial update. They also check that
 * DicoXMLParser fills the tables Dico queries. Each test gets a fresh database in setUp.
 */
package com.alridor.edlweb2.webservice.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alridor.edlweb2.TestData;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.dico.Dico;
import com.alridor.edlweb2.database.dico.Dico.CommType;
import com.alridor.edlweb2.database.dico.DicoDefinition;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.identites.Locataire;
import com.alridor.edlweb2.database.edl.lieuxloues.Compteur;
import com.alridor.edlweb2.database.edl.piecesparpieces.Piece;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Job 3: the EDL and dictionary XML formats. */
@RunWith(RobolectricTestRunner.class)
public class XmlTest {

    private DBHandler db;

    @Before
    public void setUp() throws Exception {
        db = TestData.freshDb();
    }

    /**
     * Builds a date in the default time zone. The month is 1-based here because Calendar's is
     * 0-based. clear() zeroes seconds and milliseconds so the result can be compared exactly with
     * parsed dates.
     */
    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTime();
    }

    @Test
    public void exportedEdlIsReadBackIntoAnEqualTree() throws Exception {
        EDL imported = TestData.parse(TestData.resource("edl-full.xml"));
        String xml = TestData.toXml(imported);
        EDL again = TestData.parse(xml);
        assertEquals(xml, TestData.toXml(again));

        assertEquals(date(2024, 5, 10, 14, 30), again.getRdv());
        assertTrue(again.isSigned());
        assertEquals(date(2024, 5, 10, 15, 0), again.getEditionSignature().getHeureEdition());
        // Signature image bytes must come back unchanged.
        assertArrayEquals(new byte[]{0x16, 0x17, 0x18}, again.getEditionSignature().getSignatureParaphe().getData());
        Piece piece = again.getPiecesParPieces().getNiveaux().get(0).getPieces().get(0);
        assertEquals(20.5, piece.getSurface(), 0);
        assertEquals("PH3", piece.getPhotos().get(0).getIdd());
        assertEquals(7.5, piece.getEquipements().get(0).getSurface(), 0);
        assertEquals(2, piece.getEquipements().get(0).getDescription().getDegradations().get(0).getQuantite());
        Compteur compteur = again.getLieuxLoues().getCompteurs().get(0);
        assertEquals("EAU", compteur.getType());
        assertEquals("EBS", again.getType());
        assertEquals("T2", again.getIdentites().getLogement().getType());
        assertEquals("Lea", again.getIdentites().getLocataire().getColocataires().get(0).getPrenom());
        assertEquals("Paul", again.getIdentites().getLocataire().getPrenom());
        assertEquals(date(2024, 6, 1, 0, 0), again.getRemiseCles().getCles().get(0).getaRemettreDate());
    }

    @Test
    public void anEmojiInANoteIsExported() throws Exception {
        EDL edl = TestData.parse(TestData.resource("edl-full.xml"));
        // A character outside the Basic Multilingual Plane, stored as a surrogate pair, must
        // survive the export and re-read.
        edl.setNote("Cl\u00e9s remises \uD83D\uDD11");
        assertEquals("Cl\u00e9s remises \uD83D\uDD11", TestData.parse(TestData.toXml(edl)).getNote());
    }

    @Test
    public void missingTenantAndDefinitionAreLeftOutOfTheExport() throws Exception {
        EDL edl = TestData.parse(TestData.resource("edl-full.xml"));
        // A null tenant must be left out of the export entirely. A meter with a null definition
        // must keep its other fields, such as the serial number.
        edl.getIdentites().setLocataire(null);
        edl.getLieuxLoues().getCompteurs().get(0).setDefinition(null);
        String xml = TestData.toXml(edl);
        assertFalse(xml.contains("<Locataire>"));
        EDL back = TestData.parse(xml);
        assertNull(back.getIdentites().getLocataire());
        assertEquals("SN-42", back.getLieuxLoues().getCompteurs().get(0).getNumeroSerie());
    }

    @Test
    public void emptyMissingAndUnparsableValues() throws Exception {
        // One document covers several cases: an empty Note becomes "" and an unparsable rendezvous
        // becomes null. It also has a date with fractional seconds and an offset, and an agent
        // with no Contact element.
        String xml = "<Document><EDL><Type>SOR</Type><Note/><RendezVous>pas une date</RendezVous>"
                + "<EdlEntrantDu>2023-01-02T08:15:00.5+01:00</EdlEntrantDu>"
                + "<Identites><Mandataire><Nom>A</Nom></Mandataire></Identites></EDL></Document>";
        EDL edl = TestData.parse(xml);
        assertEquals("SOR", edl.getType());
        assertEquals("", edl.getNote());
        assertNull(edl.getRdv());
        assertEquals(date(2023, 1, 2, 8, 15), edl.getEdlEntrantDu());
        // A missing Contact element still gives a non-null contact object. A missing
        // EditionSignature gives null.
        assertNotNull(edl.getIdentites().getMandataire().getContact());
        assertNull(edl.getEditionSignature());

        // An empty rendezvous element is also read as null.
        EDL empty = TestData.parse(xml.replace("<RendezVous>pas une date</RendezVous>", "<RendezVous/>"));
        assertNull(empty.getRdv());
    }

    @Test
    public void updateParserReadsHeaderIdentitiesAndBasculeWithoutMixingTheCoTenant() throws Exception {
        // The co-tenant's contact and address must land on the co-tenant, not on the main tenant,
        // whose other address stays null.
        EDL update = new EDLUpdateXMLParser(TestData.context()).parse(TestData.resource("edl-update.xml"));
        assertEquals("ENT", update.getType());
        assertEquals("RDV deplace", update.getNote());
        assertEquals(date(2024, 5, 12, 9, 0), update.getRdv());
        assertEquals("T3", update.getIdentites().getLogement().getType());
        Locataire locataire = update.getIdentites().getLocataire();
        assertEquals("Martin", locataire.getNom());
        assertEquals("paul@example.org", locataire.getContact().getEmail());
        assertNull(locataire.getAdresseAutre());
        assertEquals("Bernard", locataire.getColocataires().get(0).getNom());
        assertEquals("lea@example.org", locataire.getColocataires().get(0).getContact().getEmail());
        assertEquals("7 quai Perrache", locataire.getColocataires().get(0).getAdresse().getAdr1());
        // The bascule block keeps its own file id and tenant, separate from the EDL's own id.
        assertEquals("DOS-002", update.getBascule().getIdd());
        assertEquals("Nouveau", update.getBascule().getLocataire().getNom());
        assertEquals("DOS-001", update.getIdd());
    }

    @Test
    public void dictionaryFillsTheTablesThatDicoReads() throws Exception {
        // The dictionary categories are queried by the numbers Dico uses.
        DicoXMLParser.getInstance(TestData.context()).parse(TestData.resource("dico.xml"));
        Dico dico = Dico.getInstance(db);
        List<DicoDefinition> verifications = dico.getElements(1);
        assertEquals(1, verifications.size());
        assertEquals("Detecteur de fumee", verifications.get(0).getDesignation());
        assertEquals("Eau", dico.getElements(4).get(0).getTypeCompteur());
        assertEquals("Mutation", dico.getElements(15).get(0).getDesignation());
        assertEquals("Salon", dico.getPiecesFromNiveau(dico.findDicoNiveau("Rez-de-chaussee").getId()).get(0).getDesignation());
        assertEquals("Sol", dico.getEquipementsFromPiece("Salon").get(0).getDesignation());
        assertEquals("Canape", dico.getMeublesFromPiece("Salon").get(0).getDesignation());
        assertEquals("Bon etat", dico.getCommentaires(1, "Sol", CommType.ETAT).get(0).getCommentaire());
        // The ETAT comment list has an entry for this equipment, while the NATURE list stays
        // empty, so the comment types are not mixed.
        assertTrue(dico.getCommentaires(1, "Sol", CommType.NATURE).isEmpty());
    }
}
