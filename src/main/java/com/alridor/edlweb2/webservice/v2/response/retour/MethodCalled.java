/*
 * Names eleven service operations, matching Response element names without their mobile_ prefix
 * and Result suffix.
 */
package com.alridor.edlweb2.webservice.v2.response.retour;

public enum MethodCalled
{
    Authentification,
    ExporteEdl,
    ExporteEdlBascule02,
    ExporteVersion,
    ImporteDico,
    ImporteEdl,
    ImporteLogoAgence,
    ImporteXSLRapport,
    ListeDico,
    ListeEdl02,
    VerifieUser
}
