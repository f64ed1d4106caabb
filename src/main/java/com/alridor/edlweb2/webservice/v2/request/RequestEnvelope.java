/*
 * Serialised with Simple XML into a SOAP 1.2 envelope. The root element and its Body are both
 * written with the soap12 prefix, and the xsi and xsd prefixes are declared on the root.
 */
package com.alridor.edlweb2.webservice.v2.request;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * SOAP 1.2 envelope posted by SoapAPI. Its Body holds one method element, named by RequestBody
 * after the method's class.
 */
@Root(name = "Envelope")
@NamespaceList({
        @Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
        @Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema"),
        @Namespace(prefix = RequestEnvelope.SOAP_PREFIX, reference = RequestEnvelope.SOAP_NAMESPACE)
})
@Namespace(prefix = RequestEnvelope.SOAP_PREFIX, reference = RequestEnvelope.SOAP_NAMESPACE)
public class RequestEnvelope {

    // Shared by the root, the Body and the namespace list, so all three use the same prefix and
    // URI.
    static final String SOAP_PREFIX = "soap12";
    static final String SOAP_NAMESPACE = "http://www.w3.org/2003/05/soap-envelope";

    @Element(name = "Body")
    @Namespace(prefix = SOAP_PREFIX, reference = SOAP_NAMESPACE)
    private RequestBody body;

    // Wraps the method model in a new RequestBody, the envelope's single child element.
    public static RequestEnvelope newEnvelope(MethodModel method) {
        RequestEnvelope envelope = new RequestEnvelope();
        envelope.body = new RequestBody();
        envelope.body.setMethodModel(method);
        return envelope;
    }
}
