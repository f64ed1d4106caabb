/*
 * Payload that asks for one record by its identifier, on behalf of one user, with the
 * authentication token and login. All four elements are required. The single constructor fills
 * them, and the setters can replace any of them before serialization.
 */
package com.alridor.edlweb2.webservice.v2.request.methods;

import com.alridor.edlweb2.webservice.v2.request.MethodModel;

import org.simpleframework.xml.Element;

public class ImporteEDL extends MethodModel {

    @Element(name = "_auth_Token")
    private String authToken;

    @Element(name = "_auth_Login")
    private String authLogin;

    @Element(name = "_IdUser")
    private String idUser;

    @Element(name = "_IdEdl")
    private String idEdl;

    /**
     * No empty constructor is declared, so every instance starts from these four values.
     */
    public ImporteEDL(String authToken, String authLogin, String idUser, String idEdl) {
        this.authToken = authToken;
        this.authLogin = authLogin;
        this.idUser = idUser;
        this.idEdl = idEdl;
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

    public void setIdEdl(String idEdl) {
        this.idEdl = idEdl;
    }
}
