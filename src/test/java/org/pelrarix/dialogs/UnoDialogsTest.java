package org.pelrarix.dialogs;

import static org.junit.Assert.assertEquals;

import com.sun.star.awt.XControl;
import com.sun.star.awt.XDialog;
import com.sun.star.awt.XExtendedToolkit;
import com.sun.star.awt.XTextComponent;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.pelrarix.demo.ButtonMessage;
import org.pelrarix.demo.FieldOfTag;
import org.pelrarix.demo.ItsTag;
import org.pelrarix.demo.TestOffice;

/**
 * The UNO dialogs open in the office; the test types into their text control and ends them.
 */
public class UnoDialogsTest {

	/**
	 * Waits in the background until the dialog kept in the class's static instance is shown, then
	 * types the text into its text controls and ends it.
	 */
	private static void endWhenShown(XComponentContext context, Class<? extends BaseDialog> type, String text)
			throws Exception {
		XExtendedToolkit toolkit = UnoRuntime.queryInterface(XExtendedToolkit.class,
				context.getServiceManager().createInstanceWithContext("com.sun.star.awt.Toolkit", context));
		Field instance = type.getDeclaredField("instance");
		instance.setAccessible(true);
		new Thread(() -> {
			try {
				BaseDialog dialog = TestOffice.waitFor(() -> {
					BaseDialog shown = (BaseDialog) instance.get(null);
					for (int i = 0; shown != null && i < toolkit.getTopWindowCount(); i++)
						if (UnoRuntime.queryInterface(XDialog.class, toolkit.getTopWindow(i)) != null)
							return shown;
					return null;
				});
				for (XControl control : dialog.m_xDlgContainer.getControls())
					if (UnoRuntime.queryInterface(XTextComponent.class, control) != null)
						UnoRuntime.queryInterface(XTextComponent.class, control).setText(text);
				dialog.xDialog.endExecute();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
	}

	@Test(timeout = 60000)
	public void theTagDialogWritesTheEditedRemarkBack() throws Exception {
		XComponentContext context = TestOffice.context();
		FieldOfTag field = new FieldOfTag(null, context, null, "Translate", true, "remark", "old remark");
		ButtonMessage message = new ButtonMessage(field, new ItsTag(Arrays.asList(field)));
		endWhenShown(context, TagDialog.class, "new remark");
		TagDialog.openTagDialog(message, context, context.getServiceManager());
		assertEquals("new remark", field.getFieldValue());
	}

	@Test(timeout = 60000)
	public void theFileSaveDialogReturnsTheFileControlsText() throws Exception {
		XComponentContext context = TestOffice.context();
		endWhenShown(context, FileDialog.class, "/tmp/chosen.odt");
		assertEquals("/tmp/chosen.odt", FileDialog.openFileSaveDialog(context, context.getServiceManager()));
	}
}
