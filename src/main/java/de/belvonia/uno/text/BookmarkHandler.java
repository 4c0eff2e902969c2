/*
 * Helpers for named bookmarks in a UNO text document. insertBookmark places a named bookmark over
 * a cursor's selection, and createCursorByBookmark turns a bookmark name back into a cursor.
 * iterateOverBookmarksToFindIndices turns every bookmark into a Range of character positions,
 * which it gets by moving such cursors left with countCharactersBackwards.
 * getBookmarksByCursorIndex picks one entry from that list. createNameBegin and createNameEnd
 * build marker names from the TAG_BEGIN and TAG_END prefixes, and testBookmarks runs the flow on
 * the desktop's current document using the private findFirst search.
 */
package de.belvonia.uno.text;

import com.sun.star.container.NoSuchElementException;
import com.sun.star.container.XNameAccess;
import com.sun.star.container.XNamed;
import com.sun.star.frame.XDesktop;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.XBookmarksSupplier;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XReplaceable;
import com.sun.star.util.XSearchDescriptor;
import com.sun.star.util.XSearchable;

import de.belvonia.loext.its.config.GlobalConfiguration;
import de.belvonia.util.logging.SimpleLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Ignore;
import org.pelrarix.demo.Range;

public class BookmarkHandler {

	/**
	 * Joined with BEGIN and END, this gives the public prefixes "-tag-begin-" and "-tag-end-".
	 */
	private static final String TAG = "-tag";
	private static final String BEGIN = "-begin-";
	private static final String END   = "-end-";
	public static final String TAG_BEGIN = TAG + BEGIN;
	public static final String TAG_END 	 = TAG + END;
	
	/**
	 * Creates the bookmark through the document's service factory, names it, then inserts it with
	 * absorb set to true so it spans the cursor's selection. UNO exceptions are only logged, so
	 * the caller gets no signal of failure.
	 */
	public static void insertBookmark(XComponent xComponent, String nameBookmark, XTextCursor cursor)
	{
		// getText() returns the whole text the cursor belongs to, so this logs all of it, not just
		// the selection.
		SimpleLog.log("BookmarkHandler.insertBookmark()  cursor.getText " + cursor.getText().getString());
		XTextDocument xTextDocument = UnoRuntime.queryInterface( XTextDocument.class, xComponent );
		XMultiServiceFactory xFactory = UnoRuntime.queryInterface( XMultiServiceFactory.class,
			xTextDocument );
	
		try
		{
			Object bookmark=xFactory.createInstance("com.sun.star.text.Bookmark");
			XText xTextAll = xTextDocument.getText();

			XNamed xNameAccess = UnoRuntime.queryInterface(XNamed.class, bookmark);
			xNameAccess.setName(nameBookmark);

			XTextContent xTextContentOnBookmark = UnoRuntime.queryInterface( XTextContent.class,
					xNameAccess );
			
			xTextAll.insertTextContent(cursor, xTextContentOnBookmark, true);
		}
		catch(com.sun.star.uno.Exception e)
		{
			SimpleLog.log("should not happen", e);
		}
	}


	/**
	 * Returns a cursor spanning the bookmark's anchor, created from the text that holds the anchor
	 * rather than from the document body. Returns null when the name is unknown or the lookup
	 * fails, so callers must check.
	 */
	public static XTextCursor createCursorByBookmark(XComponent xComponent, String nameBookmark){

		XBookmarksSupplier xBookmarksSupplier = UnoRuntime.queryInterface(
				XBookmarksSupplier.class, xComponent);
	
		com.sun.star.container.XNameAccess xNamedBookmarks = xBookmarksSupplier.getBookmarks();
	
		try
		{
			Object bookmark = xNamedBookmarks.getByName(nameBookmark);
	
			XTextContent xTextContent = UnoRuntime.queryInterface(XTextContent.class, bookmark);
	
			XTextRange xTextRange = xTextContent.getAnchor();
	
			XText xLocalText =  xTextRange.getText();
			return xLocalText.createTextCursorByRange( xTextRange );
		}
		catch (NoSuchElementException e)
		{
			SimpleLog.log("bookmark '" + nameBookmark + "' does not exist");
		}
		catch (WrappedTargetException e)
		{
			SimpleLog.log("unknown problem with bookmark '" + nameBookmark +"'");
		}
		return null;
	}


	/**
	 * Bookmarks the first "456" and overwrites it with "%1a%" through the bookmark's cursor. It
	 * then replaces the first plain-text hits of the bookmark name and of "translate", if present.
	 */
	@Ignore
	public static  void testBookmarks(XComponentContext context)
		throws com.sun.star.uno.Exception
	{
		// use the currently opened document
		 SimpleLog.log("BookmarkHandler.testBookmarks()");
		 Object desktop = context.getServiceManager().createInstanceWithContext(
				"com.sun.star.frame.Desktop", context);

		 XDesktop xDesktop = UnoRuntime.queryInterface(XDesktop.class, desktop);
		 XComponent xComponent = xDesktop.getCurrentComponent(); 
		 XTextDocument xTextDocument = UnoRuntime.queryInterface( XTextDocument.class,
				xComponent );
	
		 XTextCursor xTextCursor = null;
		
		String searchString = "456";
		xTextCursor = findFirst(xTextDocument, searchString);
		if (xTextCursor == null)
			return;
	
		String nameBookmark = "bookmark-found-1";
		insertBookmark(xComponent, nameBookmark,  xTextCursor);
	
		XTextCursor textCursor = createCursorByBookmark(xComponent, nameBookmark);
		textCursor.setString("%1a%");
	
		XTextCursor textCursor2 = findFirst(xTextDocument, nameBookmark);
		if (textCursor2 != null)
			textCursor2.setString("%1b%");
	
		XTextCursor textCursor3 = findFirst(xTextDocument, "translate");
		if (textCursor3 != null)
			textCursor3.setString("%1c%");
	}


	/**
	 * Searches the whole document via XReplaceable, which extends XSearchable. It returns a cursor
	 * over the first match, built from the body text, or null when nothing is found.
	 */
	private static XTextCursor findFirst( XTextDocument _oTextDocument, String searchString )
	{
		SimpleLog.log("BookmarkHandler.findFirst() " + searchString);
		XSearchable _oSearcheable = UnoRuntime.queryInterface(XReplaceable.class,
			_oTextDocument );
	
		XSearchDescriptor _oSearchDescriptor = _oSearcheable.createSearchDescriptor();
		_oSearchDescriptor.setSearchString(searchString);
	
		XText _oText = _oTextDocument.getText();
		Object _founded = null;
		XTextCursor _oCursor = null;
	
		_founded = _oSearcheable.findFirst( _oSearchDescriptor );
		// null when the text does not occur
		if (_founded == null)
			return null;
	
		XTextRange _oTextRange = UnoRuntime.queryInterface(XTextRange.class, _founded );
	
		_oCursor = _oText.createTextCursorByRange( _oTextRange );
	
		return _oCursor;
	}
	
	
	/**
	 * Returns the last entry in list order whose name matches the data-category marker pattern.
	 * indexInText appears only in the log, and null is returned for an empty list or when no name
	 * matches.
	 */
	public static Range getBookmarksByCursorIndex(List<Range> indicesOfBookmarks, int indexInText){
		
		Range innermostBookmark = null;
		for(Iterator<Range> iterator = indicesOfBookmarks.iterator(); iterator.hasNext();){
			Range bookmarkWithIndex = iterator.next();
			if(bookmarkWithIndex.getName().matches(GlobalConfiguration.ITS_DATACATEGORY_MARKER_REGEX_PATTERN)){
				innermostBookmark = bookmarkWithIndex;
			}	
		}
		if(innermostBookmark != null){
			SimpleLog.log(" bookmark returned " + innermostBookmark.getName() + " for indexInText: "+ indexInText);
		} else {
			SimpleLog.log(" bookmark returned null for indexInText: "+ indexInText);
		}
		return innermostBookmark;
	}
	
	/**
	 * Builds one Range per bookmark in getElementNames order. The start is the backward count from
	 * the bookmark's cursor. For marker-pattern names, the end is counted again from the
	 * bookmark's end, minus one; any other bookmark gets the same start and end.
	 */
	public static List<Range> iterateOverBookmarksToFindIndices(XTextDocument textDocument){
		
		List<Range> listOfIndices = null;
		XBookmarksSupplier xBookmarksSupplier = UnoRuntime.queryInterface(XBookmarksSupplier.class, textDocument);
		XNameAccess xNameAccess = xBookmarksSupplier.getBookmarks();
		String[] names = xNameAccess.getElementNames();
		listOfIndices = new ArrayList<Range>(names.length);
		for(int i=0; i<names.length; i++)
		{	
			int indexStart = countCharactersBackwards(createCursorByBookmark(textDocument, names[i]));
			SimpleLog.log(" bookmarkName : " + names[i] + " at index  " + indexStart);
			int indexEnd = indexStart;
			if(names[i].matches(GlobalConfiguration.ITS_DATACATEGORY_MARKER_REGEX_PATTERN)){
				String endBookmarkName = names[i];
				XTextCursor cursorBookmarkEnd = createCursorByBookmark(textDocument, endBookmarkName);
				if(cursorBookmarkEnd != null){
					// counted from the bookmark's end, not from where the new cursor collapses
					cursorBookmarkEnd.gotoRange(cursorBookmarkEnd.getEnd(), false);
					// If the count from the end position is 7, indexEnd becomes 6.
					indexEnd = countCharactersBackwards(cursorBookmarkEnd) - 1;
				}
			}
			SimpleLog.log(" bookmarkName : " + names[i] + " at start " + indexStart + " at end " + indexEnd);
			listOfIndices.add(new Range(names[i], indexStart, indexEnd));
		}	
		return listOfIndices;
	}
	
	/**
	 * Example: createNameEnd("translate", "7") gives "-tag-end-translate_7"; createNameBegin
	 * yields "-tag-begin-translate_7".
	 */
	public static String createNameEnd(String dataCategoryName, String elemId){
		return TAG_END + dataCategoryName + "_" + elemId ;
	}
	
	public static String createNameBegin(String dataCategoryName, String elemId){
		return TAG_BEGIN + dataCategoryName + "_" + elemId;
	}
	
	/**
	 * Moves the given cursor left to the start of its text, counting the steps.
	 * The cursor passed in is moved.
	 */
	public static int countCharactersBackwards(XTextCursor cursorOrig)
	{
		XTextCursor cursorTmp = cursorOrig;
		int countChars = 0;
		// The loop counts once before the first move, so the result is one more than the number of
		// successful goLeft steps. A cursor with three characters to its left returns 4, and one
		// already at the start returns 1.
		do 
		{
			++countChars;
		} while (cursorTmp.goLeft((short) 1, false));

		return countChars;
	}
}
