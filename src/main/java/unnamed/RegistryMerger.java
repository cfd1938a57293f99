/*
 * Copies into the registry in memory what the registry on disk holds. Each disk product goes
 * through addProduct, and the product it returns receives the bundles. A bundle is matched by name
 * anywhere under that product, and when no match exists the disk's own bundle object is added.
 * Components go through addComponent, and their resources are added to the component that
 * addComponent returns.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Adds to a registry in memory what the registry on disk has and it lacks: products, components and
 * resources by their equality, bundles by their name under the same product.
 */
public class RegistryMerger {

    public static void merge(Registry memory, Registry disk) {
        Enumeration products = disk.getProducts();

        while(products.hasMoreElements()) {
            RegistryProduct product = (RegistryProduct)products.nextElement();
            // A null parent marks the bundles that hang directly under the product.
            mergeBundles(memory, disk, disk.getProductBundles(product), memory.addProduct(product), null);
        }

        Enumeration components = disk.getComponents();

        while(components.hasMoreElements()) {
            RegistryComponent component = (RegistryComponent)components.nextElement();
            RegistryComponent held = memory.addComponent(component);
            Enumeration resources = disk.getResources(component);

            while(resources.hasMoreElements()) {
                RegistryResource resource = (RegistryResource)resources.nextElement();
                // The keyFile mark of the disk resource is carried over.
                memory.addResource(resource, held, resource.has("keyFile", "true"));
            }
        }
    }

    private static void mergeBundles(Registry memory, Registry disk, Enumeration bundles, RegistryProduct product,
                                     RegistryBundle parent) {
        while(bundles.hasMoreElements()) {
            RegistryBundle bundle = (RegistryBundle)bundles.nextElement();
            // Searches the whole product tree, so a bundle with the same name at another depth is
            // reused and also linked under the current parent.
            RegistryBundle held = memory.findBundle(bundle.get("name"), product);

            if(held == null) {
                held = bundle;
            }

            if(parent == null) {
                memory.addBundleToProduct(held, product);
            } else {
                memory.addBundleToBundle(held, parent);
            }

            Enumeration components = disk.getBundleComponents(bundle);

            while(components.hasMoreElements()) {
                memory.addComponentToBundle((RegistryComponent)components.nextElement(), held);
            }

            // The nested disk bundles are linked under the bundle held in memory.
            mergeBundles(memory, disk, disk.getChildBundles(bundle), product, held);
        }
    }
}
