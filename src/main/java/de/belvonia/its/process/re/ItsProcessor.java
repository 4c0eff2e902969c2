/*
 * Converts the content.xml of an ODT archive between bookmark-delimited text and ITS span markup,
 * rebuilding it as an ItsTree through SAX handlers. forward uses ForwardHandler to replace
 * bookmarks named its-[id] with its:span elements whose attributes come from the given manager;
 * backward uses BackwardHandler to turn its:span elements into styled text:span elements with
 * bookmark pairs, recording their ITS data in a new manager that is serialized beside the target.
 * Either way the printed tree, after an XML declaration, goes to ODTWriter to become target's
 * content.xml. The last tree is kept for getTree; failures are printed and yield null.
 */
package de.belvonia.its.process.re;

import de.belvonia.its.api.ds.IitsTagElement;
import de.belvonia.its.api.process.IitsParserConfig;
import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.process.IOResult;
import de.belvonia.its.process.ItsStyleProcessor;
import de.belvonia.its.process.support.Element;
import de.belvonia.its.process.support.ItsTree;
import de.belvonia.its.spi.ItsElementManager;
import de.belvonia.its.util.ItsSerializerService;
import de.belvonia.its.util.Util;

import java.io.StringReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ItsProcessor {

	/**
	 * One reader serves every call, and each call installs its own handler on it, so two calls
	 * running at once on one instance would replace each other's handler.
	 */
	private XMLReader reader;

	private ODTWriter itsWriter;

	private ItsElementManager manager;

	/**
	 * Set only when a call gets through writing the archive; a call that throws earlier leaves the
	 * previous tree, and the field stays null until the first such call.
	 */
	private ItsTree<Element> tree;

	public ItsProcessor() {
		try {

			reader = XMLReaderFactory.createXMLReader();
			itsWriter = new ODTWriter();

			/* Do not resolve external entities of the parsed documents */
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			Transformer transform = TransformerFactory.newInstance()
					.newTransformer();
			transform.setParameter(OutputKeys.INDENT, "yes");
			transform.setParameter(OutputKeys.ENCODING, "utf-8");
			transform.setParameter(OutputKeys.METHOD, "xml");
		} catch (Exception ioerr) {
			ioerr.printStackTrace();
		}
	}

	/**
	 * Ids are looked up in the manager passed in, not in the manager field, which this method
	 * leaves untouched.
	 */
	public IOResult forward(URI source, URI target, ItsElementManager manager) {
		IOResult result = null;
		try {
			ForwardHandler handler = new ForwardHandler(manager);

			reader.setContentHandler(handler);
			// With this feature on, SAX reports xmlns declarations as ordinary attributes, which
			// extractNamespaces needs in order to copy them onto the root element.
			reader.setFeature("http://xml.org/sax/features/namespace-prefixes",
					true);

			// Only the content.xml entry is parsed; ODTWriter copies every other entry of the
			// source archive unchanged.
			reader.parse(Util.toInputSource(Util.extractZipEntry(source.getPath(), "content.xml")));

			StringBuilder builder = new StringBuilder();
			builder.append(IitsParserConfig.XML_DECLARATION);
			builder.append(handler.root.print());

			itsWriter.writeXML(source, target, builder.toString(), manager);

			result = new IOResult(target);

			tree = handler.root;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Backward processing from its-spans to text styles
	 * 
	 * @param source
	 * @param target
	 * @return
	 */
	public IOResult backward(URI source, URI target) {
		IOResult result = null;
		try {
			BackwardHandler handler = new BackwardHandler();

			reader.setContentHandler(handler);
			reader.setFeature("http://xml.org/sax/features/namespace-prefixes",
					true);

			reader.parse(Util.toInputSource(Util.extractZipEntry(source.getPath(), "content.xml")));

			String xmlout = handler.root.print();

			StringBuilder builder = new StringBuilder();
			builder.append(IitsParserConfig.XML_DECLARATION);
			builder.append(xmlout);

			System.out.println(builder.toString());

			/* Serialize the manager as it contains ITs data allocations */
			this.manager = handler.manager;
			// The file lies beside the target, e.g. target /out/doc.odt gives
			// /out/doc.odt.its-manager.ser, and is written before the archive itself.
			ItsSerializerService.serialize(this.manager,
					target.getPath().concat(".its-manager.ser"));
			
			itsWriter.writeXML(source, target, builder.toString(),
					this.manager);

			result = new IOResult(target);

			tree = handler.root;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Like backward(URI, URI), but reparses an in-memory tree such as the one getTree returns,
	 * takes the other archive entries from odtstub, and prints nothing to standard output.
	 */
	public IOResult backward(ItsTree<Element> odtsource, URI odtstub, URI target) {
		IOResult result = null;
		try {
			BackwardHandler handler = new BackwardHandler();

			reader.setContentHandler(handler);
			reader.setFeature("http://xml.org/sax/features/namespace-prefixes",
					true);

			// The tree is printed without an XML declaration and reparsed, so its text must be a
			// single well-formed element.
			reader.parse(new InputSource(new StringReader(odtsource.print())));

			String xmlout = handler.root.print();

			StringBuilder builder = new StringBuilder();
			builder.append(IitsParserConfig.XML_DECLARATION);
			builder.append(xmlout);

			/* Serialize the manager as it contains ITs data allocations */
			this.manager = handler.manager;
			ItsSerializerService.serialize(this.manager,
					target.getPath().concat(".its-manager.ser"));

			itsWriter.writeXML(odtstub, target, builder.toString(),
					this.manager);

			result = new IOResult(target);

			tree = handler.root;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public ItsTree<Element> getTree() {
		return this.tree;
	}

	/**
	 * Copies every element and text run into an ItsTree, except that a bookmark-start whose name
	 * resolves to a manager element becomes an its:span carrying that element's attributes, and
	 * its bookmark-end adds nothing; bookmarks that resolve to no element are copied like any
	 * other element.
	 */
	public static class ForwardHandler extends DefaultHandler {

		/**
		 * Emptied after each use, so every characters() call becomes its own text node; text the
		 * parser reports in pieces yields several adjacent nodes.
		 */
		private StringBuffer cb = new StringBuffer();

		private ItsTree<Element> root;

		/**
		 * Current insertion node: start tags descend into the node they insert and end tags climb
		 * back to its parent.
		 */
		private ItsTree<Element> next;

		/**
		 * Holds the span opened by a bookmark-start until that bookmark's own end tag is seen.
		 */
		private Stack<ItsTree<Element>> stack = new Stack<ItsTree<Element>>();

		private ItsElementManager manager;

		public ForwardHandler(ItsElementManager manager) {
			this.manager = manager;
			this.next = null;
		}

		@Override
		public void characters(char ch[], int start, int length)
				throws SAXException {
			if (next == null) {
				next = root;
			}
			next.insert(new Element(cb.append(ch, start, length).toString()));
			cb.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			// BackwardHandler names bookmarks its-[id], e.g. its-[12]; the text between the
			// brackets is the id looked up here. Null for other elements and other bookmarks.
			IitsTagElement itsElement = isBegin(qName) || isEnd(qName)
					? manager.findById(Util.crop(getId(attributes), "[", "]")) : null;

			if (root == null) {
				/*
				 * For the case no the root element is obtained yet, insert it
				 * as the parent that contains all other nodes
				 */
				Map<String, String> namespaces = extractAttributes(attributes,
						true);
				// Besides the namespaces declared in the source, the root gets its:version 2.0 and
				// the ITS namespace, so the result declares ITS 2.0.
				namespaces.put("its:version", "2.0");
				namespaces.put("xmlns:its", "http://www.w3.org/2005/11/its");
				this.root = new ItsTree<Element>(new Element(Util.cut(qName, ":",
						0), localName, namespaces, true));
			} else if (itsElement != null) {
				/*
				 * In case of a bookmark-begin/end of an ITS element, go to textspan and take up
				 * the id; other bookmarks are copied like any element
				 */
				if (isBegin(qName)) {
					// The span becomes the current node, so the text following the empty
					// bookmark-start lands inside it.
					next = next.insert(createElement(uri, localName, qName,
							attributes, itsElement));
					stack.push(next);
				}
			} else {

				if (next == null) {
					next = root;
				}
				next = next.insert(new Element(Util.cut(qName, ":", 0),
						localName, extractAttributes(attributes, false), false));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Popping restores the span as current node instead of stepping to its parent; the
			// bookmark-start is empty, so its end tag comes at once, and the span must stay open
			// for the text that follows until the bookmark-end.
			if (!stack.isEmpty()) {
				while (!stack.isEmpty()) {
					next = stack.pop();
				}
			} else if (next != null) {
				// A bookmark-end that matched a span inserted nothing, so stepping up here closes
				// that span; for other elements it closes the element itself.
				next = next.getParent();
			}
		}

		private String getId(Attributes attributes) {
			return attributes.getValue("text:name");
		}

		/**
		 * Create an ITS span element to convert the ODT bookmarks to.
		 * 
		 * @param uri
		 * @param localName
		 * @param qName
		 * @param attributes
		 * @param e
		 * @return
		 */
		public Element createElement(String uri, String localName,
				String qName, Attributes attributes, IitsTagElement e) {
			// Only the ITS element's rendered attributes shape the span; the other parameters do
			// not affect the result.
			return new Element("its", "span",
					e.renderAttributes());
		}

		private Map<String, String> extractAttributes(Attributes attributes,
				boolean extractNS) {
			// With extractNS only xmlns declarations are kept; otherwise every attribute is copied
			// under its qualified name.
			if (extractNS) {
				return extractNamespaces(attributes);
			}

			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < attributes.getLength(); i++) {
				map.put(attributes.getQName(i), attributes.getValue(i));
			}
			return map;
		}

		private Map<String, String> extractNamespaces(Attributes attributes) {
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < attributes.getLength(); i++) {
				// Matches both the default declaration xmlns and prefixed ones such as xmlns:text.
				if (attributes.getQName(i).startsWith("xmlns")) {
					map.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
			return map;
		}

		private boolean isBegin(String qname) {
			return "text:bookmark-start".equals(qname);
		}

		private boolean isEnd(String qname) {
			return "text:bookmark-end".equals(qname);
		}
	}

	/**
	 * Turns each its:span with attributes into a text:span whose style id comes from
	 * ItsStyleProcessor, holding a bookmark-start named its-[id] before the span's content and a
	 * bookmark-end after it. The span's attributes become an element in this handler's manager,
	 * nested under the element of the enclosing span.
	 */
	public static class BackwardHandler extends DefaultHandler {

		private static final String ITS_ELEMENT_NAME = "its:span";

		/**
		 * Element created for an outermost span, one that has no enclosing ITS element.
		 */
		private IitsTagElement itsroot;

		/**
		 * ITS element of the innermost open span; the next span's element is attached under it.
		 */
		private IitsTagElement itsnext;

		private ItsTree<Element> root;

		private ItsTree<Element> next;

		private StringBuffer sb = new StringBuffer();

		/** Per open its:span, whether it got an element and a text:span. */
		private Stack<Boolean> spans = new Stack<Boolean>();

		/**
		 * ItsProcessor takes this manager once parsing ends and serializes it.
		 */
		private ItsElementManager manager = ItsElementManager.getManager(true);

		public BackwardHandler() {
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (this.next == null) {
				this.next = this.root;
			}
			this.next.insert(new Element(this.sb.append(ch, start, length)
					.toString()));
			sb.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {

			Map<String, String> map = new HashMap<String, String>();

			if (root == null) {
				/*
				 * For the case no the tree's root is obtained yet, insert it as
				 * the parent node containing all other nodes
				 */
				Map<String, String> namespaces = extractAttributes(atts, true);
				namespaces.put("xmlns:its",
						"http://www.w3.org/2005/11/its");
				// Unlike ForwardHandler, no its:version attribute is added to the root.
				root = new ItsTree<Element>(new Element(Util.cut(qName, ":", 0),
						localName, namespaces, true));
			} else if (isItsElement(qName)) {

				if (this.next == null) {
					this.next = this.root;
				}

				map.clear();
				/**
				 * First insert the ITS-span-element and process the its
				 * attributes Create an ODT bookmark-start element as pointer to
				 * its text area
				 */
				IitsTagElement parent = this.itsnext;
				// putItsElement sets itsnext to the element made from this span's attributes, or
				// to null if there are none; parent keeps the enclosing element so it can be
				// restored.
				putItsElement(this.itsnext, extractAttributes(atts, false));
				// The matching end tag pops this flag to learn whether there is a text:span to
				// close.
				spans.push(this.itsnext != null);

				// A span without attributes yields no element, and no text:span or bookmark is
				// inserted for it; the enclosing span stays the current one.
				if (this.itsnext == null) {
					this.itsnext = parent;
				} else {
					// The text:span becomes the current node, so the span's text and nested spans
					// go inside it.
					this.next = this.next
							.insert(new Element(
									"text",
									"span",
									"text:style-name",
									ItsStyleProcessor.getProcessor().getStyleId(
											this.itsnext)));

					map.put("text:name", "its-[" + this.itsnext.getId().getString()
							+ "]");
					// The empty bookmark-start is added as first child, and getParent steps back
					// so the text:span stays current.
					this.next = this.next.insert(
							new Element("text", "bookmark-start", map, false))
							.getParent();
				}
			} else {
				/* other elements */
				if (this.next == null) {
					this.next = this.root;
				}
				this.next = this.next.insert(new Element(
						Util.cut(qName, ":", 0), localName, extractAttributes(atts,
								false), false));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			if (isItsElement(qName)) {

				// nothing was opened for a span without attributes
				if (!spans.pop()) {
					return;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("text:name",
						"its-[" + this.itsnext.getId().getString() + "]");

				// The bookmark-end follows the span's content; the first getParent returns to the
				// text:span and the second leaves it, undoing the two levels opened at the start.
				this.next = this.next
						.insert(new Element("text", "bookmark-end", map, false))
						.getParent().getParent();

				/* Set back the attribute's pointer to the its-parent */
				if (itsnext.getParentElement().equals(this.itsroot)) {
					itsnext = this.itsroot;
				} else {
					itsnext = itsnext.getParentElement();
				}
			} else {
				// Other end tags climb one level; an end tag seen while no node is current is
				// ignored.
				if (this.next != null) {
					this.next = this.next.getParent();
				}
			}
		}

		protected boolean isItsElement(String qname) {
			return ITS_ELEMENT_NAME.equals(qname);
		}

		private Map<String, String> extractAttributes(Attributes attributes,
				boolean extractNS) {
			if (extractNS) {
				return extractNamespaces(attributes);
			}

			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < attributes.getLength(); i++) {
				map.put(attributes.getQName(i), attributes.getValue(i));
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

		protected void putItsElement(IitsTagElement parent,
				Map<String, String> map) {
			ItsAttributes its = null;
			IitsTagElement element = null;

			// The first attribute creates the element, under parent's id when there is a parent,
			// or else as a new itsroot; every later attribute is added to that same element, and
			// with no attributes element stays null.
			for (String nskey : map.keySet()) {
				// ItsAttributes.valueOf throws IllegalArgumentException when no constant matches,
				// which aborts the parse, so backward returns null.
				its = ItsAttributes.valueOf(Util.cut(nskey, ":", 1));

				if (element == null && parent == null) {
					element = manager.insert(its, map.get(nskey));
					itsroot = element;
				} else if (element == null) {
					element = this.manager.insert(parent.getId(), its,
							map.get(nskey));
				} else {
					element.addAttribute(its, map.get(nskey));
				}
			}
			this.itsnext = element;
		}
	}
}
