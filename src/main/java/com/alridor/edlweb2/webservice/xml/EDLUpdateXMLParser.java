/*
 * Builds an EDL object graph (identities, bascule, addresses, contacts, logos and signatures) from
 * an XML string using SAX callbacks. parse creates a fresh EDL and runs a namespace-aware parser
 * with this handler. startElement opens an entity for each container element and raises its flag.
 * characters buffers text. endElement routes the trimmed text to whichever entities are open, then
 * attaches each finished entity to its parent and clears its flag. All this state lives in
 * instance fields, so one instance serves one parse at a time.
 */
package com.alridor.edlweb2.webservice.xml;

import android.content.Context;

import com.alridor.edlweb2.common.Cst;
import com.alridor.edlweb2.database.DBHandler;
import com.alridor.edlweb2.database.edl.Bascule;
import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.common.Adresse;
import com.alridor.edlweb2.database.edl.common.Contact;
import com.alridor.edlweb2.database.edl.common.Photo;
import com.alridor.edlweb2.database.edl.common.Signature;
import com.alridor.edlweb2.database.edl.identites.Colocataire;
import com.alridor.edlweb2.database.edl.identites.Gerant;
import com.alridor.edlweb2.database.edl.identites.Identites;
import com.alridor.edlweb2.database.edl.identites.Locataire;
import com.alridor.edlweb2.database.edl.identites.Logement;
import com.alridor.edlweb2.database.edl.identites.Mandataire;
import com.alridor.edlweb2.database.edl.identites.Proprietaire;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EDLUpdateXMLParser extends DefaultHandler {

	/**
	 * Result of the current parse, replaced at the start of each parse call and filled in by
	 * endElement.
	 */
	private EDL edl;

	/**
	 * Each flag is true between the start and end tags of its element. endElement tests these
	 * flags to decide which open entity receives a leaf value, since names like Nom or Ref occur
	 * under several parents.
	 */
	private boolean isIdentites;
	private boolean isMandataire;
	private boolean isProprietaire;
	private boolean isGerant;
	private boolean isLogement;
	private boolean isLocataire;
	private boolean isColocataire;

	private boolean isAdresse;
	private boolean isContact;
	private boolean isPhoto;
	private boolean isSignature;

	private boolean isBascule;
	private boolean isCompteur;

	private Identites identites;
	private Mandataire mandataire;
	private Proprietaire proprietaire;
	private Gerant gerant;
	private Logement logement;
	private Locataire locataire;
	private Colocataire colocataire;

	private Bascule bascule;

	private Adresse adresse;
	/**
	 * Number of Adr elements already read in the current address, reset at every Adresse or
	 * AdresseAutre start.
	 */
	private int adresseLineCount = 0;
	private Contact contact;
	private Photo photo;
	private Signature signature;

	/**
	 * Text of the element being read, recreated at every start tag.
	 */
	private StringBuilder sb;

	/**
	 * Handed to every entity constructor so that each parsed object is bound to the same database
	 * handler.
	 */
	private final DBHandler dbHandler;

	public EDLUpdateXMLParser(Context context) {
		dbHandler = DBHandler.getInstance(context);
	}

	/**
	 * Throws whatever the SAX parser raises on malformed XML. Unchecked exceptions from endElement
	 * (number parsing, null owners) also propagate out of here.
	 */
	public EDL parse(String xml) throws ParserConfigurationException,
			SAXException, IOException {

		edl = new EDL(dbHandler);

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();

		// Parsing is synchronous: by the time this returns, every callback has run and edl holds
		// the whole tree.
		parser.parse(new InputSource(new StringReader(xml)), this);

		// le mandataire doit toujours avoir un contact, meme vide
		if (edl.getIdentites().getMandataire().getContact() == null)
			edl.getIdentites().getMandataire().setContact(new Contact(dbHandler));

		return edl;

	}

	// les entites externes ne sont jamais chargees
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws IOException, SAXException {
		// Returning an empty source makes any external entity expand to nothing, so parsing
		// continues instead of failing on the reference.
		return new InputSource(new StringReader(""));
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// For an element with children, this buffer ends up holding the last child's text plus any
		// trailing text. That is why container closings in endElement never read data.
		sb = new StringBuilder();

		if (localName.equals("Bascule")) {
			isBascule = true;
			bascule = new Bascule(dbHandler);

		}

		// Adresse and AdresseAutre share one adresse object and counter. endElement decides from
		// the closing tag name which owner receives it.
		if (localName.equals("AdresseAutre") || localName.equals("Adresse")) {
			isAdresse = true;
			adresse = new Adresse(dbHandler);
			adresseLineCount = 0;
		}

		// Photo and Logo share the photo object; only a closing Logo tag attaches it anywhere.
		if (localName.equals("Photo") || localName.equals("Logo")) {
			isPhoto = true;
			photo = new Photo(dbHandler);
		}

		if (localName.equals("Signature")) {
			isSignature = true;
			signature = new Signature(dbHandler);
		}

		if (localName.equals("Contact")) {
			isContact = true;
			contact = new Contact(dbHandler);
		}

		if (localName.equals("Identites")) {
			isIdentites = true;
			identites = new Identites(dbHandler);
		}

		if (localName.equals("Gerant")) {
			isGerant = true;
			gerant = new Gerant(dbHandler);

		}

		if (localName.equals("Logement")) {
			isLogement = true;
			logement = new Logement(dbHandler);

		}

		if (localName.equals("Mandataire")) {
			isMandataire = true;
			mandataire = new Mandataire(dbHandler);

		}

		if (localName.equals("Proprietaire")) {
			isProprietaire = true;
			proprietaire = new Proprietaire(dbHandler);

		}

		if (localName.equals("Locataire")) {

			isLocataire = true;
			locataire = new Locataire(dbHandler);

		}

		if (localName.equals("Colocataire")) {
			isColocataire = true;
			colocataire = new Colocataire(dbHandler);
		}

		// Compteurs creates no entity; its flag only keeps its Type child away from the EDL type.
		if (localName.equals("Compteurs"))
			isCompteur = true;

	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text node into several chunks, so they are appended rather than
		// assigned.
		sb.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Trimming removes the indentation whitespace around values. An element with no text
		// yields an empty string.
		String data = sb.toString().trim();

		// Type is ambiguous: a Type under Logement goes only to the logement (see its block
		// below), and one under Compteurs goes nowhere. Every other Type sets the EDL type.
		if (localName.equals("Type") && !isLogement && !isCompteur)
			edl.setType(data);

		// Cleared after the Type check so that a Type just inside Compteurs is still excluded.
		if (localName.equals("Compteurs"))
			isCompteur = false;

		if (localName.equals("TextLegal"))
			edl.setTextLegal(data);

		if (localName.equals("NbExemplaires"))
			edl.setNbExemplaires(data);

		// Boolean fields in this handler are true only for the exact text "1"; "0", "true" or an
		// empty value all give false.
		if (localName.equals("Tertiaire"))
			edl.setTertiaire(data.equals("1"));

		// Id, NumDossier, RendezVous and Note go to the bascule while inside one. Outside a
		// Bascule, at any depth, they overwrite the EDL's own values.
		if (isBascule) {

			if (localName.equals("Id"))
				bascule.setIdd(data);

			if (localName.equals("NumDossier"))
				bascule.setNumDossier(data);

			if (localName.equals("RendezVous"))
				bascule.setRdv(Cst.dateFromXSDDateTime(data));

			if (localName.equals("Note"))
				bascule.setNote(data);

			if (localName.equals("Bascule")) {
				edl.setBascule(bascule);
				bascule = null;
				isBascule = false;
			}

		} else {

			if (localName.equals("Id"))
				edl.setIdd(data);

			if (localName.equals("NumDossier"))
				edl.setNumDossier(data);

			if (localName.equals("RendezVous"))
				edl.setRdv(Cst.dateFromXSDDateTime(data));

			if (localName.equals("Note"))
				edl.setNote(data);
		}

		// Gerant, Logement, Mandataire, Proprietaire and a Locataire outside a Bascule are
		// attached to identites when they close. They must therefore be nested inside Identites,
		// which closes after them.
		if (isIdentites && localName.equals("Identites")) {
			edl.setIdentites(identites);
			identites = null;
			isIdentites = false;
		}

		if (isGerant) {

			if (localName.equals("Civilite"))
				gerant.setCivilite(data);

			if (localName.equals("Nom"))
				gerant.setNom(data);

			if (localName.equals("Prenom"))
				gerant.setPrenom(data);

			if (localName.equals("CaisseGarantieAgence"))
				gerant.setCaisseGarantieAgence(data);

			if (localName.equals("FormeJuridique"))
				gerant.setFormeJuridique(data);

			if (localName.equals("RCS"))
				gerant.setRcs(data);

			if (localName.equals("Capital"))
				gerant.setCapital(data);

			if (localName.equals("CarteGNum"))
				gerant.setCarteGNum(data);

			if (localName.equals("CarteGDelivreePar"))
				gerant.setCarteGDelivreePar(data);

			if (localName.equals("CarteTNum"))
				gerant.setCarteTNum(data);

			if (localName.equals("CarteTDelivreePar"))
				gerant.setCarteTDelivreePar(data);

			if (localName.equals("MontantGarantie"))
				gerant.setMontantGarantie(data);

			if (localName.equals("Federation"))
				gerant.setFederation(data);

			if (localName.equals("Activite1"))
				gerant.setActivite1(data);

			if (localName.equals("Activite2"))
				gerant.setActivite2(data);

			if (localName.equals("MentionsLegales"))
				gerant.setMentionsLegales(data);

			if (localName.equals("Gerant")) {
				identites.setGerant(gerant);
				gerant = null;
				isGerant = false;
			}
		}

		// Logement has its own Ref and Type. For example, a Type of T3 inside Logement sets only
		// the logement type.
		if (isLogement) {

			if (localName.equals("Ref"))
				logement.setRef(data);

			if (localName.equals("Type"))
				logement.setType(data);

			if (localName.equals("Designation"))
				logement.setDesignation(data);

			if (localName.equals("IsEnGestion"))
				logement.setEnGestion(data.equals("1"));

			if (localName.equals("IsMeuble"))
				logement.setMeuble(data.equals("1"));

			if (localName.equals("NumMandat"))
				logement.setNumMandat(data);

			if (localName.equals("Logement")) {
				identites.setLogement(logement);
				logement = null;
				isLogement = false;
			}
		}

		if (isMandataire) {

			if (localName.equals("Ref"))
				mandataire.setRef(data);

			if (localName.equals("Civilite"))
				mandataire.setCivilite(data);

			if (localName.equals("Nom"))
				mandataire.setNom(data);

			if (localName.equals("Prenom"))
				mandataire.setPrenom(data);

			if (localName.equals("IsAgence"))
				mandataire.setAgence(data.equals("1"));

			if (localName.equals("RepresenterPar"))
				mandataire.setRepresentePar(data);

			if (localName.equals("RepresenterParQualite"))
				mandataire.setRepresenteParQualite(data);

			if (localName.equals("Siren"))
				mandataire.setSiren(data);

			if (localName.equals("Mandataire")) {
				identites.setMandataire(mandataire);
				mandataire = null;
				isMandataire = false;
			}
		}

		if (isProprietaire) {

			if (localName.equals("Ref"))
				proprietaire.setRef(data);

			if (localName.equals("Civilite"))
				proprietaire.setCivilite(data);

			if (localName.equals("Nom"))
				proprietaire.setNom(data);

			if (localName.equals("Prenom"))
				proprietaire.setPrenom(data);

			if (localName.equals("RepresenterPar"))
				proprietaire.setRepresentePar(data);

			if (localName.equals("RepresenterParQualite"))
				proprietaire.setRepresenteParQualite(data);

			if (localName.equals("Siren"))
				proprietaire.setSiren(data);

			if (localName.equals("Proprietaire")) {
				identites.setProprietaire(proprietaire);
				proprietaire = null;
				isProprietaire = false;
			}
		}

		// A Colocataire is nested inside a Locataire, so both flags are true while it is read.
		// Excluding that case keeps a colocataire's Nom or Civilite from overwriting the main
		// tenant's.
		if (isLocataire && !isColocataire) {

			if (localName.equals("Ref"))
				locataire.setRef(data);

			if (localName.equals("Civilite"))
				locataire.setCivilite(data);

			if (localName.equals("Nom"))
				locataire.setNom(data);

			if (localName.equals("Prenom"))
				locataire.setPrenom(data);

			if (localName.equals("DG"))
				locataire.setDg(data);

			if (localName.equals("RepresenterPar"))
				locataire.setRepresentePar(data);

			if (localName.equals("Garant"))
				locataire.setGarant(data);

			if (localName.equals("IsGarantPresent"))
				locataire.setGarantPresent(data.equals("1"));

			if (localName.equals("MotifAbsenceGarant"))
				locataire.setMotifAbsenceGarant(data);

			if (localName.equals("IsColocation"))
				locataire.setColocatation(data.equals("1"));

			if (localName.equals("MotifConge"))
				locataire.setMotifConge(data);

			if (localName.equals("RepresenterParQualite"))
				locataire.setRepresenteParQualite(data);

			if (localName.equals("Siren"))
				locataire.setSiren(data);

			// A Locataire inside a Bascule belongs to the bascule, otherwise to the identities.
			// The Bascule tag closes later, so bascule is still non-null here.
			if (localName.equals("Locataire")) {
				if (isBascule)
					bascule.setLocataire(locataire);
				else
					identites.setLocataire(locataire);
				locataire = null;
				isLocataire = false;
			}
		}

		if (isColocataire) {

			if (localName.equals("Civilite"))
				colocataire.setCivilite(data);

			if (localName.equals("Nom"))
				colocataire.setNom(data);

			if (localName.equals("Prenom"))
				colocataire.setPrenom(data);

			if (localName.equals("DG"))
				colocataire.setDg(data);

			if (localName.equals("RepresenterPar"))
				colocataire.setRepresentePar(data);

			if (localName.equals("Garant"))
				colocataire.setGarant(data);

			if (localName.equals("IsGarantPresent"))
				colocataire.setGarantPresent(data.equals("1"));

			if (localName.equals("MotifAbsenceGarant"))
				colocataire.setMotifAbsenceGarant(data);

			if (localName.equals("MotifConge"))
				colocataire.setMotifConge(data);

			if (localName.equals("Colocataire")) {
				// The colocataire is added to the enclosing locataire, which must still be open at
				// this point.
				locataire.addColocataire(colocataire);
				colocataire = null;
				isColocataire = false;
			}
		}

		if (isAdresse) {
			// Only the first three Adr lines are kept. For example, four Adr elements fill adr1,
			// adr2 and adr3, and the fourth only raises the counter to 4.
			if (localName.equals("Adr")) {
				if (adresseLineCount == 0)
					adresse.setAdr1(data);
				if (adresseLineCount == 1)
					adresse.setAdr2(data);
				if (adresseLineCount == 2)
					adresse.setAdr3(data);
				adresseLineCount++;
			}
			if (localName.equals("CP"))
				adresse.setCp(data);
			if (localName.equals("Ville"))
				adresse.setVille(data);
			if (localName.equals("Pays"))
				adresse.setPays(data);

			// A plain Adresse is given to every open owner whose flag is set among gerant,
			// logement, mandataire and proprietaire.
			if (localName.equals("Adresse")) {
				if (isGerant)
					gerant.setAdresse(adresse);
				if (isLogement)
					logement.setAdresse(adresse);
				if (isMandataire)
					mandataire.setAdresse(adresse);
				if (isProprietaire)
					proprietaire.setAdresse(adresse);
				adresse = null;
				isAdresse = false;
			} else if (localName.equals("AdresseAutre")) {
				if (isLocataire && !isColocataire)
					locataire.setAdresseAutre(adresse);
				if (isColocataire)
					colocataire.setAdresse(adresse);
				adresse = null;
				isAdresse = false;
			}

		}

		if (isContact) {
			// Contact tags are matched case-insensitively, so EMail and email are treated alike.
			if (localName.equalsIgnoreCase("Tel"))
				contact.setTel(data);
			if (localName.equalsIgnoreCase("Mobile"))
				contact.setMobile(data);
			if (localName.equalsIgnoreCase("Fax"))
				contact.setFax(data);
			if (localName.equalsIgnoreCase("EMail"))
				contact.setEmail(data);
			if (localName.equalsIgnoreCase("www"))
				contact.setWww(data);
			if (localName.equalsIgnoreCase("EMailCopieA"))
				contact.setEmailCopie(data);

			// As with addresses, the contact goes to each open owner. The colocataire exclusion
			// keeps a colocataire's contact off the main tenant.
			if (localName.equalsIgnoreCase("Contact")) {
				if (isGerant)
					gerant.setContact(contact);
				if (isMandataire)
					mandataire.setContact(contact);
				if (isProprietaire)
					proprietaire.setContact(contact);
				if (isLocataire && !isColocataire)
					locataire.setContact(contact);
				if (isColocataire)
					colocataire.setContact(contact);
				contact = null;
				isContact = false;
			}

		}

		if (isPhoto) {
			if (localName.equals("Numero"))
				photo.setNum(Integer.parseInt(data));
			if (localName.equals("Intitule"))
				photo.setIntitule(data);
			if (localName.equals("NomFichier"))
				photo.setNomFichier(data);
			if (localName.equals("Heure"))
				photo.setHeure(Cst.dateFromXSDDateTime(data));
			// Data is expected as base64 text and is decoded into image bytes by Cst.
			if (localName.equals("Data"))
				photo.setData(Cst.byteImageFromBase64(data));
			if (localName.equals("Fixe"))
				photo.setFixe(data.equals("1"));

			if (localName.equals("Logo")) {
				// A Logo must sit inside an open Gerant, since gerant is dereferenced here.
				gerant.setLogo(photo);
				photo = null;
				isPhoto = false;
			} else if (localName.equals("Photo")) {
				photo = null;
				isPhoto = false;
			}

		}

		if (isSignature) {
			if (localName.equals("NomFichier"))
				signature.setNomFichier(data);
			if (localName.equals("Heure"))
				signature.setHeure(Cst.dateFromXSDDateTime(data));
			if (localName.equals("Data"))
				signature.setData(Cst.byteImageFromBase64(data));

			if (localName.equals("Signature")) {
				// The signature is attached only when a Gerant is open; in any other position it
				// is built and then released.
				if (isGerant)
					gerant.setSignature(signature);
				signature = null;
				isSignature = false;
			}

		}
	}
}
