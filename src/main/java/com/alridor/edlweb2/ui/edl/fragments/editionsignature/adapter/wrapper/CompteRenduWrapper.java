/*
 * Holds one compte rendu string. The private constructor forces creation through create, and the
 * setter lets the same instance carry edited text afterwards.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper;

public class CompteRenduWrapper {

    private String compteRendu;

    private CompteRenduWrapper() {

    }

    public static CompteRenduWrapper create(String compteRendu) {
        CompteRenduWrapper compteRenduWrapper = new CompteRenduWrapper();

        compteRenduWrapper.compteRendu = compteRendu;

        return compteRenduWrapper;
    }


    public String getCompteRendu() {
        return compteRendu;
    }

    public void setCompteRendu(String compteRendu) {
        this.compteRendu = compteRendu;
    }

}
