/*
 * Maps one dictionary entry listed in a Retour: its Type, read as a TypeDico constant by name, and
 * its MD5 text.
 */
package com.alridor.edlweb2.webservice.v2.response.retour;

import org.simpleframework.xml.Element;

public class Dictionnaire
{
    @Element(name = "Type")
    private TypeDico typeDico;

    @Element(name = "MD5")
    private String md5;

    public TypeDico getTypeDico() { return this.typeDico; }
    public String getMd5() { return this.md5; }

    public enum TypeDico
    {
        Composition,
        Commentaire
    }
}
