package unnamed;

import com.zerog.registry.UUID;

/**
 * A component; equal to another with the same id, version and key.
 */
public class RegistryComponent extends RegistryObject {

    public RegistryComponent() {
        // Same id and version with a different key make two components. An unset setting takes
        // part as the text null.
        super(new String[] {"id", "version", "key"});
    }

    public void setId(UUID id) {
        set("id", id);
    }

    public void setVersion(String version) {
        set("version", version);
    }

    public void setKey(String key) {
        set("key", key);
    }

    public void setVendorName(String vendorName) {
        set("vendorName", vendorName);
    }
}
