/*
 * Integration tests that run the Writer services and the older text handlers on documents of a
 * running office reached through TestOffice. Every document made with document() is recorded, so
 * that close() can shut it after each test, retrying while a close is vetoed. The tests cover
 * bookmarks kept per document, the flat XML export filter, bookmark index lookup and image
 * replacement, styling a bookmarked selection from a style file, and the colouring done by the
 * older handlers, including a selection that is a frame rather than text.
 */
package de.belvonia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.pelrarix.demo.TestOffice.context;
import static org.pelrarix.demo.TestOffice.desktop;
import static org.pelrarix.demo.TestOffice.frame;
import static org.pelrarix.demo.TestOffice.newDocument;
import static org.pelrarix.demo.TestOffice.property;
import static org.pelrarix.demo.TestOffice.select;
import static org.pelrarix.demo.TestOffice.waitFor;

import com.sun.star.awt.XDialog;
import com.sun.star.awt.XExtendedToolkit;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XModel;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.CloseVetoException;
import com.sun.star.util.XCloseable;
import com.sun.star.view.XSelectionSupplier;

import de.belvonia.its.api.process.OdtStyleConfiguration;
import de.belvonia.uno.text.BookmarkHandler;
import de.belvonia.uno.text.ButtonMessage;
import de.belvonia.uno.text.ReplaceHandler;
import de.belvonia.uno.text.TextHandler;
import de.belvonia.uno.text.TextHandler_ok;
import de.belvonia.uno.text.TextHandler_old;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.pelrarix.demo.FieldOfTag;
import org.pelrarix.demo.ItsTag;

/**
 * The Writer services and text handlers of the older versions, on documents of a real office.
 */
public class WriterServicesTest {

	/**
	 * JUnit makes a new instance for each test, so this list holds only the current test's
	 * documents.
	 */
	private final List<XTextDocument> documents = new ArrayList<XTextDocument>();

	@After
	public void close() throws Exception {
		// A document whose close is vetoed is retried through waitFor, after any Review Fields
		// dialog has been ended.
		for (XTextDocument document : documents)
			if (!closed(document)) {
				// now and then the office opens its Review Fields dialog over the input fields of the older handler
				endReviewFields();
				waitFor(() -> closed(document));
			}
	}

	private static boolean closed(XTextDocument document) throws Exception {
		try {
			// A veto from the office comes back as false instead of being thrown, so the caller
			// can wait and retry.
			UnoRuntime.queryInterface(XCloseable.class, document).close(true);
			return true;
		} catch (CloseVetoException e) {
			return false;
		}
	}

	private static void endReviewFields() throws Exception {
		// Walks every top window of the toolkit and ends only dialogs titled Review Fields.
		XExtendedToolkit toolkit = UnoRuntime.queryInterface(XExtendedToolkit.class,
				context().getServiceManager().createInstanceWithContext("com.sun.star.awt.Toolkit", context()));
		for (int i = 0; i < toolkit.getTopWindowCount(); i++) {
			XDialog dialog = UnoRuntime.queryInterface(XDialog.class, toolkit.getTopWindow(i));
			if (dialog != null && "Review Fields".equals(dialog.getTitle()))
				dialog.endExecute();
		}
	}

	private XTextDocument document(String text) throws Exception {
		XTextDocument document = newDocument(text);
		documents.add(document);
		return document;
	}

	/** A bookmark over the characters from start to end. */
	private static XTextCursor bookmark(XTextDocument document, String name, int start, int end) throws Exception {
		// The cursor first moves start characters from the beginning, then selects end minus start
		// more, so (6, 11) over "Hello world" covers "world".
		XTextCursor cursor = document.getText().createTextCursor();
		cursor.goRight((short) start, false);
		cursor.goRight((short) (end - start), true);
		BookmarkHandler.insertBookmark(document, name, cursor);
		return cursor;
	}

	private static Object create(XTextDocument document, String service) throws Exception {
		return UnoRuntime.queryInterface(XMultiServiceFactory.class, document).createInstance(service);
	}

	@Test
	public void eachDocumentGetsItsOwnBookmarks() throws Exception {
		XTextDocument first = document("first");
		bookmark(first, "its-[its-1]", 0, 5);
		XTextDocument second = document("second");
		bookmark(second, "its-[its-7]", 0, 6);
		// Each document's manager must list only that document's bookmark.
		assertEquals(Arrays.asList("its-[its-1]"), ItsManager.getItsManager(first).getItsTagIds());
		assertEquals(Arrays.asList("its-[its-7]"), ItsManager.getItsManager(second).getItsTagIds());
	}

	@Test
	public void theFlatExportFilterTakesTheOutputStream() throws Exception {
		XMultiServiceFactory factory = UnoRuntime.queryInterface(XMultiServiceFactory.class, context().getServiceManager());
		PropertyValue stream = new PropertyValue();
		stream.Name = "OutputStream";
		stream.Value = factory.createInstance("com.sun.star.io.Pipe");
		// A Pipe service supplies the OutputStream property, and exporter must report true with an
		// empty second argument.
		assertTrue(new ItsOdtIOManager.FlatXMLExportFilter(factory).exporter(new PropertyValue[] { stream }, new String[0]));
	}

	@Test
	public void bookmarksAndSearchesOfTheTextHandlersFindTheirText() throws Exception {
		XTextDocument document = document("Hello world");
		bookmark(document, "its-[its-1]", 6, 11);
		org.pelrarix.demo.Range range = BookmarkHandler.iterateOverBookmarksToFindIndices(document).get(0);
		// Cursor offsets 6 to 11 cover zero-based characters 6 to 10; counted from 1 with the end
		// included, that is 7 and 11.
		assertEquals("world, counted from 1", Arrays.asList(7, 11), Arrays.asList(range.getIndexStart(), range.getIndexEnd()));

		// nothing to replace
		new ReplaceHandler().replaceTextWithImage("absent", "file:///none.png", 10, 10, ReplaceHandler.Orientation.LEFT, document);
		// A search for text the document lacks must leave the text unchanged.
		assertEquals("Hello world", document.getText().getString());
	}

	@Test
	public void aBookmarkedSelectionGetsTheStylesOfItsDataCategory() throws Exception {
		File css = File.createTempFile("styles", ".css");
		// Terminology's colour #00000002 is expected to arrive as CharBackColor 2 on the new
		// bookmark.
		Files.write(css.toPath(), "translate { background-color: #00000001; }\nterminology { background-color: #00000002; }\n"
				.getBytes(StandardCharsets.UTF_8));
		try {
			OdtStyleConfiguration.load(css.toURI().toURL());
			XTextDocument document = document("Hello world");
			// Activating the frame makes this document the current one before the handler runs.
			frame(document).activate();
			XTextCursor cursor = document.getText().createTextCursor();
			cursor.goRight((short) 5, true);
			// The id its-1 must give the bookmark name its-[its-1], which the property lookup
			// below reads.
			TextHandler.insertBeginAndEndContent_viaBookmark(context(), UnoRuntime.queryInterface(XModel.class, document),
					"terminology", cursor, "its-1");
			assertEquals(2, property(document, "its-[its-1]", "CharBackColor"));
		} finally {
			OdtStyleConfiguration.load(null);
		}
	}

	@Test
	public void theOlderTextHandlersColourTheTextAndPassOtherSelections() throws Exception {
		XTextDocument document = document("Hello world");
		select(document, 0, 5);
		// With "Hello" selected, the handler must return a result, and a cursor over the whole
		// text must then report the colour 0x123456.
		assertNotNull(TextHandler_ok.processTextToAddBookmarks(frame(document), 0x123456, new ButtonMessage()));
		XTextCursor all = document.getText().createTextCursor();
		all.gotoEnd(true);
		assertEquals(0x123456, UnoRuntime.queryInterface(XPropertySet.class, all).getPropertyValue("CharBackColor"));

		// the shared IO manager gets the desktop as Export gives it, before the old handler asks for one
		ItsOdtIOManager.getIoManager(UnoRuntime.queryInterface(XComponentLoader.class, desktop()));
		// A Translate field with a remark, wrapped in an ItsTag, is passed in the demo
		// ButtonMessage that the old handler takes.
		FieldOfTag tagField = new FieldOfTag(null, context(), null, "Translate", true, "remark", "");
		select(document, 0, 5);
		TextHandler_old.processTextToAddBookmarks(frame(document), 0x654321,
				new org.pelrarix.demo.ButtonMessage(tagField, new ItsTag(Arrays.asList(tagField))));

		// a frame selected instead of text
		Object textFrame = create(document, "com.sun.star.text.TextFrame");
		document.getText().insertTextContent(document.getText().getEnd(), UnoRuntime.queryInterface(XTextContent.class, textFrame), false);
		UnoRuntime.queryInterface(XSelectionSupplier.class, UnoRuntime.queryInterface(XModel.class, document).getCurrentController())
				.select(textFrame);
		// The same handler must still return a result when a frame, not text, is selected.
		assertNotNull(TextHandler_ok.processTextToAddBookmarks(frame(document), 0x123456, new ButtonMessage()));
	}
}
