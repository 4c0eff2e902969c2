/*
 * Parses an ODF content stream with StAX in a single pass inside open, turning each text:p or
 * text:h into a TEXT_UNIT event that is stored in a list for hasNext and next to walk. A stack of
 * open paragraphs gives the current one. Characters, text:s spaces and text:tab tabs are appended
 * to that paragraph's fragment. A stack of open its:span entries records where each span began in
 * the coded text, and when a span closes, the annotations read at its start are put on the range
 * it covered. hasNext answers false until open has run.
 */
package de.belvonia.its.okapi.ext;

import de.belvonia.its.api.process.IitsParserConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import net.sf.okapi.common.Event;
import net.sf.okapi.common.EventType;
import net.sf.okapi.common.annotation.GenericAnnotation;
import net.sf.okapi.common.annotation.GenericAnnotationType;
import net.sf.okapi.common.annotation.GenericAnnotations;
import net.sf.okapi.common.resource.RawDocument;
import net.sf.okapi.common.resource.TextFragment;
import net.sf.okapi.common.resource.TextUnit;

/**
 * Reads the content.xml of an ITS-annotated ODT and gives one TEXT_UNIT event per text:p or
 * text:h of the body. The unit's type is "x-text:p" or "x-text:h", its source the paragraph's
 * text, and each its:span becomes an ITS annotation on the text it holds.
 */
public class ODFFilter implements IFilter {

	private static final String ODF_TEXT = "urn:oasis:names:tc:opendocument:xmlns:text:1.0";
	private static final String ITS = IitsParserConfig.ITS_NAMESPACE_URI;

	/**
	 * Set only by open, after the whole input has been read.
	 */
	private Iterator<Event> events;

	/** An open its:span: where it starts in the coded text, and its annotations. */
	private static class Span {
		/**
		 * Length of the coded text when the span opened; together with the length at its close it
		 * bounds the annotated range.
		 */
		final int start;
		final GenericAnnotations annotations;

		Span(int start, GenericAnnotations annotations) {
			this.start = start;
			this.annotations = annotations;
		}
	}

	/** An open paragraph with its text and open spans. */
	private static class Paragraph {
		final String type;
		final TextFragment fragment = new TextFragment();
		final Deque<Span> spans = new ArrayDeque<Span>();

		Paragraph(String type) {
			this.type = type;
		}
	}

	@Override
	public void open(RawDocument input) {
		// Units are collected up front, so the input is fully read and its reader closed before
		// the first event is handed out.
		List<Event> list = new LinkedList<Event>();
		// Stack of open paragraphs. A paragraph nested in another closes first, so it gets the
		// lower id, and text after it goes back to the outer one.
		Deque<Paragraph> paragraphs = new ArrayDeque<Paragraph>();
		// Ids count up from 1 in the order paragraphs close: the first one closed becomes unit
		// "1".
		int id = 0;
		try {
			XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(input.getStream());
			while (reader.hasNext()) {
				int event = reader.next();
				// Peeked before the event is handled, so on a closing p or h this is the paragraph
				// being closed, and a closing span pops from its own paragraph's stack.
				Paragraph current = paragraphs.peek();
				if (event == XMLStreamConstants.START_ELEMENT) {
					String ns = reader.getNamespaceURI();
					String name = reader.getLocalName();
					// Any text:p or text:h in the stream opens a paragraph, and its type is the
					// local name prefixed with x-text:, so text:h gives "x-text:h".
					if (ODF_TEXT.equals(ns) && ("p".equals(name) || "h".equals(name))) {
						paragraphs.push(new Paragraph("x-text:" + name));
					} else if (current != null && ITS.equals(ns) && "span".equals(name)) {
						// The start is taken in coded text, where markers of earlier inner spans
						// already count, so it lines up with the offsets annotate uses at the
						// close.
						current.spans.push(new Span(current.fragment.getCodedText().length(), annotations(reader)));
					} else if (current != null && ODF_TEXT.equals(ns) && "s".equals(name)) {
						// text:c gives the count of spaces; without it one space is written. So
						// c="3" appends three spaces, c="0" appends none, and a non-number ends in
						// the IllegalStateException below.
						String c = reader.getAttributeValue(ODF_TEXT, "c");
						for (int i = (c == null ? 1 : Integer.parseInt(c)); i > 0; i--)
							current.fragment.append(' ');
					} else if (current != null && ODF_TEXT.equals(ns) && "tab".equals(name)) {
						current.fragment.append('\t');
					}
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					String ns = reader.getNamespaceURI();
					String name = reader.getLocalName();
					// Outside any paragraph current is null, so a stray closing p or h is ignored.
					if (current != null && ODF_TEXT.equals(ns) && ("p".equals(name) || "h".equals(name))) {
						paragraphs.pop();
						TextUnit tu = new TextUnit(String.valueOf(++id));
						tu.setType(current.type);
						tu.setSourceContent(current.fragment);
						list.add(new Event(EventType.TEXT_UNIT, tu));
					} else if (current != null && ITS.equals(ns) && "span".equals(name)) {
						Span span = current.spans.pop();
						// Annotating when the span closes keeps the offsets right: the markers of
						// inner spans are already part of the coded text.
						if (!span.annotations.isEmpty())
							current.fragment.annotate(span.start, current.fragment.getCodedText().length(),
									GenericAnnotationType.GENERIC, span.annotations);
					}
				} else if (current != null
						&& (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA)) {
					// Outside a paragraph, character data is dropped. Text split over several
					// CHARACTERS or CDATA events is simply appended piece by piece.
					current.fragment.append(reader.getText());
				}
			}
			reader.close();
		} catch (Exception e) {
			// Any failure, whether stream, parse or number format, is rethrown unchecked with the
			// input's URI, and events is then not replaced.
			throw new IllegalStateException("cannot read " + input.getInputURI(), e);
		}
		events = list.iterator();
	}

	/** Maps the its: attributes of a span onto Okapi's ITS annotations. */
	private GenericAnnotations annotations(XMLStreamReader reader) {
		// The nine known its: attributes are gathered first and the annotations built afterwards,
		// so their order on the span does not matter. Attributes in other namespaces and unknown
		// its: names are skipped.
		String translate = null, locNote = null, locNoteRef = null, locNoteType = null, term = null,
				termInfoRef = null, termConfidence = null, localeFilterList = null, localeFilterType = null;
		for (int i = 0; i < reader.getAttributeCount(); i++) {
			if (!ITS.equals(reader.getAttributeNamespace(i)))
				continue;
			String value = reader.getAttributeValue(i);
			switch (reader.getAttributeLocalName(i)) {
			case "translate": translate = value; break;
			case "locNote": locNote = value; break;
			case "locNoteRef": locNoteRef = value; break;
			case "locNoteType": locNoteType = value; break;
			case "term": term = value; break;
			case "termInfoRef": termInfoRef = value; break;
			case "termConfidence": termConfidence = value; break;
			case "localeFilterList": localeFilterList = value; break;
			case "localeFilterType": localeFilterType = value; break;
			default: break;
			}
		}
		GenericAnnotations anns = new GenericAnnotations();
		// Only the exact value "yes" maps to true; "no", "No" or any other value gives false.
		if (translate != null)
			anns.add(new GenericAnnotation(GenericAnnotationType.TRANSLATE,
					GenericAnnotationType.TRANSLATE_VALUE, "yes".equals(translate)));
		// A note is made when either the text or the reference is non-empty. The text wins, a
		// reference alone becomes "REF:" plus its value, and a missing locNoteType becomes
		// "description".
		if (notEmpty(locNote) || notEmpty(locNoteRef))
			anns.add(new GenericAnnotation(GenericAnnotationType.LOCNOTE,
					GenericAnnotationType.LOCNOTE_VALUE, notEmpty(locNote) ? locNote : "REF:" + locNoteRef,
					GenericAnnotationType.LOCNOTE_TYPE, locNoteType == null ? "description" : locNoteType));
		// A term annotation is made when any of the three term attributes is present, unless term
		// is exactly "no". A non-numeric confidence throws NumberFormatException, which open turns
		// into IllegalStateException.
		if ((term != null || termInfoRef != null || termConfidence != null) && !"no".equals(term)) {
			GenericAnnotation ann = new GenericAnnotation(GenericAnnotationType.TERM);
			if (notEmpty(termConfidence))
				ann.setDouble(GenericAnnotationType.TERM_CONFIDENCE, Double.valueOf(termConfidence));
			if (notEmpty(termInfoRef))
				ann.setString(GenericAnnotationType.TERM_INFO, "REF:" + termInfoRef);
			anns.add(ann);
		}
		// "exclude" adds a leading "!", and a missing list becomes "*". So type "exclude" with
		// list "fr" gives "!fr", and a type given alone gives "*" or "!*".
		if (localeFilterList != null || localeFilterType != null)
			anns.add(new GenericAnnotation(GenericAnnotationType.LOCFILTER, GenericAnnotationType.LOCFILTER_VALUE,
					("exclude".equals(localeFilterType) ? "!" : "") + (localeFilterList == null ? "*" : localeFilterList)));
		return anns;
	}

	private static boolean notEmpty(String value) {
		return value != null && !value.isEmpty();
	}

	@Override
	public boolean hasNext() {
		return events != null && events.hasNext();
	}

	@Override
	public Event next() {
		return events.next();
	}
}
