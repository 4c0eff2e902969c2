/*
 * Applies formatting to the current selection of an office text document reached through a frame,
 * and reads or inserts bookmarks. Each selection path goes frame → controller → model, queries
 * XTextDocument, reads the current selection as an XIndexAccess and takes element 0 as the
 * XTextRange to work on. processTextToAddBookmarks gets a paragraph cursor spanning that range
 * from processTextCommonFindRange, sets its CharBackColor, logs the cursor's property names and
 * then passes the frame to iterateOverText, which sets ParaAdjust to CENTER on the document's
 * non-table elements. No mutable state is kept between calls; each call re-reads the selection
 * from the document.
 */
package de.belvonia.uno.text;

import com.sun.star.beans.Property;
import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XEnumeration;
import com.sun.star.container.XEnumerationAccess;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XNameAccess;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.style.ParagraphAdjust;
import com.sun.star.text.XBookmarkInsertTool;
import com.sun.star.text.XBookmarksSupplier;
import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.UnoRuntime;

import de.belvonia.service.ItsOdtIOManager;
import de.belvonia.util.logging.SimpleLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pelrarix.demo.ButtonMessage;

/**
 * Class has for task to provide abstraction from openOffice concrete
 * <NEEDS_TEST>
 *
 */
public class TextHandler_old {

    /**
     * Background value that processTextToToggleTagStateByColor writes as CharBackColor, whatever
     * path it is given.
     */
    private static final int COLOR_WHITE = 255;

    /**
     * The constructor is private, so code outside the class cannot create an instance and goes
     * through the static methods.
     */
    private TextHandler_old() {

    }

    /**
     * Takes the model from the frame's controller and delegates, so the frame must have a
     * controller with a loaded model.
     */
    public static XTextRange getTextRange(XFrame xframe) {
        return getTextRange(xframe.getController().getModel());
    }

    /**
     * Returns the first range of the document's current selection, or null when one of the caught
     * UNO exceptions is thrown.
     */
    public static XTextRange getTextRange(XModel xModel) {
        XMultiServiceFactory xMultiServiceFactory = UnoRuntime
                .queryInterface(XMultiServiceFactory.class, xModel);
        try {

            // queryInterface yields null when the model is not a text document, and the
            // getCurrentSelection call below would then throw a NullPointerException that is not
            // caught here.
            XTextDocument xTextDoc = UnoRuntime
                    .queryInterface(XTextDocument.class, xModel);

            SimpleLog.log("has xTextDocument ? {}", xTextDoc);
            // A text selection is exposed as an indexed container because it can hold several
            // ranges; only the first one is used.
            XIndexAccess xIndexAccess = UnoRuntime
                    .queryInterface(XIndexAccess.class,
                            xTextDoc.getCurrentSelection());

            SimpleLog.log("has xIndexAccess? {}", xIndexAccess);

            // An empty selection container makes getByIndex(0) throw IndexOutOfBoundsException,
            // which is caught below and turns into a null return.
            Object firstElement = xIndexAccess.getByIndex(0);
            SimpleLog.log("get first element from selection: {}", firstElement);

            // If the first element is not a text range, queryInterface returns null and that null
            // is returned without an exception.
            XTextRange xRange = UnoRuntime
                    .queryInterface(XTextRange.class, firstElement);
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
     * <NEEDS_TEST> depending on Properties,
     * 
     * @param frame
     * @param colorValue
     *            is Color Value in RGB as Java Color Value,
     *            0xFFFFFF(16777215) is White as example!
     * @param buttonMessage
     *            configuration for button, and therefor underlying execution.
     * @return the paragraph cursor spanning the current selection
     */
    public static XParagraphCursor processTextToAddBookmarks(XFrame frame,
            int colorValue, ButtonMessage buttonMessage) {
        // The order matters: the cursor must be positioned over the selection before CharBackColor
        // is set, because the property applies to exactly the text the cursor spans. For example,
        // colorValue 16777215 is boxed as an Integer and written as the cursor's CharBackColor.
        SimpleLog.log("TextHandler.processTextToAddBookmarks()");

        XParagraphCursor xparagraphCursor = processTextCommonFindRange(frame,
                buttonMessage);

        try {
            final XPropertySet xPropertySet = UnoRuntime
                    .queryInterface(XPropertySet.class, xparagraphCursor);

            // If the cursor lacks an XPropertySet, xPropertySet is null and this call throws a
            // NullPointerException, which the UNO catch below does not handle.
            xPropertySet.setPropertyValue("CharBackColor", new Integer(
                    colorValue));

            // Property names are collected so that a single log line shows everything the cursor
            // supports; the per-property log also shows each type.
            final List<String> props = new ArrayList<String>();
            for (Property prop : xPropertySet.getPropertySetInfo()
                    .getProperties()) {
                props.add(prop.Name);
                SimpleLog.log(" p: " + prop.Name + "  " + prop.Type);
            }
            SimpleLog.log("All Available Properties on xWordCursor on XPropertySet {}", props);
            SimpleLog.log("Set Properties on xWordCursor on XPropertySet {}", xPropertySet);

            // Runs only after the color was set successfully; a UNO exception from
            // setPropertyValue skips it, but the cursor is still returned.
            iterateOverText(frame);


        } catch (com.sun.star.uno.Exception e) {
            SimpleLog.error("An Exception occured on setting properties", e);
        }
        return xparagraphCursor;
    }

    /**
     * (INCOMPLETE) Demonstration: set properties on each py of a paragraph of
     * text-document, also enumerate through data.
     * 
     * @param frame
     */
    private static void iterateOverText(XFrame frame) {

        // Enumerates the top-level elements of the document body, which are paragraphs or tables,
        // and changes their alignment in place.
        try {

            final Object xDocumentModel = frame.getController().getModel();
            SimpleLog.log(" xDocumentModel " + xDocumentModel);
            // query the XTextDocument interface from the document interface
            XTextDocument xTextDocument = UnoRuntime
                    .queryInterface(XTextDocument.class, xDocumentModel);
            SimpleLog.log("Obtained xTextDocument {} from xTextDocument {}",
                    xTextDocument, xDocumentModel);

            XTextDocument mxDocText = UnoRuntime.queryInterface(XTextDocument.class, xDocumentModel);
            SimpleLog.log(" mxDocText " + mxDocText);

            // create an XEnumerationAccess interface to access the paragraphs
            XEnumerationAccess xParaAccess = UnoRuntime
                    .queryInterface(XEnumerationAccess.class, mxDocText.getText());
            SimpleLog.log(" xParaAccess " + xParaAccess);

            // create an XEnumeration over all paragraphs
            XEnumeration xParaEnum = xParaAccess.createEnumeration();
            SimpleLog.log(" xParaEnum " + xParaEnum);
            // enumerate over the paragraphs
            Object element;
            // The loop runs until the enumeration is exhausted, so an empty body simply makes no
            // changes.
            while (xParaEnum.hasMoreElements()) {
                element = xParaEnum.nextElement();

                // get XServiceInfo
                XServiceInfo xInfo = UnoRuntime.queryInterface(
                        XServiceInfo.class, element);
                // Elements supporting the TextTable service are skipped because paragraph
                // alignment is set per paragraph. With three paragraphs and one table, the three
                // paragraphs end up centered and the table is left as it is.
                SimpleLog.log(" xInfo " + xInfo);
                // if the current element is not a table supply paragraph attributes
                if (!xInfo.supportsService("com.sun.star.text.TextTable")) {
                    // get XPropertySet from element
                    XPropertySet xSet = UnoRuntime.queryInterface(
                            XPropertySet.class, xInfo);
                    // modify ParaAdjust property
                    xSet.setPropertyValue("ParaAdjust", ParagraphAdjust.CENTER);
                }

            }

        } catch (com.sun.star.uno.Exception e) {
            // The try wraps the whole loop, so one failing element stops the remaining elements
            // from being processed; elements changed earlier keep their new alignment.
            SimpleLog.error("An Exception occured on setting properties", e);
        }
        
    }
    
    /**
     * Builds a paragraph cursor that covers the first range of the current selection. Along the
     * way it logs the tag configuration from buttonMessage and reads the document's bookmarks.
     */
    private static XParagraphCursor processTextCommonFindRange(XFrame frame,
            ButtonMessage buttonMessage) {
        SimpleLog.log("TextHandler.processTextCommonFindRange()");
        XModel xDocumentModel = frame.getController().getModel();
        SimpleLog.log("Obtained XModel(DocumentModel) {} from frame {}",
                xDocumentModel, frame);

        // query the XTextDocument interface from the document interface
        XTextDocument xTextDocument = UnoRuntime
                .queryInterface(XTextDocument.class, xDocumentModel);
        SimpleLog.log("Obtained xTextDocument {} from xTextDocument {}",
                xTextDocument, xDocumentModel);

        // Failures in this block, whether runtime or checked, are caught and logged, so the
        // selection lookup below runs in any case.
        try {
            XMultiServiceFactory xmsf = UnoRuntime
                    .queryInterface(XMultiServiceFactory.class, xDocumentModel);
            SimpleLog.log("obtained xMultiServiceFactory successfully? {}",
                    xmsf);
            XComponentLoader xcomponentloader = UnoRuntime
                    .queryInterface(XComponentLoader.class,
                            frame.getController());
            SimpleLog.log("obtaining xComponentLoader {} successful?",
                    xcomponentloader);

            ItsOdtIOManager ioManager = ItsOdtIOManager
                    .getIoManager(xcomponentloader);
            SimpleLog.log(
                    "ItsOdtIoManager successfully loaded? {}",
                    ioManager);

        } catch (RuntimeException e) {
            SimpleLog.log(" exception " + Arrays.toString(e.getStackTrace()));
           
        } catch (Exception e) {
            SimpleLog.log(" exception " + Arrays.toString(e.getStackTrace()));
        }

        // The body text supplies the start position from which the cursor is obtained; the cursor
        // is moved onto the selection at the end of the method.
        XText xText = xTextDocument.getText();
        SimpleLog.log("Obtaining XText {} from xTextDocument", xText,
                xTextDocument);
        SimpleLog.log("current selection is: {}",
                xTextDocument.getCurrentSelection());
        XIndexAccess xIndexAccess = UnoRuntime
                .queryInterface(XIndexAccess.class,
                        xTextDocument.getCurrentSelection());
        SimpleLog.log("obtained XIndexAccess {}", xIndexAccess);
        // getCount throws a NullPointerException when the selection does not support XIndexAccess,
        // for example when the model is not a text document.
        SimpleLog.log("counting elements in IndexAccess {}",
                xIndexAccess.getCount());

        XParagraphCursor xparagraphCursor = UnoRuntime
                .queryInterface(XParagraphCursor.class, xText.getStart());
        SimpleLog.log("obtaining word cursor from current selection {}",
                xparagraphCursor);

        // Starts as null and stays null if retrieval fails, in which case the getStart call after
        // the catch throws a NullPointerException.
        XTextRange xTextRange = null;
        try {
            // get first element from selection
            Object firstElement = xIndexAccess.getByIndex(0);
            xTextRange = UnoRuntime.queryInterface(
                    XTextRange.class, firstElement);
            SimpleLog.log("XTextRange from indexAccess {}", xTextRange);

            SimpleLog.log(
                    " processTextToAddBookmarks() buttonMessage.getTagConfiguration() " + buttonMessage.getTagConfiguration());
            SimpleLog.log(
                    " processTextToAddBookmarks() TODO MK use buttonMessage.getTagConfiguration() ");

            SimpleLog.log("has Bookmarks supplier on XTextDocument? {}", UnoRuntime
                    .queryInterface(XBookmarksSupplier.class, xTextDocument));
            // Reads the bookmark collection through getBookmarks, which also logs it.
            getBookmarks(xTextDocument);
            
            SimpleLog.log("Index at 0 is Type: {}", firstElement);
        } catch (com.sun.star.uno.Exception e) {
            SimpleLog.log(
                    "an exception occured during xTextRange retrieval",
                    e.getMessage());
        }
        SimpleLog.log("xTextRange.getStart() "+xTextRange.getStart().getText());
        SimpleLog.log("xTextRange.getEnd()   "+xTextRange.getEnd().getText());

        // The first move (false) collapses the cursor to the selection start, and the second
        // (true) extends it to the end while keeping the start. For a selection from character 10
        // to 25 of a paragraph, the cursor then spans 10 to 25.
        xparagraphCursor.gotoRange(xTextRange.getStart(), false);
        xparagraphCursor.gotoRange(xTextRange.getEnd(), true);

        return xparagraphCursor;
    }

    /**
     * Colors the background of the current selection; toggling the tag state
     * is not implemented yet.
     */
    private static XParagraphCursor processTextToToggleTagStateByColor(
            XFrame frame, String path) {
        // TODO MAKE SWITCH BETWEEN TAG - UNTAG ..

        SimpleLog.log("processTextToToggleTagState() " + path
                + " NOT IMPLEMENTED ");
        // Uses the simpler lookup, which positions the cursor the same way but skips the service
        // loading and the bookmark reads.
        XParagraphCursor xParagraphCursor = processTextFindRange(frame);

        XPropertySet xPropertySet = UnoRuntime.queryInterface(
                XPropertySet.class, xParagraphCursor);

        // The color comes from the constant, not from path; path only appears in the log message.
        int selectedTextId = COLOR_WHITE;
        // Each UNO exception from setPropertyValue is logged with its stack trace, and the cursor
        // is returned even when the write failed.
        try {
            xPropertySet.setPropertyValue("CharBackColor", new Integer(
                    selectedTextId));
        } catch (UnknownPropertyException e) {
            SimpleLog.log(" UnknownPropertyException "
                    + Arrays.toString(e.getStackTrace()));
        } catch (PropertyVetoException e) {
            SimpleLog.log(" PropertyVetoException "
                    + Arrays.toString(e.getStackTrace()));
        } catch (com.sun.star.lang.IllegalArgumentException e) {
            SimpleLog.log(" IllegalArgumentException "
                    + Arrays.toString(e.getStackTrace()));
        } catch (WrappedTargetException e) {
            SimpleLog.log(" WrappedTargetException "
                    + Arrays.toString(e.getStackTrace()));
        }
        return xParagraphCursor;
    }

    /**
     * Repeats the selection-to-cursor steps of processTextCommonFindRange without the component
     * loader, the service loading or the bookmark access. It has the same null behavior when the
     * selection is empty or unreadable.
     */
    private static XParagraphCursor processTextFindRange(XFrame frame) {
        XModel xDocumentModel = frame.getController().getModel();
        SimpleLog.log("Obtained XModel(DocumentModel) {} from frame {}",
                xDocumentModel, frame);

        // query the XTextDocument interface from the document interface
        XTextDocument xTextDocument = UnoRuntime
                .queryInterface(XTextDocument.class, xDocumentModel);
        SimpleLog.log("Obtained xTextDocument {} from xTextDocument {}",
                xTextDocument, xDocumentModel);

        try {
            XMultiServiceFactory xmsf = UnoRuntime
                    .queryInterface(XMultiServiceFactory.class, xDocumentModel);
            SimpleLog.log("obtained xMultiServiceFactory successfully? {}",
                    xmsf);
        } catch (RuntimeException e) {
            SimpleLog.log(" exception " + Arrays.toString(e.getStackTrace()));
        } catch (Exception e) {
            SimpleLog.log(" exception " + Arrays.toString(e.getStackTrace()));
        }

        XText xText = xTextDocument.getText();
        SimpleLog.log("Obtaining XText {} from xTextDocument", xText,
                xTextDocument);
        SimpleLog.log("current selection is: {}",
                xTextDocument.getCurrentSelection());
        XIndexAccess xIndexAccess = UnoRuntime
                .queryInterface(XIndexAccess.class,
                        xTextDocument.getCurrentSelection());
        SimpleLog.log("obtained XIndexAccess {}", xIndexAccess);
        SimpleLog.log("counting elements in IndexAccess {}",
                xIndexAccess.getCount());

        XParagraphCursor xparagraphCursor = UnoRuntime
                .queryInterface(XParagraphCursor.class, xText.getStart());
        SimpleLog.log("obtaining word cursor from current selection {}",
                xparagraphCursor);

        // Stays null when getByIndex fails, so the getStart call below then throws a
        // NullPointerException.
        XTextRange xTextRange = null;
        try {
            // get first element from selection
            Object firstElement = xIndexAccess.getByIndex(0);
            xTextRange = UnoRuntime.queryInterface(
                    XTextRange.class, firstElement);
            SimpleLog.log("XTextRange from indexAccess {}", xTextRange);
            SimpleLog.log("Index at 0 is Type: {}", firstElement);
        } catch (com.sun.star.uno.Exception e) {
            SimpleLog.log(
                    "an exception occured during xTextRange retrieval",
                    e.getMessage());
        }

        SimpleLog.log("xTextRange.getStart() "+xTextRange.getStart().getText());
        SimpleLog.log("xTextRange.getEnd()   "+xTextRange.getEnd().getText());
        
        // The cursor collapses to the range start and then extends to the range end, so it covers
        // exactly the first selected range.
        xparagraphCursor.gotoRange(xTextRange.getStart(), false);
        xparagraphCursor.gotoRange(xTextRange.getEnd(), true);

        return xparagraphCursor;
    }

    /**
     *
     * @param document
     *            xTextdocument as owner!
     * @return the bookmarks of the document
     */
    public static XNameAccess getBookmarks(XTextDocument document) {
        // Returns the document's bookmarks as a container addressed by bookmark name; a document
        // without XBookmarksSupplier makes the getBookmarks call below throw a
        // NullPointerException.
        XBookmarksSupplier bookmarkSupplier = UnoRuntime
                .queryInterface(XBookmarksSupplier.class, document);
        SimpleLog.log(
                "get XBookmarkSupplier {} from document {}",
                bookmarkSupplier, document);
        XNameAccess bookmarks = bookmarkSupplier.getBookmarks();
        SimpleLog.log(
                "obtaining bookmarks {}",
                bookmarks);
        return bookmarks;
    }

    /**
     * Inserts a new bookmark at the given range.
     *
     * @param doc
     * @param range
     * @param bookmark
     *            bookmark/textcontent to add the the range
     * @return the inserted bookmark content
     */
    public XTextContent insertBookmark(XTextDocument doc, XTextRange range,
            String bookmark) {
        // Insertion is delegated to the XBookmarkInsertTool queried from the document; without
        // that interface, xBookmarkInsert is null and the next call throws a NullPointerException.
        XBookmarkInsertTool xBookmarkInsert = UnoRuntime
                .queryInterface(XBookmarkInsertTool.class, doc);
        SimpleLog.log("retrieve xbookmark insert {} ", xBookmarkInsert);

        // The XTextContent returned by the tool is the new bookmark anchored at range, and it is
        // handed back unchanged.
        XTextContent content = xBookmarkInsert
                .insertNewBookmark(range, bookmark);
        SimpleLog.log(
                "successfully inserted a Bookmark at XTextRange {} with xTextContent {}",
                range,
                content);
        return content;
    }

}
