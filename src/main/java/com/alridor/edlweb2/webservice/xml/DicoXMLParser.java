/*
 * Reads a dictionary XML document with SAX and builds DicoDefinition, DicoCommentaire, DicoNiveau
 * and DicoPiece objects, writing them to the database only after the whole document has been read.
 * startElement creates the object for the current element and sets context flags, characters
 * gathers text into sb, and endElement fills fields from that text and attaches each finished
 * object to its parent or to one of four lists. endDocument saves those lists and then closes the
 * DBHandler's active transaction. One instance is shared and all parsing state lives in its
 * fields, so two parses on it at once would mix their state.
 */
package com.alridor.edlweb2.webservice.xml;

import android.content.Context;

import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.dico.DicoCommentaire;
import com.alridor.edlweb2.database.dico.DicoDefinition;
import com.alridor.edlweb2.database.dico.DicoNiveau;
import com.alridor.edlweb2.database.dico.DicoPiece;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * While parse runs, SAX calls the overridden callbacks below in document order, with this instance
 * as the handler.
 */
public class DicoXMLParser extends DefaultHandler
{
    //Parser instance
    private static DicoXMLParser parser;

    //Current parsing element
    private StringBuilder sb;
    /**
     * Type id given to each library item; a category element such as Couleurs sets it before its
     * items open. It is never reset, so an item that comes before any category gets 0 on the first
     * parse, or else the previous document's last value.
     */
    private int currentType;

    /**
     * True between the opening and closing tags of BibliothequeElements and
     * BibliothequeCommentaires respectively; they decide which list a closing item joins.
     */
    private boolean isBElement;
    private boolean isBCommentaire;

    /**
     * True inside a Niveau, which makes a nested Piece a definition instead of a DicoPiece.
     */
    private boolean isNiveau;
    /**
     * True only inside a Piece that opened outside any Niveau.
     */
    private boolean isPiece;
    /**
     * Whether a definition or a comment is open and should receive field values in endElement.
     */
    private boolean isDefinition;
    private boolean isCommentaire;

    //bases des données
    private List<DicoDefinition> bElements;
    /**
     * Finished objects wait here for the save in endDocument; startDocument replaces all four
     * lists.
     */
    private List<DicoCommentaire> bCommentaires;
    private List<DicoNiveau> bNibeaux;
    private List<DicoPiece> bPieces;

    //dernieres valeurs parsés
    private DicoPiece piece;
    private DicoDefinition definition;
    private DicoNiveau niveau;
    private DicoCommentaire commentaire;

    //DB
    private final DBHandler dbHandler;

    private DicoXMLParser(DBHandler dbHandler)
    {
        this.dbHandler = dbHandler;
    }

    /**
     * Creates the shared instance on the first call, binding it to the DBHandler for that context;
     * later calls ignore the context.
     */
    public static DicoXMLParser getInstance(Context context)
    {
        if(parser == null) parser = new DicoXMLParser(DBHandler.getInstance(context));
        return parser;
    }

    public void parse(String xml) throws ParserConfigurationException, SAXException, IOException
    {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness makes SAX fill localName, which every callback compares; without it
        // localName may be empty and no element would match.
        spf.setNamespaceAware(true);
        //pas de resolution d'entites externes
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser sp = spf.newSAXParser();

        InputSource source = new InputSource(new StringReader(xml));

        // The callbacks run synchronously, so when this returns normally endDocument has already
        // saved the parsed objects; any exception from a callback reaches the caller.
        sp.parse(source, this);
    }

    @Override
    public void startDocument() throws SAXException
    {
        // Fresh lists and cleared flags keep a previous parse's leftovers out of this one;
        // currentType and the objects under construction are not reset.
        super.startDocument();
        bElements = new ArrayList<>();
        bCommentaires = new ArrayList<>();
        bNibeaux = new ArrayList<>();
        bPieces = new ArrayList<>();
        isBElement = false;
        isBCommentaire = false;
        isDefinition = false;
        isCommentaire = false;
        isNiveau = false;
        isPiece = false;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // sb restarts at every start tag, so at an element's end it holds only the text after its
        // last child, while leaf fields such as IdD get their full text.
        sb = new StringBuilder();

        //On test si on entre dans une des bibliotheques
        if(localName.equals("BibliothequeElements")) isBElement = true;
        if(localName.equals("BibliothequeCommentaires")) isBCommentaire = true;

        //composition des PIECES/NIVEAU
        if(localName.equals("Niveau"))
        {
            niveau = new DicoNiveau(dbHandler);
            isNiveau = true;
        }
        if(localName.equals("Piece"))
        {
            // Piece means two things: outside a Niveau it starts a DicoPiece, and inside one it is
            // a definition typed -1 that endElement adds to the level.
            if(!isNiveau)
            {
                piece = new DicoPiece(dbHandler);
                isPiece = true;
            }
            else
            {
                definition = new DicoDefinition(dbHandler);
                definition.setTypeId(-1);
                isDefinition = true;
            }
        }
        // Equipement and Meuble count only inside a standalone Piece, where they become
        // definitions typed 16 and 17 for the piece's equipment and furniture.
        if(isPiece)
        {
            if(localName.equals("Equipement"))
            {
                definition = new DicoDefinition(dbHandler);
                definition.setTypeId(16);
                isDefinition = true;
            }
            if(localName.equals("Meuble"))
            {
                definition = new DicoDefinition(dbHandler);
                definition.setTypeId(17);
                isDefinition = true;
            }
        }
        if(localName.equals("Definition"))
        {
            definition = new DicoDefinition(dbHandler);
            // The type records the owner, -2 under a Niveau and -1 under a Piece; with neither
            // flag set, no type is assigned here.
            if(isNiveau) definition.setTypeId(-2);
            if(isPiece) definition.setTypeId(-1);
            isDefinition = true;
        }
        //Composition de l'ensemble des Elements
        if(isBElement)
        {
            // An item reads currentType before the category checks below, which change it only
            // when a category element itself opens; for example, after Couleurs each item is typed
            // 10 until the next category.
            if(localName.equals("item"))
            {
                definition = new DicoDefinition(dbHandler);
                definition.setTypeId(currentType);
                isDefinition = true;
            }
            if(localName.equals("Verifications")) currentType = 1;
            if(localName.equals("Diagnostics")) currentType = 2;
            if(localName.equals("ElementsExterieur")) currentType = 3;
            if(localName.equals("Compteurs")) currentType = 4;
            if(localName.equals("ElementsChauffage")) currentType = 5;
            if(localName.equals("ElementsEauChaude")) currentType = 6;
            if(localName.equals("EquipementsElectrique")) currentType = 7;
            if(localName.equals("EquipementsPlomberie")) currentType = 8;
            if(localName.equals("Cles")) currentType = 9;
            if(localName.equals("Couleurs")) currentType = 10;
            if(localName.equals("Marques")) currentType = 11;
            if(localName.equals("FournisseursEau")) currentType = 12;
            if(localName.equals("FournisseursEnergies")) currentType = 13;
            if(localName.equals("FournisseursDiagnostic")) currentType = 14;
            if(localName.equals("MotifConge")) currentType = 15;
            // Ids 16 and 17 are missing from this table because they mark Equipement and Meuble
            // definitions.
            if(localName.equals("Degradations")) currentType = 18;
        }

        if(isBCommentaire)
        {
            if(localName.equals("item"))
            {
                commentaire = new DicoCommentaire(dbHandler);
                commentaire.setTypeId(currentType);
                isCommentaire = true;
            }
            // Comment categories are numbered on their own: ElementsExterieur is 3 in both
            // libraries, but 1 here means Equipements, while in the elements library it means
            // Verifications.
            if(localName.equals("Equipements"))currentType = 1;
            if(localName.equals("MeublesEtAccessoires"))currentType = 2;
            if(localName.equals("ElementsExterieur"))currentType = 3;
            if(localName.equals("Compteurs"))currentType = 4;
            if(localName.equals("ElementsChauffage"))currentType = 5;
            if(localName.equals("ElementsEauChaude"))currentType = 6;
            if(localName.equals("EquipementsElectrique"))currentType = 7;
            if(localName.equals("EquipementsPlomberie"))currentType = 8;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // SAX may split one text run into several calls, so the chunks are appended; sb was
        // created by the preceding startElement.
        sb.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        String text = sb.toString().trim();// on enleve les espaces

        if(localName.equals("BibliothequeElements")) isBElement = false;
        if(localName.equals("BibliothequeCommentaires")) isBCommentaire = false;

        //composition des PIECESETNIVEAU
        if(isNiveau)
        {
            // Closing a Definition under a Niveau makes it the level's own definition, while
            // closing an inner Piece adds its definition to the level's pieces.
            if(localName.equals("Definition"))
            {
                niveau.setDefinition(definition);
                definition = null;
                isDefinition = false;
            }
            if(localName.equals("Piece"))
            {
                niveau.addPiece(definition);
                definition = null;
                isDefinition = false;
            }
            if(localName.equals("Niveau"))
            {
                bNibeaux.add(niveau);
                niveau = null;
                isNiveau = false;
            }
        }
        if(isPiece)
        {
            // Inside a standalone Piece, a closing Definition, Equipement or Meuble hands the open
            // definition to the piece.
            if(localName.equals("Definition"))
            {
                piece.setDefinition(definition);
                definition = null;
                isDefinition = false;
            }
            if(localName.equals("Equipement"))
            {
                piece.addEquipement(definition);
                definition = null;
                isDefinition = false;
            }
            if(localName.equals("Meuble"))
            {
                piece.addMeuble(definition);
                definition = null;
                isDefinition = false;
            }
            // Only a Piece that opened outside a Niveau is stored here; a piece inside a level was
            // already handled above.
            if(localName.equals("Piece") && !isNiveau)
            {
                bPieces.add(piece);
                piece = null;
                isPiece = false;
            }
        }

        //Composition de l'elements
        if(localName.equals("item"))
        {
            // A closing item is complete and joins the list of whichever library is open.
            if(isBElement)
            {
                bElements.add(definition);
                definition = null;
                isDefinition = false;
            }
            if(isBCommentaire)
            {
                bCommentaires.add(commentaire);
                commentaire = null;
                isCommentaire = false;
            }
        }

        // Fields match by element name alone and go to the open definition; each flag is true only
        // for the exact text 1.
        if(isDefinition)
        {
            if(localName.equals("IdD")) definition.setIdd(text);
            // Integer.valueOf throws on empty or non-numeric Ordre text such as 2.5; the exception
            // leaves parse before endDocument runs, so nothing from that document is saved.
            if(localName.equals("Ordre")) definition.setOrdre(Integer.valueOf(text));
            if(localName.equals("RGB")) definition.setRGB(text);
            if(localName.equals("TypeCompteur")) definition.setTypeCompteur(text);
            if(localName.equals("Designation")) definition.setDesignation(text);
            if(localName.equals("Standard")) definition.setStandard(text.equals("1"));
            if(localName.equals("ActiverFonctionnement")) definition.setActiverFonctionnement(text.equals("1"));
            if(localName.equals("ActiverMarque")) definition.setActiverMarque(text.equals("1"));
            if(localName.equals("ActiverPlomberie")) definition.setActiverPlomberie(text.equals("1"));
            if(localName.equals("AjouteDepuisMobile")) definition.setDepuisMobile(text.equals("1"));
        }

        if(isCommentaire)
        {
            // For comments, Type is kept as raw text, apart from the numeric type id taken from
            // currentType.
            if(localName.equals("IdD")) commentaire.setIdd(text);
            if(localName.equals("DesignationElement")) commentaire.setDesignation(text);
            if(localName.equals("Type")) commentaire.setType(text);
            if(localName.equals("Commentaire")) commentaire.setCommentaire(text);
            if(localName.equals("Standard")) commentaire.setStandard(text.equals("1"));
        }
    }

    @Override
    public void endDocument() throws SAXException
    {
        // Saving starts only after the whole document has been read, in the order definitions,
        // comments, levels, then pieces.
        super.endDocument();

        //saveToDataBase
        for(DicoDefinition d : bElements) d.saveToDB();
        for(DicoCommentaire c : bCommentaires) c.saveToDB();
        for(DicoNiveau n : bNibeaux) n.saveToDB();
        for(DicoPiece p : bPieces) p.saveToDB();
        // Reached only if every save returns normally; an exception from saveToDB skips this call.
        dbHandler.closeActiveTransaction();
    }
}
