package org.pelrarix.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.star.awt.XCallback;
import com.sun.star.awt.XControl;
import com.sun.star.awt.XDialog2;
import com.sun.star.awt.XRequestCallback;
import com.sun.star.awt.XTextComponent;
import com.sun.star.awt.XWindow2;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.pelrarix.demo.ButtonMessage;
import org.pelrarix.demo.FieldOfTag;
import org.pelrarix.demo.ItsTag;
import org.pelrarix.demo.TestOffice;

/**
 * The UNO dialogs open in the office; the test types into their text control and ends them.
 */
public class UnoDialogsTest {

	/** Starts the office before the timed tests: on a busy machine its start alone can take a minute. */
	@BeforeClass
	public static void startOffice() throws Exception {
		TestOffice.context();
	}

	/**
	 * Opens a dialog and, in the background, waits until the dialog kept in the class's static
	 * instance shows its own window, that is until it runs, then types the text into its text
	 * controls and ends it with the result an OK (1) or a cancel (0) button gives. The office runs
	 * the dialog's loop in a thread of its own that may sleep through the end, so events are posted
	 * to wake it until the dialog has returned.
	 */
	private static <T> T openAndEnd(XComponentContext context, Class<? extends BaseDialog> type, String text,
			int result, Callable<T> open) throws Exception {
		XRequestCallback wakeUp = UnoRuntime.queryInterface(XRequestCallback.class,
				context.getServiceManager().createInstanceWithContext("com.sun.star.awt.AsyncCallback", context));
		Field instance = type.getDeclaredField("instance");
		instance.setAccessible(true);
		AtomicBoolean returned = new AtomicBoolean();
		Thread ender = new Thread(() -> {
			try {
				BaseDialog dialog = TestOffice.waitFor(() -> {
					BaseDialog shown = (BaseDialog) instance.get(null);
					XWindow2 window = shown == null ? null
							: UnoRuntime.queryInterface(XWindow2.class, shown.m_xDialogControl.getPeer());
					return window != null && window.isVisible() ? shown : null;
				});
				for (XControl control : dialog.m_xDlgContainer.getControls())
					if (UnoRuntime.queryInterface(XTextComponent.class, control) != null)
						UnoRuntime.queryInterface(XTextComponent.class, control).setText(text);
				UnoRuntime.queryInterface(XDialog2.class, dialog.xDialog).endDialog(result);
				while (!returned.get()) {
					wakeUp.addCallback((XCallback) data -> {
					}, null);
					Thread.sleep(200);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		ender.setDaemon(true);
		ender.start();
		try {
			return open.call();
		} finally {
			returned.set(true);
		}
	}

	@Test(timeout = 60000)
	public void theTagDialogWritesTheEditedRemarkBackWhenSaved() throws Exception {
		XComponentContext context = TestOffice.context();
		FieldOfTag field = new FieldOfTag(null, context, null, "Translate", true, "remark", "old remark");
		ButtonMessage message = new ButtonMessage(field, new ItsTag(Arrays.asList(field)));
		openAndEnd(context, TagDialog.class, "new remark", 1, () -> {
			TagDialog.openTagDialog(message, context, context.getServiceManager());
			return null;
		});
		assertEquals("new remark", field.getFieldValue());
		openAndEnd(context, TagDialog.class, "cancelled remark", 0, () -> {
			TagDialog.openTagDialog(message, context, context.getServiceManager());
			return null;
		});
		assertEquals("new remark", field.getFieldValue());
	}

	@Test(timeout = 60000)
	public void theFileSaveDialogReturnsTheFileControlsTextWhenSaved() throws Exception {
		XComponentContext context = TestOffice.context();
		assertEquals("/tmp/chosen.odt", openAndEnd(context, FileDialog.class, "/tmp/chosen.odt", 1,
				() -> FileDialog.openFileSaveDialog(context, context.getServiceManager())));
		assertNull("cancelled", openAndEnd(context, FileDialog.class, "/tmp/other.odt", 0,
				() -> FileDialog.openFileSaveDialog(context, context.getServiceManager())));
		assertEquals("/tmp/again.odt", openAndEnd(context, FileDialog.class, "/tmp/again.odt", 1,
				() -> FileDialog.openFileSaveDialog(context, context.getServiceManager())));
	}
}
