package de.belvonia.its.process.support;

import de.belvonia.its.ds.ItsAttributes;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Head of an {@link ItsTree} node: either a text run or an XML element with a prefix, a local
 * name and its attributes by qualified name. Two elements are equal when prefix, name and text
 * are, so a probe built from prefix and name finds a stored element whatever its attributes.
 */
public class Element {

	private String prefix;
	private String name;
	private String text;
	private boolean isText;
	private Map<String, String> attributes = new LinkedHashMap<String, String>();

	/** A text node; the text is kept as parsed and escaped when printed. */
	public Element(String text) {
		this.text = text;
		this.isText = true;
	}

	public Element(String prefix, String name) {
		this.prefix = prefix;
		this.name = name;
	}

	/** The root element gets its namespace declarations passed in as attributes. */
	public Element(String prefix, String name, Map<String, String> attributes, boolean root) {
		this(prefix, name);
		addAttributes(attributes);
	}

	/** Each entry becomes an its:&lt;attribute name&gt; attribute, several values joined by ", ". */
	public Element(String prefix, String name, Map<ItsAttributes, List<String>> its) {
		this(prefix, name);
		for (Map.Entry<ItsAttributes, List<String>> entry : its.entrySet()) {
			attributes.put("its:" + entry.getKey().getAttributeName(), String.join(", ", entry.getValue()));
		}
	}

	public Element(String prefix, String name, String attributeName, String attributeValue) {
		this(prefix, name);
		attributes.put(attributeName, attributeValue);
	}

	public String getPrefix() {
		return prefix;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public boolean isText() {
		return isText;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void addAttributes(Map<String, String> more) {
		attributes.putAll(more);
	}

	/** The start tag, self-closing when empty. */
	public String start(boolean empty) {
		StringBuilder sb = new StringBuilder("<").append(qName());
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			sb.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
		}
		return sb.append(empty ? "/>" : ">").toString();
	}

	public String end() {
		return "</" + qName() + ">";
	}

	private String qName() {
		return prefix == null ? name : prefix + ":" + name;
	}

	/** Escapes text or an attribute value for XML output. */
	public static String escape(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Element))
			return false;
		Element other = (Element) obj;
		return Objects.equals(prefix, other.prefix) && Objects.equals(name, other.name) && Objects.equals(text, other.text);
	}

	@Override
	public int hashCode() {
		return Objects.hash(prefix, name, text);
	}
}
