package de.belvonia.uno.text;

import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XNameAccess;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.text.XBookmarkInsertTool;
import com.sun.star.text.XBookmarksSupplier;
import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextField;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.view.XSelectionSupplier;

import de.belvonia.util.logging.SimpleLog;

import java.util.Arrays;

/**
 * The Class TextHandler.
 * This class processes text by insertion of bookmarks, querying and deleting bookmarks.
 */
public class TextHandler_ok {

	/** The Constant MARK_END. */
	private static final String MARK_END = "";
	/** The Constant MARK_BEGIN. */
	private static final String MARK_BEGIN = "";
	/** The Constant COLOR_WHITE. */
	private static final int COLOR_WHITE = 255;

	/**
	 * Instantiates a new text handler.
	 */
	private TextHandler_ok() {
	}
	
	/**
	 * Gets the text range.
	 *
	 * @param frame the frame
	 * @return the text range
	 */
	public static XTextRange getTextRange(XFrame frame) {
		// obtain model from frame, could be null
		XModel xDocumentModel = frame.getController().getModel();
		return getTextRange(xDocumentModel);
	}
	
	/**
	 * Gets the text range.
	 *
	 * @param xModel the x model
	 * @return the text range
	 */
	public static XTextRange getTextRange(XModel xModel) {
		XMultiServiceFactory xMultiServiceFactory = UnoRuntime.queryInterface(
                XMultiServiceFactory.class, xModel);
		
		// IndexOutOfBoundsException and WrappedTargetException must be caught before
		// com.sun.star.uno.Exception, which both extend. Each is logged and the method then
		// returns null.
		try {
			XTextDocument xTextDoc = UnoRuntime.queryInterface(XTextDocument.class, xModel);
			SimpleLog.log("has xTextDocument ? {}", xTextDoc);  
			
			// The current selection must offer XIndexAccess with at least one entry; an empty
			// selection throws at getByIndex(0) and yields null.
			XIndexAccess xIndexAccess = UnoRuntime.queryInterface(XIndexAccess.class, xTextDoc.getCurrentSelection());
			SimpleLog.log("has xIndexAccess? {}", xIndexAccess);
			
			// Only the first range of a multiple selection is returned.
			Object firstElement = xIndexAccess.getByIndex(0);
			SimpleLog.log("get first element from selection: {}", firstElement);
			
			XTextRange xRange = UnoRuntime.queryInterface(XTextRange.class, firstElement);
			SimpleLog.log("obtained xTextRange successfully? {}", xRange);
			return xRange;
			
		} catch (com.sun.star.lang.IndexOutOfBoundsException e) {
			SimpleLog.log("An exception has occured: {}", e);
		} catch (WrappedTargetException e) {
			SimpleLog.log("An exception has occured: {}", e);
		} catch (com.sun.star.uno.Exception e) {
			SimpleLog.log("An exception has occured: {}", e);
		}
		return null;
	}
	
	
	
	/**
	 * Process text to add bookmarks.
	 *
	 * @param frame
	 *			the frame
	 * @param colorValue
	 *			the color value
	 * @param buttonMessage
	 *			the button message
	 * @return the button state holder
	 */
	public static ButtonStateHolder processTextToAddBookmarks(
			XFrame frame,
			int colorValue,
			ButtonMessage buttonMessage) {
		SimpleLog.log("TextHandler.processTextToAddBookmarks()");
		// insertAtCursorPosition takes colorValue last, so the arguments are reordered here.
		return insertAtCursorPosition (frame, buttonMessage, colorValue);
	}
	
	/**
	 * Insert at cursor position.
	 *
	 * @param frame
	 *            the frame
	 * @param buttonMessage
	 *            the button message
	 * @return the button state holder
	 */
	private static ButtonStateHolder insertAtCursorPosition (XFrame frame, ButtonMessage buttonMessage, int colorValue) {
		SimpleLog.log("TextHandler.insertAtCursorPosition()");
		
		// return button state holder object
		ButtonStateHolder buttonStateHolder = null;
		try {
			// obtain model from frame, could be null
			XModel xDocumentModel = frame.getController().getModel();
			SimpleLog.log(" xDocumentModel " + xDocumentModel);
			buttonStateHolder = insertIntoText (buttonMessage,
					xDocumentModel, colorValue);
		} catch (com.sun.star.uno.Exception e) {
			SimpleLog.error("An Exception occured in insertAtCursorPosition()", e);
		}
		// This is null when any UNO call in insertIntoText throws; the begin field may already be
		// in the document by then.
		return buttonStateHolder;
	}

	/**
	 * This method inserts input fields to mark tags into the document.
	 * 
	 * @param buttonMessage
	 * @param documentModel
	 * @param colorValue
	 * @return 
	 * @throws com.sun.star.uno.Exception
	 */
	private static ButtonStateHolder insertIntoText(ButtonMessage buttonMessage,
			XModel documentModel, int colorValue) throws com.sun.star.uno.Exception {
		SimpleLog.log("TextHandler.insertIntoText()");
		
		ButtonStateHolder buttonStateHolder = new ButtonStateHolder();
		
		// get the user selection
	    XSelectionSupplier xSelSupplier = UnoRuntime
	    		.queryInterface(XSelectionSupplier.class, documentModel.getCurrentController());
	    Object oSelection = xSelSupplier.getSelection();
	    XServiceInfo xServInfo = UnoRuntime.queryInterface(
	    		XServiceInfo.class, oSelection);
	    
	    // retrieve our selected Text
	    XTextRange selectedRange = null;
		// selectedRange stays null unless the selection is a set of text ranges, and the insertion
		// below needs it.
		if (xServInfo.supportsService("com.sun.star.text.TextRanges")) {
			// the selection object supports several interfaces, one of which is XIndexAccess
			XIndexAccess xIndexAccess = UnoRuntime.queryInterface(XIndexAccess.class, oSelection);
			// ignore the rest of the selection, only use first one.
			selectedRange = UnoRuntime.queryInterface(
					XTextRange.class, xIndexAccess.getByIndex(0));
		}
		// a frame or an image is selected: nothing to mark
		if (selectedRange == null)
			return buttonStateHolder;
		XMultiServiceFactory multiServiceFactory = UnoRuntime.queryInterface(
                XMultiServiceFactory.class, documentModel);
		
	    // create input fields
		String str = "";
		String key = "";
					
		String insertedText = key + " " + str;
		XTextContent newText = prepareTextContent(str, key, multiServiceFactory); // result is ignored
		XTextContent xTextContentBegin = prepareTextContent(MARK_BEGIN, insertedText, multiServiceFactory);
		XTextContent xTextContentEnd = prepareTextContent(MARK_END, insertedText, multiServiceFactory);

		// update state holder
		updateButtonStateHolder(xTextContentBegin, buttonStateHolder);
		
		// getStart gives a collapsed range, so absorb=true replaces no selected text and the begin
		// field lands just before the selection.
		XTextRange startRange = selectedRange.getStart();
		startRange.getText().insertTextContent(startRange, xTextContentBegin, true);
		// getEnd is likewise collapsed, so the end field lands just after the selection and the
		// two fields enclose it.
		XTextRange endRange = selectedRange.getEnd();
		endRange.getText().insertTextContent(endRange, xTextContentEnd, true);
		visualizeTextBackColor(documentModel, colorValue);
		return buttonStateHolder;
	}

	
	/**
	 * Visualize text colors
	 * 
	 * @param documentModel
	 * @param colorValue
	 */
	private static void visualizeTextBackColor(XModel documentModel, int colorValue) {
		// Writes colorValue to CharBackColor through a paragraph cursor on the body text. Property
		// errors are logged, not thrown, so the fields already inserted by the caller stay in
		// place.
		SimpleLog.log("TextHandler.visualizeTextBackColor()");
		XTextDocument textDocument = UnoRuntime
				.queryInterface(XTextDocument.class, documentModel);
		SimpleLog.log("Obtained xTextDocument {} from xTextDocument {}", textDocument, documentModel);
		XText xText = textDocument.getText();
		SimpleLog.log("Obtaining XText {} from xTextDocument", xText, textDocument);  
        XParagraphCursor xparagraphCursor = UnoRuntime.queryInterface(
                                XParagraphCursor.class, xText.getStart());
        SimpleLog.log("obtaining word cursor from current selection {}",xparagraphCursor);  
        
		XPropertySet xPropertySet = UnoRuntime.queryInterface(XPropertySet.class,xparagraphCursor);  
		try {
			SimpleLog.log("xText.getStart() " + xText.getStart().getText());
			SimpleLog.log("xText.getEnd()   " + xText.getEnd().   getText());
					
			xparagraphCursor.gotoRange(xText.getStart(), false);
			xparagraphCursor.gotoRange(xText.getEnd(), true);
			// set once the cursor spans the text
			xPropertySet.setPropertyValue("CharBackColor", new Integer(colorValue));
			 
		} catch (UnknownPropertyException e) {
			SimpleLog.error("An Exception occured in TextHandler.visualizeTextBackColor()", e);
		} catch (PropertyVetoException e) {
			SimpleLog.error("An Exception occured in TextHandler.visualizeTextBackColor()", e);
		} catch (com.sun.star.lang.IllegalArgumentException e) {
			SimpleLog.error("An Exception occured in TextHandler.visualizeTextBackColor()", e);
		} catch (WrappedTargetException e) {
			SimpleLog.error("An Exception occured in TextHandler.visualizeTextBackColor()", e);
		}
	}

	/**
	 * I think, this returned object is filled with content of XTextField
	 * At best, it is the very same field as inserted.
	 * 
	 * Update button state holder.
	 *
	 * @param xTextContentBegin
	 *            the x text content
	 * @param buttonStateHolder
	 *            the button state holder
	 */
	private static void updateButtonStateHolder(XTextContent xTextContentBegin,
			ButtonStateHolder buttonStateHolder) {
		SimpleLog.log("TextHandler.updateButtonStateHolder()");
		Object xObject = UnoRuntime.queryInterface(
				XTextField.class, xTextContentBegin);
		XPropertySet propertySet = UnoRuntime
				.queryInterface(XPropertySet.class, xObject);
		// Property read errors are logged and leave the holder unchanged.
		try {
			Object content = propertySet.getPropertyValue("Content");
			Object hint = propertySet.getPropertyValue("Hint");
			Object help = propertySet.getPropertyValue("Help");
			
			SimpleLog.log(" content " + content);
			SimpleLog.log(" hint " + hint);
			SimpleLog.log(" help " + help);
			buttonStateHolder.setState(content, hint, help);
		} catch (UnknownPropertyException e) {
			SimpleLog.error("An Exception occured in insertAtCursorPosition()", e
					);
		} catch (WrappedTargetException e) {
			SimpleLog.error("An Exception occured in insertAtCursorPosition()", e
					);
		}
	}



	/**
	 * Prepares an input field text content.
	 *
	 * @param htmlText
	 *            the content
	 * @param aHint
	 *            the a hint
	 * @param multiServiceFactory
	 *            the multi service factory
	 * @throws com.sun.star.uno.Exception
	 *             the exception
	 * @throws UnknownPropertyException
	 *             the unknown property exception
	 * @throws PropertyVetoException
	 *             the property veto exception
	 * @throws com.sun.star.lang.IllegalArgumentException
	 *             the illegal argument exception
	 * @throws WrappedTargetException
	 *             the wrapped target exception
	 */
	private static XTextContent prepareTextContent(String htmlText, String aHint, XMultiServiceFactory multiServiceFactory)
	throws com.sun.star.uno.Exception, UnknownPropertyException, PropertyVetoException,
	com.sun.star.lang.IllegalArgumentException, WrappedTargetException {
		// instantiate input field service and get an XTextField implementation
		Object xObject = multiServiceFactory.createInstance("com.sun.star.text.textfield.Input");
		XPropertySet propertySet = UnoRuntime.queryInterface(XPropertySet.class, xObject);
		// set content and hint values
		propertySet.setPropertyValue("Content", htmlText);
		propertySet.setPropertyValue("Hint", aHint);
		return UnoRuntime.queryInterface(XTextContent.class, xObject);
	}


	/**
	 * Process text to toggle tag state by color.
	 *
	 * @param frame
	 *            the frame
	 * @param path
	 *            the path
	 * @return the x text cursor
	 */
	private static XParagraphCursor processTextToToggleTagStateByColor(XFrame frame, String path) {
		SimpleLog.log("processTextToToggleTagState() " + path);
		// processTextFindRange returns a cursor spanning the first selected range, so the
		// background set below applies to exactly that text.
		XParagraphCursor xParagraphCursor = processTextFindRange(frame);
		
		// select the range and set the color
		XPropertySet xPropertySet = UnoRuntime
				.queryInterface(XPropertySet.class, xParagraphCursor);
		// This is this class's COLOR_WHITE, 255, which is separate from TextHandler's -1; changing
		// one does not affect the other.
		int selectedTextIdAsColorValue = COLOR_WHITE;
		// Property errors are logged with their stack trace, and the cursor is still returned.
		try {
			xPropertySet.setPropertyValue("CharBackColor", new Integer(selectedTextIdAsColorValue));		 
		} catch (UnknownPropertyException e) {
			SimpleLog.log(" UnknownPropertyException " + Arrays.toString(e.getStackTrace()));
		} catch (PropertyVetoException e) {
			SimpleLog.log(" PropertyVetoException " + Arrays.toString(e.getStackTrace()));
		} catch (com.sun.star.lang.IllegalArgumentException e) {
			SimpleLog.log(" IllegalArgumentException " + Arrays.toString(e.getStackTrace()));
		} catch (WrappedTargetException e) {
			SimpleLog.log(" WrappedTargetException " + Arrays.toString(e.getStackTrace()));
		}
		return xParagraphCursor;
	}



	/**
	 * Process text find range.
	 *
	 * @param frame
	 *            the frame
	 * @return the x paragraph cursor
	 */
	private static XParagraphCursor processTextFindRange(XFrame frame) {
		// obtain model from frame, could be null
		XModel xDocumentModel = frame.getController().getModel();
		SimpleLog.log("Obtained XModel(DocumentModel) {} from frame {}", xDocumentModel, frame);
		XTextDocument xTextDocument = UnoRuntime.queryInterface(XTextDocument.class,
				xDocumentModel);
		SimpleLog.log("Obtained xTextDocument {} from xTextDocument {}", xTextDocument, xDocumentModel);
		try {
			XMultiServiceFactory xmsf = UnoRuntime.queryInterface(
	                XMultiServiceFactory.class, xDocumentModel);
			SimpleLog.log("obtained xMultiServiceFactory successfully? {}", xmsf);  
			XTextRange range = getTextRange(frame);
			SimpleLog.log("Obtained Range successfully? {}", range);  
		} catch (RuntimeException e) {
			SimpleLog.log(" exception " + Arrays.toString(e.getStackTrace()));
		} catch (Exception e) {
			SimpleLog.log(" exception " + Arrays.toString(e.getStackTrace()));
		}
		
		XText xText = xTextDocument.getText();
		SimpleLog.log("Obtaining XText {} from xTextDocument", xText, xTextDocument);  
		SimpleLog.log("current selection is: {}", xTextDocument.getCurrentSelection());
		// The current selection must offer XIndexAccess; the count is only logged.
		XIndexAccess xIndexAccess = UnoRuntime.queryInterface(XIndexAccess.class, xTextDocument.getCurrentSelection());
		SimpleLog.log("obtained XIndexAccess {}", xIndexAccess);
		SimpleLog.log("counting elements in IndexAccess {}", xIndexAccess.getCount());
		
        XParagraphCursor xparagraphCursor = UnoRuntime.queryInterface(
                                XParagraphCursor.class, xText.getStart());
        SimpleLog.log("obtaining word cursor from current selection {}",xparagraphCursor);
        
        //TODO test going on, what kind of objects are here? which one is source of problems?
        XTextRange xTextRange = null;
		try {
			// Only the first selected range is used for the cursor.
			Object firstElement = xIndexAccess.getByIndex(0);
			xTextRange = UnoRuntime.queryInterface(XTextRange.class, firstElement);
			SimpleLog.log("XTextRange from indexAccess {}", xTextRange);  
			SimpleLog.log("Index at 0 is Type: {}", firstElement); 
		} catch (com.sun.star.uno.Exception e) {
			SimpleLog.log("an exception occured during xTextRange retrieval", e.getMessage());
		}
		
		SimpleLog.log("xTextRange.getStart() " + xTextRange.getStart().getText().getString());
		SimpleLog.log("xTextRange.getEnd()   " + xTextRange.getEnd().   getText().getString());
                 
        // select the range
        xparagraphCursor.gotoRange(xTextRange.getStart(), false);
        xparagraphCursor.gotoRange(xTextRange.getEnd(), true);
		
		return xparagraphCursor;
	}

	
	/**
	 * Gets the bookmarks.
	 *
	 * @param xTextDocument the x text document
	 * @return the bookmarks
	 */
	public static XNameAccess getBookmarks(XTextDocument xTextDocument) {
		XBookmarksSupplier xBookmarkSupplier = UnoRuntime
				.queryInterface(XBookmarksSupplier.class, xTextDocument);
		SimpleLog.log("get XBookmarkSupplier {} from document {}", xBookmarkSupplier, xTextDocument);
		// The document must offer XBookmarksSupplier; the result holds all bookmarks by name.
		XNameAccess bookmarks = xBookmarkSupplier.getBookmarks();
		SimpleLog.log("obtaining bookmarks {}", bookmarks);
		return bookmarks; // TODO may be need to iterate over these?
	}

	public XTextContent insertBookmark(XTextDocument docX, 
			XTextRange xTextRangePos, 
			String BookmarkName) {
	
		  // docX must offer XBookmarkInsertTool. The new bookmark is created at xTextRangePos and
		  // returned as text content.
		  XBookmarkInsertTool xBookmarkInsert =
		      UnoRuntime.queryInterface(XBookmarkInsertTool.class, docX);
		  SimpleLog.log("retrieve xbookmark insert {} ", xBookmarkInsert);
		  
		  XTextContent xContentBookmark =
				  xBookmarkInsert.insertNewBookmark(xTextRangePos, BookmarkName);
		  
		  SimpleLog.log("successfully inserted a Bookmark at XTextRange {} with xTextContent {}", xTextRangePos, xContentBookmark);
		  return xContentBookmark;
	}




	/**
	 * Process text to toggle tag state of selection.
	 * 
	 * This method is hacking the color scheme of background color to toggle the state of selected text.
	 *
	 * @param frame
	 *            the frame
	 * @param path
	 *            the path
	 */
	public static void processTextToToggleTagStateOfSelection(XFrame frame, String path) {
		// The returned cursor is dropped; only the background change matters to callers.
		processTextToToggleTagStateByColor(frame, path);
	}
	
	

}
