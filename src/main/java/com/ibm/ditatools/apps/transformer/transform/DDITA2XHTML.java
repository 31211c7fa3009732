package com.ibm.ditatools.apps.transformer.transform;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.TransformerFactoryImpl;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Transforms one DITA topic into one XHTML page with the stylesheet DDITA2XHTML.xsl, run by
 * Saxon-HE through JAXP. One instance serves every topic of a ZIP, and a parameter once set
 * applies to every page after it.
 */
public class DDITA2XHTML extends AbstractSimpleTransform {

    private XMLReader reader = null;
    private Transformer transformer = null;

    /**
     * Construct the transform with its compiled stylesheet.
     */
    public DDITA2XHTML() {
        super();
        try {
            SAXParserFactory parsers = SAXParserFactory.newInstance();
            parsers.setNamespaceAware(true);
            reader = parsers.newSAXParser().getXMLReader();
            // The DTD that a topic's DOCTYPE names is not in the ZIP, so an empty one stands for it.
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            transformer = new TransformerFactoryImpl().newTransformer(
                    new StreamSource(DDITA2XHTML.class.getResource("DDITA2XHTML.xsl").toString()));
        } catch (Exception e) {
            reportError("DDITA2XHTML.xsl", e);
        }
    }

    /**
     * Set a stylesheet parameter: CSS, the stylesheet's file name, or CSSPATH, its directory.
     */
    public void setParameter(String name, String value) {
        transformer.setParameter(name, value);
    }

    /**
     * Transform the DITA topic read from sourcestream into the XHTML page written to
     * destinationstream.
     *
     * @return
     * 		Returns true for a successful transform or false for a failed
     * 		transform attempt.
     */
    public boolean transform(InputStream sourcestream, OutputStream destinationstream) {
        this.sourcestream = sourcestream;
        this.destinationstream = destinationstream;
        source = new SAXSource(reader, new InputSource(sourcestream));
        destination = new StreamResult(destinationstream);
        return transform();
    }

    @Override
    protected boolean transform() {
        try {
            transformer.transform(source, destination);
            return true;
        } catch (TransformerException e) {
            reportError(e.getMessageAndLocation(), e);
            return false;
        }
    }
}
