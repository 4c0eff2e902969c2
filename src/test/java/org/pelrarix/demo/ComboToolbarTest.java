/*
 * Checks that ComboToolbar.doInit registers a toolbar controller for the command-line command and
 * shows its toolbar in the current Writer frame. The test then asks the controller factory for
 * that controller and builds the item window on the real toolbar's window. Last, it compares the
 * combo box entries.
 */
package org.pelrarix.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.star.awt.XComboBox;
import com.sun.star.awt.XWindow;
import com.sun.star.beans.NamedValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XLayoutManager;
import com.sun.star.frame.XToolbarController;
import com.sun.star.frame.XUIControllerRegistration;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XCloseable;

import org.junit.Test;

public class ComboToolbarTest {

	@Test
	public void doInitShowsTheToolbarWithItsComboBoxInANewWriterWindow() throws Exception {
		XComponentContext context = TestOffice.context();
		// doInit shows the toolbar in the desktop's current frame, which without a window manager
		// only becomes the new window when that gets the focus: make sure there is a current one
		com.sun.star.text.XTextDocument before = TestOffice.newDocument("");
		TestOffice.frame(before).activate();
		ComboToolbar.doInit(context);

		// The same factory serves for the registration check and, below, for creating the
		// controller.
		Object factory = context.getServiceManager()
				.createInstanceWithContext("com.sun.star.frame.ToolbarControllerFactory", context);
		assertTrue(UnoRuntime.queryInterface(XUIControllerRegistration.class, factory)
				.hasController(".uno:CommandLineToolbar", ""));
		// After doInit this is the frame that shows the toolbar, and its LayoutManager property
		// gives both the toolbar's visibility and its window.
		XFrame frame = TestOffice.desktop().getCurrentFrame();
		XLayoutManager layout = UnoRuntime.queryInterface(XLayoutManager.class,
				UnoRuntime.queryInterface(XPropertySet.class, frame).getPropertyValue("LayoutManager"));
		assertTrue(layout.isElementVisible("private:resource/toolbar/custom_23"));

		// the controller the office creates for the toolbar's item, and the item window it gives
		XToolbarController controller = UnoRuntime.queryInterface(XToolbarController.class,
				UnoRuntime.queryInterface(XMultiComponentFactory.class, factory).createInstanceWithArgumentsAndContext(
						".uno:CommandLineToolbar", new Object[] { new NamedValue("Frame", frame) }, context));
		XWindow toolbar = UnoRuntime.queryInterface(XWindow.class,
				layout.getElement("private:resource/toolbar/custom_23").getRealInterface());
		// The item window is created with the toolbar's own window as parent, so the combo box is
		// built as it would be for that toolbar.
		XComboBox combo = UnoRuntime.queryInterface(XComboBox.class, controller.createItemWindow(toolbar));
		String[] items = combo.getItems();
		// Sorting lets the check ignore the order in which the six entries were added.
		java.util.Arrays.sort(items);
		assertEquals(java.util.Arrays.asList("comboItem-1", "comboItem-2", "comboItem-3", "comboItem-4", "comboItem-5",
				"comboItem-6"), java.util.Arrays.asList(items));
		// The document in the current frame is reached through its controller's model, because the
		// test holds no other reference to it.
		UnoRuntime.queryInterface(XCloseable.class, frame.getController().getModel()).close(true);
		UnoRuntime.queryInterface(XCloseable.class, before).close(true);
	}
}
