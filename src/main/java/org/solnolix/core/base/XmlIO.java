/*
 * Builds a DOM Document from a character or byte source with a parser set to refuse DOCTYPEs,
 * external entities and XInclude. Both public methods feed one private parse, which makes a fresh
 * factory on each call and stores the result for getDocument. The document is replaced only when
 * parsing succeeds, so getDocument returns null until the first success and keeps the last good
 * document after a failure.
 */
package org.solnolix.core.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackReader;
import java.io.Reader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses XML documents securely: a DOCTYPE is refused and no external entity or schema is read.
 * A malformed document throws {@link SAXParseException}.
 */
public class XmlIO {

    private Document document = null;

    public void parseDocument(Reader reader, boolean namespaceAware)
            throws ParserConfigurationException, SAXException, IOException {
        // A byte-order mark decoded into the text is not part of the document; the stream form
        // already skips it.
        PushbackReader in = new PushbackReader(reader);
        // Only one character is examined, which the default one-character pushback buffer can take
        // back; at end of input nothing is unread and the parser sees an empty document.
        int first = in.read();
        if (first != -1 && first != '\uFEFF') {
            in.unread(first);
        }
        parse(new InputSource(in), namespaceAware);
    }

    public void parseDocument(InputStream stream, boolean namespaceAware)
            throws ParserConfigurationException, SAXException, IOException {
        parse(new InputSource(stream), namespaceAware);
    }

    public Document getDocument() {
        return document;
    }

    private void parse(InputSource source, boolean namespaceAware)
            throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // setFeature throws ParserConfigurationException when the parser does not support a name,
        // so parsing fails instead of running with that feature unset.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Errors are thrown rather than printed to standard error.
        builder.setErrorHandler(new ErrorHandler() {
            // Warnings are dropped without any output.
            @Override
            public void warning(SAXParseException e) {
            }

            // Recoverable errors are rethrown as well, so builder.parse stops at them just as at
            // fatal ones.
            @Override
            public void error(SAXParseException e) throws SAXException {
                throw e;
            }

            @Override
            public void fatalError(SAXParseException e) throws SAXException {
                throw e;
            }
        });
        document = builder.parse(source);
    }
}
