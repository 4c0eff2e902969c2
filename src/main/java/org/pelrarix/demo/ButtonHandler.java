/*
 * Handles commands from the tag buttons. It keeps one shared set of tag objects for translate,
 * localisation note and locale filter, which fetched tags are loaded into and clearTagDialogs
 * empties. It answers button clicks with state holders, inspects the current document for the
 * toggle dropdown, and saves the ITS element manager beside a chosen .odt path. All state is
 * static, so every frame and caller shares the same tag objects and component context. Document
 * access goes from an XFrame through its controller to the model, and UNO services are reached
 * through the context's service manager.
 */
package org.pelrarix.demo;

import com.sun.star.awt.XTopWindow;
import com.sun.star.awt.XWindow;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDesktop;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import de.belvonia.its.api.ds.IitsAttribute;
import de.belvonia.its.api.ds.IitsTagElement;
import de.belvonia.its.spi.ItsElementManager;
import de.belvonia.its.util.ItsSerializerService;
import de.belvonia.loext.its.dialogs.swing.FileDialogSwing;
import de.belvonia.loext.its.transport.tags.TagLocaleFilterList;
import de.belvonia.loext.its.transport.tags.TagLocalisationNote;
import de.belvonia.loext.its.transport.tags.TagTranslate;
import de.belvonia.uno.text.ButtonStateHolder;
import de.belvonia.util.logging.SimpleLog;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

public class ButtonHandler {
	  
    
	/** colour of localisation notes */
	private static final int COLOR_A_LOCALISATION_NODE = 0xFF99FF;
	
	/** colour of terminology nodes */
	private static final int COLOR_B_TERMINOLOGY_NODE = 0xFFFF99;
	
	/** colour of translation nodes */
	private static final int COLOR_B_TRANSLATION_NODE = 0xFF9999;
	
	/** colour of locale filters */
	private static final int COLOR_B_LOCALE_FILTER = 0x9999FF;

    /**
     * Shared by every caller; setComponentContext overwrites it, so the last context set wins.
     */
    static XComponentContext context;
    
    /**
     * One instance per tag type for the whole process: transmitFetchedTagToDialogs overwrites
     * their contents and clearTagDialogs empties them.
     */
    private static TagLocaleFilterList tagLocaleFilterList = new TagLocaleFilterList();
    private static TagTranslate tagTranslate = new TagTranslate();
    private static TagLocalisationNote tagLocalisationNote = new TagLocalisationNote();
    private static Component frame = null;
    
    
    public static void setComponentContext(XComponentContext ctx) {
        context = ctx;
    }

    /**
     * Fills the tag object that owns the tag's first attribute with the tag's attributes and
     * returns that tag object's data category name, or "" when none owns it.
     */
    public static String transmitFetchedTagToDialogs(IitsTagElement tag) {
        List<IitsAttribute> attributes = tag.getAttributes();
        // With no attributes, "" is tested instead of calling get(0) on an empty list.
        String firstName = attributes.isEmpty() ? "" : attributes.get(0).getItsAttributeName();
        // Tried in this order and only the first tag that claims the name is filled, so the other
        // two keep whatever they held before.
        if (tagTranslate.isMyAttribute(firstName)) {
            tagTranslate.fromItsAttributes(attributes);
            return TagTranslate.getDataCategoryName();
        }
        if (tagLocalisationNote.isMyAttribute(firstName)) {
            tagLocalisationNote.fromItsAttributes(attributes);
            return TagLocalisationNote.getDataCategoryName();
        }
        if (tagLocaleFilterList.isMyAttribute(firstName)) {
            tagLocaleFilterList.fromItsAttributes(attributes);
            return TagLocaleFilterList.getDataCategoryName();
        }
        return "";
    }

    /**
     * Empties all three shared tag objects at once.
     */
    public static void clearTagDialogs() {
        tagTranslate.clear();
        tagLocalisationNote.clear();
        tagLocaleFilterList.clear();
    }
    
    public static ButtonStateHolder handleButtonClickTranslationNode(XFrame frame, XComponentContext context, boolean updateOrInsert, de.belvonia.uno.text.ButtonMessage buttonMessage) {
    	SimpleLog.log("ButtonHandler.handleButtonClickTranslationNode() ");
		return new ButtonStateHolder();
	}
	
	public static ButtonStateHolder handleButtonClickLocalisationNote(XFrame frame, XComponentContext context, boolean updateOrInsert, de.belvonia.uno.text.ButtonMessage buttonMessage) {
		SimpleLog.log("ButtonHandler.handleButtonClickLocalisationNote() ");
		return new ButtonStateHolder();
	}
	
	
	public static ButtonStateHolder handleButtonClickLocaleFilter(XFrame frame, XComponentContext context, boolean updateOrInsert, de.belvonia.uno.text.ButtonMessage buttonMessage) {
		SimpleLog.log("ButtonHandler.handleButtonClickLocaleFilter() ");
		return new ButtonStateHolder();
	}

	/**
	 * Terminology-Knopf wurde gedrückt
	 */
	public static ButtonStateHolder handleButtonClickTerminology(XFrame frame, XComponentContext xcontext, boolean updateOrInsert, de.belvonia.uno.text.ButtonMessage message) {
		ButtonStateHolder state = new ButtonStateHolder();
		if (openDialogForTerminology(updateOrInsert)) {
			
		}
		return state;
	}

	private static boolean openDialogForTerminology(boolean updateOrInsert) {
		String insertOrUpdate = updateOrInsert ? "update" : "insert";
		return false;
	}
	
	public static void handleToggleDrop(XFrame frame, XComponentContext context) {
		
		// The frame's component window need not be a top-level window; queryInterface then yields
		// null, which is only logged.
		XWindow xWindow = frame.getComponentWindow();
		SimpleLog.log(" xWindow " + xWindow);
		
		XTopWindow xTopWindow = UnoRuntime.queryInterface(XTopWindow.class,
		xWindow);
		
		SimpleLog.log(" xTopWindow " + xTopWindow);
		
		// Both lookups go frame, controller, model; the URL is empty for a document that has never
		// been stored.
		String url = ButtonHandler.getXModel(frame).getURL();
		SimpleLog.log(" url " + url);
		
		Object currentSelection = ButtonHandler.getXModel(frame).getCurrentSelection();
		SimpleLog.log(" currentSelection " + currentSelection);

	}


	public static void handleComboBox(XFrame frame, XComponentContext context) {
		SimpleLog.log("ButtonHandler.handleComboBox() not impl ");

	}
	

	public static void handleLoad(XFrame frame, XComponentContext context) {
	}
	
    private static XComponentLoader getComponentLoader(XComponentContext context) {
        try {
            // The Desktop service is also the component loader, so the XDesktop reference is
            // queried again for XComponentLoader. A UNO exception is printed and null returned, so
            // callers must handle null.
            Object desktop = context.getServiceManager().createInstanceWithContext("com.sun.star.frame.Desktop",context);
            XDesktop xDesktop = UnoRuntime.queryInterface(XDesktop.class, desktop);
            return UnoRuntime.queryInterface(XComponentLoader.class, xDesktop);
        } catch (com.sun.star.uno.Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * queryInterface yields null if the service manager does not offer XMultiServiceFactory.
     */
    private static XMultiServiceFactory getMultiServiceFactory(XComponentContext context) {
        // Get the multi service factory for the OpenOffice.org connection
        return UnoRuntime.queryInterface(XMultiServiceFactory.class, context.getServiceManager());
    }

	private static XModel getXModel(XFrame frame) {
		// Throws NullPointerException if the frame has no controller, as for a frame with no
		// document loaded.
		return frame.getController().getModel();
	}

	/**
	 * Wraps the text under the cursor in an in-content metadata field.
	 */
	public void addMetaData(XText text, XTextCursor xTextCursor, XMultiServiceFactory xmsf) throws com.sun.star.uno.Exception {
		
		// Exceptions from createInstance and the insert below propagate through the throws
		// clause.
		Object xMeta = xmsf.createInstance("com.sun.star.text.InContentMetadata");
		SimpleLog.log("creating InContentMetadata {}", xMeta);
		XTextContent xtextContent = UnoRuntime.queryInterface(XTextContent.class, xMeta);
		SimpleLog.log("created xTextContent {}", xtextContent);
		
		try {
			// With absorb true, the cursor's selected text becomes the content of the metadata
			// field instead of being overwritten.
			text.insertTextContent(xTextCursor, xtextContent, true);
		} catch (Exception e) {
			SimpleLog.log("exception " + e);
			// Rethrown unchanged; Java's precise rethrow lets this compile under the UNO throws
			// clause, because the try body throws only UNO or unchecked exceptions.
			throw e;
		}
	}
	

	public static void handleSave(XFrame frame, XComponentContext context) {
		SimpleLog.log("ButtonHandler.handleSave()");
		XMultiComponentFactory xMCF = context.getServiceManager();
		SimpleLog.log(" xMultiServiceFactory : " + xMCF);
		// A null or empty path skips the save without any message.
		String pathToSave = FileDialogSwing.saveFile();
		SimpleLog.log("ButtonHandler.handleSave() pathToSave " + pathToSave);
		try {
			if ((pathToSave != null) && (!"".equals(pathToSave))) {
				// "C:/x/report" and "C:/x/reportodt" become "C:/x/report.odt" and
				// "C:/x/reportodt.odt".
				if (!pathToSave.endsWith(".odt")) {
					pathToSave += ".odt";
				}
				XTextDocument textDocument = UnoRuntime.queryInterface(
						XTextDocument.class, getXModel(frame));
				
				// The manager's state goes to its own file named after the document path, for
				// example "C:/x/report.odt.its-manager.ser".
				ItsSerializerService.serialize(ItsElementManager.getManager(), pathToSave + ".its-manager.ser");
			}
		} catch (Exception exception) {
			// This resolves to error(String, Object), so the exception's string form fills the
			// second placeholder of the logged message. The catch also covers unchecked exceptions
			// from the dialog and the lookups.
			SimpleLog.error("error on save", exception);
			// the user learns that nothing was saved
			JOptionPane.showMessageDialog(null, "Error! Nothing was saved: " + exception, "Error! Not saved",
					JOptionPane.ERROR_MESSAGE);
		}
	
	}


	public static void triggerTests(XFrame frame, XComponentContext context) {
		
	}

}
