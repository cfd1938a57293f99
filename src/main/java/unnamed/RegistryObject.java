package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * What products, vendors, bundles, components and resources share: their settings, kept as text
 * by name and stored as the attributes of their element.
 */
public abstract class RegistryObject {
    private final Hashtable attributes = new Hashtable();
    // The settings that make two objects of a kind equal; with none, an object equals only itself.
    private final String[] identity;

    RegistryObject(String[] identity) {
        this.identity = identity;
    }

    /**
     * A null value unsets the setting, and has(name, null) is then true.
     */
    void set(String name, Object value) {
        if(value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value.toString());
        }
    }

    public String get(String name) {
        return (String)attributes.get(name);
    }

    boolean has(String name, String value) {
        return (value == null) ? (get(name) == null) : value.equals(get(name));
    }

    public void setName(String name) {
        set("name", name);
    }

    private String key() {
        StringBuffer key = new StringBuffer();

        for(int i = 0; i < identity.length; i++) {
            // The '\0' separator keeps ("ab", "c") apart from ("a", "bc").
            key.append(get(identity[i])).append('\0');
        }

        return key.toString();
    }

    public boolean equals(Object other) {
        // Objects of different classes are never equal, even with the same settings.
        return (other == this) || ((identity.length > 0) && (other != null) && (other.getClass() == getClass())
                                   && key().equals(((RegistryObject)other).key()));
    }

    public int hashCode() {
        // The hash follows the identity settings. Changing one after the object is held, or used
        // as a children key, loses it in those lookups.
        return (identity.length > 0) ? key().hashCode() : super.hashCode();
    }

    // The element is named after the class: RegistryProduct is written as product.
    Element toElement(Document document) {
        // The 8 letters of "Registry" are stripped, so every subclass must be named Registry plus
        // its tag.
        Element element = document.createElement(getClass().getSimpleName().substring(8).toLowerCase());
        Enumeration names = attributes.keys();

        while(names.hasMoreElements()) {
            String name = (String)names.nextElement();
            element.setAttribute(name, get(name));
        }

        return element;
    }

    void read(Element element) {
        NamedNodeMap map = element.getAttributes();

        // Attributes are added to the existing settings, and none are cleared.
        for(int i = 0; i < map.getLength(); i++) {
            set(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
    }
}
