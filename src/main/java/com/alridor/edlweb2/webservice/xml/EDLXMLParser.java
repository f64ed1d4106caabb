/*
 * Builds an EDL object graph from XML by acting as the SAX callback handler for its own parse
 * calls. Each parse call creates a fresh EDL, runs the parser over a file or a string, and then
 * gives the mandataire an empty Contact if none was read. startElement clears the text buffer,
 * raises a boolean flag for each section it enters and usually creates an empty domain object for
 * it. characters collects text. endElement copies the trimmed text into whichever objects are open
 * and, on a section's closing tag, attaches the object to its parent and lowers the flag. Parents
 * are linked only when their own tags close, so nested parts such as Adresse, Contact, Photo or
 * Definition are routed by testing which flags are still raised.
 */
package com.alridor.edlweb2.webservice.xml;

import android.content.Context;

import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.Bascule;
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
import com.alridor.edlweb2.database.edl.lieuxloues.Diagnostic;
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
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implémentation parser XML
 */
public class EDLXMLParser extends DefaultHandler {
	
	//SAX stuff
	private StringBuilder sb;
	
	//This object
	private EDL edl;
	
	/**
	 * Obtained once in the constructor and handed to every domain object this handler creates,
	 * including the EDL itself.
	 */
	private final DBHandler dbHandler;
	
	//Indicators 
	private boolean isAdresse;
	private boolean isPhoto;
	private boolean isContact;
	private boolean isIdentites;
	private boolean isGerant;
	private boolean isLogement;
	private boolean isMandataire;
	private boolean isProprietaire;
	private boolean isLocataire;
	private boolean isColocataire;
	private boolean isLieuxLoues;
	private boolean isGeneral;
	private boolean isVerification;
	private boolean isDiagnostic;
	private boolean isExterieur;
	private boolean isCompteur;
	private boolean isChauffage;
	private boolean isEauChaude;
	private boolean isPiecesParPieces;
	private boolean isNiveau ;
	private boolean isPiece;
	private boolean isEquipement;
	private boolean isMeuble;
	private boolean isElectricite;
	private boolean isPlomberie;
	private boolean isDegradation;
	private boolean isDefinition;
	private boolean isDescription;
	private boolean isSignature;
	private boolean isRemiseCles;
	/**
	 * Shared by all list sections (Verification, Diagnostic, Exterieur, Compteurs, Chauffage,
	 * EauChaude, RemiseCles). It is true between an Element start tag and its end tag, which is
	 * how Definition and Commentaire know that a list item is open.
	 */
	private boolean isElement;
	private boolean isEditionSignature;
	private boolean isSignatureLocataire;
	private boolean isParaphesLocataire;
	private boolean isSignatureBailleur;
	/**
	 * While true, Id, NumDossier, RendezVous, Note and a closing Locataire are stored on the
	 * bascule instead of the EDL.
	 */
	private boolean isBascule;
	
	
	//Current objects
	private Adresse adresse;
	/**
	 * Counts the Adr elements already read in the current address. It is reset to 0 at each
	 * Adresse or AdresseAutre start, so the first three Adr lines map to adr1, adr2 and adr3.
	 */
	private int adresseLineCount = 0;
	private Contact contact;
	/**
	 * Shared by Signature, SignatureLocataire, ParaphesLocataire and SignatureBailleur. Each of
	 * those start tags replaces it, and the matching closing tag hands it to its owner and sets it
	 * back to null.
	 */
	private Signature signature;
	private EditionSignature editionSignature;
	private Photo photo;
	private Identites identites;
	private Gerant gerant;
	private Logement logement;
	private Mandataire mandataire ;
	private Proprietaire proprietaire ;
	private Locataire locataire;
	private Colocataire colocataire;
	private LieuxLoues lieuxLoues;
	private General general;
	private Verification verification ;
	private Diagnostic diagnostic;
	private Exterieur exterieur ;
	private Compteur compteur;
	private Chauffage chauffage;
	private EauChaude eauChaude;
	private PiecesParPieces piecesParPieces;
	private Niveau niveau;
	private Piece piece ;
	private Equipement equipement;
	private Meuble meuble;
	private Electricite electricite;
	private Plomberie plomberie;
	private Degradation degradation;
	private Definition definition;
	private Description description;
	private RemiseCles remiseCles;
	/**
	 * Current key of RemiseCles, created when an Element starts inside that section. Key fields,
	 * key photos and the key's Definition all go to it.
	 */
	private Cle cle;
	private Bascule bascule;
	
	
	/** Constructeur 
	 * 
	 * @param context contexte utilise pour obtenir le DBHandler
	 */
	public EDLXMLParser(Context context) {
		// The handler is fetched once per parser instance and reused by every later parse call on
		// it.
		this.dbHandler = DBHandler.getInstance(context);
	}
	
	/**
	 * Parser un fichier XML
	 * @param file le fichier contenant le XML de l'EDL
	 * @return L'EDL complet
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public EDL parse(File file) throws ParserConfigurationException, SAXException, IOException {
		
		// Each call starts from a new EDL, so this handler keeps no reference to the object
		// returned by an earlier call.
		this.edl = new EDL(this.dbHandler);
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness is required because startElement and endElement match on localName,
		// which SAX fills in only when namespaces are processed.
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		// The reader is closed in the finally block, so the file handle is released even when
		// parsing throws.
		FileReader reader = new FileReader(file);
		try {
			// All callbacks arrive on this object. A SAXException, or a NumberFormatException
			// thrown from a numeric field in endElement, stops the parse before the mandataire
			// check below runs.
			sp.parse(new InputSource(reader), this);
		} finally {
			reader.close();
		}
		
		/**
		 * Le contact du mandataire peut manquer dans l'XML, donc je le force
		 * pour eviter les null pointer exceptions.
		 */
		if(this.edl.getIdentites().getMandataire().getContact() == null )
			this.edl.getIdentites().getMandataire().setContact(new Contact(this.dbHandler));
		
		// The returned EDL is the same object held in the edl field until the next parse call
		// replaces it.
		return edl;
	}
	
	/**
	 * Parser une chaine XML
	 * @param xml une chaine possedant le XML de l'EDL donc.
	 * @return L'EDL complet, pret a etre utilise
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public EDL parse(String xml) throws ParserConfigurationException, SAXException, IOException {
		
		// Same sequence as the file variant, minus the reader handling, since a StringReader holds
		// no external resource.
		this.edl = new EDL(this.dbHandler);
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		// The whole XML is already in memory, so nothing needs closing after the parse.
		sp.parse(new InputSource(new StringReader(xml)), this);
		
		/**
		 * Le contact du mandataire peut manquer dans l'XML, donc je le force
		 * pour eviter les null pointer exceptions.
		 */
		if(this.edl.getIdentites().getMandataire().getContact() == null )
			this.edl.getIdentites().getMandataire().setContact(new Contact(this.dbHandler));
		
		return edl;
		
	}

	/**
	 * Les entites externes ne sont jamais chargees.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
		// Every external entity or DTD that the document references resolves to an empty source,
		// so the parser reads no outside file or URL through this handler.
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		// The buffer is replaced at every opening tag. When an element ends, the buffer therefore
		// holds only the text after its last child. For a leaf element that is its full content,
		// which is the only kind of text endElement uses.
		this.sb = new StringBuilder();
		
		//Find out where we are starting
		if(localName.equals("Bascule")){ this.isBascule = true; this.bascule = new Bascule(this.dbHandler); }
		
		// Adresse and AdresseAutre share one address object and one line counter. Which owner
		// receives the address is decided when the matching closing tag arrives.
		if(localName.equals("AdresseAutre") || localName.equals("Adresse") ){ this.isAdresse = true; this.adresse = new Adresse(this.dbHandler); this.adresseLineCount = 0;}
		// Logo and Photo share the photo field. A Logo is later given to the gerant, and a Photo
		// to the first open owner by priority.
		if(localName.equals("Photo") || localName.equals("Logo")){ this.isPhoto = true; this.photo = new Photo(this.dbHandler); }
		if(localName.equals("Degradation")){ this.isDegradation = true; this.degradation = new Degradation(this.dbHandler); }
		if(localName.equals("Contact")){ this.isContact = true; this.contact = new Contact(this.dbHandler); }
		if(localName.equals("Identites")){ this.isIdentites = true; this.identites = new Identites(this.dbHandler); }
		if(localName.equals("Gerant")){ this.isGerant = true; this.gerant = new Gerant(this.dbHandler); }
		if(localName.equals("Logement")){ this.isLogement = true; this.logement = new Logement(this.dbHandler); }
		if(localName.equals("Mandataire")){ this.isMandataire = true; this.mandataire = new Mandataire(this.dbHandler); }
		if(localName.equals("Proprietaire")){ this.isProprietaire = true; this.proprietaire = new Proprietaire(this.dbHandler); }
		if(localName.equals("Locataire")){ this.isLocataire = true; this.locataire = new Locataire(this.dbHandler); }
		if(localName.equals("Colocataire")){ this.isColocataire = true; this.colocataire = new Colocataire(this.dbHandler); }
		if(localName.equals("LieuxLoues")){ this.isLieuxLoues = true; this.lieuxLoues = new LieuxLoues(this.dbHandler); }
		if(localName.equals("General")){ this.isGeneral = true; this.general = new General(this.dbHandler); }
		// These list sections only raise a flag here. Their item objects are created per Element
		// below, because each section holds several items.
		if(localName.equals("Verification")){ this.isVerification = true; }
		if(localName.equals("Diagnostic")){ this.isDiagnostic = true; }
		if(localName.equals("Exterieur")){ this.isExterieur = true;   }
		// The section tag is Compteurs, plural, while each item is a Compteur.
		if(localName.equals("Compteurs")){ this.isCompteur = true; }
		if(localName.equals("Chauffage")){ this.isChauffage = true; }
		if(localName.equals("EauChaude")){ this.isEauChaude = true;  }
		if(localName.equals("PiecesParPieces")){ this.isPiecesParPieces = true; this.piecesParPieces = new PiecesParPieces(this.dbHandler);  }
		if(localName.equals("Niveau")){ this.isNiveau = true; this.niveau = new Niveau(this.dbHandler);  }
		if(localName.equals("Piece")){ this.isPiece = true; this.piece = new Piece(this.dbHandler); }
		if(localName.equals("Equipement")){ this.isEquipement = true; this.equipement = new Equipement(this.dbHandler); }
		if(localName.equals("Meuble")){ this.isMeuble = true; this.meuble = new Meuble(this.dbHandler); }
		if(localName.equals("Electricite")){ this.isElectricite = true; this.electricite = new Electricite(this.dbHandler); }
		if(localName.equals("Plomberie")){ this.isPlomberie = true; this.plomberie = new Plomberie(this.dbHandler); }
		if(localName.equals("Definition")){ this.isDefinition = true; this.definition = new Definition(this.dbHandler); }
		if(localName.equals("Description")){ this.isDescription = true; this.description = new Description(this.dbHandler); }
		if(localName.equals("Signature")){ this.isSignature = true; this.signature = new Signature(this.dbHandler); }
		if(localName.equals("RemiseCles")){ this.isRemiseCles = true; this.remiseCles = new RemiseCles(this.dbHandler); }
		// One item is created for every list flag raised at this point, replacing that section's
		// current item. The item is added to its list when the Element closes.
		if(localName.equals("Element")){
			
			
			if(this.isVerification) this.verification = new Verification(this.dbHandler);
			if(this.isDiagnostic) this.diagnostic = new Diagnostic(this.dbHandler);
			if(this.isExterieur) this.exterieur = new Exterieur(this.dbHandler);
			if(this.isCompteur) this.compteur = new Compteur(this.dbHandler);
			if(this.isChauffage) this.chauffage = new Chauffage(this.dbHandler);
			if(this.isEauChaude) this.eauChaude = new EauChaude(this.dbHandler);
			if(this.isRemiseCles) this.cle = new Cle(this.dbHandler);
			
			this.isElement = true;
		}
		if(localName.equals("EditionSignature")){ this.isEditionSignature = true; this.editionSignature = new EditionSignature(this.dbHandler); }
		// The three edition roles reuse the shared signature field. Each start tag provides a
		// fresh Signature and raises the flag that decides where it will be stored.
		if(localName.equals("SignatureLocataire")){ this.isSignatureLocataire = true; this.signature = new Signature(this.dbHandler); }
		if(localName.equals("ParaphesLocataire")){ this.isParaphesLocataire = true; this.signature = new Signature(this.dbHandler); }
		if(localName.equals("SignatureBailleur")){ this.isSignatureBailleur = true; this.signature = new Signature(this.dbHandler); }
		
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	
		// SAX may deliver an element's text in several chunks, so chunks are appended rather than
		// assigned.
		sb.append(ch, start, length);
		
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		// Trimming keeps the indentation and line breaks around values out of the model. An empty
		// element yields an empty string.
		String string = this.sb.toString().trim();
		
		// Type goes to the EDL only outside Logement and Compteurs, which read their own Type
		// below. For example, a Type inside Logement sets only the logement's type.
		if(localName.equals("Type") && !this.isLogement && !this.isCompteur) edl.setType(string);
		if(localName.equals("TextLegal")) edl.setTextLegal(string);
		if(localName.equals("NbExemplaires")) edl.setNbExemplaires(string);
		// Boolean fields are encoded as the text 1. Any other value, including an empty one, gives
		// false.
		if(localName.equals("Tertiaire")) edl.setTertiaire(string.equals("1"));
		if(localName.equals("PDFbyMail")) edl.setPdfByMail(string.equals("1"));
		if(localName.equals("PDFbyMailtoMandataire")) edl.setPdfByMailToMandataire(string.equals("1"));
		if(localName.equals("PDFbyMailtoProprietaire")) edl.setPdfByMailToProprietaire(string.equals("1"));
		if(localName.equals("PDFbySignatureElectronique")) edl.setPdfESign(string.equals("1"));
		
		// Bascule carries its own Id, NumDossier, RendezVous and Note, so while it is open those
		// tags are kept off the EDL.
		if(this.isBascule){
			if(localName.equals("Id")) this.bascule.setIdd(string);
			if(localName.equals("NumDossier")) this.bascule.setNumDossier(string);
			if(localName.equals("RendezVous")) this.bascule.setRdv(Cst.dateFromXSDDateTime(string));
			if(localName.equals("Note")) this.bascule.setNote(string);
			
			// The bascule is attached on its closing tag. A Locataire read inside it has already
			// been stored on it by the Locataire block.
			if(localName.equals("Bascule")){
				edl.setBascule(this.bascule);
				this.bascule = null;
				this.isBascule = false;
			}
			
		}else{
		
			if(localName.equals("Id")) edl.setIdd(string);
			if(localName.equals("NumDossier")) edl.setNumDossier(string);
			if(localName.equals("RendezVous")) edl.setRdv(Cst.dateFromXSDDateTime(string));
			if(localName.equals("Note")) edl.setNote(string);
		}
		
		if(localName.equals("CompteRendu")) edl.setCompteRendu(string);
		if(localName.equals("EdlEntrantDu")) edl.setEdlEntrantDu(Cst.dateFromXSDDateTime(string));
		
		// Identites is attached to the EDL only when its own tag closes. Gerant, Logement,
		// Mandataire, Proprietaire and a Locataire outside Bascule are set on it before that, so
		// they have to appear inside it.
		if(isIdentites && localName.equals("Identites")){
			edl.setIdentites(identites);
			identites = null;
			isIdentites = false;
		}
		
		// Gerant fields are read only while Gerant is open. Its Adresse, Contact, Logo and
		// Signature close before Gerant does, so their blocks further down still see this flag
		// raised and attach to the gerant.
		if(this.isGerant){
			if(localName.equals("Civilite")) gerant.setCivilite(string);
			if(localName.equals("Nom")) gerant.setNom(string);
			if(localName.equals("Prenom")) gerant.setPrenom(string);
			if(localName.equals("CaisseGarantieAgence")) gerant.setCaisseGarantieAgence(string);
			if(localName.equals("FormeJuridique")) gerant.setFormeJuridique(string);
			if(localName.equals("RCS")) gerant.setRcs(string);
			if(localName.equals("Capital")) gerant.setCapital(string);
			if(localName.equals("CarteGNum")) gerant.setCarteGNum(string);
			if(localName.equals("CarteGDelivreePar")) gerant.setCarteGDelivreePar(string);
			if(localName.equals("CarteTNum")) gerant.setCarteTNum(string);
			if(localName.equals("CarteTDelivreePar")) gerant.setCarteTDelivreePar(string);
			if(localName.equals("MontantGarantie")) gerant.setMontantGarantie(string);
			if(localName.equals("Federation")) gerant.setFederation(string);
			if(localName.equals("Activite1")) gerant.setActivite1(string);
			if(localName.equals("Activite2")) gerant.setActivite2(string);
			if(localName.equals("MentionsLegales")) gerant.setMentionsLegales(string);
			// Closing Gerant stores it on the open identites and lowers the flag. Any later Nom or
			// Civilite then goes to whichever party is open.
			if(localName.equals("Gerant")){
				this.identites.setGerant(gerant);
				gerant = null;
				this.isGerant = false;
			}
		}
		
		// Ref and Type inside Logement go to the logement; this is why the top-level Type handler
		// skips Type while Logement is open.
		if(this.isLogement){
			if(localName.equals("Ref")) logement.setRef(string);
			if(localName.equals("Type")) logement.setType(string);
			if(localName.equals("Designation")) logement.setDesignation(string);
			if(localName.equals("IsEnGestion")) logement.setEnGestion(string.equals("1"));
			if(localName.equals("IsMeuble")) logement.setMeuble(string.equals("1"));
			if(localName.equals("NumMandat")) logement.setNumMandat(string);
			if(localName.equals("Logement")){
				this.identites.setLogement(logement);
				logement = null;
				this.isLogement = false;
			}
		}
		
		if(this.isMandataire){
			if(localName.equals("Ref")) mandataire.setRef(string);
			if(localName.equals("Civilite")) mandataire.setCivilite(string);
			if(localName.equals("Nom")) mandataire.setNom(string);
			if(localName.equals("Prenom")) mandataire.setPrenom(string);
			if(localName.equals("RepresenterPar")) mandataire.setRepresentePar(string);
			if(localName.equals("RepresenterParQualite")) mandataire.setRepresenteParQualite(string);
			if(localName.equals("Siren")) mandataire.setSiren(string);
			// Only the text 1 makes the mandataire an agency.
			if(localName.equals("IsAgence")) mandataire.setAgence((string.equals("1") ? true : false));
			if(localName.equals("Mandataire")){
				this.identites.setMandataire(this.mandataire);
				mandataire = null;
				this.isMandataire = false;
			}
		}
		
		if(this.isProprietaire){
			if(localName.equals("Ref")) proprietaire.setRef(string);
			if(localName.equals("Civilite")) proprietaire.setCivilite(string);
			if(localName.equals("Nom")) proprietaire.setNom(string);
			if(localName.equals("Prenom")) proprietaire.setPrenom(string);
			if(localName.equals("RepresenterPar")) proprietaire.setRepresentePar(string);
			if(localName.equals("RepresenterParQualite")) proprietaire.setRepresenteParQualite(string);
			if(localName.equals("Siren")) proprietaire.setSiren(string);
			if(localName.equals("Proprietaire")){
				this.identites.setProprietaire(this.proprietaire);
				proprietaire = null;
				this.isProprietaire = false;
			}
		}
		
		// Colocataire elements sit inside Locataire and reuse names such as Nom, DG and Garant.
		// Excluding isColocataire keeps those values on the colocataire only.
		if(this.isLocataire && !this.isColocataire){
			if(localName.equals("Ref")) locataire.setRef(string);
			if(localName.equals("Civilite")) locataire.setCivilite(string);
			if(localName.equals("Nom")) locataire.setNom(string);
			if(localName.equals("Prenom")) locataire.setPrenom(string);
			if(localName.equals("DG")) locataire.setDg(string);
			if(localName.equals("RepresenterPar")) locataire.setRepresentePar(string);
			if(localName.equals("Garant")) locataire.setGarant(string);
			if(localName.equals("IsGarantPresent")) locataire.setGarantPresent(string.equals("1"));
			if(localName.equals("MotifAbsenceGarant")) locataire.setMotifAbsenceGarant(string);
			if(localName.equals("IsColocation")) locataire.setColocatation(string.equals("1"));
			if(localName.equals("MotifConge")) locataire.setMotifConge(string);
			if(localName.equals("RepresenterParQualite")) locataire.setRepresenteParQualite(string);
			if(localName.equals("Siren")) locataire.setSiren(string);
			// Inside Bascule the locataire belongs to the bascule; otherwise it goes to the
			// identites.
			if(localName.equals("Locataire")){
				if(isBascule){ bascule.setLocataire(this.locataire); }
				else identites.setLocataire(locataire);
				this.locataire = null;
				this.isLocataire = false;
			}
		}
		
		if(this.isColocataire){
			if(localName.equals("Civilite")) colocataire.setCivilite(string);
			if(localName.equals("Nom")) colocataire.setNom(string);
			if(localName.equals("Prenom")) colocataire.setPrenom(string);
			if(localName.equals("DG")) colocataire.setDg(string);
			if(localName.equals("RepresenterPar")) colocataire.setRepresentePar(string);
			if(localName.equals("Garant")) colocataire.setGarant(string);
			if(localName.equals("IsGarantPresent")) colocataire.setGarantPresent(string.equals("1"));
			if(localName.equals("MotifAbsenceGarant")) colocataire.setMotifAbsenceGarant(string);
			if(localName.equals("MotifConge")) colocataire.setMotifConge(string);
			if(localName.equals("Colocataire")){
				// The colocataire is added to the open locataire, so Colocataire has to be nested
				// in a Locataire.
				this.locataire.addColocataire(this.colocataire);
				this.colocataire = null;
				this.isColocataire = false;
			}
		}
		
		// LieuxLoues only collects children. General and the list items add themselves to it
		// before it is attached to the EDL on its own closing tag.
		if(this.isLieuxLoues){
			if(localName.equals("LieuxLoues")){
				edl.setLieuxLoues(this.lieuxLoues);
				this.lieuxLoues = null;
				this.isLieuxLoues = false;
			}
		}
		
		if(this.isGeneral){
			if(localName.equals("Niveaux")) general.setNiveaux(string);
			if(localName.equals("SituationPorteEntree")) general.setSituationPorteEntree(string);
			if(localName.equals("SituationPorteEntreeAutre")) general.setSituationPorteEntreeAutre(string);
			// NbEtages, NbPieces and the surfaces are parsed as numbers. An empty or non-numeric
			// value throws NumberFormatException, which ends the whole parse.
			if(localName.equals("NbEtages")) general.setNbEtages(Integer.parseInt(string));
			if(localName.equals("NbPieces")) general.setNbPieces(Integer.parseInt(string));
			if(localName.equals("Surface")) general.setSurface(Double.parseDouble(string));
			if(localName.equals("Etage")) general.setEtage(string);
			if(localName.equals("NumAppart")) general.setNumAppart(string);
			if(localName.equals("NumParking")) general.setNumParking(string);
			if(localName.equals("NumGarage")) general.setNumGarage(string);
			if(localName.equals("NumBox")) general.setNumBox(string);
			if(localName.equals("NumCave")) general.setNumCave(string);
			if(localName.equals("CodeAcces")) general.setCodeAcces(string);
			if(localName.equals("Observation")) general.setObservation(string);
			if(localName.equals("ObservationSurDoc")) general.setObsSurDoc(string.equals("1"));
			if(localName.equals("SurfaceDeVente")) general.setSurfaceDeVente(Double.parseDouble(string));
			if(localName.equals("SurfaceTerrasse")) general.setSurfaceTerrasse((Double.parseDouble(string)));
			if(localName.equals("General")){
				this.lieuxLoues.setGeneral(this.general);
				this.general = null;
				this.isGeneral = false;
			}
		}
		
		// Commentaire is read only between an Element's tags, while a verification item exists to
		// receive it.
		if(this.isVerification){
			if(this.isElement){
				if(localName.equals("Commentaire")) this.verification.setCommentaire(string);
			}
			// Closing an Element adds the current item to lieuxLoues and clears the shared
			// isElement. The section flag stays raised until the Verification tag closes, so every
			// Element in between joins this list.
			if(localName.equals("Element")){
				this.lieuxLoues.addVerification(this.verification);
				this.verification = null;
				this.isElement = false;
			}
			if(localName.equals("Verification")) this.isVerification = false;
		}
		
		// Unlike Verification, diagnostic fields are read without checking isElement, so they are
		// expected inside an Element, where a diagnostic item exists.
		if(this.isDiagnostic){
			if(localName.equals("DateRealisation")) this.diagnostic.setDateRealisation(Cst.dateFromXSDDateTime(string));
			if(localName.equals("DateValidite")) this.diagnostic.setDateValidite(Cst.dateFromXSDDateTime(string));
			if(localName.equals("Fournisseur")) this.diagnostic.setFournisseur(string);
			if(localName.equals("Resultat")) this.diagnostic.setResultat(string);
			if(localName.equals("Commentaire")) this.diagnostic.setCommentaire(string);
			if(localName.equals("Element")){
				this.lieuxLoues.addDiagnostic(this.diagnostic);
				this.diagnostic = null;
				this.isElement = false;
			}
			if(localName.equals("Diagnostic")) this.isDiagnostic = false;
		}
		
		if(this.isExterieur){
			if(localName.equals("Element")){
				this.lieuxLoues.addExterieur(this.exterieur);
				this.exterieur = null;
				this.isElement = false;
			}
			if(localName.equals("Exterieur")) this.isExterieur = false;
		}
		
		// Compteur items read their own Type, which is why the top-level Type handler skips Type
		// while Compteurs is open.
		if(this.isCompteur){
			if(localName.equals("Type")) this.compteur.setType(string);
			if(localName.equals("Fournisseur")) this.compteur.setFournisseur(string);
			if(localName.equals("NumeroSerie")) this.compteur.setNumeroSerie(string);
			if(localName.equals("Releve")) this.compteur.setReleve(string);
			
			if(localName.equals("Element")){
				this.lieuxLoues.addCompteur(this.compteur);
				this.compteur = null;
				this.isElement = false;
			}
			if(localName.equals("Compteurs")) this.isCompteur = false;
		}
		
		if(this.isChauffage){
			if(localName.equals("Element")){
				this.lieuxLoues.addChauffage(this.chauffage);
				this.chauffage = null;
				this.isElement = false;
			}
			if(localName.equals("Chauffage")) this.isChauffage = false;
		}
		
		if(this.isEauChaude){
			if(localName.equals("Element")){
				this.lieuxLoues.addEauChaude(this.eauChaude);
				this.eauChaude = null;
				this.isElement = false;
			}
			if(localName.equals("EauChaude")) this.isEauChaude = false;
		}
		
		// SensVisite is the only direct field of this section. Niveaux are added to it as they
		// close, before it is attached to the EDL.
		if(this.isPiecesParPieces){
			if(localName.equals("SensVisite")) this.piecesParPieces.setSensVisite(string);
			if(localName.equals("PiecesParPieces")){
				edl.setPiecesParPieces(this.piecesParPieces);
				this.piecesParPieces = null;
				this.isPiecesParPieces = false;
			}
		}
		
		// Niveaux go to piecesParPieces, Pieces to the current niveau, and equipment, furniture,
		// electricity and plumbing to the current piece. The XML has to nest them in that order.
		if(this.isNiveau){
			if(localName.equals("Niveau")){
				this.piecesParPieces.addNiveau(this.niveau);
				this.niveau = null;
				this.isNiveau = false;
			}
		}
		
		if(this.isPiece){
			// A Surface inside an Equipement of this piece belongs to the equipment. For example,
			// Piece/Equipement/Surface 2.5 sets only the equipment's surface, while Piece/Surface
			// 12 sets the piece's surface to 12.0.
			if(localName.equals("Surface") && !this.isEquipement) this.piece.setSurface(Double.valueOf(string));
			if(localName.equals("Piece")){
				this.niveau.addPiece(this.piece);
				this.piece = null;
				this.isPiece = false;
			}
		}
		
		if(this.isEquipement){
			if(localName.equals("Surface")) this.equipement.setSurface(Double.valueOf(string));
			if(localName.equals("Equipement")){
				this.piece.addEquipement(this.equipement);
				this.equipement = null;
				this.isEquipement = false;
			}
		}
		
		if(this.isMeuble){
			// Quantite is ignored while a Degradation is open, so a degradation's numbers never
			// overwrite the furniture count; degradations take their count from Nombre.
			if(!this.isDegradation && localName.equals("Quantite")) this.meuble.setQuantite(Integer.valueOf(string));
			if(localName.equals("Meuble")){
				this.piece.addMeuble(this.meuble);
				this.meuble = null;
				this.isMeuble = false;
			}
		}
		
		if(this.isElectricite){
			// Same rule as for furniture: a Quantite inside a Degradation does not reach the
			// electricity item.
			if(!this.isDegradation && localName.equals("Quantite")) this.electricite.setQuantite(Integer.valueOf(string));
			if(localName.equals("Electricite")){
				this.piece.addElectricite(this.electricite);
				this.electricite = null;
				this.isElectricite = false;
			}
		}
		
		if(this.isPlomberie){
			// Same rule for plumbing: only a Quantite outside a Degradation sets the item's count.
			if(!this.isDegradation && localName.equals("Quantite")) this.plomberie.setQuantite(Integer.valueOf(string));
			if(localName.equals("Plomberie")){
				this.piece.addPlomberie(this.plomberie);
				this.plomberie = null;
				this.isPlomberie = false;
			}
		}
		
		// RemiseQuantiteTotale and ARemettreQuantiteTotale are totals for the whole section. The
		// remaining tags fill the current key, so they are expected inside an Element.
		if(this.isRemiseCles){
			if(localName.equals("RemiseQuantiteTotale")) remiseCles.setRemiseQuantite(Integer.valueOf(string));
			if(localName.equals("ARemettreQuantiteTotale")) remiseCles.setaRemettreQuantite(Integer.valueOf(string));
			// Inside RemiseCles, the trimmed text of a Description element becomes the key's
			// description text. This happens in addition to the Description object handled further
			// down.
			if(localName.equals("Description")) cle.setDescription(string);
			if(localName.equals("Quantite")) cle.setQuantite(Integer.valueOf(string));
			if(localName.equals("RemiseQuantite")) cle.setRemiseQuantite(Integer.valueOf(string));
			// Key dates use the date-only parser, unlike the date-time fields elsewhere in this
			// handler.
			if(localName.equals("RemiseDate")) cle.setRemiseDate(Cst.dateFromXSDDate(string));
			if(localName.equals("ARemettreQuantite")) cle.setaRemettreQuantite(Integer.valueOf(string));
			if(localName.equals("ARemettreDate")) cle.setaRemettreDate(Cst.dateFromXSDDate(string));
			
			if(localName.equals("Element")){
				this.remiseCles.addCle(this.cle);
				this.cle = null;
				this.isElement = false;
			}
			// The section and all its keys are attached to the EDL only on this closing tag.
			if(localName.equals("RemiseCles")){
				edl.setRemiseCles(this.remiseCles);
				this.remiseCles = null;
				this.isRemiseCles = false;
			}
		}
		
		if(this.isEditionSignature){
			if(localName.equals("HeureEdition")) this.editionSignature.setHeureEdition(Cst.dateFromXSDDateTime(string));
			if(localName.equals("EditionSignature")){
				
				// The three role tags close before EditionSignature, so every role present in the
				// XML is already stored. The EDL is marked signed only when all three are
				// non-null; otherwise its signed state is left unchanged.
				if(this.editionSignature.getSignatureLocataire() != null && this.editionSignature.getSignatureBailleur() != null &&
						this.editionSignature.getSignatureParaphe() != null){
					
					this.edl.setSigned(true);
				}
				
				edl.setEditionSignature(this.editionSignature);
				this.editionSignature = null;
				this.isEditionSignature = false;
			}
		}
		
		// These closings hand the shared signature to its role. The fields of that signature were
		// filled earlier, when its child tags closed.
		if(this.isSignatureLocataire && localName.equals("SignatureLocataire")){
			this.editionSignature.setSignatureLocataire(this.signature);
			this.signature = null;
			this.isSignatureLocataire = false;
		}
		if(this.isParaphesLocataire && localName.equals("ParaphesLocataire")){
			this.editionSignature.setSignatureParaphe(this.signature);
			this.signature = null;
			this.isParaphesLocataire = false;
		}
		if(this.isSignatureBailleur && localName.equals("SignatureBailleur")){
			this.editionSignature.setSignatureBailleur(this.signature);
			this.signature = null;
			this.isSignatureBailleur = false;
		}
		// Clears isElement when an Element closes outside the list blocks above, so a later
		// Definition is not routed to a stale list item.
		if(this.isElement && localName.equals("Element")) this.isElement = false;
		
		if(this.isAdresse){
			
			if(localName.equals("Adr")){
				// The first three Adr lines are kept in order. A fourth Adr still raises the
				// counter to 4 but is not stored.
				if(this.adresseLineCount == 0) this.adresse.setAdr1(string);
				if(this.adresseLineCount == 1) this.adresse.setAdr2(string);
				if(this.adresseLineCount == 2) this.adresse.setAdr3(string);
				adresseLineCount++;
			}
			if(localName.equals("CP")) this.adresse.setCp(string);
			if(localName.equals("Ville")) this.adresse.setVille(string);
			if(localName.equals("Pays")) this.adresse.setPays(string);
			
			// The address is set on every open party among gerant, logement, mandataire and
			// proprietaire. Their flags are still raised here because those parties close only on
			// their own tags.
			if(localName.equals("Adresse")){
				
				if(this.isGerant) this.gerant.setAdresse(this.adresse);
				if(this.isLogement) this.logement.setAdresse(this.adresse);
				if(this.isMandataire) this.mandataire.setAdresse(this.adresse);
				if(this.isProprietaire) this.proprietaire.setAdresse(this.adresse);
				
				this.adresse = null;
				this.isAdresse = false;
				
			}else if(localName.equals("AdresseAutre")){
				
				// AdresseAutre is the locataire's other address, but for a colocataire it becomes
				// its main address. The colocataire check prevents a colocataire's address from
				// landing on the enclosing locataire.
				if(this.isLocataire && !this.isColocataire) this.locataire.setAdresseAutre(this.adresse);
				if(this.isColocataire) this.colocataire.setAdresse(this.adresse);
				
				this.adresse = null;
				this.isAdresse = false;
			}
		}
		
		if(isContact){
			// Contact tags are matched without regard to case, unlike the rest of the handler. For
			// example, email and EMAIL both set the e-mail.
			if(localName.equalsIgnoreCase("Tel")) this.contact.setTel(string);
			if(localName.equalsIgnoreCase("Mobile")) this.contact.setMobile(string);
			if(localName.equalsIgnoreCase("Fax")) this.contact.setFax(string);
			if(localName.equalsIgnoreCase("EMail")) this.contact.setEmail(string);
			if(localName.equalsIgnoreCase("www")) this.contact.setWww(string);
			if(localName.equalsIgnoreCase("EMailCopieA")) this.contact.setEmailCopie(string);
			
			// Only these parties take a contact. A Contact closed while none of them is open is
			// dropped when the field is cleared.
			if(localName.equalsIgnoreCase("Contact")){
				if(this.isGerant) this.gerant.setContact(this.contact);
				if(this.isMandataire) this.mandataire.setContact(this.contact);
				if(this.isProprietaire) this.proprietaire.setContact(this.contact);
				if(this.isLocataire && !this.isColocataire) this.locataire.setContact(this.contact);
				if(this.isColocataire) this.colocataire.setContact(this.contact);
				this.contact = null;
				this.isContact = false;
			}
		}
		
		if(isPhoto){
			if(localName.equals("IdD")) this.photo.setIdd(string);
			if(localName.equals("Numero")) this.photo.setNum(Integer.parseInt(string));
			if(localName.equals("Intitule")) this.photo.setIntitule(string);
			if(localName.equals("NomFichier")) this.photo.setNomFichier(string);
			if(localName.equals("Heure")) this.photo.setHeure(Cst.dateFromXSDDateTime(string));
			// Data is base64 text converted to image bytes by Cst.
			if(localName.equals("Data")) this.photo.setData(Cst.byteImageFromBase64(string));
			if(localName.equals("Fixe")) this.photo.setFixe(string.equals("1"));
			
			// A Logo is given to the gerant, so it is expected inside Gerant.
			if(localName.equals("Logo")){
				this.gerant.setLogo(this.photo);
				this.photo = null;
				this.isPhoto = false;
			}
			if(localName.equals("Photo")){
				
				// The owner is chosen by priority: an open Description first, then a Verification
				// item, a RemiseCles key and finally a Piece. If none is open, the photo is
				// discarded.
				if(this.isDescription) this.description.addPhoto(this.photo);
				else if(this.isVerification) this.verification.addPhoto(this.photo);
				else if(this.isRemiseCles) this.cle.addPhoto(this.photo);
				else if(this.isPiece) this.piece.addPhoto(this.photo);

				this.photo = null;
				this.isPhoto = false;
			}
		}
		
		if(this.isDegradation){
			// A degradation's count comes from Nombre. The degradation is added to the open
			// description, so it is expected inside a Description.
			if(localName.equals("Nombre")) degradation.setQuantite(Integer.parseInt(string));
			if(localName.equals("Degradation")){
				description.addDegradation(degradation);
				degradation = null;
				this.isDegradation = false;
			}
		}
		
		if(this.isDefinition){
			if(localName.equals("IdD")) this.definition.setIdd(string);
			if(localName.equals("Ordre")) this.definition.setOrdre(Integer.valueOf(string));
			if(localName.equals("Designation")) this.definition.setDesignation(string);
			if(localName.equals("Standard")) this.definition.setStandard(string.equals("1"));
			if(localName.equals("ActiverFonctionnement")) this.definition.setActiverFonctionnement(string.equals("1"));
			if(localName.equals("ActiverMarque")) this.definition.setActiverMarque(string.equals("1"));
			if(localName.equals("ActiverPlomberie")) this.definition.setActiverPlomberie(string.equals("1"));
			if(localName.equals("AjouteDepuisMobile")) this.definition.setDepuisMobile(string.endsWith("1"));
			// A Definition goes to one owner, chosen by priority: an open Degradation first, then
			// the current list item, then equipment, furniture, electricity, plumbing, piece and
			// niveau. For example, a Definition inside Piece/Meuble goes to the meuble, not the
			// piece.
			if(localName.equals("Definition")){
				if(this.isDegradation) this.degradation.setDefinition(this.definition);
				else if(this.isElement){
					if(this.isVerification) this.verification.setDefinition(this.definition);
					if(this.isDiagnostic) this.diagnostic.setDefinition(this.definition);
					if(this.isExterieur) this.exterieur.setDefinition(this.definition);
					if(this.isCompteur) this.compteur.setDefinition(this.definition);
					if(this.isChauffage) this.chauffage.setDefinition(this.definition);
					if(this.isEauChaude) this.eauChaude.setDefinition(this.definition);
					if(this.isRemiseCles) this.cle.setDefinition(this.definition);	
				}else if(this.isEquipement){
					this.equipement.setDefinition(this.definition);
				}else if(this.isMeuble){
					this.meuble.setDefinition(this.definition);
				}else if(this.isElectricite){
					this.electricite.setDefinition(this.definition);
				}else if(this.isPlomberie){
					this.plomberie.setDefinition(this.definition);
				}else if(this.isPiece){
					this.piece.setDefinition(this.definition);
				}else if(this.isNiveau){
					this.niveau.setDefinition(this.definition);
				}
				this.definition = null;
				this.isDefinition = false;
			}
		}
		
		if(this.isDescription){
			if(localName.equals("NatureText")) this.description.setNatureText(string);
			if(localName.equals("UsureText")) this.description.setUsureText(string);
			if(localName.equals("FonctionnementText")) this.description.setFonctionnementText(string);
			if(localName.equals("EtatText")) this.description.setEtatText(string);
			if(localName.equals("PlomberieText")) this.description.setPlomberieText(string);
				
			// The description is set on each open owner among those listed; if none of them is
			// open it is dropped. Photos and degradations added while it was open stay with it.
			if(localName.equals("Description")){
				if(this.isExterieur) this.exterieur.setDescription(description);
				if(this.isCompteur) this.compteur.setDescription(description);
				if(this.isChauffage) this.chauffage.setDescription(description);
				if(this.isEauChaude) this.eauChaude.setDescription(description);
				if(this.isEquipement) this.equipement.setDescription(description);
				if(this.isMeuble) this.meuble.setDescription(description);
				if(this.isElectricite) this.electricite.setDescription(description);
				if(this.isPlomberie) this.plomberie.setDescription(description);
				this.description = null;
				this.isDescription = false;
			}
		}
		
		// A single block fills whichever signature is current, since a plain Signature and the
		// three edition roles share the same fields and the same signature field.
		if(this.isSignature || this.isSignatureLocataire || this.isParaphesLocataire || this.isSignatureBailleur){
			if(localName.equals("NomFichier")) this.signature.setNomFichier(string);
			if(localName.equals("Heure")) this.signature.setHeure(Cst.dateFromXSDDateTime(string));
			if(localName.equals("Data")) this.signature.setData(Cst.byteImageFromBase64(string));
			
			// A plain Signature belongs to the gerant. The edition roles were already attached by
			// their own closing blocks earlier in this method.
			if(localName.equals("Signature")){
				if(this.isGerant) this.gerant.setSignature(this.signature);
				this.signature = null;
				this.isSignature = false;
			}
		}
		
	}

}
