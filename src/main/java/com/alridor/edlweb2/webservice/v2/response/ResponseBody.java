/*
 * Maps the body of a web service reply, whose single child is one of twelve operation response
 * elements. Whichever one appears is read into a Response, which in turn holds the result text.
 */
package com.alridor.edlweb2.webservice.v2.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;

public class ResponseBody
{
        /**
         * The union does not tie a response name to its matching result name, so any listed result
         * is accepted inside any listed response.
         */
        @ElementUnion
    ({
        @Element(name = "AuthentificationResponse"),
        @Element(name="mobile_ExporteEdlResponse"),
        @Element(name="mobile_ExporteEdlBascule02Response"),
        @Element(name="mobile_ExporteVersionResponse"),
        @Element(name="mobile_ImporteDicoResponse"),
        @Element(name="mobile_ImporteEdlResponse"),
        @Element(name="mobile_ImporteLogoAgenceResponse"),
        @Element(name="mobile_ImporteXSLRapportResponse"),
        @Element(name="mobile_ListeDicoResponse"),
        @Element(name="mobile_ListeEdl02Response"),
        @Element(name="mobile_EstCompatibleEsignatureResponse"),
        @Element(name="mobile_VerifieUserResponse")
    })

    private Response response;

    public Response getResponse(){ return response;}

}
