/*
 * Converts an OpenDocument text file to XLIFF and rebuilds ODF content from XLIFF. forward takes
 * content.xml out of the ODT archive, runs it through an ODFFilter and writes each text unit to an
 * XLIFF file at target. backward parses an XLIFF file into an ItsTree and parses the built-in
 * content.xml skeleton. It then fills the skeleton with one element per trans-unit, copying the
 * target text and turning XLIFF elements that carry ITS data categories into its:span elements.
 * The rebuilt tree is kept in the odttree field, which each backward call replaces.
 */
package de.belvonia.its.process.re;

import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.okapi.ext.IFilter;
import de.belvonia.its.okapi.ext.ODFFilter;
import de.belvonia.its.process.IOResult;
import de.belvonia.its.process.support.Element;
import de.belvonia.its.process.support.ItsTree;
import de.belvonia.its.util.Util;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.sf.okapi.common.Event;
import net.sf.okapi.common.LocaleId;
import net.sf.okapi.common.filterwriter.XLIFFWriter;
import net.sf.okapi.common.resource.RawDocument;

public class XLIFFProcessor {

	/**
	 * Skeleton of a content.xml with the namespaces, fonts and four text styles declared and an
	 * empty office:text, which backward parses and fills with the content rebuilt from XLIFF.
	 */
	private static final String ODTSTUB = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			"<office:document-content" +
			"\txmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\"" +
			"\txmlns:its=\"http://www.w3.org/2005/11/its\" xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\"" +
			"\txmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\"" +
			"\txmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\"" +
			"\txmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\"" +
			"\txmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\"" +
			"\txmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"" +
			"\txmlns:meta=\"urn:oasis:names:tc:opendocument:xmlns:meta:1.0\"" +
			"\txmlns:number=\"urn:oasis:names:tc:opendocument:xmlns:datastyle:1.0\"" +
			"\txmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\"" +
			"\txmlns:chart=\"urn:oasis:names:tc:opendocument:xmlns:chart:1.0\"" +
			"\txmlns:dr3d=\"urn:oasis:names:tc:opendocument:xmlns:dr3d:1.0\" xmlns:math=\"http://www.w3.org/1998/Math/MathML\"" +
			"\txmlns:form=\"urn:oasis:names:tc:opendocument:xmlns:form:1.0\"" +
			"\txmlns:script=\"urn:oasis:names:tc:opendocument:xmlns:script:1.0\"" +
			"\txmlns:ooo=\"http://pelrarix.org/2004/office\" xmlns:ooow=\"http://pelrarix.org/2004/writer\"" +
			"\txmlns:oooc=\"http://pelrarix.org/2004/calc\" xmlns:dom=\"http://www.w3.org/2001/xml-events\"" +
			"\txmlns:xforms=\"http://www.w3.org/2002/xforms\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
			"\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:rpt=\"http://pelrarix.org/2005/report\"" +
			"\txmlns:of=\"urn:oasis:names:tc:opendocument:xmlns:of:1.2\" xmlns:xhtml=\"http://www.w3.org/1999/xhtml\"" +
			"\txmlns:grddl=\"http://www.w3.org/2003/g/data-view#\" xmlns:officeooo=\"http://pelrarix.org/2009/office\"" +
			"\txmlns:tableooo=\"http://pelrarix.org/2009/table\" xmlns:drawooo=\"http://pelrarix.org/2010/draw\"" +
			"\txmlns:calcext=\"urn:org:documentfoundation:names:experimental:calc:xmlns:calcext:1.0\"" +
			"\txmlns:field=\"urn:openoffice:names:experimental:ooo-ms-interop:xmlns:field:1.0\"" +
			"\txmlns:formx=\"urn:openoffice:names:experimental:ooxml-odf-interop:xmlns:form:1.0\"" +
			"\txmlns:css3t=\"http://www.w3.org/TR/css3-text/\" office:version=\"1.2\">" +
			"\t<office:scripts />" +
			"\t<office:font-face-decls>" +
			"\t\t<style:font-face style:name=\"Mangal1\" svg:font-family=\"Mangal\" />" +
			"\t\t<style:font-face style:name=\"Times New Roman\"" +
			"\t\t\tsvg:font-family=\"&apos;Times New Roman&apos;\"" +
			"\t\t\tstyle:font-family-generic=\"roman\" style:font-pitch=\"variable\" />" +
			"\t\t<style:font-face style:name=\"Arial\" svg:font-family=\"Arial\"" +
			"\t\t\tstyle:font-family-generic=\"swiss\" style:font-pitch=\"variable\" />" +
			"\t\t<style:font-face style:name=\"Mangal\" svg:font-family=\"Mangal\"" +
			"\t\t\tstyle:font-family-generic=\"system\" style:font-pitch=\"variable\" />" +
			"\t\t<style:font-face style:name=\"Microsoft YaHei\"" +
			"\t\t\tsvg:font-family=\"&apos;Microsoft YaHei&apos;\"" +
			"\t\t\tstyle:font-family-generic=\"system\" style:font-pitch=\"variable\" />" +
			"\t\t<style:font-face style:name=\"SimSun\" svg:font-family=\"SimSun\"" +
			"\t\t\tstyle:font-family-generic=\"system\" style:font-pitch=\"variable\" />" +
			"\t</office:font-face-decls>" +
			"\t<office:automatic-styles>" +
			"\t\t<!-- translate -->" +
			"\t\t<style:style style:name=\"T1\" style:family=\"text\">" +
			"\t\t\t<style:text-properties fo:background-color=\"#aaffaa\" />" +
			"\t\t</style:style>" +
			"\t\t" +
			"\t\t<!-- localization note -->" +
			"\t\t<style:style style:name=\"T2\" style:family=\"text\">" +
			"\t\t\t<style:text-properties" +
			"\t\t\t\tstyle:text-underline-style=\"solid\" style:text-underline-width=\"bold\"" +
			"\t\t\t\tstyle:text-underline-color=\"font-color\" />" +
			"\t\t</style:style>" +
			"\t\t" +
			"\t\t<!-- locale filter -->" +
			"\t\t<style:style style:name=\"T3\" style:family=\"text\">" +
			"\t\t\t<style:text-properties" +
			"\t\t\t\tstyle:text-overline-style=\"solid\" style:text-overline-width=\"bold\"" +
			"\t\t\t\tstyle:text-overline-color=\"font-color\" />" +
			"\t\t</style:style>" +
			"\t\t<!-- terminology -->" +
			"\t\t<style:style style:name=\"T4\" style:family=\"text\">" +
			"\t\t\t<style:text-properties" +
			"\t\t\t\tfo:background-color=\"#ffaaaa\"" +
			"\t\t\t\t/>" +
			"\t\t</style:style>" +
			"\t</office:automatic-styles>" +
			"\t<office:body>" +
			"\t\t<office:text>" +
			"\t\t<!-- content comes here -->" +
			"\t\t</office:text>" +
			"\t</office:body>" +
			"</office:document-content>";

	/**
	 * Replaced on every backward call and returned by it.
	 */
	private ItsTree<Element> odttree;

	/**
	 * Returns an IOResult for target once the file has been written completely, or null if any
	 * step throws, after printing the stack trace and closing the writer. Both locales go into the
	 * XLIFF header and into the RawDocument the filter reads.
	 */
	public IOResult forward(URI resource, URI target, LocaleId sourceLocale,
			LocaleId targetLocale) {
		IOResult result = null;
		XLIFFWriter writer = new XLIFFWriter();
		try {
			IFilter filter = new ODFFilter();

			// Only the content.xml entry of the archive is filtered; Util extracts it to a file
			// whose URI feeds the RawDocument below.
			URI contentXML = Util.extractZipEntry(resource.getPath(), "content.xml").toURI();
			// The writer has to be created and its file started before any text unit is written,
			// and writeEndFile has to come before close.
			writer.create(new File(target.getPath()).getAbsolutePath(), null, sourceLocale, targetLocale,
							null, "temp.odt", null);
			writer.writeStartFile(null, null, null);
			
			RawDocument document = new RawDocument(contentXML, "utf-8", sourceLocale, targetLocale);
			filter.open(document);
			
			Event evt = null;
			// Events other than TEXT_UNIT produce no XLIFF output.
			while (filter.hasNext()) {
				evt = filter.next();
				switch (evt.getEventType()) {
				case TEXT_UNIT:
					writer.writeTextUnit(evt.getTextUnit());
				default:
				}
			}
			// Close the writer
			writer.writeEndFile();
			writer.close();
			document.close();
			// null tells the caller that the XLIFF is missing or partial
			result = new IOResult(target);
		} catch (Exception e) {
			e.printStackTrace();
			writer.close();
		}
		return result;
	}

	/**
	 * resource is the XLIFF file; target and both locales are not read here. Each non-text child
	 * of the XLIFF body becomes one element directly under office:text, and its target content is
	 * copied into that element in document order.
	 */
	public ItsTree<Element> backward(URI resource, URI target, LocaleId sourceLocale,
			LocaleId targetLocale) {
		
		XLIFFReader xmlreader = new XLIFFReader();
		ItsTree<Element> xlifftree = xmlreader.read(resource);
		// A new reader parses the stub string, so each call starts from a fresh skeleton.
		odttree = new XLIFFReader().read(ODTSTUB);
		ItsTree<Element> odtBody = odttree.findByName("office", "body")
				.findByName("office", "text");
		// The XLIFF body is looked up by local name, with no namespace given.
		ItsTree<Element> xliffbody = xlifftree.findByName(null, "body");
		
		// odtCurrent is the ODF node that receives the next piece of content; it moves down into
		// each new span and back up when text leaves that span's scope.
		ItsTree<Element> odtCurrent = odtBody;
		for (ItsTree<Element> tu : xliffbody.getChildren()) {
			// white space between the units, as in an indented file, is no unit
			if (tu.getHead().isText()) {
				continue;
			}

			// The restype attribute of the trans-unit chooses the ODF element, and text:p is the
			// default.
			Element enclosing = getEnclosingElement(tu);

			ItsTree<Element> paragraph = odtBody.insert(enclosing);
			odtCurrent = paragraph;
			
			// A trans-unit without a direct target child, an untranslated one, stays an empty
			// paragraph.
			ItsTree<Element> tuTarget = findByName(tu, "target");
			if (tuTarget == null) {
				continue;
			}

			// tree iteration for XLIFF.target
			ItsTree<Element> node = tuTarget;

			// Explicit stack for a depth-first walk over the descendants of target. Reversing the
			// child list before addAll puts the first child on top. Children a, b, c are pushed as
			// c, b, a, so a pops first and nodes come out in document order.
			Stack<ItsTree<Element>> children = new Stack<ItsTree<Element>>();

			Collections.reverse(node.getChildren());
			children.addAll(node.getChildren());
	 
			while (!children.isEmpty()) {
				
				// check for its:span data category
				ItsTree<Element> child = children.pop();
				Element head = child.getHead();

				if (head.isText()) {
					

					boolean hasIts = false;

					ItsTree<Element> test = child;
					ItsAttributes.DataCategories dc = null;
					// Walks up from the text to its nearest ancestor that has a data category; dc
					// becomes that ancestor's category, and it stays null, with hasIts false, when
					// no such ancestor exists.
					while ((test = test.getParent()) != null) {
						if (hasDataCategory(test)) {
							dc = XLIFFReader.XLIFF2ITSMapperService.detect(test);
							hasIts = true;
							break;
						}
					}
					
					// Leaves the current span when its category differs from the one around this
					// text, or when the text has no ITS ancestor. Only one level is left per text
					// node. Example: a text whose nearest categorised ancestor has the same
					// category as the span in odtCurrent stays inside that span.
					ItsAttributes.DataCategories current = 
							XLIFFReader.XLIFF2ITSMapperService.detect(odtCurrent);
					if(current != null && !XLIFFReader.XLIFF2ITSMapperService
							.detect(odtCurrent).equals(dc)) {
						odtCurrent = odtCurrent.getParent();
					} else if (!hasIts) {
						odtCurrent = odtCurrent.getParent();
					}
					
					// Stepping up from the paragraph reaches office:text; text must not be placed
					// there, so it falls back to the paragraph.
					if(odtCurrent.equals(odtBody)) {
						odtCurrent = paragraph;
					}

					// insert returns the new text node, and getParent brings odtCurrent back to
					// its container, so the next sibling text lands beside it.
					odtCurrent = odtCurrent
							.insert(new Element(child.getHead().getText()))
							.getParent();
							
				}

				// An element with a data category becomes an its:span. With no categorised
				// ancestor it is a top-level span, so odtCurrent first steps up one level, falling
				// back to the paragraph. odtCurrent then moves into the new span so that the
				// element's text and nested spans go inside it.
				if (hasDataCategory(child)) {

					boolean hasIts = false;

					ItsTree<Element> test = child;
					while ((test = test.getParent()) != null) {
						if (hasDataCategory(test)) {
							hasIts = true;
							break;
						}
					}
					
					if (!hasIts) {
						odtCurrent = odtCurrent.getParent();
					}
					
					if(odtCurrent.equals(odtBody)) {
						odtCurrent = paragraph;
					}

					odtCurrent = odtCurrent.insert(mkSpanElement(
							XLIFFReader.XLIFF2ITSMapperService.convert(child, 
									XLIFFReader.XLIFF2ITSMapperService.detect(child)))
							);
					
				}

				// step one level down towards the leaves.
				if (child.hasChildren()) {

					// push children in reversed order to preserve document order for
					// processing.
					Collections.reverse(child.getChildren());
					// The same reverse-then-push step as for the target, so a node's descendants
					// are visited before its later siblings.
					children.addAll(child.getChildren());

				}

			}

		}

		return odttree;
	}

	/**
	 * Maps a restype such as x-text:h to text:h by dropping the first two characters of the part
	 * before the colon. A missing restype, or one that does not split into exactly two parts,
	 * gives text:p. A first part shorter than two characters makes substring throw.
	 */
	private Element getEnclosingElement(ItsTree<Element> tu) {

		String value = tu.getHead().getAttributes().get("restype");
		
		if(value == null) {
			// default
			return new Element("text", "p");
		}
		
		String[] splitted = value.split("\\:");
		
		if(splitted.length != 2) {
			// default
			return new Element("text", "p");
		}
		String ns = splitted[0].substring("x-".length());
		String el = splitted[1];
		return new Element(ns, el);
	}

	/**
	 * Returns the first direct child element with the given local name, skipping text nodes, or
	 * null; deeper descendants are not searched. backward uses it to find the target of a
	 * trans-unit.
	 */
	protected ItsTree<Element> findByName(ItsTree<Element> t, String name) {
		for (ItsTree<Element> child : t.getChildren()) {
			if (!child.getHead().isText()
					&& child.getHead().getName().equals(name)) {
				return child;
			}
		}

		return null;
	}

	/**
	 * Returns false as soon as a g child has an id other than the given one; a g child without an
	 * id makes equals throw a NullPointerException. The first child that is not a g ends the loop,
	 * and its recursive result is returned without checking later children. An empty group yields
	 * true.
	 */
	public boolean isLeafGroup(String id, ItsTree<Element> group) {
		for (ItsTree<Element> child : group.getChildren()) {
			if (isGroup(child)) {
				if (!child.getHead().getAttributes().get("id").equals(id)) {
					// group, but does not match, thus, not a leaf group.
					return false;
				}

			} else {

				return isLeafGroup(id, child);

			}
		}
		return true;
	}

	private boolean isGroup(ItsTree<Element> child) {
		// Text nodes are excluded before getName is called.
		return !child.getHead().isText() && child.getHead().getName().equals("g");
	}

	/**
	 * A non-null result from the mapper service means the node carries an ITS data category;
	 * backward calls this on XLIFF nodes and their ancestors.
	 */
	public boolean hasDataCategory(ItsTree<Element> child) {
		return XLIFFReader.XLIFF2ITSMapperService.detect(child) != null;
	}
	
	/**
	 * Builds an its:span that carries the ITS attributes converted from an XLIFF node's data
	 * category.
	 */
	protected Element mkSpanElement(Map<ItsAttributes, List<String>> mapping) {
		return new Element("its", "span", mapping);
	}
}
