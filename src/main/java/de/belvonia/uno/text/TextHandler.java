package de.belvonia.uno.text;

import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XIndexAccess;
import com.sun.star.frame.XController;
import com.sun.star.frame.XDesktop;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.view.XSelectionSupplier;

import de.belvonia.its.api.process.OdtStyleConfiguration;
import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.loext.its.config.GlobalConfiguration;
import de.belvonia.service.ItsManager;
import de.belvonia.util.logging.SimpleLog;

import java.util.List;
import java.util.Map;

import org.pelrarix.demo.Range;

/**
 * The Class TextHandler. This class processes text by insertion of bookmarks,
 * querying and deleting bookmarks.
 */
public class TextHandler {

	/** The Constant MARK_END. */
	private static final String MARK_END = "";

	/** The Constant MARK_BEGIN. */
	private static final String MARK_BEGIN = "";

	/** The Constant COLOR_WHITE. */
	private static final int COLOR_WHITE = -1;

	/**
	 * Instantiates a new text handler.
	 */
	private TextHandler() {
	}
	
	/**
	 * Process text to add bookmarks.
	 *
	 * @param xContext 
	 *            the OpenOffice context
	 * @param xframe
	 *            the frame
	 * @param map
	 *            the map
	 * @param updateOrInsert 
	 * @return the button state holder
	 */
	public static ButtonStateHolder processTextToAddBookmarks(XComponentContext xContext, XFrame xframe, int colorValue, Map<String, String> map, String category, boolean updateOrInsert) {
		// This stays null only if a UNO call below throws; every other path, including a selection
		// that is not text, returns a new holder.
		ButtonStateHolder buttonStateHolder = null;
		try {
			XModel xDocumentModel = xframe.getController().getModel();
			XController xController = xframe.getController();
		    XSelectionSupplier xSelSupplier = UnoRuntime.queryInterface(XSelectionSupplier.class, xController);
		    Object oSelection = xSelSupplier.getSelection();
		    XServiceInfo xServInfo = UnoRuntime.queryInterface(XServiceInfo.class, oSelection);
		    
		    // Only text range selections are acted on; graphic and table cursor selections fall
		    // through to an empty holder.
		    if (xServInfo.supportsService("com.sun.star.text.TextRanges")) {
		        // the selection object supports several interfaces, one of which is XIndexAccess
		        XIndexAccess xIndexAccess = UnoRuntime.queryInterface(XIndexAccess.class, oSelection);
		        
		        // get the selected ranges one by one
		        int count = xIndexAccess.getCount();
		        XTextRange xTextRange = null;
		        // Each range of a multiple selection gets its own data category entry and
		        // bookmark, while fetchSelection reads only the first.
		        for (int i = 0; i < count; i ++) {
		        	Object selectionByIndex = xIndexAccess.getByIndex(i);
		        	xTextRange = UnoRuntime.queryInterface(
		        			XTextRange.class, selectionByIndex);
		        	
		            XTextDocument xTextDocument = UnoRuntime.queryInterface(XTextDocument.class, xDocumentModel);
		        	ItsManager itsManager = ItsManager.getItsManager(xTextDocument);
					
					// When updateOrInsert is true, nothing is inserted for any range; the loop
					// runs without effect and a holder is still returned.
					boolean noElementMarkedYet = !updateOrInsert;
		            if (noElementMarkedYet) {
			        	// The data category must be created first, because the id it returns
			        	// becomes the bookmark name.
			        	String elemId = itsManager.insertDataCategory(xContext, xDocumentModel, xTextRange, map, category);
			        	insertBeginAndEndContent_viaBookmark(xContext, xDocumentModel, category, xTextRange, elemId);
		            }
		        }
		    }
		    if (xServInfo.supportsService("com.sun.star.text.TextGraphicObject")) {
		        //TODO handle images
		    }
		    if (xServInfo.supportsService("com.sun.star.text.TextTableCursor")) {
		        //most likely it is that the selection supports the com.sun.star.text.TextTableCursor
		    	//service. Unfortunately, this will be all what has been mentioned.
		    }
			
			buttonStateHolder = new ButtonStateHolder();
		} catch (com.sun.star.uno.Exception e) {
			SimpleLog.error(e);
		}
		return buttonStateHolder;
	}

	
	
	/**
	 * Check tag of current selection.
	 *
	 * @param context 
	 * @param frame 
	 *            the frame
	 * @return the range
	 */
	public static Range checkTagOfCurrentSelection(final XComponentContext context, XFrame frame) {
		SimpleLog.log("TextHandler.checkTagOfCurrentSelection() ");
		
		try {
			XTextRange xTextRange = fetchSelection(context, frame);		
			// fetchSelection returns null when the selection is not a set of text ranges, such as
			// a graphic or a table cursor.
			if (xTextRange == null) { // unlikely but anyway
				return null;
			}
			XModel xDocumentModel = frame.getController().getModel();
			XTextDocument xTextDocument = UnoRuntime.queryInterface(XTextDocument.class, xDocumentModel);
			XTextCursor cursor = UnoRuntime.queryInterface(XTextCursor.class, xTextDocument.getText().getStart());
			
			//first, find the point inside of cursor
			cursor.gotoRange(xTextRange, false);
			int indexBeginInText = BookmarkHandler.countCharactersBackwards(cursor);
			
			//second, find bookmarks, which include this point of cursor!
			List<Range> indicesOfBookmarks = BookmarkHandler.iterateOverBookmarksToFindIndices(xTextDocument);
			
			//third, pick the innermost bookmark around the cursor
			return BookmarkHandler.getBookmarksByCursorIndex(indicesOfBookmarks, indexBeginInText);
		} catch (com.sun.star.lang.IndexOutOfBoundsException e) {
			SimpleLog.error(e);
		} catch (WrappedTargetException e) {
			SimpleLog.error(e);
		}
		return null;
	}



	/**
	 * Fetch selection.
	 *
	 * @param context
	 *            the context
	 * @param frame
	 *            the frame
	 * @return the x text range
	 * @throws com.sun.star.lang.IndexOutOfBoundsException
	 *             the index out of bounds exception
	 * @throws WrappedTargetException
	 *             the wrapped target exception
	 */
	private static XTextRange fetchSelection(final XComponentContext context, XFrame frame)
			throws com.sun.star.lang.IndexOutOfBoundsException, WrappedTargetException {
		// obtain model from frame, could be null
		XModel xDocumentModel = frame.getController().getModel();
		SimpleLog.log(" xDocumentModel " + xDocumentModel);
		XController xController = frame.getController();

		XSelectionSupplier xSelSupplier = UnoRuntime.queryInterface(XSelectionSupplier.class, xController);
		Object oSelection = xSelSupplier.getSelection();

		XServiceInfo xServInfo = UnoRuntime.queryInterface(XServiceInfo.class, oSelection);
		if (xServInfo.supportsService("com.sun.star.text.TextRanges")) {
			XIndexAccess xIndexAccess = UnoRuntime.queryInterface(XIndexAccess.class, oSelection);
			// The count is discarded. On an empty selection getByIndex(0) throws
			// IndexOutOfBoundsException, which checkTagOfCurrentSelection catches and turns into
			// null.
			xIndexAccess.getCount();
			XTextRange xTextRange = null;
			// only the first selected range is considered
			Object selectionByIndex = xIndexAccess.getByIndex(0);
			xTextRange = UnoRuntime.queryInterface(
					XTextRange.class, selectionByIndex);
			return xTextRange;
		}
		return null;
	}

	

	/**
	 * Creates an input field text content.
	 *
	 * @param aContent
	 *            the a content
	 * @param aHint
	 *            the a hint
	 * @param aHelp
	 *            the a help
	 * @param xDocumentModel
	 *            the x document model
	 * @return the x text content
	 * @throws com.sun.star.uno.Exception
	 *             the exception
	 */
	public static XTextContent createXTextContent(String aContent, String aHint,
			String aHelp, XModel xDocumentModel) throws com.sun.star.uno.Exception {		
		// The model must supply XMultiServiceFactory. The field is returned without being
		// inserted, with Help set as well as Content and Hint.
		XMultiServiceFactory xMultiServiceFactory = UnoRuntime.queryInterface(XMultiServiceFactory.class, xDocumentModel);

		// instantiate input field service and get an XTextField implementation
		Object srvcInputField = xMultiServiceFactory.createInstance("com.sun.star.text.textfield.Input");
		XPropertySet xPropertySet = UnoRuntime.queryInterface(XPropertySet.class, srvcInputField);
		// set content and hint values
		xPropertySet.setPropertyValue("Content", aContent);
		xPropertySet.setPropertyValue("Hint", aHint);
		xPropertySet.setPropertyValue("Help", aHelp);
		return UnoRuntime.queryInterface(XTextContent.class, srvcInputField);
	}	
	
	
	public static void insertBeginAndEndContent_viaBookmark(XComponentContext xContext, XModel xdocument, String dataCategoryName, XTextRange selectedRange, String elemId) throws com.sun.star.uno.Exception {
		
		Object desktop = xContext.getServiceManager().createInstanceWithContext("com.sun.star.frame.Desktop", xContext);		
		XDesktop xDesktop = UnoRuntime.queryInterface(XDesktop.class, desktop);
		// The bookmark is inserted through the desktop's current component, while the cursor
		// belongs to xdocument, so xdocument must be the active document.
		XComponent xCurrentComponent = xDesktop.getCurrentComponent();

		XTextDocument xTextDocument = UnoRuntime.queryInterface(XTextDocument.class, xdocument);
		XTextCursor cursor = UnoRuntime.queryInterface( XTextCursor.class, xTextDocument.getText().getStart());
		
		cursor.gotoRange(selectedRange, false);
		String bookMarker = GlobalConfiguration.ConfigurationService.constructMarker(elemId);
		BookmarkHandler.insertBookmark(xCurrentComponent, bookMarker, cursor);
		
		// The cursor is moved back onto the selection because it was handed to insertBookmark, and
		// its position after that call is not relied on.
		cursor.gotoRange(selectedRange, false);
		// The styles of the data category whose name starts with the same six letters, e.g.
		// "localisationNote" gives LOCALIZATIONNOTE; TRANSLATE's for any other name.
		ItsAttributes.DataCategories category = ItsAttributes.DataCategories.TRANSLATE;
		for (ItsAttributes.DataCategories dc : ItsAttributes.DataCategories.values())
			if (dataCategoryName.regionMatches(true, 0, dc.name(), 0, 6))
				category = dc;
		highlight(cursor, category);
	}

	/**
	 * Highlights the text at the cursor with the styles of the data category.
	 *
	 * @param xTextCursor
	 * @param datacategory
	 * @throws UnknownPropertyException 
	 * @throws WrappedTargetException 
	 * @throws com.sun.star.lang.IllegalArgumentException 
	 * @throws PropertyVetoException 
	 */
	private static void highlight(XTextCursor xTextCursor, ItsAttributes.DataCategories datacategory) throws UnknownPropertyException, PropertyVetoException, com.sun.star.lang.IllegalArgumentException, WrappedTargetException {
		Integer itsTranslateColor = new Integer(11206570);
		Integer itsTranslateWeight = new Integer(153);
		
		    XPropertySet prop = UnoRuntime.queryInterface(XPropertySet.class, xTextCursor);
	        // Keys are UNO property names applied to the cursor. A value of the wrong type makes
	        // setPropertyValue throw, which ends the loop with the later styles unset.
	        Map<String, String> styles = OdtStyleConfiguration.getUnoStyleMappingForDataCategory(datacategory);
	        
	        for (String styleName : styles.keySet()) {
	            prop.setPropertyValue(styleName, convert(styles.get(styleName)));
	        }
	    }

	private static Object convert(String in) {
	    // Only '#' followed by exactly eight decimal digits becomes an Integer; for example
	    // "#00001234" gives 1234. Hex forms like "#FFAA00" stay Strings. Eight digits, at most
	    // 99999999, always fit an int. in must not be null.
	    if (in.matches("#\\d{8}")) {
	        return Integer.parseInt(in.substring(in.indexOf("#") + 1));
	    }
	    else {
	        return in;
	    }
	}
	
	
}
