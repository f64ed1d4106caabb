/*
 * Payload that reports an application name, version and operating system, together with the user
 * identifier and the authentication token and login; all six are required elements.
 */
package com.alridor.edlweb2.webservice.v2.request.methods;

import com.alridor.edlweb2.webservice.v2.request.MethodModel;

import org.simpleframework.xml.Element;

public class ExporteVersion extends MethodModel {

    @Element(name = "_auth_Token")
    private String authToken;

    @Element(name = "_auth_Login")
    private String authLogin;

    @Element(name = "_IdUser")
    private String idUser;

    @Element(name = "_Nom")
    private String nom;

    @Element(name = "_Version")
    private String version;

    @Element(name = "_Os")
    private String os;

    public ExporteVersion() {
        //constructeur vide
    }

    /**
     * The only way to set the values, since no setters exist. The empty constructor leaves all six
     * fields null.
     */
    public ExporteVersion(String authToken, String authLogin, String idUser,String nom, String version, String os) {
        this.authToken = authToken;
        this.authLogin = authLogin;
        this.idUser = idUser;
        this.nom = nom;
        this.version = version;
        this.os = os;
    }

}
