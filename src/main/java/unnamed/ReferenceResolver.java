package unnamed;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes each component once: the first element of a component keeps its content and gets an id (rid),
 * each later element for the same component becomes a reference to it (ref).
 */
public class ReferenceResolver {

    public void resolve(XmlDocument document) {
        Document dom = document.getDocument();
        NodeList list = dom.getElementsByTagName("component");
        Vector elements = new Vector();
        Vector firsts = new Vector();

        // The NodeList is live, so it is copied before elements are replaced.
        for(int i = 0; i < list.getLength(); i++) {
            elements.addElement(list.item(i));
        }

        for(int i = 0; i < elements.size(); i++) {
            Element element = (Element)elements.elementAt(i);
            int index = 0;

            // isEqualNode compares the whole subtree, attributes and children included. rid is
            // added only after this loop, or no two elements could match.
            while((index < firsts.size()) && !element.isEqualNode((Element)firsts.elementAt(index))) {
                index++;
            }

            if(index < firsts.size()) {
                Element reference = dom.createElement("component");
                // The index into firsts becomes that element's rid below, so ref and rid agree.
                reference.setAttribute("ref", String.valueOf(index));
                element.getParentNode().replaceChild(reference, element);
            } else {
                firsts.addElement(element);
            }
        }

        for(int i = 0; i < firsts.size(); i++) {
            ((Element)firsts.elementAt(i)).setAttribute("rid", String.valueOf(i));
        }
    }
}
