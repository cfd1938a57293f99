package unnamed;

/**
 * Thrown when a registry file is not XML.
 */
public class XmlParseException extends Exception {

    /**
     * Only the message is kept, not the exception behind it.
     */
    public XmlParseException(String message) {
        super(message);
    }
}
