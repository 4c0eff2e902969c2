/*
 * DOM helpers that read element attributes into maps, set attributes on several nodes at once, and
 * copy or build elements. extractAttributes is the base most lookups use: fetchNS filters its
 * result to namespace declarations, containsAttributeWithPrefix scans its keys, and extractId
 * reads its text:name entry. createItsNode ties these together by taking the bracketed id from a
 * node's text:name value, looking it up in an ItsElementManager and copying the found element's
 * attributes onto a new text:span element.
 */
package de.belvonia.its.util;

import de.belvonia.its.api.ds.IitsAttribute;
import de.belvonia.its.api.ds.IitsTagElement;
import de.belvonia.its.spi.ItsElementManager;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLUtil {

    /**
     * Copies every root attribute whose name starts with xmlns into the caller's map, replacing
     * entries of the same name.
     */
    public static void fetchNS(Document doc, Map<String, String> map){
        Map<String , String> attr = extractAttributes(doc.getDocumentElement());
        for(String name : attr.keySet()){
            if(name.startsWith("xmlns")){
                map.put(name , attr.get(name));
            }
        }
    }

    /**
     * Maps each attribute's qualified name, prefix included (for example text:name), to its value;
     * nodes without attributes, such as text nodes, give an empty map.
     */
    public static Map<String , String> extractAttributes(Node node){
        Map<String , String> attributes = new HashMap<>();
        int index = -1;
        NamedNodeMap map = node.getAttributes();

        if(map == null)
            return attributes;

        while(++index < map.getLength()){
            Node attribute = map.item(index);
            attributes.put(attribute.getNodeName(), attribute.getNodeValue());
        }

        return attributes;
    }

    /**
     * Each node must be an Element, or the cast throws ClassCastException.
     */
    public static void setAttribute(String name, String value, Node ... nodes){
        for(Node element : nodes)
            ((Element) element).setAttribute(name,value);
    }

    public static void setAttributeNS(String namespaceURI ,String name, String value, Node ... nodes){
        for(Node element : nodes)
            ((Element) element).setAttributeNS(namespaceURI, name, value);
    }


    /**
     * Compares qualified names as written, so "name" does not match "text:name".
     */
    public static boolean hasAttribute(Element e, String attributeName){
        int index = -1;
        NamedNodeMap attributes = e.getAttributes();
        while(++index < attributes.getLength()){
            if(attributeName.equals(attributes.item(index).getNodeName()))
                return true;
        }
        return false;
    }


    public static boolean containsAttributeWithPrefix(Node node, String prefix){
        Map<String , String> attributes = extractAttributes(node);

        for(String key : attributes.keySet()){
            if(key.startsWith(prefix))
                return true;
        }
        return false;

    }

    public static String extractId(Node node) {
        // For text:name="bm[42]" this returns "42"; a value without closing brackets is returned
        // whole.
        return Util.crop(extractAttributes(node).get("text:name"), "[", "]");
    }


    public static Node copyFrom(Document doc, Node node, String namespaceprefix){
        Element element = null;
        // the prefix replaces the node's own one: "its" or "xmlns:its" copies text:span as its:span
        String pre = ((namespaceprefix != null) ? (namespaceprefix.startsWith("xmlns:")) ? namespaceprefix.substring("xmlns:".length()) + ":" : namespaceprefix + ":" : "");
        switch(node.getNodeType()){
            case Node.ELEMENT_NODE:
                // With a prefix, everything up to the first colon is replaced, and an unprefixed
                // name simply gains the prefix. Attributes are copied by qualified name, but
                // children are not copied.
                element = doc.createElement(pre.isEmpty() ? node.getNodeName() : pre + node.getNodeName().substring(node.getNodeName().indexOf(':') + 1));
                Map<String, String> map = extractAttributes(node);
                for(String key : map.keySet())
                    element.setAttribute(key, map.get(key));
                break;
            case Node.TEXT_NODE:
                // A text node comes back as the same node, not a copy; node types other than
                // element and text give null.
                return node;
        }
        return element;
    }

    public static Element createItsNode(Document doc, Node bookmarkNode, ItsElementManager manager){
        String id = XMLUtil.extractId(bookmarkNode);
        Element e = doc.createElement("text:span");
        IitsTagElement its = manager.findById(id);
        // Each ITS attribute of the found element is set by name and value on the new span, which
        // is returned without being attached to the document.
        for(IitsAttribute itsAttribute : its.getAttributes()){
            XMLUtil.setAttribute(itsAttribute.getItsAttributeName(), itsAttribute.getItsAttributeValue(), e);
        }
        return e;
    }

}
