/*
 * Builds a DefaultRegistry from an XML document by walking its elements depth-first, reading each
 * element together with its parent's object. A product may stand at the root, a vendor under a
 * product, a bundle under a product or a bundle, a component at the root or under a bundle, and a
 * resource under a component. Any other element throws. Components with a rid are remembered so
 * that later ref elements reach the same object.
 */
package unnamed;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a registry from the document that toDocument() and ReferenceResolver wrote.
 */
public class RegistryReader {
    private final XmlDocument document;
    /**
     * read fills this one registry, so a second call adds into it again.
     */
    private final DefaultRegistry registry = new DefaultRegistry();
    // The components read so far, by their rid.
    private final Hashtable components = new Hashtable();

    public RegistryReader(XmlDocument document) {
        this.document = document;
    }

    public Registry read() throws RegistryException {
        // A null document, or a root element that is not registry, throws.
        if((document == null) || !"registry".equals(document.getDocument().getDocumentElement().getTagName())) {
            throw new RegistryException("RegistryReader: the document is not a registry");
        }

        readChildren(document.getDocument().getDocumentElement(), null);

        return registry;
    }

    private void readChildren(Element element, RegistryObject parent) throws RegistryException {
        NodeList nodes = element.getChildNodes();

        for(int i = 0; i < nodes.getLength(); i++) {
            // Text and comment nodes are skipped.
            if(nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element child = (Element)nodes.item(i);
                // The object read for the element becomes the parent of that element's children.
                readChildren(child, readElement(child, parent));
            }
        }
    }

    private RegistryObject readElement(Element element, RegistryObject parent) throws RegistryException {
        String tag = element.getTagName();

        if(tag.equals("product") && (parent == null)) {
            RegistryProduct product = registry.newProduct();
            product.read(element);

            // The held product is returned, so a repeated product element merges its children into
            // the first one.
            return registry.addProduct(product);
        } else if(tag.equals("vendor") && (parent instanceof RegistryProduct)) {
            RegistryVendor vendor = registry.newVendor();
            vendor.read(element);
            ((RegistryProduct)parent).setVendor(vendor);

            return vendor;
        } else if(tag.equals("bundle") && ((parent instanceof RegistryProduct) || (parent instanceof RegistryBundle))) {
            RegistryBundle bundle = registry.newBundle();
            bundle.read(element);

            if(parent instanceof RegistryProduct) {
                registry.addBundleToProduct(bundle, (RegistryProduct)parent);
            } else {
                registry.addBundleToBundle(bundle, (RegistryBundle)parent);
            }

            return bundle;
        } else if(tag.equals("component") && ((parent == null) || (parent instanceof RegistryBundle))) {
            RegistryComponent component = readComponent(element);

            if(parent == null) {
                registry.addComponent(component);
            } else {
                registry.addComponentToBundle(component, (RegistryBundle)parent);
            }

            return component;
        } else if(tag.equals("resource") && (parent instanceof RegistryComponent)) {
            RegistryResource resource = registry.newResource();
            resource.read(element);

            // Passing false leaves the keyFile setting as it was read from the element.
            return registry.addResource(resource, (RegistryComponent)parent, false);
        }

        throw new RegistryException("RegistryReader: unexpected element " + tag);
    }

    private RegistryComponent readComponent(Element element) throws RegistryException {
        if(element.hasAttribute("ref")) {
            // A ref only resolves if its rid element came earlier in document order; for example,
            // ref "0" needs rid "0" to have been read first.
            RegistryComponent component = (RegistryComponent)components.get(element.getAttribute("ref"));

            if(component == null) {
                throw new RegistryException("RegistryReader: no component for reference " + element.getAttribute("ref"));
            }

            return component;
        }

        RegistryComponent component = registry.newComponent();
        component.read(element);
        // The rid is removed so that it is not kept as a setting and written out again.
        component.set("rid", null);
        components.put(element.getAttribute("rid"), component);

        return component;
    }
}
