/*
 * Wraps a DOM Document; the no-argument constructor makes an empty one, and builder() is the
 * parser setup that XmlParser reuses.
 */
package unnamed;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * An XML document, held as the JDK's DOM.
 */
public class XmlDocument {
    private final Document document;

    public XmlDocument() {
        this(builder().newDocument());
    }

    public XmlDocument(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    /**
     * Default factory settings, so parsing is not namespace-aware; a configuration failure becomes
     * an unchecked IllegalStateException carrying only the message.
     */
    static DocumentBuilder builder() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch(ParserConfigurationException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
