/*
 * Holds a service error as a required Type and Description plus an optional Detail, filled either
 * by Simple XML when reading a Document or by the constructors below.
 */
package com.alridor.edlweb2.webservice.v2.response.retour;

import org.simpleframework.xml.Element;

public class Erreur
{
    @Element(name = "Type")
    private String type;

    @Element(name = "Description")
    private String desc;

    @Element(name = "Detail", required = false)
    private String detail;

    /**
     * Simple XML creates the object through this no-argument constructor before it sets the
     * fields.
     */
    public Erreur() {}

    public Erreur(String type, String desc)
    {
        this.type = type;
        this.desc = desc;
    }

    public Erreur(String type, String desc, String detail)
    {
        this(type, desc);
        this.detail = detail;
    }

    public String getType() {return this.type; }
    public String getDesc() { return this.desc; }
    public String getDetail() { return this.detail; }
}
