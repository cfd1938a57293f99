package unnamed;

/**
 * A bundle (feature) of a product; a bundle is equal only to itself.
 */
public class RegistryBundle extends RegistryObject {

    public RegistryBundle() {
        // Having no identity, two bundles with the same name stay distinct, so RegistryMerger
        // matches bundles by name.
        super(new String[0]);
    }

    public void setDescription(String description) {
        set("description", description);
    }
}
