/*
 * Drives the marking dialogs as a user would. A test opens a Writer document, selects a range by
 * character offsets and dispatches a command, then answers the Swing dialog by its title and
 * button names. Results are read back from the text, as bookmark names, marked strings and
 * character properties, and from the document's ITS session, as an element's attributes. A second
 * dispatch with the cursor inside a mark checks that the dialog is prefilled and that saving
 * updates that mark rather than adding one.
 */
package org.pelrarix.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.pelrarix.demo.TestOffice.all;
import static org.pelrarix.demo.TestOffice.bookmarks;
import static org.pelrarix.demo.TestOffice.button;
import static org.pelrarix.demo.TestOffice.click;
import static org.pelrarix.demo.TestOffice.clickLater;
import static org.pelrarix.demo.TestOffice.dispatch;
import static org.pelrarix.demo.TestOffice.frame;
import static org.pelrarix.demo.TestOffice.marked;
import static org.pelrarix.demo.TestOffice.newDocument;
import static org.pelrarix.demo.TestOffice.property;
import static org.pelrarix.demo.TestOffice.select;
import static org.pelrarix.demo.TestOffice.type;
import static org.pelrarix.demo.TestOffice.window;

import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XCloseable;

import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.loext.managers.ItsSessionManager;

import java.awt.Window;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The four marking commands of the ITS menu, run through IloMain.dispatch on documents of a real
 * office: insert, prefill and update, remove.
 */
public class MarkingTest {

	/**
	 * Set by each test so that close can close it. A test that opens a second document closes that
	 * one itself.
	 */
	private XTextDocument document;

	@After
	public void close() throws Exception {
		// Every AWT window is hidden first, so that a dialog left open by a failing test is not
		// still showing in the next one.
		for (Window w : Window.getWindows())
			SwingUtilities.invokeAndWait(() -> w.setVisible(false));
		if (document != null)
			UnoRuntime.queryInterface(XCloseable.class, document).close(true);
	}

	private Map<ItsAttributes, List<String>> element(XTextDocument document, String id) throws Exception {
		// The session is looked up with a null URL, as for the unsaved new documents used here,
		// and by the document's frame.
		return ItsSessionManager.getSession(null, frame(document)).findById(id).renderAttributes();
	}

	@Test
	public void translateInsertsUpdatesAndRemovesItsMark() throws Exception {
		document = newDocument("Hello world and more");
		select(document, 6, 11);
		dispatch(document, IloMain.URL_TRANSLATE);
		Window dialog = window("Edit Translate");
		// Cancel must leave the text without any bookmark.
		click(dialog, "cancel");
		assertEquals(Collections.emptyList(), bookmarks(document));

		dispatch(document, IloMain.URL_TRANSLATE);
		// The window is looked up again after the new dispatch, while the clicks below keep using
		// dialog, so the test relies on the command showing that same window again.
		click(window("Edit Translate"), "yes");
		click(dialog, "save");
		assertEquals(Arrays.asList("its-[its-1]"), bookmarks(document));
		assertEquals("world", marked(document, "its-[its-1]"));
		// The colour is read through the bookmark's text range.
		assertEquals(0xaaffaa, property(document, "its-[its-1]", "CharBackColor"));
		assertEquals(Arrays.asList("yes"), element(document, "its-1").get(ItsAttributes.translate));

		// An empty selection at 8 lies inside 'world' (6 to 11), so the command edits the existing
		// mark.
		select(document, 8, 8);
		dispatch(document, IloMain.URL_TRANSLATE);
		assertTrue(button(window("Edit Translate"), "yes").isSelected());
		click(dialog, "no");
		click(dialog, "save");
		// There is still one bookmark with the same name, so the save changed its-1 instead of
		// adding its-2.
		assertEquals(Arrays.asList("its-[its-1]"), bookmarks(document));
		assertEquals(Arrays.asList("no"), element(document, "its-1").get(ItsAttributes.translate));

		dispatch(document, IloMain.URL_TRANSLATE);
		click(window("Edit Translate"), "remove");
		assertEquals(Collections.emptyList(), bookmarks(document));
		// Remove deletes the element from the session as well as the bookmark from the text.
		assertNull(ItsSessionManager.getSession(null, frame(document)).findById("its-1"));
	}

	@Test
	public void localizationNoteInsertsUpdatesAndRemovesItsMark() throws Exception {
		document = newDocument("Hello world and more");
		select(document, 12, 15);
		dispatch(document, IloMain.URL_LOCALIZATION);
		Window dialog = window("Edit Localization Note");
		click(dialog, "alert");
		// The note holds < and &, which the element must keep unescaped.
		type(all(dialog, JTextArea.class).get(0), "a <note> & more");
		click(dialog, "save");
		assertEquals("and", marked(document, "its-[its-1]"));
		// The property comes back as a Short, and a Short is never equal to an Integer, hence the
		// cast.
		assertEquals((short) 12, property(document, "its-[its-1]", "CharUnderline"));
		assertEquals(Arrays.asList("a <note> & more"), element(document, "its-1").get(ItsAttributes.locNote));
		assertEquals(Arrays.asList("alert"), element(document, "its-1").get(ItsAttributes.locNoteType));

		// 13 to 14 lies inside 'and' (12 to 15).
		select(document, 13, 14);
		dispatch(document, IloMain.URL_LOCALIZATION);
		JTextArea note = all(window("Edit Localization Note"), JTextArea.class).get(0);
		assertEquals("a <note> & more", note.getText());
		assertTrue(button(dialog, "alert").isSelected());
		type(note, "changed");
		click(dialog, "save");
		assertEquals(Arrays.asList("its-[its-1]"), bookmarks(document));
		assertEquals(Arrays.asList("changed"), element(document, "its-1").get(ItsAttributes.locNote));

		dispatch(document, IloMain.URL_LOCALIZATION);
		click(window("Edit Localization Note"), "remove");
		assertEquals(Collections.emptyList(), bookmarks(document));
	}

	@Test
	public void aNoteAndAReferenceExcludeEachOther() throws Exception {
		document = newDocument("Hello world");
		select(document, 0, 5);
		dispatch(document, IloMain.URL_LOCALIZATION);
		Window dialog = window("Edit Localization Note");
		type(all(dialog, JTextArea.class).get(0), "a note");
		JTextField reference = all(dialog, JTextField.class).get(0);
		// typeLater does not wait, so the test thread is free to answer the message that appears
		// when a reference is typed while a note is set.
		TestOffice.typeLater(reference, "http://x");
		click(window("Message"), "OK");
		// Answering the message empties the reference field and keeps the note.
		TestOffice.waitFor(() -> reference.getText().isEmpty());
		click(dialog, "save");
		Map<ItsAttributes, List<String>> element = element(document, "its-1");
		assertEquals(Arrays.asList("a note"), element.get(ItsAttributes.locNote));
		// The saved element has no locNoteRef key at all, not an empty value.
		assertFalse(element.containsKey(ItsAttributes.locNoteRef));
	}

	@Test(timeout = 60000)
	public void aCancelledDialogOpensEmptyAgain() throws Exception {
		document = newDocument("Eins zwei drei");
		select(document, 0, 4);
		dispatch(document, IloMain.URL_LOCALIZATION);
		Window dialog = window("Edit Localization Note");
		// A reference typed and then cancelled must not reach the next dialog, which the save
		// below checks.
		type(all(dialog, JTextField.class).get(0), "http://x.example/a");
		click(dialog, "cancel");

		// 10 to 14 selects 'drei' in 'Eins zwei drei'.
		select(document, 10, 14);
		dispatch(document, IloMain.URL_LOCALIZATION);
		type(all(window("Edit Localization Note"), JTextArea.class).get(0), "a note");
		click(dialog, "save");
		assertEquals("drei", marked(document, "its-[its-1]"));
		Map<ItsAttributes, List<String>> element = element(document, "its-1");
		assertEquals(Arrays.asList("a note"), element.get(ItsAttributes.locNote));
		assertFalse(element.containsKey(ItsAttributes.locNoteRef));
	}

	@Test
	public void terminologyInsertsUpdatesAndRemovesItsMark() throws Exception {
		document = newDocument("Hello world and more terms");
		select(document, 21, 26);
		dispatch(document, IloMain.URL_TERMINOLOGY);
		Window dialog = window("Edit Terminology");
		click(dialog, "yes");
		List<JTextField> fields = all(dialog, JTextField.class);
		type(fields.get(0), "http://x.org/term");
		type(fields.get(1), "0.8");
		type(fields.get(1), "0.8x");
		assertEquals("only partial decimals are kept", "", fields.get(1).getText());
		click(dialog, "save");
		assertEquals("terms", marked(document, "its-[its-1]"));
		assertEquals(0xffaaaa, property(document, "its-[its-1]", "CharBackColor"));
		Map<ItsAttributes, List<String>> element = element(document, "its-1");
		assertEquals(Arrays.asList("yes"), element.get(ItsAttributes.term));
		assertEquals(Arrays.asList("0.8"), element.get(ItsAttributes.termConfidence));
		assertEquals(Arrays.asList("http://x.org/term"), element.get(ItsAttributes.termInfoRef));
		// For annotatorsRef only the presence of the key is checked, not its value.
		assertTrue(element.containsKey(ItsAttributes.annotatorsRef));

		select(document, 23, 23);
		dispatch(document, IloMain.URL_TERMINOLOGY);
		assertEquals("0.8", all(window("Edit Terminology"), JTextField.class).get(1).getText());
		// fields still refers to the same dialog's fields, since that window is shown again.
		type(fields.get(1), "0.5");
		click(dialog, "save");
		assertEquals(Arrays.asList("0.5"), element(document, "its-1").get(ItsAttributes.termConfidence));

		dispatch(document, IloMain.URL_TERMINOLOGY);
		click(window("Edit Terminology"), "remove");
		assertEquals(Collections.emptyList(), bookmarks(document));
	}

	@Test
	public void localeFilterInsertsUpdatesAndRemovesItsMark() throws Exception {
		document = newDocument("Hello world");
		select(document, 6, 11);
		dispatch(document, IloMain.URL_LOCALEFILTER);
		Window dialog = window("Edit Locale Filter");
		JTextField list = all(dialog, JTextField.class).get(0);
		// all returns a raw JList, so the cast to JList<Object> is unchecked.
		@SuppressWarnings("unchecked")
		JList<Object> locales = all(dialog, JList.class).get(0);
		assertEquals("the list shows the codes", "sq-AL", locales.getModel().getElementAt(1));
		// Selecting indices 0 and 2 writes '*, sq' into the list field, joining the chosen entries
		// with a comma and a space.
		SwingUtilities.invokeAndWait(() -> locales.setSelectedIndices(new int[] { 0, 2 }));
		assertEquals("*, sq", list.getText());
		click(dialog, "exclude");
		type(list, "de-DE");
		click(dialog, "save");
		assertEquals("world", marked(document, "its-[its-1]"));
		// A Short again, as with the underline of the note.
		assertEquals((short) 12, property(document, "its-[its-1]", "CharOverline"));
		assertEquals(Arrays.asList("de-DE"), element(document, "its-1").get(ItsAttributes.localeFilterList));
		assertEquals(Arrays.asList("exclude"), element(document, "its-1").get(ItsAttributes.localeFilterType));

		select(document, 7, 7);
		dispatch(document, IloMain.URL_LOCALEFILTER);
		assertEquals("de-DE", list.getText());
		assertTrue(button(window("Edit Locale Filter"), "exclude").isSelected());
		type(list, "fr");
		click(dialog, "save");
		assertEquals(Arrays.asList("fr"), element(document, "its-1").get(ItsAttributes.localeFilterList));

		dispatch(document, IloMain.URL_LOCALEFILTER);
		click(window("Edit Locale Filter"), "remove");
		assertEquals(Collections.emptyList(), bookmarks(document));
	}

	@Test
	public void anInvalidLocaleFilterListShowsTheErrorAndKeepsTheDialogOpen() throws Exception {
		document = newDocument("Hello world");
		select(document, 0, 5);
		dispatch(document, IloMain.URL_LOCALEFILTER);
		Window dialog = window("Edit Locale Filter");
		type(all(dialog, JTextField.class).get(0), "xx_YY");
		// clickLater does not wait, so the error window that save opens can be answered by the
		// next click.
		clickLater(dialog, "save");
		click(window("Error! Illegal Locale Filter List values"), "OK");
		// After the error the dialog stays open and no bookmark is made.
		assertTrue(dialog.isShowing());
		assertEquals(Collections.emptyList(), bookmarks(document));
	}

	@Test
	public void eachDocumentIsMarkedFromItsOwnWindow() throws Exception {
		// Each document's IDs start at its-1, and each mark must land in the document whose window
		// dispatched it.
		XTextDocument first = newDocument("first document");
		try {
			select(first, 0, 5);
			dispatch(first, IloMain.URL_TRANSLATE);
			click(window("Edit Translate"), "save");

			document = newDocument("second document");
			// 7 to 15 is 'document' in 'second document'.
			select(document, 7, 15);
			dispatch(document, IloMain.URL_TRANSLATE);
			click(window("Edit Translate"), "save");

			assertEquals(Arrays.asList("its-[its-1]"), bookmarks(first));
			assertEquals("first", marked(first, "its-[its-1]"));
			assertEquals(Arrays.asList("its-[its-1]"), bookmarks(document));
			assertEquals("document", marked(document, "its-[its-1]"));
		} finally {
			UnoRuntime.queryInterface(XCloseable.class, first).close(true);
		}
	}
}
