/*
 * Common supertype for every request payload, annotating the namespace constant as the xmlns
 * attribute.
 */
package com.alridor.edlweb2.webservice.v2.request;

import org.simpleframework.xml.Attribute;

public abstract class MethodModel {

    @Attribute(name="xmlns")
    public static final String xmlNameSpace = "http://soap.service.example/";
}
