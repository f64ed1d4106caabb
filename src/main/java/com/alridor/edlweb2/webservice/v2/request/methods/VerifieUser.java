/*
 * Payload that checks one user on one device identifier with the authentication token and login.
 * It is serialized as the mobile_VerifieUser element, and all four of its elements are required.
 */
package com.alridor.edlweb2.webservice.v2.request.methods;

import com.alridor.edlweb2.webservice.v2.request.MethodModel;

import org.simpleframework.xml.Element;

public class VerifieUser extends MethodModel {

    /**
     * These fields are package-private rather than private, so classes in the same package can
     * read or assign them directly without the setters.
     */
    @Element(name = "_auth_Token")
    String authToken;

    @Element(name = "_auth_Login")
    String authLogin;

    @Element(name = "_IdUser")
    String idUser;

    @Element(name = "_IdTablette")
    String idTablette;

    /**
     * Only constructor; the setters can later change any of the four values.
     */
    public VerifieUser(String authToken, String authLogin, String idUser, String idTablette) {
        this.authToken = authToken;
        this.authLogin = authLogin;
        this.idUser = idUser;
        this.idTablette = idTablette;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setAuthLogin(String authLogin) {
        this.authLogin = authLogin;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setIdTablette(String idTablette) {
        this.idTablette = idTablette;
    }
}
