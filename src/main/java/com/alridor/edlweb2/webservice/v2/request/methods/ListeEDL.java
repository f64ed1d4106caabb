/*
 * Payload that lists records for one user on one device identifier, with the authentication token
 * and login. All four elements are required. It can be built whole or empty and then filled
 * through the setters.
 */
package com.alridor.edlweb2.webservice.v2.request.methods;

import com.alridor.edlweb2.webservice.v2.request.MethodModel;

import org.simpleframework.xml.Element;

public class ListeEDL extends MethodModel {

    @Element(name = "_auth_Token")
    private String authToken;

    @Element(name = "_auth_Login")
    private String authLogin;

    @Element(name = "_IdUser")
    private String idUser;

    @Element(name = "_IdTablette")
    private String idTablette;

    /**
     * Leaves every field null; each setter must be called before serialization.
     */
    public ListeEDL() {
    }

    /**
     * Sets all four required elements in one step.
     */
    public ListeEDL(String authToken, String authLogin, String idUser, String idTablette) {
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
