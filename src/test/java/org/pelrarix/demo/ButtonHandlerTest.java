/*
 * Checks that when the older handler's save fails, the user sees an error window; the chooser is
 * given a file in a folder that does not exist, and the test dismisses the error and waits for the
 * save to end.
 */
package org.pelrarix.demo;

import com.sun.star.frame.XFrame;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XCloseable;

import java.io.File;

import org.junit.Test;

/**
 * The older handler's save of the ITS marks.
 */
public class ButtonHandlerTest {

	@Test(timeout = 60000)
	public void aSaveThatFailsTellsTheUser() throws Exception {
		XTextDocument document = TestOffice.newDocument("Hello");
		try {
			XFrame frame = TestOffice.frame(document);
			XComponentContext context = TestOffice.context();
			// handleSave runs on its own thread so that the test thread stays free to answer its
			// chooser and its error window.
			Thread save = new Thread(() -> ButtonHandler.handleSave(frame, context));
			save.start();
			ExportImportTest.approve(new File("/no-such-folder/doc"));
			TestOffice.click(TestOffice.window("Error! Not saved"), "OK");
			save.join();
		} finally {
			UnoRuntime.queryInterface(XCloseable.class, document).close(true);
		}
	}
}
