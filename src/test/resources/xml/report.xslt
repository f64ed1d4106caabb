<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:e="http://tempuri.org/Adao.Xml.xmlEtatLieux01.xsd">
    <xsl:param name="param_LogoAgence"/>
    <xsl:template match="/">
        <html><body><img src="{$param_LogoAgence}"/>
            <h1><xsl:value-of select="//e:EDL/e:NumDossier"/></h1>
            <p><xsl:value-of select="//e:Locataire/e:Nom"/></p>
        </body></html>
    </xsl:template>
</xsl:stylesheet>
