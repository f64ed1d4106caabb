/*
 * Maps one EDL entry of a Retour list: its ids, its Etat read by constant name, an MD5, and
 * optional fields that stay null when absent.
 */
package com.alridor.edlweb2.webservice.v2.response.retour;

import org.simpleframework.xml.Element;

public class EDL
{
    @Element(name = "Id")
    private String id;

    @Element(name = "IdUtilisateur")
    private String idUser;

    @Element(name = "Etat")
    private EtatEDL etat;

    @Element(name = "MD5")
    private String md5;

    @Element(name = "NumDossier", required = false)
    private String numDossier;

    @Element(name = "MisAJour", required = false)
    private String majAvailable;

    @Element(name = "IdESignature", required = false)
    private Boolean idESignature;

    @Element(name = "URI", required = false)
    private String uri;

    public String getId() { return id; }
    public String getIdUser() { return idUser; }
    public EtatEDL getEtat() { return etat; }
    public String getMd5() { return md5; }
    public String getUri() { return uri; }
    public String getNumDossier() { return numDossier; }
    /**
     * Only the exact text 1 counts as true; an absent element, 0, true or any other text gives
     * false, so this never returns null despite the boxed type.
     */
    public Boolean isMajAvailable() { return majAvailable != null && majAvailable.equals("1"); }

    public enum EtatEDL
    {
        ATTENTE,
        ENCOURS,
        EFFECTUE
    }
}
