/*
 * Starts one office process per JVM on first use, connects to it over a UNO socket bridge on a
 * local port and caches its component context. Every other office helper goes through context() to
 * reach the desktop, load or fill Writer documents, select text, read bookmarks and run IloMain
 * commands on a document's frame. The Swing helpers find windows and buttons by polling with
 * waitFor, then click or type on the event thread, either blocking until handled or posting and
 * returning at once.
 */
package org.pelrarix.demo;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDesktop;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.text.XBookmarksSupplier;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.URL;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: one LibreOffice for the whole test run (temporary profile, free port on
 * 127.0.0.1), documents in it, IloMain dispatches, and the Swing windows they open.
 */
public final class TestOffice {

	/**
	 * Set once the bridge connects and then returned to every caller; guarded by the synchronized
	 * context().
	 */
	private static XComponentContext context;

	private TestOffice() {
	}

	/**
	 * Synchronized so that callers racing on first use start only one office.
	 */
	public static synchronized XComponentContext context() throws Exception {
		if (context != null)
			return context;
		int port;
		// Binding port 0 lets the system pick a free port; the socket is closed again so the
		// office can accept on that number.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// A fresh temporary profile, passed as the user installation, so the office does not start
		// from the user's own profile.
		File profile = Files.createTempDirectory("lo-profile").toFile();
		Process office = new ProcessBuilder("soffice", "-env:UserInstallation=" + profile.toURI(),
				"--norestore", "--nologo", "--nodefault", "--nolockcheck",
				"--accept=socket,host=127.0.0.1,port=" + port + ";urp;").inheritIO().start();
		// Nothing else closes the office, so the hook force-kills it and its child processes when
		// the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			office.descendants().forEach(ProcessHandle::destroyForcibly);
			office.destroyForcibly();
		}));
		XComponentContext local = Bootstrap.createInitialComponentContext(null);
		XUnoUrlResolver resolver = UnoRuntime.queryInterface(XUnoUrlResolver.class, local.getServiceManager()
				.createInstanceWithContext("com.sun.star.bridge.UnoUrlResolver", local));
		// Retries while the office is still starting: an attempt fails with NoConnectException,
		// sleeps 500 ms and tries again, and the attempt with i = 121 rethrows, so there are 122
		// attempts over roughly a minute.
		for (int i = 0; context == null; i++) {
			try {
				context = UnoRuntime.queryInterface(XComponentContext.class, resolver
						.resolve("uno:socket,host=127.0.0.1,port=" + port + ";urp;StarOffice.ComponentContext"));
			} catch (com.sun.star.connection.NoConnectException e) {
				if (i > 120)
					throw e;
				Thread.sleep(500);
			}
		}
		return context;
	}

	/**
	 * Creates a Desktop service from the shared context on each call.
	 */
	public static XDesktop desktop() throws Exception {
		return UnoRuntime.queryInterface(XDesktop.class,
				context().getServiceManager().createInstanceWithContext("com.sun.star.frame.Desktop", context()));
	}

	/** Loads a document, "private:factory/swriter" for a new one. */
	public static XTextDocument load(String url) throws Exception {
		// "_blank" opens the document in a new frame, with no load properties.
		XComponentLoader loader = UnoRuntime.queryInterface(XComponentLoader.class, desktop());
		return UnoRuntime.queryInterface(XTextDocument.class,
				loader.loadComponentFromURL(url, "_blank", 0, new PropertyValue[0]));
	}

	public static XTextDocument newDocument(String text) throws Exception {
		XTextDocument document = load("private:factory/swriter");
		// setString replaces the whole body text of the new document.
		document.getText().setString(text);
		return document;
	}

	public static XFrame frame(XTextDocument document) {
		return UnoRuntime.queryInterface(XModel.class, document).getCurrentController().getFrame();
	}

	/** Selects the characters from start to end (a cursor when they are equal). */
	public static void select(XTextDocument document, int start, int end) {
		XTextCursor cursor = document.getText().createTextCursor();
		cursor.gotoStart(false);
		// Offsets travel as shorts, so they must stay below 32768; for start 2 and end 5 the
		// cursor first skips 2 characters, then extends over 3, selecting characters 2 to 4.
		cursor.goRight((short) start, false);
		cursor.goRight((short) (end - start), true);
		com.sun.star.view.XSelectionSupplier selection = UnoRuntime.queryInterface(
				com.sun.star.view.XSelectionSupplier.class,
				UnoRuntime.queryInterface(XModel.class, document).getCurrentController());
		// The UNO exception is checked, so it is wrapped to keep this method free of a throws
		// clause.
		try {
			selection.select(cursor);
		} catch (com.sun.star.lang.IllegalArgumentException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs a command of the ITS menu on the document's frame, as the office does. */
	public static IloMain dispatch(XTextDocument document, String command) throws Exception {
		// A new handler per call, initialized with the document's frame as its only argument.
		IloMain handler = new IloMain(context());
		handler.initialize(new Object[] { frame(document) });
		URL url = new URL();
		// The URL is filled by hand rather than parsed: Complete is "PROTOCOL:command", Protocol
		// keeps the trailing colon and Path holds the bare command.
		url.Complete = IloMain.PROTOCOL + ":" + command;
		url.Protocol = IloMain.PROTOCOL + ":";
		url.Path = command;
		handler.dispatch(url, new PropertyValue[0]);
		return handler;
	}

	/**
	 * Only the names, in the order the bookmark container returns them.
	 */
	public static List<String> bookmarks(XTextDocument document) {
		return Arrays.asList(UnoRuntime.queryInterface(XBookmarksSupplier.class, document).getBookmarks()
				.getElementNames());
	}

	/** The text a bookmark spans. */
	public static String marked(XTextDocument document, String bookmark) throws Exception {
		// getByName throws for a name that is not a bookmark of the document.
		return UnoRuntime.queryInterface(XTextContent.class,
				UnoRuntime.queryInterface(XBookmarksSupplier.class, document).getBookmarks().getByName(bookmark))
				.getAnchor().getString();
	}

	/** A character property of the text a bookmark spans. */
	public static Object property(XTextDocument document, String bookmark, String name) throws Exception {
		// Reads the property through the bookmark anchor's property set, so it describes the
		// spanned text rather than the bookmark itself.
		return UnoRuntime.queryInterface(XPropertySet.class,
				UnoRuntime.queryInterface(XTextContent.class,
						UnoRuntime.queryInterface(XBookmarksSupplier.class, document).getBookmarks().getByName(bookmark))
						.getAnchor()).getPropertyValue(name);
	}

	// Swing

	/** Waits for a shown window with this title. */
	public static Window window(String title) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && title.equals(title(w)))
					return w;
			return null;
		});
	}

	/**
	 * Only frames and dialogs have a title here; any other window gives null and never matches.
	 */
	private static String title(Window w) {
		return w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle()
				: w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : null;
	}

	/**
	 * Returns the first result that is neither null nor Boolean.FALSE; with 300 polls 100 ms apart
	 * it gives up after about 30 seconds with an AssertionError.
	 */
	public static <T> T waitFor(Callable<T> probe) throws Exception {
		for (int i = 0; i < 300; i++) {
			T t = probe.call();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Depth-first over all descendants, parents before their children; the root itself is never
	 * included.
	 */
	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	/**
	 * The first button in traversal order whose text equals the given text exactly.
	 */
	public static AbstractButton button(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** Clicks on the event thread and waits until the click is handled. */
	public static void click(Container root, String text) throws Exception {
		AbstractButton b = button(root, text);
		// invokeAndWait blocks until the click is handled, which for a modal dialog would be only
		// once it closes.
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/** Clicks without waiting, for a click that opens a modal dialog. */
	public static void clickLater(Container root, String text) {
		AbstractButton b = button(root, text);
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Types into a field as a user does: the text, then the key release the dialogs listen to. */
	public static void type(JTextComponent field, String text) throws Exception {
		SwingUtilities.invokeAndWait(typing(field, text));
	}

	/** Types without waiting, for typing that opens a modal dialog. */
	public static void typeLater(JTextComponent field, String text) {
		SwingUtilities.invokeLater(typing(field, text));
	}

	private static Runnable typing(JTextComponent field, String text) {
		return () -> {
			field.setText(text);
			// The release event carries the last character, so text must not be empty or charAt
			// throws.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1)));
		};
	}
}
