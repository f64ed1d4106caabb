package com.alridor.edlweb2.webservice.v2.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * SOAP envelope of a reply, matched by local names. Elements other than the Body, such as a
 * soap:Header, are skipped.
 */
@Root(name = "Envelope", strict = false)
public class ResponseEnvelope {

    @Element(name = "Body")
    private ResponseBody responseBody;

    public ResponseBody getResponseBody() {
        return responseBody;
    }
}
