/*
 * Turns one EDL object graph into an XML file: getXmlFromEDL builds a DOM document, walks the
 * graph top-down through one private builder per type, and writes the tree to a file in UTF-8.
 * Each get* builder creates its element from the shared static document, fills it with leaf values
 * through the two append overloads and attaches child elements from further builders, so the
 * element order in the output follows the call order in the code. Required sections throw
 * IllegalArgumentException when absent, optional ones are skipped or come back as null, and leaves
 * whose value Cst.stringOk rejects are dropped by append. Booleans are written as "1" or "0",
 * dates go through Cst converters, and photo and signature bytes are embedded as text produced by
 * Cst.byteArrayToBase64.
 */
package com.alridor.edlweb2.webservice.xml;

import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.cle.Cle;
import com.alridor.edlweb2.database.edl.cle.RemiseCles;
import com.alridor.edlweb2.database.edl.common.Adresse;
import com.alridor.edlweb2.database.edl.common.Contact;
import com.alridor.edlweb2.database.edl.common.Definition;
import com.alridor.edlweb2.database.edl.common.Degradation;
import com.alridor.edlweb2.database.edl.common.Description;
import com.alridor.edlweb2.database.edl.common.Photo;
import com.alridor.edlweb2.database.edl.common.Signature;
import com.alridor.edlweb2.database.edl.identites.Colocataire;
import com.alridor.edlweb2.database.edl.identites.Gerant;
import com.alridor.edlweb2.database.edl.identites.Identites;
import com.alridor.edlweb2.database.edl.identites.Locataire;
import com.alridor.edlweb2.database.edl.identites.Logement;
import com.alridor.edlweb2.database.edl.identites.Mandataire;
import com.alridor.edlweb2.database.edl.identites.Proprietaire;
import com.alridor.edlweb2.database.edl.lieuxloues.Chauffage;
import com.alridor.edlweb2.database.edl.lieuxloues.Compteur;
import com.alridor.edlweb2.database.edl.lieuxloues.EauChaude;
import com.alridor.edlweb2.database.edl.lieuxloues.Exterieur;
import com.alridor.edlweb2.database.edl.lieuxloues.General;
import com.alridor.edlweb2.database.edl.lieuxloues.LieuxLoues;
import com.alridor.edlweb2.database.edl.lieuxloues.Verification;
import com.alridor.edlweb2.database.edl.piecesparpieces.Electricite;
import com.alridor.edlweb2.database.edl.piecesparpieces.Equipement;
import com.alridor.edlweb2.database.edl.piecesparpieces.Meuble;
import com.alridor.edlweb2.database.edl.piecesparpieces.Niveau;
import com.alridor.edlweb2.database.edl.piecesparpieces.Piece;
import com.alridor.edlweb2.database.edl.piecesparpieces.PiecesParPieces;
import com.alridor.edlweb2.database.edl.piecesparpieces.Plomberie;
import com.alridor.edlweb2.database.edl.signature.EditionSignature;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * All members are static; apart from the shared document field, the class keeps no state between
 * calls.
 */
public class EDLToXML {

/**
 * The document under construction by the current export. It is not cleared afterwards, so it keeps
 * referencing the last exported tree until the next call replaces it.
 */
private static Document xmlDocument;

/**
 * Builds the whole tree and then writes it to f. A null edl, or a null Identites, LieuxLoues,
 * PiecesParPieces, RemiseCles or EditionSignature section, aborts with IllegalArgumentException
 * before anything is written, because the transform is the last step. ParserConfigurationException
 * and TransformerException propagate to the caller unchanged.
 */
public static synchronized void getXmlFromEDL(EDL edl, File f) throws ParserConfigurationException, TransformerException
    {
        // Only the EDL reference is tested here, whatever the message says; the sections inside
        // are checked by their own builders.
        if (edl == null)
            throw new IllegalArgumentException("id is not valid");

        // A new factory and builder are made for every export; the builder is only used to obtain
        // an empty document, nothing is parsed.
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc = dBuilder.newDocument();
        // Every helper below creates its nodes through this static field, so it must be set before
        // the first helper runs. The helpers cannot be used on their own, and exports are
        // serialized so that only one uses it at a time.
        xmlDocument = doc;
        
        // les éléments racine du document sortant
        Element rootElement = doc.createElement("Document");

        // The namespace is set as a plain attribute on a root created without namespace support;
        // once serialized, a namespace-aware reader of the file places the root and every
        // unprefixed child element in this default namespace.
        rootElement.setAttribute("xmlns", "http://tempuri.org/Adao.Xml.xmlEtatLieux01.xsd");
        
        {
        	// a. l'EDL
            Element eltRacine1 = doc.createElement("EDL");        
            
            // Leading leaves: Type and Id, then file number, appointment, legal text, copy count
            // and note. Each is skipped by append when Cst.stringOk rejects it, so the output may
            // hold any subset of them.
            append(eltRacine1, "Type", edl.getType());
            append(eltRacine1, "Id", edl.getIdd());
            
            append(eltRacine1, "NumDossier", edl.getNumDossier());
            // The appointment is first converted to dateTime text by Cst, then the String overload
            // of append applies its acceptance check to that converted text.
            append(eltRacine1, "RendezVous", Cst.dateToXSDDateTime(edl.getRdv()));
            append(eltRacine1, "TextLegal", edl.getTextLegal());
            append(eltRacine1, "NbExemplaires", edl.getNbExemplaires());
            append(eltRacine1, "Note", edl.getNote());

            // The five sections come in this fixed order between the leading leaves and the
            // trailing flags. Each builder throws on a null section, so an EDL missing any of them
            // cannot be exported.
            eltRacine1.appendChild(getIdentites(edl.getIdentites()));
            eltRacine1.appendChild(getLieuxLoues(edl.getLieuxLoues()));
            eltRacine1.appendChild(getPiecesParPieces(edl.getPiecesParPieces()));
            eltRacine1.appendChild(getRemiseCle(edl.getRemiseCles()));
            eltRacine1.appendChild(getEditionSignature(edl.getEditionSignature()));

            // Booleans become "1" or "0" rather than true/false; the same convention is used in
            // every builder of this file.
            append(eltRacine1, "PDFbyMail", edl.isPdfByMail() ? "1" : "0");
            append(eltRacine1, "PDFbyMailtoMandataire", edl.isPdfByMailToMandataire() ? "1" : "0");
            append(eltRacine1, "PDFbyMailtoProprietaire", edl.isPdfByMailToProprietaire() ? "1" : "0");
            append(eltRacine1, "CompteRendu", edl.getCompteRendu());
            // EdlEntrantDu uses the dateTime converter like RendezVous, not the date-only
            // converter used for key handover dates.
            append(eltRacine1, "EdlEntrantDu", Cst.dateToXSDDateTime(edl.getEdlEntrantDu()));
            append(eltRacine1, "PDFbySignatureElectronique", edl.isPdfESign() ? "1" : "0");
            append(eltRacine1, "Tertiaire", edl.isTertiaire() ? "1" : "0");
            
            // Any exception from a section builder escapes before this point and before the
            // transform, so no file is written for that EDL.
            rootElement.appendChild(eltRacine1);
        }

        doc.appendChild(rootElement);
        
        // formatage de la sortie
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        
        // Output is XML 1.0 in UTF-8. No indentation property is set, so the transformer's default
        // formatting applies.
        Properties outFormat = new Properties();
        outFormat.setProperty(OutputKeys.METHOD, "xml");
        outFormat.setProperty(OutputKeys.VERSION, "1.0");
        outFormat.setProperty(OutputKeys.ENCODING, "UTF-8");        
        transformer.setOutputProperties(outFormat);

        DOMSource source = new DOMSource(doc);
        // The StreamResult wraps the File itself, so the transformer writes the serialized
        // document straight to that file.
        StreamResult console = new StreamResult(f);
        
        // Serialization happens only here; a TransformerException raised while writing reaches the
        // caller.
        transformer.transform(source, console);
    } 

    /**
     * Builds Identites: the four mandatory parties first, in this order, and the tenant last when
     * present.
     */
    private static Element getIdentites (Identites identites) {
    	if (identites == null)
    		throw new IllegalArgumentException("identites can't be null");

    	Element element = xmlDocument.createElement("Identites");       

    	// Gerant, Logement, Mandataire and Proprietaire throw when null. A null Locataire is left
    	// out.
    	element.appendChild(getGerant(identites.getGerant()));        
    	element.appendChild(getLogement(identites.getLogement()));        
    	element.appendChild(getMandataire(identites.getMandataire()));        
    	element.appendChild(getProprietaire(identites.getProprietaire()));        
    	if (identites.getLocataire() != null)
    		element.appendChild(getLocataire(identites.getLocataire()));

    	return element;
    }

    /**
     * Builds the manager element. Its Adresse child is always present, even for a null address,
     * because getAdresse never returns null; Contact, Signature and Logo appear only when set,
     * each at its fixed position among the leaves.
     */
    private static Element getGerant (Gerant gerant) {
    	if (gerant == null)
    		throw new IllegalArgumentException("gerant can't be null");

    	Element element = xmlDocument.createElement("Gerant");       

    	append(element, "Civilite", gerant.getCivilite());
    	append(element, "Nom", gerant.getNom());
    	append(element, "Prenom", gerant.getPrenom());
    	element.appendChild(getAdresse(gerant.getAdresse()));
    	if (gerant.getContact() != null)
    		element.appendChild(getContact(gerant.getContact()));
    	append(element, "CaisseGarantieAgence", gerant.getCaisseGarantieAgence());
    	// The manager's signature uses the generic Signature tag, unlike the signatures under
    	// EditionSignature, which each have their own tag name.
    	if (gerant.getSignature() != null)
    		element.appendChild(getSignature(gerant.getSignature()));
    	append(element, "FormeJuridique", gerant.getFormeJuridique());
    	append(element, "RCS", gerant.getRcs());
    	append(element, "Capital", gerant.getCapital());
    	append(element, "CarteGNum", gerant.getCarteGNum());
    	append(element, "CarteGDelivreePar", gerant.getCarteGDelivreePar());
    	append(element, "CarteTNum", gerant.getCarteTNum());
    	append(element, "CarteTDelivreePar", gerant.getCarteTDelivreePar());
    	append(element, "MontantGarantie", gerant.getMontantGarantie());
    	append(element, "Federation", gerant.getFederation());
    	append(element, "Activite1", gerant.getActivite1());
    	append(element, "Activite2", gerant.getActivite2());
    	append(element, "MentionsLegales", gerant.getMentionsLegales());

    	// The logo goes last and reuses the photo layout under a Logo tag.
    	if (gerant.getLogo() != null)
    		element.appendChild(getLogo(gerant.getLogo()));

    	return element;
    }

    /**
     * Builds the dwelling element; Adresse is always emitted, possibly empty, and both flags are
     * always written as 1 or 0.
     */
    private static Element getLogement (Logement logement) {
    	if (logement == null)
    		throw new IllegalArgumentException("logement can't be null");

    	Element element = xmlDocument.createElement("Logement");       

    	append(element, "Ref", logement.getRef());
    	element.appendChild(getAdresse(logement.getAdresse()));
    	append(element, "Type", logement.getType());
    	append(element, "Designation", logement.getDesignation());
    	append(element, "IsEnGestion", logement.isEnGestion() ? "1" : "0");
    	append(element, "IsMeuble", logement.isMeuble() ? "1" : "0");
    	append(element, "NumMandat", logement.getNumMandat());

    	return element;
    }

    /**
     * Builds the mandate-holder element. As for the manager, Adresse is always present and Contact
     * is optional; note the RepresenterPar tags are fed from the getRepresentePar getters.
     */
    private static Element getMandataire (Mandataire mandataire) {
    	if (mandataire == null)
    		throw new IllegalArgumentException("mandataire can't be null");

    	Element element = xmlDocument.createElement("Mandataire");       

    	append(element, "Ref", mandataire.getRef());
    	append(element, "Civilite", mandataire.getCivilite());
    	append(element, "Nom", mandataire.getNom());
    	append(element, "Prenom", mandataire.getPrenom());
    	element.appendChild(getAdresse(mandataire.getAdresse()));
    	if (mandataire.getContact() != null)
    		element.appendChild(getContact(mandataire.getContact()));
    	append(element, "IsAgence", mandataire.isAgence() ? "1" : "0");
    	append(element, "RepresenterPar", mandataire.getRepresentePar());
    	append(element, "RepresenterParQualite", mandataire.getRepresenteParQualite());
    	append(element, "Siren", mandataire.getSiren());

    	return element;
    }

    /**
     * Builds the owner element. Unlike the manager, mandate holder and dwelling, the owner gets an
     * Adresse child only when an address is set, so consumers may find it missing.
     */
    private static Element getProprietaire (Proprietaire proprietaire) {
    	if (proprietaire == null)
    		throw new IllegalArgumentException("proprietaire can't be null");

    	Element element = xmlDocument.createElement("Proprietaire");       

    	append(element, "Ref", proprietaire.getRef());
    	append(element, "Civilite", proprietaire.getCivilite());
    	append(element, "Nom", proprietaire.getNom());
    	append(element, "Prenom", proprietaire.getPrenom());
    	if (proprietaire.getAdresse() != null)
    		element.appendChild(getAdresse(proprietaire.getAdresse()));
    	if (proprietaire.getContact() != null)
    		element.appendChild(getContact(proprietaire.getContact()));
    	append(element, "RepresenterPar", proprietaire.getRepresentePar());
    	append(element, "RepresenterParQualite", proprietaire.getRepresenteParQualite());
    	append(element, "Siren", proprietaire.getSiren());

    	return element;
    }

    /**
     * Builds LieuxLoues from the optional General block and five lists. Each list is wrapped in
     * its own container that is attached only if at least one child was added, so an empty list
     * produces no container. Example: two verifications and no meters give one Verification
     * container with two Element children and no Compteurs container.
     */
    private static Element getLieuxLoues (LieuxLoues lieuxLoues) {
    	if (lieuxLoues == null)
    		throw new IllegalArgumentException("lieuxLoues can't be null");

    	Element element = xmlDocument.createElement("LieuxLoues");
    	// getGeneral does not test for null itself, so this guard is what keeps a missing General
    	// block from failing.
    	if (lieuxLoues.getGeneral() != null)
    		element.appendChild(getGeneral(lieuxLoues.getGeneral()));

    	// Container tags are singular here and for Exterieur, Chauffage and EauChaude but plural
    	// for Compteurs; the items inside are all named Element, so only the container tells their
    	// kind apart.
    	Element eltVerifications = xmlDocument.createElement("Verification");
    	for (Verification v : lieuxLoues.getVerifications())
    		eltVerifications.appendChild(getVerification(v));
    	if (eltVerifications.hasChildNodes())
    		element.appendChild(eltVerifications);

    	Element eltExterieurs = xmlDocument.createElement("Exterieur");
    	for (Exterieur e : lieuxLoues.getExterieurs())
    		eltExterieurs.appendChild(getExterieur(e));
    	if (eltExterieurs.hasChildNodes())
    		element.appendChild(eltExterieurs);

    	Element eltCompteurs = xmlDocument.createElement("Compteurs");
    	for (Compteur c : lieuxLoues.getCompteurs())
    		eltCompteurs.appendChild(getCompteur(c));
    	if (eltCompteurs.hasChildNodes())
    		element.appendChild(eltCompteurs);

    	Element eltChauffages = xmlDocument.createElement("Chauffage");
    	for (Chauffage c : lieuxLoues.getChauffages())
    		eltChauffages.appendChild(getChauffage(c));
    	if (eltChauffages.hasChildNodes())
    		element.appendChild(eltChauffages);

    	Element eltEauChaudes = xmlDocument.createElement("EauChaude");
    	for (EauChaude e : lieuxLoues.getEauChaudes())
    		eltEauChaudes.appendChild(getEauChaude(e));
    	if (eltEauChaudes.hasChildNodes())
    		element.appendChild(eltEauChaudes);


    	return element;
    }

    /**
     * Builds the General element. Counts are written only when positive and surfaces only when
     * non-zero, so a value left at 0 is omitted rather than written, while a negative surface is
     * still written. Example: NbEtages 0 and Surface 45 give no NbEtages element and a Surface
     * element holding the String.valueOf text of 45.
     */
    private static Element getGeneral (General general) {
    	Element element = xmlDocument.createElement("General");       

    	append(element, "Niveaux", general.getNiveaux());
    	append(element, "SituationPorteEntree", general.getSituationPorteEntree());
    	append(element, "SituationPorteEntreeAutre", general.getSituationPorteEntreeAutre());
    	if (general.getNbEtages() > 0)
    		append(element, "NbEtages", general.getNbEtages());
    	if (general.getNbPieces() > 0)
    		append(element, "NbPieces", general.getNbPieces());
    	if (general.getSurface() != 0)
    		append(element, "Surface", String.valueOf(general.getSurface()));
    	append(element, "Etage", general.getEtage());
    	append(element, "NumAppart", general.getNumAppart());
    	append(element, "NumParking", general.getNumParking());
    	append(element, "NumGarage", general.getNumGarage());
    	append(element, "NumBox", general.getNumBox());
    	append(element, "NumCave", general.getNumCave());
    	append(element, "CodeAcces", general.getCodeAcces());
    	append(element, "Observation", general.getObservation());
    	// ObservationSurDoc is always written as 1 or 0, even when Observation itself was skipped.
    	append(element, "ObservationSurDoc", general.isObsSurDoc() ? "1" : "0");

    	if (general.getSurfaceDeVente() != 0)
    		append(element, "SurfaceDeVente", String.valueOf(general.getSurfaceDeVente()));
    	if (general.getSurfaceTerrasse() != 0)
    		append(element, "SurfaceTerrasse", String.valueOf(general.getSurfaceTerrasse()));

    	return element;
    }

    /**
     * One verification item as a generic Element: optional Definition, the comment, then one Photo
     * per attached photo in list order.
     */
    private static Element getVerification (Verification verification) {
    	// NULL possible

    	if (verification == null)
    		return null;

    	Element element = xmlDocument.createElement("Element"); 

    	if (verification.getDefinition() != null)
    		element.appendChild(getElementDefinition(verification.getDefinition()));       

    	append(element, "Commentaire", verification.getCommentaire());

    	for (Photo p : verification.getPhotos())
    		element.appendChild(getPhoto(p));

    	return element;        
    }

    /**
     * Outdoor item: optional Definition followed by the Description; the heating and hot-water
     * builders below use the same layout.
     */
    private static Element getExterieur (Exterieur exterieur) {
    	// NULL possible
    	if (exterieur == null)
            return null;       
        
        Element element = xmlDocument.createElement("Element");  
        
        if (exterieur.getDefinition() != null)
        	element.appendChild(getElementDefinition(exterieur.getDefinition()));
        
        element.appendChild(getElementDescription(exterieur.getDescription()));

        return element;
    }

    /**
     * Meter item: Definition, then type, supplier, serial number and reading as text leaves, then
     * the Description, in that order.
     */
    private static Element getCompteur (Compteur compteur) {
    	// NULL possible
    	if (compteur == null)
            return null;       
        
        Element element = xmlDocument.createElement("Element");  
        
        if (compteur.getDefinition() != null)
        	element.appendChild(getElementDefinition(compteur.getDefinition()));
        append(element, "Type", compteur.getType());
        append(element, "Fournisseur", compteur.getFournisseur());
        append(element, "NumeroSerie", compteur.getNumeroSerie());
        append(element, "Releve", compteur.getReleve());
        
        element.appendChild(getElementDescription(compteur.getDescription()));

        return element;
    }

    /**
     * Heating item, same structure as an outdoor item.
     */
    private static Element getChauffage (Chauffage chauffage) {
    	// NULL possible
    	if (chauffage == null)
            return null;       
        
        Element element = xmlDocument.createElement("Element");  
        
        if (chauffage.getDefinition() != null)
        	element.appendChild(getElementDefinition(chauffage.getDefinition()));
        
        element.appendChild(getElementDescription(chauffage.getDescription()));

        return element;
    }

    /**
     * Hot-water item, same structure as an outdoor item.
     */
    private static Element getEauChaude (EauChaude eauChaude) {
    	// NULL possible
    	if (eauChaude == null)
            return null;       
        
        Element element = xmlDocument.createElement("Element");  
        
        if (eauChaude.getDefinition() != null)
        	element.appendChild(getElementDefinition(eauChaude.getDefinition()));
        
        element.appendChild(getElementDescription(eauChaude.getDescription()));

        return element;
    }

    /**
     * Builds PiecesParPieces: the visit direction, then one Niveau element per level, placed
     * directly under PiecesParPieces with no extra container.
     */
    private static Element getPiecesParPieces (PiecesParPieces pieces) {
    	if (pieces == null)
    		throw new IllegalArgumentException("piecesParPieces can't be null");

    	Element element = xmlDocument.createElement("PiecesParPieces");       

    	append(element, "SensVisite", pieces.getSensVisite());

    	for (Niveau n : pieces.getNiveaux())
    		element.appendChild(getNiveau(n));

    	return element;
    }

    /**
     * One level: its Definition, then its rooms in list order.
     */
    private static Element getNiveau (Niveau niveau) {
    	// NULL possible

    	if (niveau == null)
    		return null;

    	Element element = xmlDocument.createElement("Niveau"); 

    	if (niveau.getDefinition() != null)
    		element.appendChild(getElementDefinition(niveau.getDefinition()));       

    	for (Piece p : niveau.getPieces())
    		element.appendChild(getPiece(p));

    	return element;
    }

    /**
     * One room. Children always follow this order: Definition, Surface (only when non-zero),
     * equipment, furniture, electrical items, plumbing items, photos. No group has a wrapping
     * element, so a consumer separates them by tag name.
     */
    private static Element getPiece (Piece piece) {
    	// NULL possible

    	if (piece == null)
    		return null;

    	Element element = xmlDocument.createElement("Piece");

    	if (piece.getDefinition() != null)
    		element.appendChild(getElementDefinition(piece.getDefinition()));

    	if (piece.getSurface() != 0)
    		append(element, "Surface", String.valueOf(piece.getSurface()));

    	for (Equipement e : piece.getEquipements())
    		element.appendChild(getEquipement(e));

    	for (Meuble m : piece.getMeubles())
    		element.appendChild(getMeuble(m));

    	for (Electricite e : piece.getElectricites())
    		element.appendChild(getElectricite(e));

    	for (Plomberie p : piece.getPlomberies())
    		element.appendChild(getPlomberie(p));

    	for (Photo p : piece.getPhotos())
    		element.appendChild(getPhoto(p));

    	return element;        
    }

    /**
     * Equipment item. Surface follows the same non-zero rule as rooms; the Description is attached
     * only when present.
     */
    private static Element getEquipement (Equipement equipement) {
    	// NULL possible

    	if (equipement == null)
    		return null;

    	Element element = xmlDocument.createElement("Equipement"); 

    	if (equipement.getDefinition() != null)
    		element.appendChild(getElementDefinition(equipement.getDefinition()));

    	if (equipement.getSurface() != 0) 
    		append(element, "Surface", String.valueOf(equipement.getSurface()));

    	if (equipement.getDescription() != null)
    		element.appendChild(getElementDescription(equipement.getDescription()));

    	return element;
    }

    /**
     * Furniture item. Quantite goes to append as is, so it is written whenever append accepts it,
     * with no positive-only rule like the one in getDegradation.
     */
    private static Element getMeuble (Meuble meuble) {
    	// NULL possible

    	if (meuble == null)
    		return null;

    	Element element = xmlDocument.createElement("Meuble"); 

    	if (meuble.getDefinition() != null)
    		element.appendChild(getElementDefinition(meuble.getDefinition()));

    	append(element, "Quantite", meuble.getQuantite());

    	if (meuble.getDescription() != null)
    		element.appendChild(getElementDescription(meuble.getDescription()));

    	return element;
    }

    /**
     * Electrical item, same layout as furniture: Definition, Quantite, then optional Description.
     */
    private static Element getElectricite (Electricite electricite) {
    	// NULL possible

    	if (electricite == null)
    		return null;

    	Element element = xmlDocument.createElement("Electricite"); 

    	if (electricite.getDefinition() != null)
    		element.appendChild(getElementDefinition(electricite.getDefinition()));

    	append(element, "Quantite", electricite.getQuantite());

    	if (electricite.getDescription() != null)
    		element.appendChild(getElementDescription(electricite.getDescription()));

    	return element;
    }

    /**
     * Plumbing item, same layout as furniture and electrical items.
     */
    private static Element getPlomberie (Plomberie plomberie) {
    	// NULL possible

    	if (plomberie == null)
    		return null;

    	Element element = xmlDocument.createElement("Plomberie"); 

    	if (plomberie.getDefinition() != null)
    		element.appendChild(getElementDefinition(plomberie.getDefinition()));

    	append(element, "Quantite", plomberie.getQuantite());

    	if (plomberie.getDescription() != null)
    		element.appendChild(getElementDescription(plomberie.getDescription()));

    	return element;
    }

    /**
     * Builds RemiseCles: the two totals, then one Element per key. The totals come from RemiseCles
     * getters and are not summed here from the keys.
     */
    private static Element getRemiseCle (RemiseCles remiseCles) {
    	if (remiseCles == null)
    		throw new IllegalArgumentException("remiseCles can't be null");

    	Element element = xmlDocument.createElement("RemiseCles");       

    	append(element, "RemiseQuantiteTotale", remiseCles.getRemiseQuantite());
    	append(element, "ARemettreQuantiteTotale", remiseCles.getaRemettreQuantite());

    	for (Cle c : remiseCles.getCles())
    		element.appendChild(getCle(c));

    	return element;
    }

    /**
     * One key. Its two dates go through Cst.dateToXSDDate, a different converter from the dateTime
     * one used for appointments, photos and signatures.
     */
    private static Element getCle (Cle cle) {
    	// NULL possible

    	if (cle == null)
    		return null;

    	Element element = xmlDocument.createElement("Element");  

    	if (cle.getDefinition() != null)
    		element.appendChild(getElementDefinition(cle.getDefinition()));

    	append(element, "Description", cle.getDescription());
    	append(element, "Quantite", cle.getQuantite());
    	append(element, "RemiseQuantite", cle.getRemiseQuantite());
    	append(element, "RemiseDate", Cst.dateToXSDDate(cle.getRemiseDate()));
    	append(element, "ARemettreQuantite", cle.getaRemettreQuantite());
    	append(element, "ARemettreDate", Cst.dateToXSDDate(cle.getaRemettreDate()));

    	for (Photo p : cle.getPhotos())
    		element.appendChild(getPhoto(p));

    	return element;
    }

    /**
     * Builds EditionSignature: the edition time, then up to three signatures in a fixed order
     * (tenant, tenant initials, landlord), each skipped when absent and each with its own tag over
     * the shared signature layout.
     */
    private static Element getEditionSignature (EditionSignature editionSignature) {
        if (editionSignature == null)
            throw new IllegalArgumentException("editionSignature can't be null");

        Element element = xmlDocument.createElement("EditionSignature");  

        append(element, "HeureEdition", Cst.dateToXSDDateTime(editionSignature.getHeureEdition()));
        if (editionSignature.getSignatureLocataire() != null)
        	element.appendChild(getSignatureLocataire(editionSignature.getSignatureLocataire()));
        if (editionSignature.getSignatureParaphe() != null)
        	element.appendChild(getParaphesLocataire(editionSignature.getSignatureParaphe()));
        if (editionSignature.getSignatureBailleur() != null)
        	element.appendChild(getSignatureBailleur(editionSignature.getSignatureBailleur()));

        return element;
    }

    /**
     * With a null address the result is an empty Adresse element; Gerant, Logement and Mandataire
     * rely on this to always contain one.
     */
    private static Element getAdresse (Adresse adresse) {
    	// l'élément est toujours créé, même vide
    	Element element = xmlDocument.createElement("Adresse");

    	if (adresse != null)
    		appendAdresse(element, adresse);

    	return element;
    }

    /**
     * Same content as getAdresse but under the AdresseAutre tag and with nothing emitted for a
     * null address; tenants and co-tenants use it.
     */
    private static Element getAdresseAutre (Adresse adresse) {
    	// NULL possible
    	if (adresse == null)
    		return null;

    	Element element = xmlDocument.createElement("AdresseAutre");

    	appendAdresse(element, adresse);

    	return element;
    }

    /**
     * Each of the six contact fields is a separate optional leaf, so a contact with only a mobile
     * number yields a Contact element with a single Mobile child.
     */
    private static Element getContact (Contact contact) {
    	// NULL possible
    	if (contact == null)
    		return null;

    	Element element = xmlDocument.createElement("Contact");

    	append(element, "Tel", contact.getTel());
    	append(element, "Mobile", contact.getMobile());
    	append(element, "Fax", contact.getFax());
    	append(element, "EMail", contact.getEmail());
    	append(element, "www", contact.getWww());
    	append(element, "EMailCopieA", contact.getEmailCopie());

    	return element;
    }

    /**
     * Logo and Photo share one layout through appendPhoto and differ only in tag name.
     */
    private static Element getLogo (Photo photo) {
    	if (photo == null)
    		return null;

    	Element element = xmlDocument.createElement("Logo");

    	appendPhoto(element, photo);

    	return element;
    }

    private static Element getPhoto (Photo photo) {
    	if (photo == null)
    		return null;

    	Element element = xmlDocument.createElement("Photo");

    	appendPhoto(element, photo);

    	return element;
    }

    /**
     * Damage item: optional Definition and a Nombre leaf written only when the quantity is above
     * 0, so 0 or a negative count leaves it out.
     */
    private static Element getDegradation (Degradation degradation) {
    	// NULL possible
    	if (degradation == null)
            return null;       
        
        Element element = xmlDocument.createElement("Degradation");
        
        if (degradation.getDefinition() != null)
        	element.appendChild(getElementDefinition(degradation.getDefinition()));
        
        if (degradation.getQuantite() > 0)
        	append(element, "Nombre", degradation.getQuantite());

        return element;
    }

    /**
     * Definition block used by the item, level, room, key and damage builders. IdD, Ordre and
     * Designation depend on append's check; the five flags are always present as 1 or 0.
     */
    private static Element getElementDefinition (Definition definition) {
    	// NULL possible
    	if (definition == null)
            return null;       
        
        Element element = xmlDocument.createElement("Definition");  
        
        append(element, "IdD", definition.getIdd());
        append(element, "Ordre", definition.getOrdre());
        append(element, "Designation", definition.getDesignation());        
        append(element, "Standard", definition.isStandard() ? "1" : "0");
        append(element, "ActiverFonctionnement", definition.isActiverFonctionnement() ? "1" : "0");
        append(element, "ActiverMarque", definition.isActiverMarque() ? "1" : "0");
        append(element, "ActiverPlomberie", definition.isActiverPlomberie() ? "1" : "0");
        append(element, "AjouteDepuisMobile", definition.isDepuisMobile() ? "1" : "0");

        return element;
    }

    /**
     * Description block: five text leaves, then its photos, then its damages, each group in list
     * order.
     */
    private static Element getElementDescription (Description description) {
    	// NULL possible

    	if (description == null)
    		return null;

    	Element element = xmlDocument.createElement("Description");

    	append(element, "NatureText", description.getNatureText());
    	append(element, "UsureText", description.getUsureText());
    	append(element, "FonctionnementText", description.getFonctionnementText());
    	append(element, "EtatText", description.getEtatText());
    	append(element, "PlomberieText", description.getPlomberieText());

    	for (Photo p : description.getPhotos())
    		element.appendChild(getPhoto(p));

    	for (Degradation d : description.getDegradations())
    		element.appendChild(getDegradation(d));

    	return element;
    }

    /**
     * Tenant element. Its address is written under AdresseAutre, and its co-tenants are inserted
     * in the middle of the element, right after IsColocation and before MotifConge, with no
     * container around them.
     */
    private static Element getLocataire (Locataire locataire) {
    	// NULL possible
    	if (locataire == null)
    		return null;

    	Element element = xmlDocument.createElement("Locataire");
    	append(element, "Ref", locataire.getRef());
    	append(element, "Civilite", locataire.getCivilite());
    	append(element, "Nom", locataire.getNom());
    	append(element, "Prenom", locataire.getPrenom());
    	if (locataire.getAdresseAutre() != null)
    		element.appendChild(getAdresseAutre(locataire.getAdresseAutre()));
    	if (locataire.getContact() != null)
    		element.appendChild(getContact(locataire.getContact()));
    	append(element, "DG", locataire.getDg());
    	append(element, "RepresenterPar", locataire.getRepresentePar());
    	append(element, "Garant", locataire.getGarant());
    	append(element, "IsGarantPresent", locataire.isGarantPresent() ? "1" : "0");
    	append(element, "MotifAbsenceGarant", locataire.getMotifAbsenceGarant());
    	append(element, "IsColocation", locataire.isColocatation() ? "1" : "0");

    	for (Colocataire c : locataire.getColocataires()) {
    		element.appendChild(getColocataire(c));
    	}

    	append(element, "MotifConge", locataire.getMotifConge());
    	append(element, "RepresenterParQualite", locataire.getRepresenteParQualite());
    	append(element, "Siren", locataire.getSiren());

    	return element;
    }

    /**
     * Co-tenant element. Its address also uses the AdresseAutre tag, and its signature goes last
     * under SignatureColocataire.
     */
    private static Element getColocataire (Colocataire colocataire) {
    	// NULL possible
    	if (colocataire == null)
    		return null;

    	Element element = xmlDocument.createElement("Colocataire");

    	append(element, "Civilite", colocataire.getCivilite());
    	append(element, "Nom", colocataire.getNom());
    	append(element, "Prenom", colocataire.getPrenom());
    	if (colocataire.getAdresse() != null)
    		element.appendChild(getAdresseAutre(colocataire.getAdresse()));
    	if (colocataire.getContact() != null)
    		element.appendChild(getContact(colocataire.getContact()));
    	append(element, "DG", colocataire.getDg());
    	append(element, "RepresenterPar", colocataire.getRepresentePar());
    	append(element, "Garant", colocataire.getGarant());
    	append(element, "IsGarantPresent", colocataire.isGarantPresent() ? "1" : "0");
    	append(element, "MotifAbsenceGarant", colocataire.getMotifAbsenceGarant());
    	append(element, "MotifConge", colocataire.getMotifConge());

    	if (colocataire.getSignature() != null)
    		element.appendChild(getSignatureColocataire(colocataire.getSignature()));

    	return element;
    }

    /**
     * This and the signature builders below differ only in the tag name; appendSignature fills
     * each of them the same way.
     */
    private static Element getSignature (Signature signature) {
    	// NULL possible
    	if (signature == null)
    		return null;

    	Element element = xmlDocument.createElement("Signature");

    	appendSignature(element, signature);

    	return element;
    }

    private static Element getSignatureColocataire (Signature signature) {
    	// NULL possible
    	if (signature == null)
    		return null;

    	Element element = xmlDocument.createElement("SignatureColocataire");

    	appendSignature(element, signature);

    	return element;
    }

    private static Element getSignatureLocataire (Signature signature) {
    	// NULL possible
    	if (signature == null)
    		return null;

    	Element element = xmlDocument.createElement("SignatureLocataire");

    	appendSignature(element, signature);

    	return element;
    }

    private static Element getSignatureBailleur (Signature signature) {
    	// NULL possible
    	if (signature == null)
    		return null;

    	Element element = xmlDocument.createElement("SignatureBailleur");

    	appendSignature(element, signature);

    	return element;
    }

    private static Element getParaphesLocataire (Signature signature) {
    	// NULL possible
    	if (signature == null)
    		return null;

    	Element element = xmlDocument.createElement("ParaphesLocataire");

    	appendSignature(element, signature);

    	return element;
    }

    /**
     * Adds a text child only when Cst.stringOk accepts the value, so a rejected value leaves no
     * element at all rather than an empty one.
     */
    private static void append(final Element parent, final String tag, final String value) {
    	if (Cst.stringOk(value)) {
    		Element e = xmlDocument.createElement(tag);
    		// bricolage pour enlever les caractères non autorisés en XML
    		String filtered = value.replaceAll("[^\t\r\n\\u0020-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]", "");

    		e.appendChild(xmlDocument.createTextNode(filtered));
    		parent.appendChild(e);
    	}
    }

    /**
     * Int overload: the number is written in decimal, e.g. -3 as "-3", with no character filtering
     * since digits and a minus sign are legal XML text; whether it is written still depends on
     * Cst.stringOk accepting that text.
     */
    private static void append(final Element parent, final String tag, final int value) {
    	if (Cst.stringOk(String.valueOf(value))) {
    		Element e = xmlDocument.createElement(tag);
    		e.appendChild(xmlDocument.createTextNode(String.valueOf(value)));
    		parent.appendChild(e);
    	}
    }

    /**
     * Shared photo layout. Numero is converted to text first, so it takes the String overload; the
     * image bytes pass through Cst.byteArrayToBase64 and are stored inline in the Data element.
     */
    private static void appendPhoto (Element element, Photo photo) {
    	append(element, "IdD", photo.getIdd());
    	append(element, "Numero", String.valueOf(photo.getNum()));
    	append(element, "Intitule", photo.getIntitule());
    	append(element, "NomFichier", photo.getNomFichier());
    	append(element, "Heure", Cst.dateToXSDDateTime(photo.getHeure()));
    	append(element, "Data", Cst.byteArrayToBase64(photo.getData()));
    	append(element, "Fixe", photo.isFixe() ? "1" : "0");
    }

    /**
     * The three address lines all use the Adr tag and each is skipped on its own when rejected, so
     * the output holds zero to three Adr elements, and an empty second line moves the third into
     * second position.
     */
    private static void appendAdresse (Element element, Adresse adresse) {
    	append(element, "Adr", adresse.getAdr1());
    	append(element, "Adr", adresse.getAdr2());
    	append(element, "Adr", adresse.getAdr3());
    	append(element, "CP", adresse.getCp());
    	append(element, "Ville", adresse.getVille());
    	append(element, "Pays", adresse.getPays());
    }

    /**
     * Signature layout: file name, time and data, the data encoded the same way as photo data.
     */
    private static void appendSignature (Element element, Signature signature) {
    	append(element, "NomFichier", signature.getNomFichier());
    	append(element, "Heure", Cst.dateToXSDDateTime(signature.getHeure()));
    	append(element, "Data", Cst.byteArrayToBase64(signature.getData()));
    }


}
