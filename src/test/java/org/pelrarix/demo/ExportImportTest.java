/*
 * Builds one Writer document with marks of four data categories and one removed mark, then exports
 * it once before any test runs. The tests then check the exported files, an import of a translated
 * XLIFF and a reopened export. They run in name order and share the temporary folder and exported
 * URL set by the setup. The file choosers that the commands open are answered from the Swing side
 * by approve, which ButtonHandlerTest also uses.
 */
package org.pelrarix.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.pelrarix.demo.TestOffice.all;
import static org.pelrarix.demo.TestOffice.bookmarks;
import static org.pelrarix.demo.TestOffice.click;
import static org.pelrarix.demo.TestOffice.dispatch;
import static org.pelrarix.demo.TestOffice.frame;
import static org.pelrarix.demo.TestOffice.marked;
import static org.pelrarix.demo.TestOffice.select;
import static org.pelrarix.demo.TestOffice.waitFor;
import static org.pelrarix.demo.TestOffice.window;

import com.sun.star.container.XEnumeration;
import com.sun.star.frame.XModel;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XCloseable;

import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.spi.ItsElementManager;
import de.belvonia.its.util.ItsSerializerService;
import de.belvonia.its.util.Util;
import de.belvonia.loext.managers.ItsSessionManager;
import de.belvonia.uno.text.MarkupService;

import java.awt.Window;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.FixMethodOrder;

/**
 * Export, Import and Reopen from the ITS menu, on a document with one mark of each data category.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExportImportTest {

	/**
	 * The offsets used by the marks are 'world' 6 to 11, 'für' 14 to 17, 'more' 18 to 22, 'terms'
	 * 23 to 28 and 'here' 29 to 33. The ampersand and the umlaut exercise escaping and encoding.
	 */
	private static final String TEXT = "Hello world & für more terms here";
	/**
	 * The temporary folder that the export writes into, which every test reads from.
	 */
	private static File dir;
	/** The document's URL once it is exported. */
	private static String exportedUrl;

	/**
	 * The tests expect the IDs its-1 to its-4 in the order of the first four mark calls below, so
	 * the fifth mark is its-5, which is then removed.
	 */
	@BeforeClass
	public static void exportMarkedDocument() throws Exception {
		// a folder name with a space, as users' folders often have
		dir = Files.createTempDirectory("export dir").toFile();
		XTextDocument document = TestOffice.newDocument(TEXT);
		mark(document, 6, 11, ItsAttributes.DataCategories.TRANSLATE, ItsAttributes.translate, "no");
		mark(document, 14, 17, ItsAttributes.DataCategories.LOCALIZATIONNOTE, ItsAttributes.locNote, "a <note>",
				ItsAttributes.locNoteType, "alert");
		mark(document, 23, 28, ItsAttributes.DataCategories.TERMINOLOGY, ItsAttributes.term, "yes",
				ItsAttributes.termConfidence, "0.8", ItsAttributes.termInfoRef, "http://x.org/term");
		mark(document, 29, 33, ItsAttributes.DataCategories.LOCALEFILTER, ItsAttributes.localeFilterList, "de-DE",
				ItsAttributes.localeFilterType, "exclude");
		// a removed mark, as the dialogs' remove does, leaves neither bookmark nor element
		mark(document, 18, 22, ItsAttributes.DataCategories.TRANSLATE, ItsAttributes.translate, "no");
		ItsSessionManager.getSession(null, frame(document)).remove("its-5");
		MarkupService.getMarkupService().removeBookmark(TestOffice.context(), frame(document), "its-5");
		// approve gives the chooser dir/doc as the base name, and the tests look for doc.odt,
		// doc.its and doc.its.xlf beside it.
		dispatch(document, IloMain.URL_EXPORT);
		approve(new File(dir, "doc"));
		// The condition holds only once the XLIFF exists and contains its closing element, so a
		// file that is still being written does not count.
		waitFor(() -> new File(dir, "doc.its.xlf").exists() && read(new File(dir, "doc.its.xlf")).contains("</xliff>"));
		// The URL is read before the document is closed, and the first test checks that it now
		// points at doc.odt.
		exportedUrl = UnoRuntime.queryInterface(XModel.class, document).getURL();
		UnoRuntime.queryInterface(XCloseable.class, document).close(true);
	}

	/** Marks the text from start to end as the dialogs' save does. */
	private static void mark(XTextDocument document, int start, int end, ItsAttributes.DataCategories category,
			Object... attributes) throws Exception {
		// The selection made here is the range that insertBookmark below marks, so it must come
		// before the insert.
		select(document, start, end);
		Map<ItsAttributes, List<String>> values = new HashMap<ItsAttributes, List<String>>();
		// The varargs alternate key and value, so (translate, "no") becomes translate mapped to
		// ["no"]. An odd count fails on the last key, with the index past the end of the array.
		for (int i = 0; i < attributes.length; i += 2)
			values.put((ItsAttributes) attributes[i], Arrays.asList((String) attributes[i + 1]));
		// The session's insert stores the values as a new element, and its return value is handed
		// to insertBookmark.
		MarkupService.getMarkupService().insertBookmark(TestOffice.context(), frame(document), false, category,
				ItsSessionManager.getSession(null, frame(document)).insert(values));
	}

	/** Approves the file chooser that the command opened with the given file. */
	static void approve(File file) throws Exception {
		// The lambda scans the showing AWT windows and returns the first file chooser inside one,
		// or null while none is showing yet.
		JFileChooser chooser = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !all(w, JFileChooser.class).isEmpty())
					return all(w, JFileChooser.class).get(0);
			return null;
		});
		// The chooser is changed on the event dispatch thread, and invokeAndWait returns only
		// after approveSelection has run there.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	private static String read(File file) throws Exception {
		// The bytes are decoded as UTF-8, so 'für' in the written files compares equal to the Java
		// string.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void exportWritesTheDocumentItsManagerTheItsFileAndTheXliff() throws Exception {
		assertTrue(new File(dir, "doc.odt").isFile());
		// The URL is compared as a File, so the percent-encoded space in the folder name does not
		// matter.
		assertEquals("the document now is the export", new File(dir, "doc.odt"), new File(new URI(exportedUrl)));
		// The element manager is deserialised from the file beside the document, and its-3 is the
		// terminology mark.
		ItsElementManager manager = ItsSerializerService.deserialise(new File(dir, "doc.odt.its-manager.ser").toURI()
				.toString(), ItsElementManager.class);
		assertEquals(Arrays.asList("http://x.org/term"),
				manager.findById("its-3").renderAttributes().get(ItsAttributes.termInfoRef));

		String content = read(Util.extractZipEntry(new File(dir, "doc.its").getPath(), "content.xml"));
		// Parsing the same entry again throws if content.xml is not well-formed XML.
		DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(Util.extractZipEntry(new File(dir, "doc.its").getPath(), "content.xml"));
		assertTrue(content.contains("xmlns:its=\"http://www.w3.org/2005/11/its\""));
		// (?s) lets .* cross line breaks. The translate span must hold 'world' and be followed by
		// the escaped ampersand.
		assertTrue(content, content.matches("(?s).*Hello <its:span its:translate=\"no\">.*world.*</its:span> &amp; .*"));
		assertTrue(content.contains("its:locNote=\"a &lt;note&gt;\""));
		assertTrue(content.contains("für"));

		String xliff = read(new File(dir, "doc.its.xlf"));
		// The whole XLIFF is the failure message, so a mismatch shows what was written.
		assertTrue(xliff, xliff.contains("source-language=\"de\" target-language=\"en\""));
		assertTrue(xliff.contains("<trans-unit id=\"1\" restype=\"x-text:p\">"));
		// The translate=no mark appears in the XLIFF as a protected mrk.
		assertTrue(xliff.contains("<mrk mtype=\"protected\">world</mrk> &amp; "));
		// Only the < is escaped here, because XML allows a > in an attribute value.
		assertTrue(xliff.contains("comment=\"a &lt;note>\" itsxlf:locNoteType=\"alert\""));
		assertTrue(xliff.contains("itsxlf:termConfidence=\"0.8\" itsxlf:termInfoRef=\"http://x.org/term\" mtype=\"term\">terms</mrk>"));
		assertTrue(xliff.contains("its:localeFilterList=\"de-DE\" its:localeFilterType=\"exclude\""));
	}

	@Test
	public void importOpensTheTranslatedXliffAsADocumentWithItsMarks() throws Exception {
		String xliff = read(new File(dir, "doc.its.xlf"));
		// 22 is the length of <source xml:lang="de">, so the substring starts right after that tag
		// and ends before the first </source>.
		String source = xliff.substring(xliff.indexOf("<source xml:lang=\"de\">") + 22, xliff.indexOf("</source>"));
		File translated = new File(dir, "translated.xlf");
		// The translation is the source with Hello changed to Hallo, keeping the inline marks, and
		// it is put into the empty target element that the export wrote.
		Files.write(translated.toPath(), xliff.replace("<target xml:lang=\"en\"></target>",
				"<target xml:lang=\"en\">" + source.replace("Hello", "Hallo") + "</target>").getBytes(StandardCharsets.UTF_8));

		// Import is dispatched from a fresh empty document, and the result is found below as a
		// separate component.
		XTextDocument current = TestOffice.newDocument("");
		dispatch(current, IloMain.URL_IMPORT);
		approve(translated);
		// The lambda walks the desktop's components and returns the first model whose URL contains
		// imported_xliff, or null until one is loaded.
		XTextDocument imported = waitFor(() -> {
			XEnumeration documents = TestOffice.desktop().getComponents().createEnumeration();
			while (documents.hasMoreElements()) {
				XModel model = UnoRuntime.queryInterface(XModel.class, documents.nextElement());
				if (model != null && model.getURL().contains("imported_xliff"))
					return UnoRuntime.queryInterface(XTextDocument.class, model);
			}
			return null;
		});
		assertEquals(TEXT.replace("Hello", "Hallo"), imported.getText().getString());
		// Four bookmarks, because the removed its-5 was never exported.
		assertEquals(4, bookmarks(imported).size());
		// Bookmark names wrap the element ID as its-[...], and its-2, the note, still spans 'für'.
		assertEquals("für", marked(imported, "its-[its-2]"));
		// Here the session is looked up by the imported model's URL together with its frame.
		ItsElementManager session = ItsSessionManager.getSession(UnoRuntime.queryInterface(XModel.class, imported)
				.getURL(), frame(imported));
		Map<ItsAttributes, List<String>> term = session.findById("its-3").renderAttributes();
		assertEquals(Arrays.asList("http://x.org/term"), term.get(ItsAttributes.termInfoRef));
		assertEquals(Arrays.asList("0.8"), term.get(ItsAttributes.termConfidence));
		assertEquals(Arrays.asList("no"), session.findById("its-1").renderAttributes().get(ItsAttributes.translate));
		assertEquals(Arrays.asList("exclude"),
				session.findById("its-4").renderAttributes().get(ItsAttributes.localeFilterType));
		UnoRuntime.queryInterface(XCloseable.class, imported).close(true);
		UnoRuntime.queryInterface(XCloseable.class, current).close(true);
	}

	@Test
	public void aReopenedExportShowsItsMarks() throws Exception {
		// The document is loaded from the exported file, so the note the dialog shows must come
		// from what the export wrote.
		XTextDocument reopened = TestOffice.load(new File(dir, "doc.odt").toURI().toString());
		try {
			// An empty selection at 15 lies inside 'für' (14 to 17), which carries the
			// localization note's mark.
			select(reopened, 15, 15);
			dispatch(reopened, IloMain.URL_LOCALIZATION);
			Window dialog = window("Edit Localization Note");
			assertEquals("a <note>", all(dialog, JTextArea.class).get(0).getText());
			click(dialog, "cancel");
		} finally {
			UnoRuntime.queryInterface(XCloseable.class, reopened).close(true);
		}
	}
}
