<?xml version="1.0" encoding="UTF-8"?>
<!-- Report of an EDL, as the app's XML (EDLToXML) gives it. param_LogoAgence is the path of the agency logo. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:e="http://tempuri.org/Adao.Xml.xmlEtatLieux01.xsd" exclude-result-prefixes="e">
    <xsl:output method="html" encoding="UTF-8"/>
    <xsl:param name="param_LogoAgence"/>

    <xsl:template match="/e:Document/e:EDL">
        <html>
            <head>
                <meta charset="UTF-8"/>
                <style>
                    body { font-family: sans-serif; font-size: 12px; }
                    h1 { font-size: 18px; } h2 { font-size: 15px; border-bottom: 1px solid #1565C0; }
                    table { border-collapse: collapse; width: 100%; }
                    td, th { border: 1px solid #999; padding: 3px; text-align: left; }
                    .signature { height: 60px; }
                </style>
            </head>
            <body>
                <img src="file://{$param_LogoAgence}" alt="Logo" height="48"/>
                <h1>
                    <xsl:text>État des lieux </xsl:text>
                    <xsl:choose>
                        <xsl:when test="e:Type='ENT'">d'entrée</xsl:when>
                        <xsl:when test="e:Type='SOR'">de sortie</xsl:when>
                        <xsl:otherwise>de sortie avec bascule</xsl:otherwise>
                    </xsl:choose>
                </h1>
                <p>Dossier <xsl:value-of select="e:NumDossier"/> (<xsl:value-of select="e:Id"/>),
                    rendez-vous le <xsl:value-of select="translate(e:RendezVous, 'T', ' ')"/></p>
                <p><xsl:value-of select="e:Note"/></p>

                <h2>Identités</h2>
                <xsl:apply-templates select="e:Identites/*"/>

                <h2>Lieux loués</h2>
                <xsl:for-each select="e:LieuxLoues/e:General">
                    <p><xsl:value-of select="e:NbPieces"/> pièce(s), <xsl:value-of select="e:Surface"/> m², étage <xsl:value-of select="e:Etage"/></p>
                </xsl:for-each>
                <table>
                    <xsl:for-each select="e:LieuxLoues/*/e:Element">
                        <tr>
                            <td><xsl:value-of select="e:Definition/e:Designation"/></td>
                            <td><xsl:value-of select="e:Type"/><xsl:text> </xsl:text><xsl:value-of select="e:Releve"/></td>
                            <td><xsl:apply-templates select="e:Description"/><xsl:value-of select="e:Commentaire"/></td>
                        </tr>
                    </xsl:for-each>
                </table>

                <h2>Pièce par pièce</h2>
                <xsl:for-each select="e:PiecesParPieces/e:Niveau/e:Piece">
                    <h3><xsl:value-of select="../e:Definition/e:Designation"/> &gt; <xsl:value-of select="e:Definition/e:Designation"/></h3>
                    <table>
                        <xsl:for-each select="e:Equipement | e:Meuble | e:Electricite | e:Plomberie">
                            <tr>
                                <td><xsl:value-of select="e:Definition/e:Designation"/></td>
                                <td><xsl:value-of select="e:Quantite"/></td>
                                <td><xsl:apply-templates select="e:Description"/></td>
                            </tr>
                        </xsl:for-each>
                    </table>
                </xsl:for-each>

                <h2>Remise des clés</h2>
                <table>
                    <xsl:for-each select="e:RemiseCles/e:Element">
                        <tr>
                            <td><xsl:value-of select="e:Definition/e:Designation"/></td>
                            <td><xsl:value-of select="e:Quantite"/></td>
                            <td><xsl:value-of select="e:RemiseQuantite"/> remise(s)</td>
                        </tr>
                    </xsl:for-each>
                </table>

                <h2>Signatures</h2>
                <p>Édité le <xsl:value-of select="translate(e:EditionSignature/e:HeureEdition, 'T', ' ')"/></p>
                <xsl:for-each select="e:EditionSignature/*[e:Data]">
                    <p><xsl:value-of select="local-name()"/><br/>
                        <img class="signature" src="data:image/png;base64,{e:Data}"/></p>
                </xsl:for-each>
            </body>
        </html>
    </xsl:template>

    <xsl:template match="e:Gerant | e:Mandataire | e:Proprietaire | e:Locataire | e:Colocataire">
        <p><b><xsl:value-of select="local-name()"/></b> :
            <xsl:value-of select="e:Civilite"/><xsl:text> </xsl:text><xsl:value-of select="e:Nom"/><xsl:text> </xsl:text><xsl:value-of select="e:Prenom"/>
            <xsl:for-each select="e:Adresse | e:AdresseAutre">, <xsl:value-of select="e:Adr"/><xsl:text> </xsl:text><xsl:value-of select="e:CP"/><xsl:text> </xsl:text><xsl:value-of select="e:Ville"/></xsl:for-each>
            <xsl:for-each select="e:Contact/e:EMail">, <xsl:value-of select="."/></xsl:for-each>
        </p>
        <xsl:apply-templates select="e:Colocataire"/>
    </xsl:template>

    <xsl:template match="e:Logement">
        <p><b>Logement</b> : <xsl:value-of select="e:Designation"/>,
            <xsl:for-each select="e:Adresse/e:Adr"><xsl:value-of select="."/><xsl:text> </xsl:text></xsl:for-each>
            <xsl:value-of select="e:Adresse/e:CP"/><xsl:text> </xsl:text><xsl:value-of select="e:Adresse/e:Ville"/></p>
    </xsl:template>

    <xsl:template match="e:Description">
        <xsl:for-each select="e:NatureText | e:UsureText | e:FonctionnementText | e:EtatText | e:PlomberieText">
            <xsl:value-of select="."/><xsl:text>. </xsl:text>
        </xsl:for-each>
        <xsl:for-each select="e:Degradation">
            <xsl:value-of select="e:Nombre"/><xsl:text> </xsl:text><xsl:value-of select="e:Definition/e:Designation"/><xsl:text>. </xsl:text>
        </xsl:for-each>
    </xsl:template>
</xsl:stylesheet>
