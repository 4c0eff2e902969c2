/*
 * Starts the Swing tag dialog demo and drives it with TestOffice's window and click helpers. It
 * checks that each dialog writes into the static tag objects of MainTestTagDialogs. Buttons that
 * open a dialog are pressed with clickLater, and the new window is then looked up by its title.
 * Component changes go through invokeAndWait so they run on the event thread.
 */
package de.belvonia.loext.its.dialogs.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.pelrarix.demo.TestOffice.all;
import static org.pelrarix.demo.TestOffice.click;
import static org.pelrarix.demo.TestOffice.clickLater;
import static org.pelrarix.demo.TestOffice.window;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The tag dialog window: its three buttons open the dialogs that edit the shared tags.
 */
public class MainTestTagDialogsTest {

	@Test
	public void theButtonsOpenTheDialogsThatEditTheTags() throws Exception {
		MainTestTagDialogs.main(new String[0]);
		Window main = window("Test Tag Dialogs");

		clickLater(main, "translate");
		Window translate = window("edit Translate");
		click(translate, "no");
		click(translate, "Cancel");
		// The radio choice sticks even though the dialog was left with Cancel.
		assertEquals("a radio choice is written on click", "no", MainTestTagDialogs.tagTranslate.getRadioValue());

		clickLater(main, "locationNote");
		Window note = window("edit LocationNote");
		click(note, "alert");
		SwingUtilities.invokeAndWait(() -> all(note, JTextArea.class).get(0).setText("a note"));
		click(note, "Set");
		assertEquals("alert", MainTestTagDialogs.tagLocalisationNote.getRadioValue());
		assertEquals("a note", MainTestTagDialogs.tagLocalisationNote.getLocalisationNote());

		clickLater(main, "localeFilterList");
		Window filter = window("edit LocaleFilter");
		JList<?> list = all(filter, JList.class).get(0);
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndices(new int[] { 1, 3 }));
		// a single click, as one with Ctrl that adds a locale, leaves the dialog open
		SwingUtilities.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, 5, 5, 1, false)));
		// The Ctrl click must not have closed the dialog, or the Set click below would find no
		// window.
		assertTrue(filter.isShowing());
		click(filter, "Set");
		// Set must copy the list's selection, indices 1 and 3, into the shared tag.
		assertArrayEquals(new int[] { 1, 3 }, MainTestTagDialogs.tagLocaleFilterList.getSelectedIndices());
		SwingUtilities.invokeAndWait(main::dispose);
	}
}
