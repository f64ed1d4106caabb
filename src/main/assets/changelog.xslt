<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8"/>
    <xsl:template match="/changelog">
        <html><body>
            <xsl:for-each select="release">
                <h3>Version <xsl:value-of select="@version"/></h3>
                <ul>
                    <xsl:for-each select="change"><li><xsl:value-of select="."/></li></xsl:for-each>
                </ul>
            </xsl:for-each>
        </body></html>
    </xsl:template>
</xsl:stylesheet>
