/*
 * Wraps one method payload as the body element that Simple XML serializes. The single field can
 * hold any MethodModel subclass. The element union picks the XML element name from that object's
 * runtime class, so the name written depends only on which payload was set. setMethodModel is the
 * only way to fill the field here.
 */
package com.alridor.edlweb2.webservice.v2.request;

import com.alridor.edlweb2.webservice.v2.request.methods.Authentification;
import com.alridor.edlweb2.webservice.v2.request.methods.ExporteEDL;
import com.alridor.edlweb2.webservice.v2.request.methods.ExporteEDLBascule;
import com.alridor.edlweb2.webservice.v2.request.methods.ExporteVersion;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteDico;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteEDL;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteEsignSettings;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteLogoAgence;
import com.alridor.edlweb2.webservice.v2.request.methods.ImporteXSLRapport;
import com.alridor.edlweb2.webservice.v2.request.methods.ListeDico;
import com.alridor.edlweb2.webservice.v2.request.methods.ListeEDL;
import com.alridor.edlweb2.webservice.v2.request.methods.VerifieUser;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;

public class RequestBody {

    /**
     * Each entry maps one concrete class to its element name. For example, an ExporteEDLBascule is
     * written as mobile_ExporteEdlBascule02, and an ImporteEsignSettings as
     * mobile_EstCompatibleEsignature. A new payload class needs its own entry here to get a name.
     */
    @ElementUnion({
            @Element(name = "Authentification", type = Authentification.class),
            @Element(name = "mobile_ExporteEdl", type = ExporteEDL.class),
            @Element(name = "mobile_ExporteEdlBascule02", type = ExporteEDLBascule.class),
            @Element(name = "mobile_ListeEdl02", type = ListeEDL.class),
            @Element(name = "mobile_ListeDico", type = ListeDico.class),
            @Element(name = "mobile_ImporteEdl", type = ImporteEDL.class),
            @Element(name = "mobile_ImporteLogoAgence", type = ImporteLogoAgence.class),
            @Element(name = "mobile_ImporteXSLRapport", type = ImporteXSLRapport.class),
            @Element(name = "mobile_ExporteVersion", type = ExporteVersion.class),
            @Element(name = "mobile_ImporteDico", type = ImporteDico.class),
            @Element(name = "mobile_EstCompatibleEsignature", type = ImporteEsignSettings.class),
            @Element(name = "mobile_VerifieUser", type = VerifieUser.class),
    })
    private MethodModel methodModel;

    /**
     * Replaces any earlier payload, so one body carries exactly one method element.
     */
    public void setMethodModel(MethodModel methodModel) {
        this.methodModel = methodModel;
    }
}
