/*
 * Parses the result text of a reply envelope into a Document, which holds a required Retour and an
 * optional Erreur.
 */
package com.alridor.edlweb2.webservice.v2.response.retour;

import com.alridor.edlweb2.webservice.v2.response.ResponseEnvelope;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root(name = "Document")
public class Document
{
    @Element(name = "Retour")
    private Retour retour;

    @Element(name = "Erreur", required = false)
    private Erreur erreur;

    /**
     * Retour is required, so a result without it makes read throw; when Erreur is absent,
     * getErreur returns null.
     */
    public static Document readDocument(ResponseEnvelope envelope) throws Exception
    {
        return new Persister().read(Document.class, envelope.getResponseBody().getResponse().getResult());
    }

    public Erreur getErreur() { return this.erreur; }

    public Retour getRetour() {return this.retour; }
}
