package unnamed;

import com.zerog.registry.UUID;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Registry held in memory.
 */
public class DefaultRegistry implements Registry {
    private final Vector products = new Vector();
    /**
     * Components are held here as well as under their bundles, so removeProduct leaves them in
     * place.
     */
    private final Vector components = new Vector();
    // The bundles under each product, the bundles and components under each bundle, the resources of each component.
    private final Hashtable children = new Hashtable();
    /**
     * Only stored by setModified; nothing in this class reads it.
     */
    private boolean modified = false;

    public RegistryProduct newProduct() {
        return new RegistryProduct();
    }

    public RegistryVendor newVendor() {
        return new RegistryVendor();
    }

    public RegistryBundle newBundle() {
        return new RegistryBundle();
    }

    public RegistryComponent newComponent() {
        return new RegistryComponent();
    }

    public RegistryResource newResource() {
        return new RegistryResource();
    }

    // Adds the item unless an equal one is in the list; returns the one in the list.
    private static Object hold(Vector list, Object item) {
        // indexOf compares with equals. Two products with the same id and install location are
        // therefore one product, and the second one's other settings are dropped, while a bundle
        // equals only itself.
        int index = list.indexOf(item);

        if(index >= 0) {
            return list.elementAt(index);
        }

        list.addElement(item);

        return item;
    }

    private Object addChild(Object parent, Object child) {
        // The table finds a parent by equals and hashCode, so an equal product or component
        // reaches the same child list.
        Vector list = (Vector)children.get(parent);

        if(list == null) {
            list = new Vector();
            children.put(parent, list);
        }

        return hold(list, child);
    }

    public RegistryProduct addProduct(RegistryProduct product) {
        return (RegistryProduct)hold(products, product);
    }

    public void addBundleToProduct(RegistryBundle bundle, RegistryProduct product) {
        addChild(product, bundle);
    }

    public void addBundleToBundle(RegistryBundle child, RegistryBundle parent) {
        addChild(parent, child);
    }

    public RegistryComponent addComponent(RegistryComponent component) {
        return (RegistryComponent)hold(components, component);
    }

    public void addComponentToBundle(RegistryComponent component, RegistryBundle bundle) {
        // The component goes through addComponent first, so the bundle's list gets the same object
        // as the components list.
        addChild(bundle, addComponent(component));
    }

    public RegistryResource addResource(RegistryResource resource, RegistryComponent component, boolean isSharedKeyFile) {
        // The resource is attached to the held component. If an equal resource is already there,
        // that one is returned and gets the keyFile mark; the mark is never cleared.
        RegistryResource held = (RegistryResource)addChild(addComponent(component), resource);

        if(isSharedKeyFile) {
            held.set("keyFile", "true");
        }

        return held;
    }

    private boolean holdsBundle(RegistryBundle bundle) {
        Enumeration lists = children.elements();

        while(lists.hasMoreElements()) {
            if(((Vector)lists.nextElement()).contains(bundle)) {
                return true;
            }
        }

        return false;
    }

    public void linkBundleToProduct(RegistryBundle bundle, RegistryProduct product) {
        // A product that is not held, or a bundle that is under no parent, leaves the registry
        // unchanged without any error.
        if(products.contains(product) && holdsBundle(bundle)) {
            addChild(product, bundle);
        }
    }

    public void linkBundles(RegistryBundle parent, RegistryBundle child) {
        if(holdsBundle(parent) && holdsBundle(child)) {
            addChild(parent, child);
        }
    }

    public Enumeration getProducts() {
        return products.elements();
    }

    public Enumeration getComponents() {
        return components.elements();
    }

    // The items with the id, and with the version unless it is null.
    private static Enumeration withId(Vector list, UUID uuid, String version) {
        Vector out = new Vector();

        for(int i = 0; i < list.size(); i++) {
            RegistryObject item = (RegistryObject)list.elementAt(i);

            // The id is compared as the text of the UUID, and a null version matches any version.
            if(item.has("id", uuid.toString()) && ((version == null) || item.has("version", version))) {
                out.addElement(item);
            }
        }

        return out.elements();
    }

    public Enumeration findProducts(UUID uuid) {
        return withId(products, uuid, null);
    }

    public Enumeration findComponents(UUID uuid, String version) {
        return withId(components, uuid, version);
    }

    public RegistryBundle findBundle(String name, RegistryProduct product) {
        return findBundleUnder(name, product);
    }

    private RegistryBundle findBundleUnder(String name, Object parent) {
        Enumeration bundles = childrenOf(parent, RegistryBundle.class);

        while(bundles.hasMoreElements()) {
            RegistryBundle bundle = (RegistryBundle)bundles.nextElement();
            // A depth-first search in the order the bundles were added, so the first bundle with
            // that name wins.
            RegistryBundle found = bundle.has("name", name) ? bundle : findBundleUnder(name, bundle);

            if(found != null) {
                return found;
            }
        }

        return null;
    }

    private Enumeration childrenOf(Object parent, Class type) {
        Vector out = new Vector();
        Vector list = (Vector)children.get(parent);

        // A parent with no list gives an empty enumeration, so the getters never return null.
        for(int i = 0; (list != null) && (i < list.size()); i++) {
            if(type.isInstance(list.elementAt(i))) {
                out.addElement(list.elementAt(i));
            }
        }

        return out.elements();
    }

    public Enumeration getProductBundles(RegistryProduct product) {
        return childrenOf(product, RegistryBundle.class);
    }

    public Enumeration getChildBundles(RegistryBundle bundle) {
        return childrenOf(bundle, RegistryBundle.class);
    }

    public Enumeration getBundleComponents(RegistryBundle bundle) {
        return childrenOf(bundle, RegistryComponent.class);
    }

    public Enumeration getResources(RegistryComponent component) {
        return childrenOf(component, RegistryResource.class);
    }

    public void removeProduct(RegistryProduct product) {
        // Drops the child lists of the product and of every bundle under it. The components stay
        // in their list and keep their resources.
        removeChildBundles(product);
        products.removeElement(product);
    }

    private void removeChildBundles(Object parent) {
        Enumeration bundles = childrenOf(parent, RegistryBundle.class);

        while(bundles.hasMoreElements()) {
            removeChildBundles(bundles.nextElement());
        }

        children.remove(parent);
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    // The registry as a tree: products with their vendor and bundles, bundles nested, with their components
    // and each component with its resources; components in no bundle stand under the root.
    public Object toDocument() {
        XmlDocument document = new XmlDocument();
        Document dom = document.getDocument();
        Element root = dom.createElement("registry");
        dom.appendChild(root);
        // Records every object written under a product, so that the second loop leaves out the
        // components already placed under a bundle.
        Hashtable written = new Hashtable();

        for(int i = 0; i < products.size(); i++) {
            RegistryProduct product = (RegistryProduct)products.elementAt(i);
            Element element = writeElement(dom, root, product, written);

            if(product.getVendor() != null) {
                // The vendor is not in the children table, so it is inserted as the product's
                // first child element. insertBefore with a null reference appends it.
                element.insertBefore(product.getVendor().toElement(dom), element.getFirstChild());
            }
        }

        for(int i = 0; i < components.size(); i++) {
            if(!written.containsKey(components.elementAt(i))) {
                writeElement(dom, root, (RegistryObject)components.elementAt(i), written);
            }
        }

        return document;
    }

    private Element writeElement(Document document, Element parent, RegistryObject object, Hashtable written) {
        Element element = object.toElement(document);
        parent.appendChild(element);
        written.put(object, object);
        // Recurses along the table: product, then bundles, then nested bundles and components,
        // then resources. A component under two bundles is written under each one.
        Vector list = (Vector)children.get(object);

        for(int i = 0; (list != null) && (i < list.size()); i++) {
            writeElement(document, element, (RegistryObject)list.elementAt(i), written);
        }

        return element;
    }
}
