/*
 * Payload carrying just the authentication token and login, emitted as the
 * mobile_ImporteXSLRapport element.
 */
package com.alridor.edlweb2.webservice.v2.request.methods;

import com.alridor.edlweb2.webservice.v2.request.MethodModel;

import org.simpleframework.xml.Element;

public class ImporteXSLRapport extends MethodModel {

    @Element(name = "_auth_Token")
    private String authToken;

    @Element(name = "_auth_Login")
    private String authLogin;

    /**
     * Sole constructor. The setters below can overwrite either required value before
     * serialization.
     */
    public ImporteXSLRapport(String authToken, String authLogin) {
        this.authToken = authToken;
        this.authLogin = authLogin;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setAuthLogin(String authLogin) {
        this.authLogin = authLogin;
    }
}
