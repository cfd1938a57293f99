package unnamed;

import com.zerog.registry.UUID;

import java.util.Enumeration;

/**
 * A registry of the products, bundles, components and resources installed on the machine.
 * The new...() methods make an object without adding it; the enumerations are never null.
 */
public interface Registry {

    RegistryProduct newProduct();

    RegistryVendor newVendor();

    RegistryBundle newBundle();

    RegistryComponent newComponent();

    RegistryResource newResource();

    // Returns the product held: the equal one already there, or this one.
    RegistryProduct addProduct(RegistryProduct product);

    /**
     * These two add without checking that the bundle is held.
     */
    void addBundleToProduct(RegistryBundle bundle, RegistryProduct product);

    void addBundleToBundle(RegistryBundle child, RegistryBundle parent);

    // Returns the component held: the equal one already there, or this one.
    RegistryComponent addComponent(RegistryComponent component);

    void addComponentToBundle(RegistryComponent component, RegistryBundle bundle);

    /**
     * Returns the held resource. With isSharedKeyFile true, it is marked keyFile.
     */
    RegistryResource addResource(RegistryResource resource, RegistryComponent component, boolean isSharedKeyFile);

    // Both link only objects this registry holds.
    void linkBundleToProduct(RegistryBundle bundle, RegistryProduct product);

    void linkBundles(RegistryBundle parent, RegistryBundle child);

    Enumeration getProducts();

    Enumeration getComponents();

    /**
     * findProducts matches any install location. findComponents with a null version matches any
     * version.
     */
    Enumeration findProducts(UUID uuid);

    Enumeration findComponents(UUID uuid, String version);

    // A bundle of that name anywhere under the product, or null.
    RegistryBundle findBundle(String name, RegistryProduct product);

    Enumeration getProductBundles(RegistryProduct product);

    Enumeration getChildBundles(RegistryBundle bundle);

    Enumeration getBundleComponents(RegistryBundle bundle);

    Enumeration getResources(RegistryComponent component);

    // Takes out the product and the bundles under it; components and resources stay.
    void removeProduct(RegistryProduct product);

    void setModified(boolean modified);

    /**
     * DefaultRegistry returns an XmlDocument.
     */
    Object toDocument();
}
