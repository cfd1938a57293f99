/*
 * A vendor's settings kept as text. With no identity settings it equals only itself, and it is
 * stored on its product.
 */
package unnamed;

import com.zerog.registry.UUID;

/**
 * The vendor of a product.
 */
public class RegistryVendor extends RegistryObject {

    public RegistryVendor() {
        super(new String[0]);
    }

    public void setId(UUID id) {
        set("id", id);
    }

    public void setUrl(String url) {
        set("url", url);
    }

    public void setEmail(String email) {
        set("email", email);
    }
}
