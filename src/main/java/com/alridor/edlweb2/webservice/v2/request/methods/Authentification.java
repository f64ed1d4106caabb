/*
 * Agency credentials payload, serialized as two required child elements holding the agency login
 * and password.
 */
package com.alridor.edlweb2.webservice.v2.request.methods;

import com.alridor.edlweb2.common.Prefs;
import com.alridor.edlweb2.webservice.v2.request.MethodModel;

import org.simpleframework.xml.Element;

public class Authentification extends MethodModel {

    @Element(name = "_agence_Login")
    private String agenceLogin;

    @Element(name = "_agence_Pwd")
    private String agencePwd;


    /**
     * No-argument constructor; the fields are then filled through the setters.
     */
    public Authentification() {
    }

    /**
     * Copies the agency reference and password out of the preferences once, at construction, so
     * later preference changes do not reach this object.
     */
    public Authentification(Prefs prefs)
    {
        this.agenceLogin = prefs.getRefAgency();
        this.agencePwd =  prefs.getPwdAgency();
    }

    public Authentification(String agenceLogin, String agencePwd, String id_dev) {
        this.agenceLogin = agenceLogin;
        this.agencePwd = agencePwd;
    }

    public void setAgenceLogin(String agenceLogin) {
        this.agenceLogin = agenceLogin;
    }

    public void setAgencePwd(String agencePwd) {
        this.agencePwd = agencePwd;
    }
}
