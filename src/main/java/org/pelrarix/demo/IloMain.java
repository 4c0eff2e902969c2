/*
 * Serves as an office protocol handler whose command URLs edit ITS markup in the current text
 * document and export or import it. queryDispatch returns this object for its protocol when
 * Util.matchSingle accepts the path against the six command names, and dispatch then branches on
 * the path. Four paths open an attribute dialog for one data category, filled from the bookmark at
 * the cursor; saving inserts a new bookmark and session entry when that bookmark is empty,
 * otherwise it updates it, and removing deletes both. Export and Import run a file chooser on a
 * background task and convert between the document, ITS and XLIFF files. dispatch needs a frame
 * with a controller, set by the constructor or replaced by initialize.
 */
package org.pelrarix.demo;

import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.ControlEvent;
import com.sun.star.frame.DispatchDescriptor;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XControlNotificationListener;
import com.sun.star.frame.XDesktop;
import com.sun.star.frame.XDispatch;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XStatusListener;
import com.sun.star.lang.XInitialization;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.lang.XSingleComponentFactory;
import com.sun.star.lib.uno.helper.Factory;
import com.sun.star.lib.uno.helper.WeakBase;
import com.sun.star.registry.XRegistryKey;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.URL;

import de.belvonia.its.api.ds.IitsTagElement;
import de.belvonia.its.api.process.OdtStyleConfiguration;
import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.process.IOResult;
import de.belvonia.its.process.re.ItsProcessor;
import de.belvonia.its.process.re.XLIFFProcessor;
import de.belvonia.its.process.support.Element;
import de.belvonia.its.process.support.ItsTree;
import de.belvonia.its.spi.ItsElementManager;
import de.belvonia.its.util.ItsSerializerService;
import de.belvonia.its.util.Util;
import de.belvonia.loext.its.dialogs.ui.ItsDialogModel;
import de.belvonia.loext.its.dialogs.ui.ItsDialogs;
import de.belvonia.loext.managers.ItsSessionManager;
import de.belvonia.service.ItsOdtIOManager;
import de.belvonia.service.UnoServiceManager;
import de.belvonia.uno.text.MarkupService;
import de.belvonia.util.logging.SimpleLog;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.okapi.common.LocaleId;

/**
 * Registered under the ProtocolHandler service, the one object both answers queryDispatch and
 * carries out the dispatch.
 */
public class IloMain extends WeakBase implements XServiceInfo, XDispatchProvider, XInitialization, XDispatch, XControlNotificationListener 
{
    /**
     * URL.Protocol includes the trailing colon, so a command URL has the form
     * "org.pelrarix.demo.ilomain:Translate".
     */
    static final String PROTOCOL = "org.pelrarix.demo.ilomain";
    
    /**
     * Command paths; dispatch and queryDispatch compare URL.Path against these exactly, case
     * included.
     */
    public static final String URL_LOCALIZATION = "LocalizationNote";
    public static final String URL_TERMINOLOGY = "Terminology";
    public static final String URL_LOCALEFILTER = "Localefilter";
    public static final String URL_TRANSLATE = "Translate";
    public static final String URL_EXPORT = "Export";
    public static final String URL_IMPORT = "Import";

	/**
	 * The fully qualified class name, which __getComponentFactory compares and registration
	 * writes.
	 */
	private static final String implementationName = IloMain.class.getName();
	private static final String[] serviceNames = { "com.sun.star.frame.ProtocolHandler" };

	private XComponentContext context;
	private XFrame frame;
	/**
	 * Holds one listener for all commands; a later addStatusListener replaces the earlier one.
	 */
	private XStatusListener xStatusListener;

	private boolean lastButtonState = false; // true=pressed, false=not_pressed
	/**
	 * Set to the current time in milliseconds after an import completes.
	 */
	private long lastTime = 0;
	
	private static List<XStatusListener> statusListeners = new ArrayList<XStatusListener>();

	static {
		// The highlight styles per data category; the defaults apply where the file can't be read.
		OdtStyleConfiguration.load(IloMain.class.getResource("/styles/mlw-global.css"));
	}

	/**
	 * If creating the Desktop fails, the exception is swallowed and frame stays null until
	 * initialize sets it.
	 */
	public IloMain(XComponentContext xContext) {
		this.context = xContext;
		UnoServiceManager.getServiceManager(context);
		
		try {
			Object desktop = xContext.getServiceManager().createInstanceWithContext("com.sun.star.frame.Desktop", context);
			this.frame = UnoRuntime.queryInterface(XFrame.class, desktop);
		} catch (Exception e) {}
	}
	
	/**
	 * Yields a factory only for this class's own implementation name and null for any other name.
	 */
	public static XSingleComponentFactory __getComponentFactory(String sImplementationName) {
		SimpleLog.log("get SingleComponent Factory", sImplementationName);
		XSingleComponentFactory xFactory = null;
		if (sImplementationName.equals(implementationName))
			xFactory = Factory.createComponentFactory(IloMain.class, serviceNames);
		return xFactory;
	}
	
	public static boolean __writeRegistryServiceInfo(XRegistryKey registryKey) {
		SimpleLog.log("Registering Component with regKey {}", registryKey);
		return Factory.writeRegistryServiceInfo(implementationName, serviceNames, registryKey);
	}

	@Override
	public String getImplementationName() {
		return null;
	}

	@Override
	public boolean supportsService(String serviceName) {
		return false;
	}

	@Override
	public String[] getSupportedServiceNames() {
		return null;
	}
	
	@Override
	public void addStatusListener(XStatusListener listener, URL url) {	
		// The URL argument is ignored, so the one listener stands for every command.
		this.xStatusListener = listener;
	}

    @Override 
	public void dispatch(URL aURL, PropertyValue[] aArguments) { 
		try {
        	MarkupService service = MarkupService.getMarkupService();
        	ItsDialogModel model = ItsDialogModel.getModel();
        	// The session is fetched before the protocol test, and every dialog and background
        	// callback below captures it.
        	ItsElementManager its = ItsSessionManager.getSession(this.frame.getController().getModel().getURL(), this.frame);
	    		if (aURL.Protocol.compareTo(PROTOCOL + ":") == 0) {
	    			
	    			// An empty element means no bookmark exists at the cursor yet, which the save
	    			// handlers treat as an insert.
	    			IitsTagElement element = service.findBookmark(context, frame);
	    			if (aURL.Path.compareTo(URL_LOCALEFILTER) == 0) {
	    				
	    				// Unlike the other three branches, this doSave uses the element found at
	    				// dispatch time rather than looking the bookmark up again.
	    				ItsDialogs.ItsDialogBase dialog = model.load(ItsAttributes.DataCategories.LOCALEFILTER, 
	    						new ItsDialogs.TerminateConfigurationListener() {
									// omissive Null check
									@Override
									public void doSave(ItsDialogs.ItsDialogBase dialog) {
										try {
											if (element.isEmpty()) {
												// validations for new elements can be inserted here
												Map<ItsAttributes, List<String>> values =  model.getValues(dialog);
												if (values.containsKey(ItsAttributes.localeFilterList)) {
													// Only the first value of the list is validated; an
													// invalid one shows an error and returns, leaving
													// the dialog open with its entries.
													String list = values.get(ItsAttributes.localeFilterList).get(0); // single entries
													if (!ItsAttributes.localeFilterList.validate(list)) {
														JOptionPane.showMessageDialog(null, 
																"Error! Illegal Locale Filter List Value! Check your entries!", "Error! Illegal Locale Filter List values",
																JOptionPane.ERROR_MESSAGE);
														return;
													}
												}
												// The result of its.insert for the dialog values is
												// passed on as the new bookmark's content, so the
												// session entry comes first.
												service.insertBookmark(context, frame, false, ItsAttributes.DataCategories.LOCALEFILTER, 
														its.insert(values));
											} else {
												element.update(model.getValues(dialog));
											}	
											// Reset runs only when the insert or update did not
											// throw.
											dialog.reset();
										} catch (Exception e) {
											e.printStackTrace();
											// The dialog stays open with the entries, as after an invalid list.
											showNotSaved();
											return;
										}
										// Reached only when saving succeeded.
										dialog.setVisible(false);
									}
	
									@Override
									public void doRemove(ItsDialogs.ItsDialogBase dialog) {
										// The bookmark is looked up again when Remove is pressed,
										// so the cursor position at that moment decides what is
										// removed, first from the session and then from the
										// document.
										IitsTagElement element = service.findBookmark(context, frame);
										its.remove(element.getId().getString());
										service.removeBookmark(context, frame, element.getId().getString());
										dialog.setVisible(false);
									}
	
									@Override
									public void doCancel(ItsDialogs.ItsDialogBase dialog) {
										dialog.setVisible(false);
										dialog.reset();
									}    						
	    						});
	    				// Values are set after load and before update().display(), so the dialog
	    				// opens showing the current bookmark's attributes.
	    				model.setValues(dialog, element.renderAttributes());
	    				dialog.update().display();
	    			}
	    			else
					if (aURL.Path.compareTo(URL_TRANSLATE) == 0) {
	    				ItsDialogs.ItsDialogBase dialog = model.load(ItsAttributes.DataCategories.TRANSLATE, 
	    						new ItsDialogs.TerminateConfigurationListener() {
									// omissive Null check
									@Override
									public void doSave(ItsDialogs.ItsDialogBase dialog) {
										try {
											IitsTagElement element = service.findBookmark(context, frame);
											// Same insert-or-update choice as the locale filter,
											// without any validation.
											if (element.isEmpty()) {
												service.insertBookmark(context, frame, false, ItsAttributes.DataCategories.TRANSLATE, 
														its.insert(model.getValues(dialog)));
											} else {
												element.update(model.getValues(dialog));
											}	
												
											dialog.reset();
										} catch (Exception e) {
											e.printStackTrace();
											// The dialog stays open with the entries, as after an invalid list.
											showNotSaved();
											return;
										}
										dialog.setVisible(false);
									}
	
									@Override
									public void doRemove(ItsDialogs.ItsDialogBase dialog) {
										IitsTagElement element = service.findBookmark(context, frame);
										its.remove(element.getId().getString());
										service.removeBookmark(context, frame,  element.getId().getString());
										dialog.setVisible(false);
									}
	
									@Override
									public void doCancel(ItsDialogs.ItsDialogBase dialog) {
										dialog.setVisible(false);
										// Like save, cancel resets the dialog.
										dialog.reset();
									}    						
	    						});
	    				model.setValues(dialog, element.renderAttributes());
	    				dialog.update().display();
	    				
	    				
	    			}
	    			else
					if (aURL.Path.compareTo(URL_LOCALIZATION) == 0) {
	    				ItsDialogs.ItsDialogBase dialog = model.load(ItsAttributes.DataCategories.LOCALIZATIONNOTE, 
	    						new ItsDialogs.TerminateConfigurationListener() {
									// omissive Null check
									@Override
									public void doSave(ItsDialogs.ItsDialogBase dialog) {
										try {
											// Re-reads the bookmark at save time, as the translate
											// and terminology handlers do.
											IitsTagElement element = service.findBookmark(context, frame);
											if (element.isEmpty()) {
												service.insertBookmark(context, frame, false, ItsAttributes.DataCategories.LOCALIZATIONNOTE, 
														its.insert(model.getValues(dialog)));
											} else {
												element.update(model.getValues(dialog));
											}	
												
											dialog.reset();
										} catch (Exception e) {
											e.printStackTrace();
											// The dialog stays open with the entries, as after an invalid list.
											showNotSaved();
											return;
										}
										dialog.setVisible(false);
									}
	
									@Override
									public void doRemove(ItsDialogs.ItsDialogBase dialog) {
										IitsTagElement element = service.findBookmark(context, frame);
										its.remove(element.getId().getString());
										service.removeBookmark(context, frame,  element.getId().getString());
										dialog.setVisible(false);
									}
	
									@Override
									public void doCancel(ItsDialogs.ItsDialogBase dialog) {
										dialog.setVisible(false);
										dialog.reset();
									}    						
	    						});
	    				model.setValues(dialog, element.renderAttributes());
	    				dialog.update().display();
	    				
	    			}
	    			else if (aURL.Path.compareTo(URL_TERMINOLOGY) == 0) {
	    				ItsDialogs.ItsDialogBase dialog = model.load(ItsAttributes.DataCategories.TERMINOLOGY, 
	    						new ItsDialogs.TerminateConfigurationListener() {
									// omissive Null check
									@Override
									public void doSave(ItsDialogs.ItsDialogBase dialog) {
										try {
											IitsTagElement element = service.findBookmark(context, frame);
											if (element.isEmpty()) {
			 									String annotRef = "terminology|http://annotator.example/en/LibreOfficeWriter";
												Map<ItsAttributes, List<String>> attributes = model.getValues(dialog);
												// On insert with a term confidence given, an
												// annotator reference is added as a one-element
												// list; updates of existing elements don't add it.
												if (attributes.containsKey(ItsAttributes.termConfidence)) {
													attributes.put(ItsAttributes.annotatorsRef, Arrays.asList(annotRef));
												}
												service.insertBookmark(context, frame, false, ItsAttributes.DataCategories.TERMINOLOGY, 
														its.insert(attributes));
											} else {
												element.update(model.getValues(dialog));
											}	
												
											dialog.reset();
										} catch (Exception e) {
											e.printStackTrace();
											// The dialog stays open with the entries, as after an invalid list.
											showNotSaved();
											return;
										}
										dialog.setVisible(false);
									}
	
									@Override
									public void doRemove(ItsDialogs.ItsDialogBase dialog) {
										IitsTagElement element = service.findBookmark(context, frame);
										its.remove(element.getId().getString());
										service.removeBookmark(context, frame,  element.getId().getString());
										dialog.setVisible(false);
									}
	
									@Override
									public void doCancel(ItsDialogs.ItsDialogBase dialog) {
										dialog.setVisible(false);
										dialog.reset();
									}    						
	    						});
	    				model.setValues(dialog, element.renderAttributes());
	    				dialog.update().display();
	    				
	    			}
	    			
	    			/**
	    			 * Menu entries: Export and Import
	    			 */
	    			if (aURL.Path.compareTo(URL_EXPORT) == 0) {
						// Export and Import are not in the else chain, but their paths differ from
						// the dialog paths, so at most one branch runs; the chooser and all file
						// work run on the task that start launches.
						ItsDialogModel.ConcurrentDialogTask.setTask(new Runnable() {
	    					public void run() {
	    						model.displayFC(true, new Util.Executor<File>() {
	    							@Override
	    							public void execute(File input) {
	    								// write ODT
										try {
										// Writes the current text document to the chosen file
										// through a component loader taken from the frame's
										// creator.
										ItsOdtIOManager
											.getIoManager(UnoRuntime.queryInterface(XComponentLoader.class, frame.getCreator()))
												.exportDocument(input.toURI(),
														UnoRuntime.queryInterface(XTextDocument.class, frame.getController().getModel()));
										// For a chosen /tmp/doc the path becomes /tmp/doc.odt and
										// the session goes to /tmp/doc.odt.its-manager.ser; a path
										// already ending in .odt is kept.
										String path = input.toURI().getPath(); 
										if (!path.endsWith(".odt"))
											path += ".odt";
										try {
											// A failed serialization is printed and the export
											// goes on.
											ItsSerializerService.serialize(its, path + ".its-manager.ser");
										} catch (Exception e) {
											e.printStackTrace();
										}
										ItsProcessor p = new ItsProcessor();
										// write its forward
										URI out = new File(input.toURI().getPath() + ".its").toURI();
										p.forward(new File(path).toURI(), out, its);
										// write xliff
										final XLIFFProcessor xliff = new XLIFFProcessor();
										// The XLIFF file goes next to the ITS file with .xlf
										// appended, e.g. /tmp/doc.its.xlf, with source locale de
										// and target locale en.
										xliff.forward(out, new File(out.getPath() + ".xlf").toURI(), 
												LocaleId.fromString("de"), LocaleId.fromString("en"));
										} catch (Exception e) {
											// Any failure in the export steps resets the
											// concurrent dialog task.
											e.printStackTrace();
											ItsDialogModel.ConcurrentDialogTask.reset();
										}
	    							}
	    						});
	    						}
	    				}).start();	    				 
	    			}
	    			
					if (aURL.Path.compareTo(URL_IMPORT) == 0) {
						
						ItsDialogModel.ConcurrentDialogTask.setTask(new Runnable() {
	    					public void run() {
	    						model.displayFC(false, new Util.Executor<File>() {
	    							@Override
	    							public void execute(File input) {
	    								final XLIFFProcessor xliffProcessor = new XLIFFProcessor();
	    								// write ODT
	    								final ItsProcessor itsProcessor = new ItsProcessor();
										try {
											URI uri = input.toURI();
						    				// Only files ending in .xlf are processed; any other
						    				// choice does nothing except the session clearing in
						    				// finally.
						    				if (uri.getPath().endsWith(".xlf")) { 	
												// read XLIFF
												ItsTree<Element> odttree = xliffProcessor.backward(uri, null, null, null);
												// handle current frame
												XTextDocument xTextDocument = UnoRuntime.queryInterface(
										                    XTextDocument.class, frame.getController().getModel());
												// A fresh Desktop lookup supplies the loader used
												// both to export the stub and to open the result.
												Object desktop = context.getServiceManager()
											            .createInstanceWithContext("com.sun.star.frame.Desktop", context);
											        XDesktop xDesktop = UnoRuntime.queryInterface(XDesktop.class, desktop);
											        XComponentLoader loader = UnoRuntime.queryInterface(XComponentLoader.class, xDesktop);
							    				URI target = File.createTempFile("imported_xliff",".odt").toURI();
							    				SimpleLog.log("created target", target);
										        // write dummy ODT file to resolve ITS-tree to real odt
										        URI odtstub = File.createTempFile("odtstub",".odt").toURI();
										        SimpleLog.log("created odtstub", odtstub);
										        // The current document is exported to a temporary
										        // stub and then copied, and the ITS tree read from
										        // XLIFF is merged into that copy to write the target
										        // file.
										        ItsOdtIOManager.getIoManager(loader)
										          .exportDocument(odtstub, xTextDocument);
										        odtstub = Util.mkTmpCopy(odtstub, ".odt");
										        SimpleLog.log("copied odtstub", odtstub);
										        IOResult result = itsProcessor.backward(odttree, odtstub, target);
										        SimpleLog.log("written result?", result);
									            // TODO: load the file itself to update current OO document instead
										        try {
									            	// A failed import is printed and ends the task before the
									            	// logging and timestamp below.
									            	ItsOdtIOManager.getIoManager(loader).importDocument(result.getResourcePath().getPath());
										        }
										        catch (Exception e) {
										        	e.printStackTrace();
										        	// Rethrowing sends the failure to the outer catch,
										        	// which resets the concurrent task.
										        	throw e;
										        }
										        SimpleLog.log("successfully imported?", "true");
										        lastTime = System.currentTimeMillis();
						    				}
										}
										catch (Exception e) {
											e.printStackTrace();
											ItsDialogModel.ConcurrentDialogTask.reset();
										} finally {
											// Clears the session for the current document's URL
											// after every attempt, whether it failed or not.
											ItsSessionManager.clearSession(frame.getController().getModel().getURL(), frame);
										}
										}
	    						});
	    						}
	    				}).start();	    				
	    			}
	    			
	   		}
		}
		catch(Exception ex) {
			// Failures in the synchronous part of dispatch are logged as the stack trace array and
			// not rethrown.
			SimpleLog.log(" dispatch() exception " + Arrays.toString(ex.getStackTrace()));
		}
}

	/**
	 * Tells the user that a dialog's entries could not be saved.
	 */
	private static void showNotSaved() {
		// Static so that every dialog listener can show the same message after a failed save.
		JOptionPane.showMessageDialog(null, "Error! The entries could not be saved! Check your entries!",
				"Error! Not saved", JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void removeStatusListener(XStatusListener listener, URL url) {
		// areSame compares UNO object identity, so only the stored listener itself clears the
		// field.
		if (UnoRuntime.areSame(xStatusListener, listener))
			xStatusListener = null;
	}
	
	/**
	 * An empty args array throws ArrayIndexOutOfBoundsException; a first argument without XFrame
	 * leaves frame null.
	 */
	@Override
	public void initialize(Object[] args) throws com.sun.star.uno.Exception {
		// first parameter must be the XFrame
		this.frame = UnoRuntime.queryInterface(XFrame.class, args[0]);
	}
	
    /**
     * One shared instance maps window titles to Swing frames; a title counts as active while it
     * maps to a frame.
     */
    public static class FrameManager {
    	private static FrameManager manager = new FrameManager();
    	public static FrameManager getFrameManager() {
    		return manager;
    	}
    	
    	private Map<String, JFrame> frameStates = new HashMap<String, JFrame>();
    	
    	public void enable(String title, JFrame comp) {
    		frameStates.put(title, comp);
    	}

    	public void disable(String title) {
    		frameStates.remove(title);
    	}
    	
    	
    	public boolean isActive(String title) {
    		// enable(title, null) counts as inactive, since get then returns null.
    		return frameStates.get(title) != null;
    	}

    }
    
	@Override
	public XDispatch queryDispatch(final URL aURL, String sTargetFrameName, int iSearchFlags) {
		// Returns this object only when the protocol with its colon matches and the path is
		// accepted; otherwise null, so other handlers get the URL.
		if( aURL.Protocol.compareTo(PROTOCOL + ":") == 0 &&
				Util.matchSingle(new Util.MatcherOp<String>() {
					@Override
					public boolean match(String input) {
						return aURL.Path.compareTo(input) == 0;	
					}
				}, Arrays.asList(URL_LOCALEFILTER, URL_LOCALIZATION, URL_TERMINOLOGY, URL_TRANSLATE, URL_EXPORT, URL_IMPORT) ) ) {
	       return this;
	    }
	    else {
	    	return null;
	    }
	}

	@Override
	public XDispatch[] queryDispatches(DispatchDescriptor[] aDescripts) {
		return null;
	}

	@Override
	public void controlEvent(ControlEvent event) {
	}
	
}
