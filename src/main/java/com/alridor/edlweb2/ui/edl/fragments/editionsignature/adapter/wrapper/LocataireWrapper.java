/*
 * Snapshots a Locataire or Colocataire of an EDL together with a list of ESError checks. The
 * checks are chosen by how the EDL's PDF is delivered and by the EDL's type. Both entity-based
 * create methods funnel into the full create, which runs the checks first and then copies every
 * field. The errors come back in a fixed order: email, then phone, then address.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper;

import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.common.Adresse;
import com.alridor.edlweb2.database.edl.common.Contact;
import com.alridor.edlweb2.database.edl.identites.Colocataire;
import com.alridor.edlweb2.database.edl.identites.Locataire;

import java.util.ArrayList;
import java.util.List;

public class LocataireWrapper {
    private int typeIdentite;
    private long idIdentite;
    private String typeEdl;
    private boolean tertiaire;
    private String fullName;
    private String representePar;
    private String representeParQualite;
    private String siren;
    private String motifConge;
    private Adresse adresse;
    private Contact contact;

    private List<ESError> errors = new ArrayList<>();

    private LocataireWrapper() {

    }

    /**
     * Locataire entries get type 1 and take their address from getAdresseAutre.
     */
    public static LocataireWrapper create(Locataire locataire, EDL edl) {
        return create(locataire.getId(), 1,
                edl,
                locataire.fullName(),
                locataire.getRepresentePar(),
                locataire.getRepresenteParQualite(),
                locataire.getSiren(),
                locataire.getMotifConge(),
                locataire.getAdresseAutre(),
                locataire.getContact());
    }

    /**
     * Colocataire entries get type 2 and use getAdresse. They pass null for representeParQualite
     * and siren.
     */
    public static LocataireWrapper create(Colocataire colocataire, EDL edl) {
        return create(colocataire.getId(), 2,
                edl,
                colocataire.fullName(),
                colocataire.getRepresentePar(),
                null,
                null,
                colocataire.getMotifConge(),
                colocataire.getAdresse(),
                colocataire.getContact());
    }

    public static LocataireWrapper create(
            long idIdentite,
            int type,
            EDL edl,
            String fullName,
            String representePar,
            String representeParQualite,
            String siren,
            String motifConge,
            Adresse adresse,
            Contact contact) {

        LocataireWrapper locataireWrapper = new LocataireWrapper();

        List<ESError> errors = new ArrayList<>();
        // isPdfESign wins over isPdfByMail when both are set. Only this branch adds a phone check,
        // and a missing contact makes the email error fatal.
        if (edl.isPdfESign()) {
            ESError esError;

            if (contact != null) {
                esError = ESError.createEmailType(contact.getEmail());
                errors.add(esError);
                esError = ESError.createPhoneType(contact.getMobile());
                errors.add(esError);
            } else {
                esError = ESError.createEmptyEmailFatal();
                errors.add(esError);

                esError = ESError.createEmptyPhone();
                errors.add(esError);
            }
        } else if (edl.isPdfByMail()) {
            ESError esError;
            if (contact != null) {
                esError = ESError.createEmailType(contact.getEmail());
                errors.add(esError);
            } else {
                esError = ESError.createEmptyEmail();
                errors.add(esError);
            }
        }

        // Every EDL type except ENT adds an address check, and getType must be non-null or equals
        // throws NullPointerException. Example: with isPdfESign true, a null contact, a null
        // adresse and a type other than ENT, the list is [EMAIL fatal, PHONE, ADRESS], all
        // unfixed.
        if (!edl.getType().equals("ENT")) {
            ESError esError = ESError.createAdressType(adresse);
            errors.add(esError);
        }


        // Fields are copied after the checks, so the stored adresse and contact are the same
        // objects that were validated.
        locataireWrapper.idIdentite = idIdentite;
        locataireWrapper.typeIdentite = type;
        locataireWrapper.typeEdl = edl.getType();
        locataireWrapper.tertiaire = edl.getTertiaire();
        locataireWrapper.fullName = fullName;
        locataireWrapper.representePar = representePar;
        locataireWrapper.representeParQualite = representeParQualite;
        locataireWrapper.siren = siren;
        locataireWrapper.motifConge = motifConge;
        locataireWrapper.adresse = adresse;
        locataireWrapper.contact = contact;

        locataireWrapper.errors = errors;

        return locataireWrapper;
    }


    public long getIdIdentite() {
        return idIdentite;
    }

    public int getTypeIdentite() {
        return typeIdentite;
    }

    public String getTypeEdl() {
        return typeEdl;
    }

    public boolean getTertiaire() {
        return tertiaire;
    }

    public String getFullName() {
        return fullName;
    }

    public String getRepresentePar() {
        return representePar;
    }

    public String getRepresenteParQualite() {
        return representeParQualite;
    }

    public String getSiren() {
        return siren;
    }

    public String getMotifConge() {
        return motifConge;
    }

    public Adresse getAdresse() {
        return adresse;
    }

    public Contact getContact() {
        return contact;
    }


    /**
     * Returns the internal list itself, so changes made by a caller show up in this wrapper.
     */
    public List<ESError> getErrors() {
        return errors;
    }

}
