<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8"/>
    <xsl:template match="/licenses">
        <html><body>
            <xsl:for-each select="library">
                <p><b><xsl:value-of select="@name"/></b><br/>
                <xsl:value-of select="@author"/> - <xsl:value-of select="@license"/></p>
            </xsl:for-each>
        </body></html>
    </xsl:template>
</xsl:stylesheet>
