/*
 * Collects the lists a service reply may carry under Retour. Each list is optional, so a reply can
 * hold any mix of them, and the getters return the lists as read.
 */
package com.alridor.edlweb2.webservice.v2.response.retour;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class Retour
{
    /**
     * Inline lists take repeated entries, such as several Valeur elements, directly under Retour
     * with no wrapper element; when none appear, the field stays null rather than holding an empty
     * list.
     */
    @ElementList(entry = "Valeur", inline = true, required = false)
    private List<String> valeurList;

    @ElementList(entry = "Data", inline = true, required = false)
    private List<String> dataList;

    @ElementList(entry = "ListeEDL", inline = true, required = false)
    private List<EDL> edlList;

    @ElementList(entry = "ListeDictionnaire", inline = true, required = false)
    private List<Dictionnaire> dictionnaireList;

    @ElementList(entry = "ListeRapport", inline = true, required = false)
    private List<Rapport> rapportList;

    @ElementList(entry = "Binary", inline = true, required = false)
    private List<String> binaryList;

    public List<String> getValeurList() { return this.valeurList; }
    public List<String> getDataList() { return  this.dataList; }
    public List<EDL> getEdlList() { return this.edlList; }
    public List<Dictionnaire> getDictionnaireList() { return this.dictionnaireList; }
    public List<Rapport> getRapportList() { return this.rapportList; }
    public List<String> getBinaryList() { return this.binaryList; }

}
