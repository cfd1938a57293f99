package unnamed;

/**
 * Thrown when a document is not a registry.
 */
public class RegistryException extends Exception {

    /**
     * Also thrown for an unexpected element or a component reference that cannot be resolved.
     */
    public RegistryException(String message) {
        super(message);
    }
}
