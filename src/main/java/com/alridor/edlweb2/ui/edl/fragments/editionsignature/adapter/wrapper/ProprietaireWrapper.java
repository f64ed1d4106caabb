/*
 * Captures a Proprietaire's identity fields along with the EDL's type and tertiaire flag. No
 * validation runs for this role, so its error list is empty from creation onward.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper;

import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.common.Adresse;
import com.alridor.edlweb2.database.edl.common.Contact;
import com.alridor.edlweb2.database.edl.identites.Proprietaire;

import java.util.ArrayList;
import java.util.List;

public class ProprietaireWrapper {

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

    /**
     * Private, so every instance comes from one of the create methods.
     */
    private ProprietaireWrapper() {

    }

    /**
     * Pulls the id, full name, representePar, representeParQualite and siren from the entity, then
     * delegates to the field-level create.
     */
    public static ProprietaireWrapper create(
            Proprietaire proprietaire,
            EDL edl) {

        return create(
                proprietaire.getId(),
                edl,
                proprietaire.fullName(),
                proprietaire.getRepresentePar(),
                proprietaire.getRepresenteParQualite(),
                proprietaire.getSiren());
    }

    /**
     * edl is read only for getType and getTertiaire and must not be null. Nothing is validated
     * here, in contrast to the email, phone and address checks in LocataireWrapper.
     */
    public static ProprietaireWrapper create(
            long idIdentite,
            EDL edl,
            String fullName,
            String representePar,
            String representeParQualite,
            String siren) {

        ProprietaireWrapper proprietaireWrapper = new ProprietaireWrapper();

        // An empty list is assigned to errors below, and no code path here adds to it.
        List<ESError> errors = new ArrayList<>();

        proprietaireWrapper.idIdentite = idIdentite;
        proprietaireWrapper.typeEdl = edl.getType();
        proprietaireWrapper.tertiaire = edl.getTertiaire();
        proprietaireWrapper.fullName = fullName;
        proprietaireWrapper.representePar = representePar;
        proprietaireWrapper.representeParQualite = representeParQualite;
        proprietaireWrapper.siren = siren;


        proprietaireWrapper.errors = errors;

        return proprietaireWrapper;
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

    /**
     * Returns the held list directly, which stays empty unless a caller adds to it.
     */
    public List<ESError> getErrors() {
        return errors;
    }
}
