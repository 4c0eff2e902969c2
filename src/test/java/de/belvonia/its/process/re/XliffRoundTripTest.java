/*
 * Runs the ODT to ITS to XLIFF conversion and back on a small ODT archive built on the fly, then
 * checks the XLIFF and the rebuilt content.xml as strings. CONTENT holds a heading with a foreign
 * bookmark and escaped text, a paragraph with an its- bookmark around one word and a non-ASCII
 * letter, and an empty paragraph. Other tests call XLIFFReader directly, check how it maps mrk
 * attributes to data categories, and check that ODTWriter puts the element manager into the
 * rebuilt archive. Each test works in its own temporary directory.
 */
package de.belvonia.its.process.re;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.process.ItsODTDocumentType;
import de.belvonia.its.process.support.Element;
import de.belvonia.its.process.support.ItsTree;
import de.belvonia.its.spi.ItsElementManager;
import de.belvonia.its.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.okapi.common.LocaleId;

import org.junit.Test;

/**
 * ODT to ITS to XLIFF and back, without an office: headings and paragraphs keep their kind, and
 * text that XML must escape, other bookmarks and empty or untranslated paragraphs survive.
 */
public class XliffRoundTripTest {

	/**
	 * The empty text:p at the end is expected to become trans-unit 3, after the heading and the
	 * paragraph.
	 */
	private static final String CONTENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
			+ " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" office:version=\"1.2\">"
			+ "<office:body><office:text><text:h><text:bookmark-start text:name=\"Mark\"/>Title"
			+ "<text:bookmark-end text:name=\"Mark\"/> &amp; &lt;more&gt;</text:h><text:p>Hello "
			+ "<text:bookmark-start text:name=\"its-[its-1]\"/>world<text:bookmark-end text:name=\"its-[its-1]\"/>"
			+ " für</text:p><text:p/></office:text></office:body></office:document-content>";

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** An ODT archive with CONTENT, in a new folder. */
	private static File odt() throws Exception {
		// A fresh directory for each call keeps the .its, .xlf and back.odt files of one test
		// apart from another's.
		File odt = new File(Files.createTempDirectory("roundtrip").toFile(), "doc.odt");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(odt))) {
			// The mimetype entry comes first, as ODF packages place it; only content.xml follows,
			// with no manifest or styles.
			zip.putNextEntry(new ZipEntry("mimetype"));
			zip.write("application/vnd.oasis.opendocument.text".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("content.xml"));
			zip.write(CONTENT.getBytes(StandardCharsets.UTF_8));
		}
		return odt;
	}

	@Test
	public void headingsParagraphsAndEscapedTextSurviveTheRoundTrip() throws Exception {
		File odt = odt();
		File dir = odt.getParentFile();
		// The manager gets one translate="no" entry; the XLIFF later shows the bookmarked word as
		// a protected mrk.
		ItsElementManager manager = ItsElementManager.getManager(true);
		manager.insert(ItsAttributes.translate, "no");

		URI its = new File(dir, "doc.its").toURI();
		new ItsProcessor().forward(odt.toURI(), its, manager);
		// The foreign bookmark named Mark must survive into the ITS file's content.xml.
		assertTrue(read(Util.extractZipEntry(new File(its).getPath(), "content.xml"))
				.contains("<text:bookmark-start text:name=\"Mark\"/>Title"));
		File xlf = new File(dir, "doc.its.xlf");
		assertNotNull(new XLIFFProcessor().forward(its, xlf.toURI(), LocaleId.fromString("de"), LocaleId.fromString("en")));
		String xliff = read(xlf);
		// The expected source escapes & and < but leaves > as it is, and the heading's unit keeps
		// the type x-text:h.
		assertTrue(xliff.contains("restype=\"x-text:h\">\n<source xml:lang=\"de\">Title &amp; &lt;more></source>"));
		assertTrue(xliff.contains("restype=\"x-text:p\">\n<source xml:lang=\"de\">Hello <mrk mtype=\"protected\">world</mrk> für</source>"));
		assertTrue("an empty paragraph keeps its unit", xliff.contains("<trans-unit id=\"3\" restype=\"x-text:p\">"));

		// The (?s) flag lets .*? cross line breaks, and the lazy match stops at the first closing
		// source, so each target is filled from its own unit's source.
		Files.write(xlf.toPath(), xliff.replaceAll("(?s)<source xml:lang=\"de\">(.*?)</source>\\s*<target xml:lang=\"en\"></target>",
				"<source xml:lang=\"de\">$1</source><target xml:lang=\"en\">$1</target>")
				// a unit left without a target, and the units indented
				.replace("<source xml:lang=\"de\"></source><target xml:lang=\"en\"></target>", "<source xml:lang=\"de\"></source>")
				.replace("\n<trans-unit", "\n  <trans-unit")
				.getBytes(StandardCharsets.UTF_8));
		File target = new File(dir, "back.odt");
		// The edited XLIFF is read back and merged with the original archive into back.odt.
		new ItsProcessor().backward(new XLIFFProcessor().backward(xlf.toURI(), null, null, null), odt.toURI(), target.toURI());
		String content = read(Util.extractZipEntry(target.getPath(), "content.xml"));
		// The rebuilt heading no longer has the Mark bookmark and escapes > again, while the its
		// bookmark is wrapped in a text:span with style T1.
		assertTrue(content, content.contains("<text:h>Title &amp; &lt;more&gt;</text:h><text:p>Hello <text:span text:style-name=\"T1\">"
				+ "<text:bookmark-start text:name=\"its-[its-1]\"/>world<text:bookmark-end text:name=\"its-[its-1]\"/></text:span> für</text:p><text:p/>"));
		assertFalse("the root declares the namespace, no its:span", content.contains("its:span="));
	}

	@Test
	public void aSpanWithoutAttributesKeepsItsTextUnmarked() throws Exception {
		File odt = odt();
		File dir = odt.getParentFile();
		File target = new File(dir, "back.odt");
		// The outer its:span has no attributes, so only the inner span with translate="no" should
		// give a styled text:span, which leaves "a b " unwrapped.
		assertNotNull(new ItsProcessor().backward(new XLIFFReader().read("<office:text xmlns:office=\"o\" xmlns:text=\"t\" xmlns:its=\"i\">"
				+ "<text:p>a <its:span>b <its:span its:translate=\"no\">c</its:span></its:span> d</text:p></office:text>"),
				odt.toURI(), target.toURI()));
		assertTrue(read(Util.extractZipEntry(target.getPath(), "content.xml")).contains("<text:p>a b <text:span"));
	}

	@Test
	public void xliffMarkupIsReadAsItsDataCategories() {
		assertEquals(ItsAttributes.DataCategories.TRANSLATE, detect("its:translate", "no"));
		assertEquals(ItsAttributes.DataCategories.TERMINOLOGY, detect("its:termInfoRef", "http://x"));
		// An itsxlf: confidence alone, on an mrk without the term mtype, maps to no category.
		assertNull("terminology needs its mtype", detect("itsxlf:termConfidence", "0.5"));

		XLIFFReader reader = new XLIFFReader();
		// Reusing one reader must not carry the first document into the second read.
		reader.read("<first/>");
		assertEquals("each read gives its own document", "second", reader.read("<second/>").getHead().getName());
	}

	private static ItsAttributes.DataCategories detect(String attribute, String value) {
		return XLIFFReader.XLIFF2ITSMapperService.detect(new ItsTree<Element>(new Element(null, "mrk", attribute, value)));
	}

	@Test
	public void aRebuiltArchiveReplacesTheOriginalWithTheManagerInside() throws Exception {
		File odt = odt();
		ItsElementManager manager = ItsElementManager.getManager(true);
		manager.insert(ItsAttributes.translate, "no");
		org.w3c.dom.Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		dom.appendChild(dom.createElement("rebuilt"));
		// Writes the DOM as content.xml of the archive at the odt's own path, replacing that file.
		new ODTWriter().writeXML(dom, null, ItsODTDocumentType.ARCHODT, odt.getPath(), manager);

		assertTrue(read(Util.extractZipEntry(odt.getPath(), "content.xml")).contains("<rebuilt/>"));
		// The archive must also hold its.ser, a Java-serialized ItsElementManager in which the
		// entry inserted above is found as its-1.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(Util.extractZipEntry(odt.getPath(), "its.ser")))) {
			assertNotNull(((ItsElementManager) in.readObject()).findById("its-1"));
		}
	}
}
