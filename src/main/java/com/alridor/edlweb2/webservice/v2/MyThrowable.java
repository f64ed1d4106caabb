/*
 * Carries a key plus either a message or an Erreur object through error paths, and it can be built
 * only through the two create factories.
 */
package com.alridor.edlweb2.webservice.v2;

import com.alridor.edlweb2.webservice.v2.response.retour.Erreur;

public class MyThrowable extends Throwable {

    private String key;

    private Erreur erreur;

    public static MyThrowable create(String key, Erreur erreur) {
        return new MyThrowable(key, erreur);
    }

    public static MyThrowable create(String key, String message) {
        return new MyThrowable(key, message);
    }

    private MyThrowable(String key, String message) {
        super(message);
        this.key = key;
    }

    /**
     * This constructor leaves the Throwable message null, so the detail must be read from
     * getErreur.
     */
    private MyThrowable(String key, Erreur erreur) {
        this.key = key;
        this.erreur = erreur;
    }

    public String getKey() {
        return key;
    }

    public Erreur getErreur() {
        return erreur;
    }

}
