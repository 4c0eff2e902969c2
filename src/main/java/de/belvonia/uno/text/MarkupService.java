/*
 * Marks text selections in a Writer document with named bookmarks, styles them by data category,
 * and maps a selection back to the tagged element it covers. Callers reach the single shared
 * instance through getMarkupService. insertBookmark names each bookmark with a marker built from
 * an element id, and findBookmark later parses that id back out of any bookmark whose name matches
 * the marker pattern. Selections are read through fetchSelection. Character offsets are found by
 * walking a cursor to the start of the text in getSelectionBegin, and the resulting ranges are
 * compared. Formatting goes through cursor properties: highlight sets category styles and
 * defaultstyle resets them.
 */
package de.belvonia.uno.text;

import com.sun.star.awt.FontUnderline;
import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.NoSuchElementException;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XNameAccess;
import com.sun.star.container.XNamed;
import com.sun.star.frame.XController;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.text.XBookmarksSupplier;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.view.XSelectionSupplier;

import de.belvonia.its.api.ds.IitsTagElement;
import de.belvonia.its.api.process.OdtStyleConfiguration;
import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.ds.ItsTagElement;
import de.belvonia.loext.its.config.GlobalConfiguration;
import de.belvonia.loext.managers.ItsSessionManager;
import de.belvonia.util.logging.SimpleLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pelrarix.demo.Range;

public class MarkupService {

	/**
	 * The only instance; the private constructor keeps callers on getMarkupService.
	 */
	private static final MarkupService service = new MarkupService();
	/**
	 * Shared result that findBookmark returns when there is no text selection, no matching
	 * bookmark or an error, so callers receive the same object instead of null.
	 */
	private IitsTagElement emptyElement = new ItsTagElement();

	private MarkupService() {
	}

	public static MarkupService getMarkupService() {
		return service;
	}

	/**
	 * Applies the current selection as a new marker with the given configuration 
	 */
	public void insertBookmark(XComponentContext xContext, XFrame xframe, boolean update,
			ItsAttributes.DataCategories datacategory, IitsTagElement element) throws Exception {
		XModel xDocumentModel = xframe.getController().getModel();

		XController xController = xframe.getController();
		XSelectionSupplier xSelSupplier = UnoRuntime.queryInterface(XSelectionSupplier.class,
				xController);

		Object oSelection = xSelSupplier.getSelection();
		XServiceInfo xServInfo = UnoRuntime.queryInterface(XServiceInfo.class, oSelection);

		// Only text selections are handled; any other kind of selection leaves the document
		// unchanged.
		if (xServInfo.supportsService("com.sun.star.text.TextRanges")) {

			XIndexAccess xIndexAccess = UnoRuntime.queryInterface(XIndexAccess.class, oSelection);

			int count = xIndexAccess.getCount();

			XTextRange xTextRange = null;
			// Each range of a multi-selection is visited in turn, and on every pass the marker
			// name is built from the same element id.
			for (int i = 0; i < count; i++) {
				Object selectionByIndex = xIndexAccess.getByIndex(i);
				xTextRange = UnoRuntime.queryInterface(XTextRange.class, selectionByIndex);

				XTextDocument xTextDocument = UnoRuntime.queryInterface(XTextDocument.class,
						xDocumentModel);

				// With update true, no bookmark is inserted and no styling is applied.
				if (!update) {

					XTextDocument xtextDocument = UnoRuntime
							.queryInterface(XTextDocument.class, xDocumentModel);

					XTextCursor cursor = UnoRuntime.queryInterface(XTextCursor.class,
							xtextDocument.getText().getStart());

					// With bExpand false the cursor is set onto the selected range itself, so the
					// following insertion and highlight cover exactly that range.
					cursor.gotoRange(xTextRange, false);
					

					String bookMarker = GlobalConfiguration.ConfigurationService
							.constructMarker(element.getId().getString());

					XMultiServiceFactory xFactory = UnoRuntime
							.queryInterface(XMultiServiceFactory.class, xTextDocument);
					try {
						Object bookmark = xFactory.createInstance("com.sun.star.text.Bookmark");
						XText xTextAll = xTextDocument.getText();
						XNamed xNamed = UnoRuntime.queryInterface(XNamed.class, bookmark);
						xNamed.setName(bookMarker);

						XTextContent xTextContentOnBookmark = UnoRuntime
								.queryInterface(XTextContent.class, xNamed);

						// The bookmark is attached to the cursor's range, which is the selected
						// text.
						xTextAll.insertTextContent(cursor, xTextContentOnBookmark, Boolean.TRUE);
						highlight(cursor, datacategory);
						// The cursor is collapsed at the end of the text before defaultstyle, so
						// the reset touches only that point and not the highlighted range.
						cursor.gotoEnd(false);
						defaultstyle(cursor);
					} catch (com.sun.star.uno.Exception e) {
					}
					// Puts the cursor back onto the selected range after the insertion.
					cursor.gotoRange(xTextRange, false);
				}
			}
		}
	}

	/**
	 * Deletes the bookmark named by the marker built from id, then resets character formatting at
	 * the current selection. If no bookmark has that name, getByName throws
	 * NoSuchElementException, which is printed and stops the method before any formatting changes.
	 */
	public void removeBookmark(XComponentContext xContext, XFrame frame, String id) {
		try {
			XTextDocument xtextDocument = UnoRuntime.queryInterface(XTextDocument.class,
					frame.getController().getModel());
			
			XBookmarksSupplier xBookmarksSupplier = UnoRuntime
					.queryInterface(XBookmarksSupplier.class, xtextDocument);

			XNameAccess xNamedBookmarks = xBookmarksSupplier.getBookmarks();

			Object name = xNamedBookmarks
					.getByName(GlobalConfiguration.ConfigurationService.constructMarker(id));

			XTextContent xTextContentOnBookmarks = UnoRuntime.queryInterface(XTextContent.class, name);
			
			// Disposing the bookmark content removes the bookmark from the document.
			xTextContentOnBookmarks.dispose();
			
			XTextCursor cursor = UnoRuntime.queryInterface(XTextCursor.class,
					xtextDocument.getText().getStart());

			// The cursor is set onto the first selected range before its formatting is reset.
			cursor.gotoRange(fetchSelection(xContext, frame), false);
			defaultstyle(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the selection as character offsets from the start of the text; for example, a
	 * selection over characters 4 to 9 gives Range(4, 9). The passed cursor is moved, not copied,
	 * and is left at the selection end.
	 */
	private Range createRange(XTextRange selection, XTextCursor cursor) {
		cursor.gotoRange(selection.getStart(), false);
		int start = getSelectionBegin(cursor);
		cursor.gotoRange(selection.getEnd(), false);
		return new Range(start, getSelectionBegin(cursor));
	}

	/*
	 * get the text cursor inside the embedded bookmark
	 * 
	 * @param xComponent the document that the bookmark is embedded in
	 * 
	 * @param name the name of the bookmark
	 * 
	 * @return the XTextCursor for the text range inside the book mark
	 */
	public static XTextCursor createCursorByBookmark(XComponent xComponent, String name) {
		// supply bookmarks from component
		XBookmarksSupplier xBookmarksSupplier = UnoRuntime
				.queryInterface(XBookmarksSupplier.class, xComponent);
		// get the bookmarks
		XNameAccess xNamedBookmarks = xBookmarksSupplier.getBookmarks();

		try {
			// query the bookmark from the collection of bookmarks
			Object bookmark = xNamedBookmarks.getByName(name);
			// get the text the bookmark is anchored at
			XTextContent xTextContent = UnoRuntime.queryInterface(XTextContent.class, bookmark);
			// The anchor is the text range the bookmark spans, so the returned cursor selects that
			// same range.
			XTextRange xTextRange = xTextContent.getAnchor();
			// get the text
			XText xLocalText = xTextRange.getText();
			// create a cursor inside the text the bookmark is anchored in
			return xLocalText.createTextCursorByRange(xTextRange);
		} catch (NoSuchElementException e) {
			SimpleLog.log("bookmark '" + name + "' does not exist");
		} catch (WrappedTargetException e) {
			SimpleLog.log("unknown problem with bookmark '" + name + "'");
		}
		// null is the result for a missing or inaccessible bookmark; the cause is only logged.
		return null;
	}

	/**
	 * Applies the style mapping for datacategory to the cursor's range, with one UNO character
	 * property per map key. Values are converted first: a hex color "#RRGGBB" becomes an Integer,
	 * "solid" becomes FontUnderline.BOLD and "font-color" becomes a fixed Integer. A failing
	 * property ends the loop, and the remaining properties stay unset without notice.
	 */
	private void highlight(XTextCursor xTextCursor, ItsAttributes.DataCategories datacategory)
			throws UnknownPropertyException, PropertyVetoException, com.sun.star.lang.IllegalArgumentException,
			WrappedTargetException {

		// Get properties of text selection
		XPropertySet prop = UnoRuntime.queryInterface(XPropertySet.class, xTextCursor);
		try {

			Map<String, String> styles = OdtStyleConfiguration.getUnoStyleMappingForDataCategory(datacategory);
			Object style = null;
			for (String styleName : styles.keySet()) {
				style = styles.get(styleName);
				// convertToInt returns non-color strings unchanged, so the string comparisons
				// below still see values such as "solid".
				style = convertToInt((String) style);

				// map special style values to their UNO counterparts
				if ("solid".equals(style)) {
					style = FontUnderline.BOLD;
				}

				if ("font-color".equals(style)) {
					style =  new Integer(16711935);	
				}
				prop.setPropertyValue(styleName, style);
			}

		} catch (Exception e) {
			/* ignore */
		}

	}

	/**
	 * Resets character formatting at the cursor to a white background, black text and no underline
	 * or overline, and sets both line colors to white. All six calls share one try block, so a
	 * rejected property skips every property after it.
	 */
	private void defaultstyle(XTextCursor xTextCursor) throws UnknownPropertyException, PropertyVetoException,
			com.sun.star.lang.IllegalArgumentException, WrappedTargetException {
		// Get properties of text selection
		XPropertySet prop = UnoRuntime.queryInterface(XPropertySet.class, xTextCursor);
		try {
			Integer white = new Integer(0xFFFFFF);
			
			prop.setPropertyValue("CharBackColor", white);
			prop.setPropertyValue("CharColor", new Integer(0x000000));
			prop.setPropertyValue("CharUnderline", FontUnderline.NONE);
			prop.setPropertyValue("CharOverline", FontUnderline.NONE);
			prop.setPropertyValue("CharOverlineColor", white);
			prop.setPropertyValue("CharUnderlineColor", white);
		} catch (Exception e) {
		}

	}

	/**
	 * Turns a color of the form "#RRGGBB" into its integer RGB value and returns any other string
	 * unchanged; for example, "#FF8000" yields 0xFF8000 = 16744448. The pattern must match the
	 * whole string, so "#FF8000 " or a three-digit "#F80" stay strings.
	 */
	private static Object convertToInt(String in) {
		if (in.matches("\\#[0-9a-fA-F]{6}")) {
			return Integer.parseInt(in.substring(in.indexOf("#") + 1), 16);
		} else {
			return in;
		}
	}

	/*
	 * Returns the first range of the current text selection, or null if the
	 * selection is not a text selection
	 */
	public static XTextRange fetchSelection(XComponentContext context, XFrame frame)
			throws com.sun.star.lang.IndexOutOfBoundsException, WrappedTargetException {

		XController xController = frame.getController();
		XSelectionSupplier xSelSupplier = UnoRuntime.queryInterface(XSelectionSupplier.class,
				xController);

		Object oSelection = xSelSupplier.getSelection();

		XServiceInfo xServInfo = UnoRuntime.queryInterface(XServiceInfo.class, oSelection);
		if (xServInfo.supportsService("com.sun.star.text.TextRanges")) {

			XIndexAccess xIndexAccess = UnoRuntime.queryInterface(XIndexAccess.class, oSelection);

			XTextRange xTextRange = null;
			// Only the first range is read, so the other ranges of a multi-selection are ignored.
			// An empty range collection would make getByIndex(0) throw IndexOutOfBoundsException
			// to the caller.
			Object selectionByIndex = xIndexAccess.getByIndex(0);

			xTextRange = UnoRuntime.queryInterface(XTextRange.class, selectionByIndex);
			return xTextRange;
		}
		return null;
	}

	/*
	 * Looks up the element marked at the current selection
	 */
	public IitsTagElement findBookmark(XComponentContext context, XFrame frame) {
		// Any exception, including one from a bookmark that cannot be resolved, is printed, and
		// the method then returns emptyElement.
		try {

			XTextRange selection = null;
			if ((selection = fetchSelection(context, frame)) == null) {
				return emptyElement;
			}

			XTextDocument xtextDocument = UnoRuntime.queryInterface(XTextDocument.class,
					frame.getController().getModel());

			XTextCursor cursor = UnoRuntime.queryInterface(XTextCursor.class,
					xtextDocument.getText().getStart());

			// The selection offsets are taken before the loop, which later moves this same cursor.
			Range selRng = createRange(selection, cursor);
			String[] names = getBookmarkNames(xtextDocument);

			// convert into List of Ranges
			List<Range> indices = new ArrayList<Range>(names.length);
			// The start offset of every bookmark is measured, but only names matching the marker
			// pattern become candidate ranges; other bookmarks in the document are skipped.
			for (String bookmark : names) {
				int bookmarkStart = getSelectionBegin(createCursorByBookmark(xtextDocument, bookmark));
				int bookmarkEnd = bookmarkStart;
				if (bookmark.matches(GlobalConfiguration.ITS_DATACATEGORY_MARKER_REGEX_PATTERN)) {
					// A second cursor over the bookmark is collapsed to its end, so its offset is
					// the bookmark's end; a bookmark over characters 10 to 15 yields Range(name,
					// 10, 15). If this lookup returns null, the end stays equal to the start.
					XTextCursor cursorBookmark = createCursorByBookmark(xtextDocument, bookmark);
					if (cursorBookmark != null) {
						cursor.gotoRange(cursorBookmark.getStart(),false);
						cursorBookmark.gotoRange(cursorBookmark.getEnd(),false);
						bookmarkEnd = getSelectionBegin(cursorBookmark);
					}
					indices.add(new Range(bookmark, bookmarkStart, bookmarkEnd));
				}
			}

			Range matchingBookmark = null;
			// The first candidate that Range.match accepts wins, in the order in which
			// getElementNames returned the names.
			for (Range range : indices) {
				boolean match = selRng.match(range);
				if (match) {
					matchingBookmark = range;
					break;
				}

			}

			if (matchingBookmark == null) {
				return emptyElement;
			}

			// The element id is recovered from the matching bookmark name and looked up in the
			// frame's session.
			return ItsSessionManager.getSession(null, frame).findById(GlobalConfiguration.ConfigurationService.extractIdFromMarker(matchingBookmark.getName()));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return emptyElement;
	}

	/**
	 * Returns the names of all bookmarks in the document, including ones this class did not
	 * create.
	 */
	public String[] getBookmarkNames(XTextDocument document) {
		XBookmarksSupplier service = UnoRuntime.queryInterface(XBookmarksSupplier.class, document);

		XNameAccess bookmarks = service.getBookmarks();
		return bookmarks.getElementNames();

	}


    /**
     * Counts the characters between the text start and the cursor by stepping left one character
     * until the move fails, then steps right by the same count to restore the position. For
     * example, a cursor after the fifth character moves left 5 times and returns 5. Because the
     * moves do not expand, any selected range on the cursor is collapsed.
     */
    public int getSelectionBegin(XTextCursor xtc) {
        int count = 0;
        while (xtc.goLeft((short) 1, false)) {
            count++;            
        }
        xtc.goRight((short) count, false);
        return count;
    }

}
