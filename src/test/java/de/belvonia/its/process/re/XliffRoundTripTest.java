package de.belvonia.its.process.re;

import static org.junit.Assert.assertTrue;

import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.spi.ItsElementManager;
import de.belvonia.its.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.okapi.common.LocaleId;

import org.junit.Test;

/**
 * ODT to ITS to XLIFF and back, without an office: headings and paragraphs keep their kind, and
 * text that XML must escape and empty paragraphs survive.
 */
public class XliffRoundTripTest {

	private static final String CONTENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
			+ " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" office:version=\"1.2\">"
			+ "<office:body><office:text><text:h>Title &amp; &lt;more&gt;</text:h><text:p>Hello "
			+ "<text:bookmark-start text:name=\"its-[its-1]\"/>world<text:bookmark-end text:name=\"its-[its-1]\"/>"
			+ " für</text:p><text:p/></office:text></office:body></office:document-content>";

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void headingsParagraphsAndEscapedTextSurviveTheRoundTrip() throws Exception {
		File dir = Files.createTempDirectory("roundtrip").toFile();
		File odt = new File(dir, "doc.odt");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(odt))) {
			zip.putNextEntry(new ZipEntry("content.xml"));
			zip.write(CONTENT.getBytes(StandardCharsets.UTF_8));
		}
		ItsElementManager manager = ItsElementManager.getManager(true);
		manager.insert(ItsAttributes.translate, "no");

		URI its = new File(dir, "doc.its").toURI();
		new ItsProcessor().forward(odt.toURI(), its, manager);
		File xlf = new File(dir, "doc.its.xlf");
		new XLIFFProcessor().forward(its, xlf.toURI(), LocaleId.fromString("de"), LocaleId.fromString("en"));
		String xliff = read(xlf);
		assertTrue(xliff.contains("restype=\"x-text:h\">\n<source xml:lang=\"de\">Title &amp; &lt;more></source>"));
		assertTrue(xliff.contains("restype=\"x-text:p\">\n<source xml:lang=\"de\">Hello <mrk mtype=\"protected\">world</mrk> für</source>"));
		assertTrue("an empty paragraph keeps its unit", xliff.contains("<trans-unit id=\"3\" restype=\"x-text:p\">"));

		Files.write(xlf.toPath(), xliff.replaceAll("(?s)<source xml:lang=\"de\">(.*?)</source>\\s*<target xml:lang=\"en\"></target>",
				"<source xml:lang=\"de\">$1</source><target xml:lang=\"en\">$1</target>").getBytes(StandardCharsets.UTF_8));
		File target = new File(dir, "back.odt");
		new ItsProcessor().backward(new XLIFFProcessor().backward(xlf.toURI(), null, null, null), odt.toURI(), target.toURI());
		String content = read(Util.extractZipEntry(target.getPath(), "content.xml"));
		assertTrue(content, content.contains("<text:h>Title &amp; &lt;more&gt;</text:h><text:p>Hello <text:span text:style-name=\"T1\">"
				+ "<text:bookmark-start text:name=\"its-[its-1]\"/>world<text:bookmark-end text:name=\"its-[its-1]\"/></text:span> für</text:p><text:p/>"));
	}
}
