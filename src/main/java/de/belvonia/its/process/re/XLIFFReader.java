package de.belvonia.its.process.re;

import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.process.support.Element;
import de.belvonia.its.process.support.ItsTree;
import de.belvonia.its.util.Util;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * 
 * <h4>Supported annotations</h4>
 * <dl>
 * <dt>localizationNotes</dt>
 * <dd>its:locNote, its:locNoteType</dd>
 * <dt>terminology</dt>
 * <dd>its:term, its:termInfoRef, its:termConfidence</dd>
 * <dt>translate</dt>
 * <dd>its:translate</dd>
 * <dt>locale filter</dt>
 * <dd>its:localeFilterList, its:localeFilterType</dd>
 * </dl>
 * 
 */
public class XLIFFReader {

	/**
	 * 
	 * Maps XLIFF tags to data category standoff markup.
	 * 
	 */
	public static class XLIFF2ITSMapperService {

		/**
		 * Attribute keys are qualified names such as "itsxlf:termConfidence", so detection matches
		 * these literal prefixes; a document that binds the same namespace to another prefix is
		 * not recognized.
		 */
		final static String prefixExt = "itsxlf";

		final static String prefixNor = "its";

		public static boolean isLocNote(ItsTree<Element> t) {
			return Util.matchesAny(t.getHead().getAttributes(), prefixExt + ":locNoteType", "comment")
					|| Util.matchesAny(t.getHead().getAttributes(), prefixNor + ":locNoteType", prefixNor + ":locNote");
		}

		public static boolean isTranslate(ItsTree<Element> t) {
			if (!Util.matchesAny(t.getHead().getAttributes(), prefixNor + ":translate") && !t.getHead().getAttributes().containsKey("mtype")) {
				return false;
			}
			// its:translate alone, without an mtype, marks the element too
			return "protected".equals(t.getHead().getAttributes().get("mtype"))
					|| !t.getHead().getAttributes().containsKey("mtype");
		}

		public static boolean isLocFilter(ItsTree<Element> t) {
			return Util.matchesAny(t.getHead().getAttributes(), prefixNor + ":localeFilterList",
					prefixNor + ":localeFilterType");
		}

		public static boolean isTerminology(ItsTree<Element> t) {
			if (!Util.matchesAny(t.getHead().getAttributes(), prefixExt + ":termConfidence", prefixExt + ":termInfoRef")
					&& !t.getHead().getAttributes().containsKey("mtype")) {
				return Util.matchesAny(t.getHead().getAttributes(), prefixNor + ":termConfidence", prefixNor + ":termInfoRef");
			}
			return "term".equals(t.getHead().getAttributes().get("mtype"));
		}

		/**
		 * The checks run in a fixed order and the first match wins, so an element carrying both
		 * locale filter and note attributes is reported only as LOCALEFILTER. Returns null for a
		 * null head or when nothing matches.
		 */
		public static ItsAttributes.DataCategories detect(ItsTree<Element> t) {
			if (t.getHead() == null)
				return null;
			if (isLocFilter(t)) {
				return ItsAttributes.DataCategories.LOCALEFILTER;
			}
			if (isLocNote(t)) {
				return ItsAttributes.DataCategories.LOCALIZATIONNOTE;
			}
			if (isTerminology(t)) {
				return ItsAttributes.DataCategories.TERMINOLOGY;
			}
			if (isTranslate(t)) {
				return ItsAttributes.DataCategories.TRANSLATE;
			}
			return null;
		}

		/**
		 * dc must not be null, since a switch on a null enum throws NullPointerException; check
		 * the result of detect first. Keys with no mapping for dc are ignored, and the default
		 * branch returns an empty map.
		 */
		public static Map<ItsAttributes, List<String>> convert(ItsTree<Element> t, ItsAttributes.DataCategories dc) {

			Map<ItsAttributes, List<String>> mapping = new HashMap<ItsAttributes, List<String>>();
			Element head = t.getHead();
			Map<String, String> attributes = head.getAttributes();
			List<String> list = null;

			// Aggregate attributes that map to one data category.
			switch (dc) {

			case LOCALEFILTER:
				// Keys come from a HashMap in no fixed order; each target list is separate, so the
				// order does not change the result.
				for (String key : attributes.keySet()) {
					if ((prefixNor + ":localeFilterList").equals(key)) {
						if (mapping.containsKey(ItsAttributes.localeFilterList)) // key is already
							list = mapping.get(ItsAttributes.localeFilterList);
						else
							list = new ArrayList<String>();
						list.add(attributes.get(key));
						mapping.put(ItsAttributes.localeFilterList, list);
					} else if ((prefixNor + ":localeFilterType").equals(key)) {
						if (mapping.containsKey(ItsAttributes.localeFilterType)) // key is already
							list = mapping.get(ItsAttributes.localeFilterType);
						else
							list = new ArrayList<String>();
						list.add(attributes.get(key));
						mapping.put(ItsAttributes.localeFilterType, list);
					}
				}
				break;

			case LOCALIZATIONNOTE:
				for (String key : attributes.keySet()) {
					if ((prefixExt + ":locNoteType").equals(key)) {
						if (mapping.containsKey(ItsAttributes.locNoteType)) // key is already
							list = mapping.get(ItsAttributes.locNoteType);
						else
							list = new ArrayList<String>();
						list.add(attributes.get(key));
						mapping.put(ItsAttributes.locNoteType, list);
					}
					if ("comment".equals(key)) {
						if (mapping.containsKey(ItsAttributes.locNote)) // key is already
							list = mapping.get(key);
						else
							list = new ArrayList<String>();
						list.add(attributes.get(key));
						mapping.put(ItsAttributes.locNote, list);
					}
				}
				break;
			case TERMINOLOGY:
				for (String key : attributes.keySet()) {
					if ("mtype".equals(key) && attributes.get(key).equals("term")) {
						if (mapping.containsKey(ItsAttributes.term)) // key is already
							list = mapping.get(ItsAttributes.term);
						else
							list = new ArrayList<String>();
						// mtype="term" has no value of its own and becomes term "yes"; converting
						// with TERMINOLOGY an element with mtype="term" and
						// itsxlf:termConfidence="0.8" gives {term=[yes], termConfidence=[0.8]}.
						list.add("yes");
						mapping.put(ItsAttributes.term, list);
					} else if ((prefixExt + ":termConfidence").equals(key)) {
						if (mapping.containsKey(ItsAttributes.termConfidence)) // key is already
							list = mapping.get(ItsAttributes.termConfidence);
						else
							list = new ArrayList<String>();
						list.add(attributes.get(key));
						mapping.put(ItsAttributes.termConfidence, list);
					} else if ((prefixExt + ":termInfoRef").equals(key)) {
						if (mapping.containsKey(ItsAttributes.termInfoRef)) // key is already
							list = mapping.get(ItsAttributes.termInfoRef);
						else
							list = new ArrayList<String>();
						list.add(attributes.get(key));
						mapping.put(ItsAttributes.termInfoRef, list);
					}
				}
				break;
			case TRANSLATE:
				for (String key : attributes.keySet()) {
					if ("mtype".equals(key) && attributes.get(key).equals("protected")) {
						if (mapping.containsKey(ItsAttributes.translate)) // key is already
							list = mapping.get(ItsAttributes.translate);
						else
							list = new ArrayList<String>();
						// Only mtype="protected" is mapped, to translate "no"; any other mtype
						// value adds nothing.
						list.add("no");
						mapping.put(ItsAttributes.translate, list);
					} else if ((prefixNor + ":translate").equals(key) && !attributes.containsKey("mtype")) {
						// its:translate without an mtype keeps its own value
						list = new ArrayList<String>();
						list.add(attributes.get(key));
						mapping.put(ItsAttributes.translate, list);
					}
				}
				break;
			default:
				break;
			}

			return mapping;
		}
	}

	/**
	 * 
	 * SAX handler that builds a tree from an XLIFF document.
	 * 
	 */
	static class XLIFFHandler extends DefaultHandler {

		/**
		 * The root of the XML tree (the document's root element).
		 */
		private ItsTree<Element> root;

		/**
		 * The (next) insertion point in the XML tree during parsing. The point
		 * changes with every opening and closing of xml tags.
		 */
		private ItsTree<Element> next;

		/**
		 * The character buffer. It is used to collect character data between
		 * xml tags and to build text elements later on.
		 */
		private StringBuilder cb = new StringBuilder();

		/**
		 * The stack for keeping track of the context. It is consulted when
		 * xml tags are closed.
		 */
		private Stack<ItsTree<Element>> stack = new Stack<ItsTree<Element>>();

		public XLIFFHandler() {
		}

		@Override
		public void startDocument() throws SAXException {
			// every read builds a tree of its own
			root = null;
			next = null;
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// next stays null while only the root is open, so text directly inside the root is
			// attached to the root.
			if (next == null) {
				next = root;
			}

			cb.append(ch, start, length);

			// Only a callback that is exactly one \r or \n is dropped; "\r\n" or indentation
			// spaces still become text nodes.
			if (cb.toString().matches("[\r\n]")) {
				cb.setLength(0); // Omit a lone \n or \r
				return;
			}

			// Each callback becomes its own text node, and SAX may split one run of text across
			// several calls, so one text run can end up as several adjacent text elements. The
			// buffer is cleared afterwards and never carries text to the next call.
			next.insert(textElement(cb.toString()));
			cb.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			// The first element opened becomes the root and keeps its namespace declarations; on
			// later elements xmlns attributes are dropped by extractAttributes.
			if (root == null) {
				root = new ItsTree<Element>(rootElement(prefixOf(qName), localName, attributes));
			} else {
				if (next == null) {
					next = root;
				}
				// next moves down to the new node so that its text and children nest under it.
				next = next.insert(element(prefixOf(qName), localName, attributes));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (!stack.isEmpty()) {
				// Unwind the stacked context
				while (!stack.isEmpty()) {
					next = stack.pop();
				}
			} else if (next != null) {
				// Closing a direct child of the root moves next back to the root; closing the root
				// sets it to null.
				next = next.getParent();
			}
		}

		/**
		 * Text element creator.
		 */
		protected Element textElement(String text) {
			return new Element(text);
		}

		/**
		 * Element creator.
		 * 
		 * @param prefix The prefix for faking a name space.
		 * @param name The local name of the element.
		 */
		protected Element element(String prefix, String name, Attributes attributes) {
			return new Element(prefix, name, extractAttributes(attributes, false), false);
		}

		/**
		 * Creates an element representing the XML tree root element.
		 */
		protected Element rootElement(String prefix, String name, Attributes attributes) {
			// The root element holds both its namespace declarations and its ordinary attributes.
			Element element = new Element(prefix, name, extractNamespaces(attributes), true);
			element.addAttributes(extractAttributes(attributes, false));

			return element;
		}

		/**
		 * Prefix extractor. Returns <code>null</code> if no prefix is found.
		 */
		protected String prefixOf(String qName) {

			String prefix = Util.cut(qName, ":", 0);

			// When cutting at ":" leaves the name unchanged there is no prefix, so null is
			// returned rather than the local name.
			return qName.equals(prefix) ? null : prefix;
		}

		private Map<String, String> extractAttributes(Attributes attributes, boolean extractNS) {
			if (extractNS) {
				return extractNamespaces(attributes);
			}

			Map<String, String> map = new HashMap<String, String>();

			for (int i = 0; i < attributes.getLength(); i++) {
				// Names "xmlns" and "xmlns:..." are excluded here and collected by
				// extractNamespaces instead.
				if (!attributes.getQName(i).startsWith("xmlns")) {
					map.put(attributes.getQName(i), attributes.getValue(i));
				}
			}

			return map;
		}

		private Map<String, String> extractNamespaces(Attributes attributes) {
			Map<String, String> map = new HashMap<String, String>();

			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getQName(i).startsWith("xmlns")) {
					map.put(attributes.getQName(i), attributes.getValue(i));
				}
			}

			return map;
		}
	}

	private XMLReader reader;

	private XLIFFHandler handler;

	public XLIFFReader() {
		try {
			this.reader = XMLReaderFactory.createXMLReader();
			// With this feature on, xmlns declarations are reported in Attributes along with
			// qualified names, which extractNamespaces and the prefix-based attribute keys rely
			// on.
			this.reader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			// One handler serves every read on this instance, and read returns its root field,
			// which each document starts afresh.
			this.handler = new XLIFFHandler();
			this.reader.setContentHandler(handler);
			// Do not resolve external entities
			this.reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			this.reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Parses a given string to a tree.
	 * 
	 * @param xml The basic XML document that shall be mapped to a tree.
	 * @return The tree.
	 */
	public ItsTree<Element> read(String xml) {
		try {
			reader.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure yields a one-node tree instead of an exception; its head is built
			// with the same constructor textElement() uses for text, so isEmpty() on it returns false.
			return new ItsTree<Element>(new Element(null));
		}

		return handler.root;
	}

	/**
	 * 
	 * Parses a given file resource into a tree.
	 * 
	 * @param xliffsource An URI to a XLIFF instance.
	 * @return The tree.
	 */
	public ItsTree<Element> read(URI xliffsource) {
		try {
			// Only the path of the URI is passed on; scheme, host and query are not used.
			reader.parse(Util.toInputSource(xliffsource.getPath()));
		} catch (Exception e) {
			e.printStackTrace();
			return new ItsTree<Element>(new Element(null));
		}

		return handler.root;
	}

}
