/*
 * Acts as a UNO protocol handler for URLs of the form PROTOCOL:path that drive a set of ITS
 * tagging buttons in a text document. The framework first asks queryDispatch whether a URL is
 * handled. It then registers status listeners through addStatusListener, which builds each
 * button's content and files every field as a ButtonMessage in a table shared by all instances. A
 * button press arrives in dispatch, which reads the pressed entry's text, fetches a ButtonMessage
 * and passes it with the URL to dispatchButtonMessage. That method inspects the bookmark around
 * the current selection to decide whether the pressed tag type matches an existing tag, then calls
 * the ButtonHandler routine for that path, working on the frame that initialize stored in place of
 * the one from the constructor.
 */
package org.pelrarix.demo;

import com.sun.star.beans.Property;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.frame.ControlEvent;
import com.sun.star.frame.DispatchDescriptor;
import com.sun.star.frame.FeatureStateEvent;
import com.sun.star.frame.XControlNotificationListener;
import com.sun.star.frame.XDispatch;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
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
import com.sun.star.uno.XInterface;
import com.sun.star.util.URL;

import de.belvonia.its.api.ds.IitsTagElement;
import de.belvonia.its.spi.ItsElementManager;
import de.belvonia.its.util.Util;
import de.belvonia.loext.its.config.GlobalConfiguration;
import de.belvonia.loext.its.transport.tags.TagLocaleFilterList;
import de.belvonia.loext.its.transport.tags.TagLocalisationNote;
import de.belvonia.loext.its.transport.tags.TagTerminology;
import de.belvonia.loext.its.transport.tags.TagTranslate;
import de.belvonia.service.UnoServiceManager;
import de.belvonia.uno.text.ButtonStateHolder;
import de.belvonia.uno.text.TextHandler;
import de.belvonia.util.logging.SimpleLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementation of {@link XServiceInfo} namely:
 * getImplementationName, getSupportedServiceNames, supportsService
 *
 *
 *
 *
 * Implementation of {@link XDispatchProvider}, {@link XDispatch} and its "complement" {@link XControlNotificationListener}
 *  to handle three event types:
 * <ul>
 * <li>Query if this handler takes care of one of the buttons ({@link XDispatchProvider#queryDispatch})</li>
 * <li>Fetch the current state of the button ({@link XDispatch#addStatusListener}) and
 *  dispatch certain button actions ({@link XDispatch#dispatch})</li>
 * <li>Receive control events of the buttons</li>
 * </ul>
 * Implementation of {@link XInitialization}
 *
 */
public class OptionPageDemo extends WeakBase
        implements
        XServiceInfo,
            XDispatchProvider,
            XInitialization,
        XDispatch,
            XControlNotificationListener
{
    /**
     * Protocol part of every URL this handler serves; UNO URL objects carry it with a trailing
     * colon, so comparisons use PROTOCOL + ":".
     */
    static final String PROTOCOL = "org.pelrarix.demo.optionpagedemo";

    /**
     * Path values of the four tag buttons; queryDispatch accepts exactly these, and
     * dispatchButtonMessage maps each to its ButtonHandler routine and to a tag data category.
     */
    public static final String URL_LOCALIZATION = "LocalizationNote";
    public static final String URL_TERMINOLOGY = "Terminology";
    public static final String URL_LOCALEFILTER = "Localefilter";
    public static final String URL_TRANSLATE = "Translate";

    /**
     * Paths for loading and saving; dispatch sends test-save straight to ButtonHandler.handleSave,
     * while test-load reaches ButtonHandler.handleLoad through dispatchButtonMessage.
     */
    public static final String URL_TEST_LOAD = "test-load";
    public static final String URL_TEST_SAVE = "test-save";


    /**
     * Fully qualified class name; __getComponentFactory creates a factory only when asked for this
     * exact name, and __writeRegistryServiceInfo registers it.
     */
    private static  final String implementationName
            = OptionPageDemo.class.getName();

    /**
     * Registered as a ProtocolHandler service, which is how the office framework finds this class
     * for URLs of its protocol.
     */
    private static final String[] serviceNames = {
            "com.sun.star.frame.ProtocolHandler" };

    /**
     * Component context from the constructor, passed along to every ButtonHandler, TextHandler and
     * initializer call.
     */
    private XComponentContext context;

    /**
     * Typically a top level frame, which contains the document&apos;s controller.
     */
    private XFrame frame;


    /**
     * List of all ITS-Tag-values. A tag value is a single value: int, string
     * but also structured objects.
     */
    private List<ItsTag> tableOfItsTags = new ArrayList<ItsTag>();


    /**
     * Listener from the most recent addStatusListener call on this instance; it is the only one
     * told about toggles, and removeStatusListener clears it when the same listener is removed.
     */
    private XStatusListener xStatusListener;
    /**
     * Check state last sent by toggleButtonStateViaStatusListeners; it starts false and is flipped
     * on each call.
     */
    private boolean lastButtonState = false;
    /**
     * Static, so it is shared by every instance. addStatusListener appends to it and
     * removeStatusListener takes the listener out again.
     */
    private static List<XStatusListener> statusListeners = new ArrayList<XStatusListener>();

    /**
     * Fast lookup for &quot;look up an ITS Tag by urlPath-Value&quot;
     */
    private static TableOfItsTagFields tableOfItsTagFields = new TableOfItsTagFields();

    /**
     * Looks up the Desktop through the context's service manager and keeps it as the frame; any
     * exception is swallowed, which leaves frame null until initialize sets it.
     */
    public OptionPageDemo(XComponentContext xContext) {
        context = xContext;
        UnoServiceManager.getServiceManager(context);
        try {
            Object desktop = xContext.getServiceManager().createInstanceWithContext(
                    "com.sun.star.frame.Desktop", context);
            frame = UnoRuntime.queryInterface(XFrame.class,
                    desktop);
        } catch (Exception e) {
        }
    }

    /**
     * Entry point used by the UNO loader; it returns null for any other implementation name, so
     * this class is only created under its own name.
     */
    public static XSingleComponentFactory __getComponentFactory(String sImplementationName) {
        SimpleLog.log("get SingleComponent Factory", sImplementationName);

        XSingleComponentFactory xFactory = null;
        if (sImplementationName.equals(implementationName)) {
            xFactory = Factory.createComponentFactory(OptionPageDemo.class, serviceNames);
        }

        return xFactory;
    }

    /**
     * Writes implementationName together with the ProtocolHandler service name under the given
     * registry key and returns the helper's result.
     */
    public static boolean __writeRegistryServiceInfo(XRegistryKey registryKey) {
        SimpleLog.log("Registering Component with regKey {}", registryKey);
        return Factory.writeRegistryServiceInfo(implementationName, serviceNames, registryKey);
    }

    /**
     * Called for each button the framework shows. It builds that button's field list, wraps it in
     * an ItsTag kept by this instance, and files every field as a ButtonMessage in the static
     * table so that dispatch on any instance can find it. A null list registers only the listener.
     */
    @Override
    public void addStatusListener(XStatusListener listener, URL url) {
        xStatusListener  = listener;
        statusListeners.add(listener);
        List<FieldOfTag>  contentList = ButtonContentInitializer.initializeButtonContent(this,frame, context, listener, url);
        if (contentList != null) {

            ItsTag parent = new ItsTag(contentList);
            tableOfItsTags.add(new ItsTag(contentList));

            for (FieldOfTag tddContent : contentList) {
                tableOfItsTagFields.add(new ButtonMessage(tddContent, parent));
            }
        }
    }


    /**
     * Never throws: any exception from the handlers is logged with its stack trace and dropped. A
     * test-save path skips the property parsing and the message lookup.
     */
    @Override
    public void dispatch(URL aURL, PropertyValue[] propertyValues) {
        try {
            if (URL_TEST_SAVE.equals(aURL.Path)) {
                ButtonHandler.handleSave(frame, context);
            } else {
                StringBuffer buffer = printProperties(propertyValues);
                SimpleLog.log("dispatch() properties " + buffer.toString());

                // Value of the first property named Text, or null; a non-String value there throws
                // ClassCastException, which the catch below logs.
                String displayName = getTextFromPropertyValues(propertyValues);
                SimpleLog.log("dispatch() displayName " + displayName);

                // The table is static and filled by addStatusListener, so the message found here
                // depends on which buttons have registered before this press.
                ButtonMessage buttonMessage = tableOfItsTagFields.getButtonMessage(aURL.Path, displayName);
                SimpleLog.log(" buttonMessage " + buttonMessage);

                dispatchButtonMessage(aURL, buttonMessage);
            }
        } catch (Exception ex) {

            SimpleLog.log(" dispatch() exception " + Arrays.toString(ex.getStackTrace()));
        }
    }

    /**
     * Triggers check-Boxes
     * @param frame
     *
     * @param aURL
     */
    private void toggleButtonStateViaStatusListeners(XFrame frame, URL aURL) {
        SimpleLog.log("OptionPageDemo.toggleTagStateViaStatusListeners()");
        // Sends the negation of lastButtonState and then stores it; e.g. starting from false, the
        // first call sends true and the second sends false. Only xStatusListener is notified, not
        // the statusListeners list.
        FeatureStateEvent event = new FeatureStateEvent();
        event.FeatureURL = aURL;
        event.IsEnabled = true;
        event.State = new Boolean(!lastButtonState);
        lastButtonState = !lastButtonState;

        SimpleLog.log(" xStatusListener: " + xStatusListener);
        if (xStatusListener != null) {
            xStatusListener.statusChanged ( event );


        }

    }
    /**
     * Handles a pressed button of this protocol: looks up the tag of the bookmark on the
     * current selection and passes the button message to the matching button handler.
     *
     * @param aURL
     * @param buttonMessage
     */
    private void dispatchButtonMessage(URL aURL, ButtonMessage buttonMessage) {
        ButtonStateHolder buttonStateHolder = null;

        // UNO URLs keep the colon in Protocol: for org.pelrarix.demo.optionpagedemo:Translate,
        // Protocol is org.pelrarix.demo.optionpagedemo: and Path is Translate. URLs of other
        // protocols are ignored.
        if (aURL.Protocol.compareTo(PROTOCOL+":") ==0) {
            SimpleLog.log("Trying to dispatch commands: {} ",aURL.Path);


            String logMsg = "dispatch() for button  {}";
            // Stays empty when no bookmark surrounds the selection, so none of the category tests
            // below can match in that case.
            String dataCategoryOfTag ="";
            // Bookmark (tag marker) around the current selection, or null. When one is found, its
            // name yields the tag id, the tag is fetched from the ItsElementManager and shown in
            // the dialogs, and its data category is kept for the comparisons below.
            Range bookmark = TextHandler.checkTagOfCurrentSelection(context, frame);
            if (bookmark != null) {
                SimpleLog.log("found Bookmark on selection: " + bookmark.getName());
                ItsElementManager manager =  ItsElementManager.getManager();
                String tagId = GlobalConfiguration.ConfigurationService.extractIdFromMarker(bookmark.getName());
                SimpleLog.log(" fetch tag by id: " + tagId);
                IitsTagElement tag =  manager.getItsElement(tagId);
                SimpleLog.log(" fetched tag: " + tag);

                dataCategoryOfTag = ButtonHandler.transmitFetchedTagToDialogs(tag);

                SimpleLog.log("TODO TM switch between insert and change");


            } else {
                SimpleLog.log("found no Bookmark on selection ");
                // No tag under the cursor, so dialog values left from an earlier tag are cleared.
                ButtonHandler.clearTagDialogs();
            }


            // True when the pressed button is for the same data category as the tag under the
            // selection; e.g. pressing Translate inside a Translate tag gives true, and pressing
            // Terminology there gives false. Each handler receives this flag.
            boolean updateOrInsert = false;

            SimpleLog.log(logMsg,aURL.Path);
            // The path constants are all distinct strings, so at most one of these blocks runs per
            // call.
            if (aURL.Path.compareTo(URL_LOCALEFILTER) == 0) {
                updateOrInsert = dataCategoryOfTag.equals(TagLocaleFilterList.getDataCategoryName());
                buttonStateHolder = ButtonHandler.handleButtonClickLocaleFilter(frame, context, updateOrInsert, buttonMessage);
            }

            if (aURL.Path.compareTo(URL_TRANSLATE) == 0) {
                updateOrInsert = dataCategoryOfTag.equals(TagTranslate.getDataCategoryName());
                buttonStateHolder = ButtonHandler.handleButtonClickTranslationNode(frame, context, updateOrInsert, buttonMessage);
            }

            if (aURL.Path.compareTo(URL_LOCALIZATION) == 0) {
                updateOrInsert = dataCategoryOfTag.equals(TagLocalisationNote.getDataCategoryName());
                buttonStateHolder = ButtonHandler.handleButtonClickLocalisationNote(frame, context, updateOrInsert, buttonMessage);
            }

            if (aURL.Path.compareTo(URL_TERMINOLOGY) == 0) {
                updateOrInsert = dataCategoryOfTag.equals(TagTerminology.getDataCategoryName());
                buttonStateHolder = ButtonHandler.handleButtonClickTerminology(frame, context, updateOrInsert, buttonMessage);
            }


            if (aURL.Path.compareTo(URL_TEST_LOAD) == 0) {
                SimpleLog.log(logMsg,aURL.Path);
                ButtonHandler.handleLoad(frame, context);
            }

            if (aURL.Path.compareTo(URL_TEST_SAVE) == 0) {
                SimpleLog.log(logMsg,aURL.Path);
                ButtonHandler.handleSave(frame, context);
            }
        }
    }

    /**
     * Logs all properties available on the property set of the given interface.
     *
     * @param xInterface
     */
    private void printAvailableProperties(XInterface xInterface) {
        // Requires the interface to support XPropertySet; the formatted list is only logged.
        XPropertySet xPropertySet = UnoRuntime.queryInterface(XPropertySet.class, xInterface);
        Property[] properties = xPropertySet.getPropertySetInfo().getProperties();
        StringBuffer buffer = printProperties(properties);
        SimpleLog.log("All available Properties from Properties Set on XText {} " , buffer.toString());
    }
    /**
     * Formats handle, name, attributes and type of each property.
     *
     * @param properties
     * @return
     */
    private StringBuffer printProperties(Property[] properties) {
        // Each entry starts on a new line and lists handle, name, attributes and type, for logging
        // only.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < properties.length; i++) {
            Property p = properties[i];
            buffer.append("\n");
            buffer.append("{");
            buffer.append("handle=" + p.Handle);

            buffer.append("; ");
            buffer.append("name=" + p.Name);

            buffer.append("; ");
            buffer.append("attributes" + p.Attributes);
            buffer.append("; ");
            buffer.append("type=" + p.Type);

        }
        return buffer;
    }
    /**
     * Formats the length and handle, name, value and state of each property value.
     *
     * @param properties
     * @return
     */
    private StringBuffer printProperties(PropertyValue[] properties) {
        // Starts with the array length, then one line per entry; dispatch uses it to log the
        // arguments of a button press.
        StringBuffer buffer = new StringBuffer();
        buffer.append("len: " + properties.length);
        for (int i = 0; i < properties.length; i++) {
            PropertyValue p = properties[i];
            buffer.append("\n");
            buffer.append("{");
            buffer.append("handle=" + p.Handle);

            buffer.append("; ");
            buffer.append("name=" + p.Name);

            buffer.append("; ");
            buffer.append("value=" + p.Value);

            buffer.append("; ");
            buffer.append("state=" + p.State);

        }
        return buffer;
    }

    /**
     * Get text from property value Array or null;
     *
     * @param properties
     * @return
     */
    private String getTextFromPropertyValues(PropertyValue[] properties) {
        // Linear scan by exact name; the first match wins, and later entries named Text are not
        // looked at.
        String result = null;
        for (int i = 0; i < properties.length; i++) {
            PropertyValue p = properties[i];
            if (p.Name.compareTo("Text") == 0) {
                result = (String) p.Value;
                return result;
            }
        }
        return result;
    }

    private XTextDocument getDocumentText() {

        // Model behind the frame's controller; queryInterface gives null if that model is not a
        // text document.
        XModel xDocumentModel = frame.getController().getModel();
        SimpleLog.log("Obtained XModel(DocumentModel) {} from frame {}" ,xDocumentModel, frame);
        XTextDocument  xTextDocument =
                UnoRuntime.queryInterface(XTextDocument.class, xDocumentModel);
        SimpleLog.log("Obtained xTextDocument {} from xTextDocument {}" ,xTextDocument, xDocumentModel);
        return xTextDocument;
    }

    /**
     * Releases the listener from both xStatusListener and statusListeners.
     */
    @Override
    public  void  	removeStatusListener(XStatusListener listener, URL url) {
        SimpleLog.log("OptionPageDemo.removeStatusListener()");
        // The static list is always pruned; the single-listener field is cleared only when
        // UnoRuntime.areSame reports the same UNO object, which also matches different proxies of
        // one object.
        statusListeners.remove(listener);
        if (UnoRuntime.areSame(xStatusListener, listener))
            xStatusListener = null;
    }

    @Override
    public void initialize(Object[] arguments) throws com.sun.star.uno.Exception {
        SimpleLog.log("OptionPageDemo.initialize()");
        SimpleLog.log("acquiring XFrame {}",Arrays.toString(arguments));
        // Expects at least one argument, the frame this handler acts on; it replaces the Desktop
        // stored by the constructor.
        frame = UnoRuntime.queryInterface(XFrame.class,
                arguments[0]);
        SimpleLog.log("frame " + frame);
        printAvailableProperties(frame);

    }

    @Override
    public XDispatch queryDispatch(URL aURL, String frameName, int searchFlags) {

        // Only this protocol's URLs are accepted; for any other URL, or for a path outside the
        // four tag buttons, null is returned, which tells the framework this handler does not
        // execute the command.
        if (aURL.Protocol.compareTo(PROTOCOL+":") ==0) {
            // Matches by exact, case-sensitive comparison of the URL path with a candidate name.
            Util.MatcherOp<String> executor = new Util.MatcherOp<String>() {
                @Override
                public boolean match(String input) {
                    return aURL.Path.compareTo(input) == 0;
                }
            };

            if (Util.matchSingle(executor,
                    Arrays.asList(
                            URL_LOCALEFILTER,
                            URL_LOCALIZATION,
                            URL_TERMINOLOGY,
                            URL_TRANSLATE
                    ))) {

                // Returning a dispatch object means this handler executes the command.
                return this;
            }
        }

        return null;
    }


    @Override
    public XDispatch[] queryDispatches(DispatchDescriptor[] descriptors) {
        SimpleLog.log("OptionPageDemo.queryDispatches() not impl" + descriptors);
        return null;
    }


    @Override
    public String getImplementationName() {
        SimpleLog.log("OptionPageDemo.getImplementationName() not impl");
        return null;
    }
    @Override
    public String[] getSupportedServiceNames() {
        SimpleLog.log("OptionPageDemo.getSupportedServiceNames()  not impl");
        return null;
    }

    @Override
    public boolean supportsService(String serviceName) {
        SimpleLog.log("OptionPageDemo.supportsService()  not impl " +  serviceName);
        return false;
    }

    @Override
    public void controlEvent(ControlEvent event) {
        // Reads aInformation[0], so the event has to carry at least one information entry; the
        // event is only logged.
        SimpleLog.log("controlEvent() " +  event.Event + event.aInformation[0].Name);
    }

}
