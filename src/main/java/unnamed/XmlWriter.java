/*
 * Serialises an XmlDocument's DOM to a stream through an identity transform with indentation on;
 * the stream is not closed here.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Writes an XML document to a stream.
 */
public class XmlWriter {

    public static void write(XmlDocument document, OutputStream stream) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document.getDocument()), new StreamResult(stream));
        } catch(TransformerException e) {
            // A transform failure is reported as IOException with the message only, so callers
            // handle one exception type for any write failure.
            throw new IOException(e.getMessage());
        }
    }
}
