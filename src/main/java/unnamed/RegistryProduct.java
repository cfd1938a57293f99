/*
 * Holds a product's settings as text under fixed names. Two products are equal when their id and
 * install location match, so one product installed in two places counts as two. The vendor is a
 * field, not a setting, so it is not among the product's attributes.
 */
package unnamed;

import com.zerog.registry.UUID;

/**
 * A product an installer put on the machine; equal to another with the same id and install location.
 */
public class RegistryProduct extends RegistryObject {
    private RegistryVendor vendor = null;

    public RegistryProduct() {
        super(new String[] {"id", "installLocation"});
    }

    public void setId(UUID id) {
        set("id", id);
    }

    public void setVersion(String version) {
        set("version", version);
    }

    public void setCopyright(String copyright) {
        set("copyright", copyright);
    }

    public void setProductUrl(String url) {
        set("productUrl", url);
    }

    public void setSupportUrl(String url) {
        set("supportUrl", url);
    }

    public void setDescription(String description) {
        set("description", description);
    }

    public void setInstallLocation(String location) {
        set("installLocation", location);
    }

    public String getInstallLocation() {
        return get("installLocation");
    }

    public void setVendor(RegistryVendor vendor) {
        this.vendor = vendor;
    }

    public RegistryVendor getVendor() {
        return vendor;
    }
}
