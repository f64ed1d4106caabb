/*
 * Holds the text of one result element from a web service reply. The Simple XML element union lets
 * the single result field accept any one of the twelve listed element names, one per service
 * operation.
 */
package com.alridor.edlweb2.webservice.v2.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;

public class Response
{
    /**
     * The text read here is itself an XML document, which Document.readDocument parses a second
     * time.
     */
    @ElementUnion
        ({
        @Element(name = "AuthentificationResult"),
        @Element(name="mobile_ExporteEdlResult"),
        @Element(name="mobile_ExporteEdlBascule02Result"),
        @Element(name="mobile_ExporteVersionResult"),
        @Element(name="mobile_ImporteDicoResult"),
        @Element(name="mobile_ImporteEdlResult"),
        @Element(name="mobile_ImporteLogoAgenceResult"),
        @Element(name="mobile_ImporteXSLRapportResult"),
        @Element(name="mobile_ListeDicoResult"),
        @Element(name="mobile_ListeEdl02Result"),
        @Element(name="mobile_EstCompatibleEsignatureResult"),
        @Element(name="mobile_VerifieUserResult")
        })

    private String result;

    public String getResult(){ return result;}

}
