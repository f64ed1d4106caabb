/*
 * Snapshots a Mandataire's identity fields together with the EDL's type and tertiaire flag. Unlike
 * LocataireWrapper, no contact or address checks run, so the errors list stays empty.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper;

import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.common.Adresse;
import com.alridor.edlweb2.database.edl.common.Contact;
import com.alridor.edlweb2.database.edl.identites.Mandataire;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances are only built by the static create methods, since the constructor is private.
 */
public class MandataireWrapper {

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

    private MandataireWrapper() {
    }

    /**
     * Reads the id, full name, representation fields and siren from the entity, then passes them
     * to the field-level create.
     */
    public static MandataireWrapper create(
            Mandataire mandataire,
            EDL edl) {

        return create(
                mandataire.getId(),
                edl,
                mandataire.fullName(),
                mandataire.getRepresentePar(),
                mandataire.getRepresenteParQualite(),
                mandataire.getSiren());
    }

    /**
     * edl must be non-null. Only its type and tertiaire flag are kept, and no ESError is ever
     * added here.
     */
    public static MandataireWrapper create(
            long idIdentite,
            EDL edl,
            String fullName,
            String representePar,
            String representeParQualite,
            String siren) {

        MandataireWrapper mandataireWrapper = new MandataireWrapper();

        // A fresh empty list replaces the field initializer's list, so getErrors returns an empty
        // list for these wrappers.
        List<ESError> errors = new ArrayList<>();

        mandataireWrapper.idIdentite = idIdentite;
        mandataireWrapper.typeEdl = edl.getType();
        mandataireWrapper.tertiaire = edl.getTertiaire();
        mandataireWrapper.fullName = fullName;
        mandataireWrapper.representePar = representePar;
        mandataireWrapper.representeParQualite = representeParQualite;
        mandataireWrapper.siren = siren;


        mandataireWrapper.errors = errors;

        return mandataireWrapper;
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
     * Returns the stored list itself, not a copy.
     */
    public List<ESError> getErrors() {
        return errors;
    }


}
