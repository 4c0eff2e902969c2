/*
 * Debug helpers that walk the text of the document shown in a frame. testIterateOverText collects
 * the bookmark ranges once, then queries them for every character position of the document text,
 * and countCharacters counts the moves of a text cursor toward the start.
 */
package org.pelrarix.demo;

import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import de.belvonia.uno.text.BookmarkHandler;
import de.belvonia.util.logging.SimpleLog;

import java.util.List;

public class TestHandler {

    static void testIterateOverText(XFrame frame, XComponentContext context) {
        try {
            context.getServiceManager().createInstanceWithContext(
                    "com.sun.star.frame.Desktop", context);
            XModel xDocumentModel = frame.getController().getModel();

            SimpleLog.log(" xDocumentModel " + xDocumentModel );
            XTextDocument textDocument =  UnoRuntime.queryInterface(XTextDocument.class, xDocumentModel);

            // The length of the whole document text as one string sets the range of positions;
            // e.g. a text of Hello gives indices 0 to 4.
            int textLength = textDocument.getText().getString().length();

            // Collected once and reused for every index of the loop below.
            List<Range> indicesOfBookmarks = BookmarkHandler.iterateOverBookmarksToFindIndices(textDocument);

            for (int index = 0; index < textLength; index++) {
                BookmarkHandler.getBookmarksByCursorIndex(indicesOfBookmarks, index);
            }
        } catch (com.sun.star.uno.Exception e) {

            // Only UNO exceptions are caught here; runtime exceptions propagate to the caller.
            SimpleLog.log(e.toString());
        }
    }

    /**
     * Counts the characters by moving the cursor left until it cannot move any further.
     * @param xTextCursor
     */
    private void countCharacters( XTextCursor xTextCursor) {

        // The do-while counts once before the first move, so the result is one more than the
        // number of successful moves; e.g. a cursor at offset 3 moves left three times and logs 4.
        // Passing false moves the cursor without extending a selection.
        int countChars = 0;
        do {
            countChars++;
        } while (xTextCursor.goLeft((short)1, false));
        SimpleLog.log(" countCharacters " + countChars);

    }
}
