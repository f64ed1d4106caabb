/*
 * Maps one report entry of a Retour list: its Type, read as a TypeRapport constant by name, plus
 * its name, its description and an optional PDF.
 */
package com.alridor.edlweb2.webservice.v2.response.retour;

import org.simpleframework.xml.Element;

public class Rapport
{
    @Element(name = "Type")
    private TypeRapport typeRapport;

    @Element(name = "Nom")
    private String nom;

    @Element(name = "Description")
    private String description;

    /**
     * The PDF stays as Base64 text here and is null when the element is absent.
     */
    @Element(name = "PDF",required = false)
    private String pdfBase64;

    public TypeRapport getTypeRapport() { return this.typeRapport; }
    public String getNom() { return this.nom; }
    public String getDescription() { return this.description; }
    public String getPdfBase64() { return this.pdfBase64; }

    public enum TypeRapport
    {
        STD,
        LTD
    }
}
