<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns one DITA topic into one XHTML page; run by DDITA2XHTML. Any element not named here
     keeps its text. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns="http://www.w3.org/1999/xhtml">

  <xsl:output method="xhtml" encoding="UTF-8" indent="yes"/>

  <!-- The stylesheet's file name and its directory, as the browser requests them. -->
  <xsl:param name="CSS" select="''"/>
  <xsl:param name="CSSPATH" select="''"/>

  <xsl:template match="/">
    <html>
      <head>
        <title><xsl:value-of select="normalize-space((//title)[1])"/></title>
        <xsl:if test="$CSS != ''">
          <link rel="stylesheet" type="text/css" href="{$CSSPATH}{$CSS}"/>
        </xsl:if>
      </head>
      <body>
        <xsl:apply-templates/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="/*/title"><h1><xsl:apply-templates/></h1></xsl:template>
  <xsl:template match="title"><h2><xsl:apply-templates/></h2></xsl:template>
  <xsl:template match="shortdesc | p"><p><xsl:apply-templates/></p></xsl:template>
  <xsl:template match="body | conbody | taskbody | refbody | section | example">
    <div><xsl:apply-templates/></div>
  </xsl:template>
  <xsl:template match="note"><div class="note"><xsl:apply-templates/></div></xsl:template>
  <xsl:template match="ul | ol | li | dl | dt | dd | b | i">
    <xsl:element name="{local-name()}"><xsl:apply-templates/></xsl:element>
  </xsl:template>
  <xsl:template match="codeblock"><pre><xsl:apply-templates/></pre></xsl:template>
  <xsl:template match="codeph"><code><xsl:apply-templates/></code></xsl:template>
  <xsl:template match="ph"><span><xsl:apply-templates/></span></xsl:template>

  <!-- The converter renames every topic from .dita to .html, so links to topics follow. -->
  <xsl:template match="xref | link">
    <a href="{replace(@href, '\.dita(#.*)?$', '.html$1', 'i')}">
      <xsl:apply-templates/>
      <xsl:if test="not(normalize-space())"><xsl:value-of select="@href"/></xsl:if>
    </a>
  </xsl:template>

  <xsl:template match="image">
    <img src="{@href}" alt="{normalize-space((alt, @alt)[1])}"/>
  </xsl:template>

</xsl:stylesheet>
