/*
 * Captures from an EDL the e-signature flag, the three send-by-mail flags, whether the Locataire
 * is a colocation, and the Proprietaire and Mandataire email addresses. The public create reads
 * the EDL and hands plain values to the private create. Later changes to the EDL therefore do not
 * reach an existing wrapper, and the setters change only the wrapper.
 */
package com.alridor.edlweb2.ui.edl.fragments.editionsignature.adapter.wrapper;

import com.alridor.edlweb2.database.edl.EDL;
import com.alridor.edlweb2.database.edl.common.Contact;
import com.alridor.edlweb2.database.edl.identites.Locataire;

public class SendByEmailWrapper {

    private boolean eSign;

    private boolean pdfByMailLoc;
    private boolean pdfByMailProp;
    private boolean pdfByMailMand;


    private String emailProp;
    private String emailMand;


    /**
     * Copied from the Locataire's isColocatation at creation time.
     */
    private boolean isColocation;

    private SendByEmailWrapper() {

    }

    /**
     * getIdentites and its locataire, proprietaire and mandataire must all be non-null, or this
     * throws NullPointerException. Only the contacts may be null, and a null contact yields a null
     * email.
     */
    public static SendByEmailWrapper create(EDL edl) {
        Locataire locataire = edl.getIdentites().getLocataire();

        Contact contactProprietaire = edl.getIdentites().getProprietaire().getContact();
        Contact contactMandataire = edl.getIdentites().getMandataire().getContact();

        return create(
                edl.isPdfESign(),
                edl.isPdfByMail(),
                edl.isPdfByMailToProprietaire(),
                edl.isPdfByMailToMandataire(),
                locataire.isColocatation(),
                contactProprietaire != null ? contactProprietaire.getEmail() : null,
                contactMandataire != null ? contactMandataire.getEmail() : null
        );
    }


    /**
     * Plain field assignment with no checks. The parameter order differs from the field order,
     * with isColocation passed fifth.
     */
    private static SendByEmailWrapper create(
            boolean eSign,
            boolean pdfByMailLoc,
            boolean pdfByMailProp,
            boolean pdfByMailMand,
            boolean isColocation,
            String emailProp,
            String emailMand) {

        SendByEmailWrapper wrapper = new SendByEmailWrapper();

        wrapper.eSign = eSign;

        wrapper.pdfByMailLoc = pdfByMailLoc;
        wrapper.pdfByMailProp = pdfByMailProp;
        wrapper.pdfByMailMand = pdfByMailMand;

        wrapper.emailProp = emailProp;
        wrapper.emailMand = emailMand;


        wrapper.isColocation = isColocation;

        return wrapper;
    }

    public boolean iseSign() {
        return eSign;
    }

    /**
     * Setters alter only this wrapper; the EDL flags they were read from stay unchanged.
     */
    public void seteSign(boolean eSign) {
        this.eSign = eSign;
    }

    public boolean isPdfByMailLoc() {
        return pdfByMailLoc;
    }

    public void setPdfByMailLoc(boolean pdfByMailLoc) {
        this.pdfByMailLoc = pdfByMailLoc;
    }

    public boolean isPdfByMailProp() {
        return pdfByMailProp;
    }

    public void setPdfByMailProp(boolean pdfByMailProp) {
        this.pdfByMailProp = pdfByMailProp;
    }

    public boolean isPdfByMailMand() {
        return pdfByMailMand;
    }

    public void setPdfByMailMand(boolean pdfByMailMand) {
        this.pdfByMailMand = pdfByMailMand;
    }

    public boolean isColocation() {
        return isColocation;
    }

    public String getEmailProp() {
        return emailProp;
    }

    public String getEmailMand() {
        return emailMand;
    }

    public void setEmailMand(String emailMand) {
        this.emailMand = emailMand;
    }
}
