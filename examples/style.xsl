<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:nk="urn:nk" exclude-result-prefixes="nk">
	<xsl:output method="html"/>
	<xsl:param name="title" nk:class="java.lang.String"/>
	<xsl:template match="/books">
		<div>
			<h1><xsl:value-of select="$title"/></h1>
			<xsl:for-each select="book"><p><xsl:value-of select="."/></p></xsl:for-each>
		</div>
	</xsl:template>
</xsl:stylesheet>
