/*
 * Payload that requests one dictionary kind, given as an enum value from the response model, along
 * with the authentication token and login.
 */
package com.alridor.edlweb2.webservice.v2.request.methods;

import com.alridor.edlweb2.webservice.v2.request.MethodModel;
import com.alridor.edlweb2.webservice.v2.response.retour.Dictionnaire;

import org.simpleframework.xml.Element;

public class ImporteDico extends MethodModel {

    /**
     * String names for the two dictionary kinds. The serialized type comes from the enum field,
     * not from these constants.
     */
    public static final String TYPE_DICO_COMPOSITION = "Composition";
    public static final String TYPE_DICO_COMMENTAIRE = "Commentaire";

    @Element(name = "_auth_Token")
    private String authToken;

    @Element(name = "_auth_Login")
    private String authLogin;

    @Element(name = "_TypeDictionnaire")
    private Dictionnaire.TypeDico typeDico;

    /**
     * The only constructor, so every field is set at creation and none can change afterwards.
     */
    public ImporteDico(String authToken, String authLogin, Dictionnaire.TypeDico typeDico) {
        this.authToken = authToken;
        this.authLogin = authLogin;
        this.typeDico = typeDico;
    }

}
