/*
 * Parses the whole stream into an XmlDocument with XmlDocument's builder; malformed XML becomes
 * XmlParseException with the parser's message, while read errors pass through as IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Reads an XML document from a stream.
 */
public class XmlParser {
    private final InputStream stream;

    public XmlParser(InputStream stream) {
        this.stream = stream;
    }

    public XmlDocument parse() throws XmlParseException, IOException {
        try {
            return new XmlDocument(XmlDocument.builder().parse(stream));
        } catch(SAXException e) {
            throw new XmlParseException(e.getMessage());
        }
    }
}
