/*
 * Registers a combo-box toolbar controller with a running office and shows a Writer toolbar whose
 * only item it serves. main bootstraps an office connection and hands the context to doInit.
 * doInit inserts a factory for ToolbarController into the global service manager and registers
 * PROTOCOL as the controller for the command ".uno:CommandLineToolbar". It then opens a new Writer
 * document and rebuilds the custom_23 toolbar in that frame with one item for that command. When
 * the toolbar builds the item window, it gets the drop-down combo box that
 * ToolbarController.createItemWindow creates. The steps must run in this order: factory insert,
 * then controller registration, then toolbar creation.
 */
package org.pelrarix.demo;

import com.sun.star.awt.KeyEvent;
import com.sun.star.awt.Rectangle;
import com.sun.star.awt.VclWindowPeerAttribute;
import com.sun.star.awt.WindowAttribute;
import com.sun.star.awt.WindowClass;
import com.sun.star.awt.WindowDescriptor;
import com.sun.star.awt.XComboBox;
import com.sun.star.awt.XKeyListener;
import com.sun.star.awt.XTextComponent;
import com.sun.star.awt.XToolkit;
import com.sun.star.awt.XWindow;
import com.sun.star.awt.XWindowPeer;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.PropertyVetoException;
import com.sun.star.beans.UnknownPropertyException;
import com.sun.star.beans.XPropertySet;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.container.ElementExistException;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XIndexContainer;
import com.sun.star.container.XSet;
import com.sun.star.frame.FeatureStateEvent;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XDesktop;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XLayoutManager;
import com.sun.star.frame.XStatusListener;
import com.sun.star.frame.XToolbarController;
import com.sun.star.frame.XUIControllerRegistration;
import com.sun.star.io.IOException;
import com.sun.star.lang.EventObject;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XInitialization;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.lang.XSingleComponentFactory;
import com.sun.star.lib.uno.helper.ComponentBase;
import com.sun.star.lib.uno.helper.Factory;
import com.sun.star.ui.XUIElement;
import com.sun.star.ui.XUIElementSettings;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XUpdatable;

import de.belvonia.util.logging.SimpleLog;

/**
 *         This implements the corresponding toolbar controller 
 */
public class ComboToolbar {

    /**
     * The service name is used twice: the factory in doInit offers it, and registerController
     * binds it to the toolbar command. It is also the only entry of msServiceNames.
     */
    public static final String PROTOCOL = "org.pelrarix.demo.DialogEventHandler";

    /**
     * Instances come from the factory inserted in doInit, through the constructor that takes an
     * XComponentContext. Most callbacks only log or do nothing; createItemWindow builds the
     * visible control.
     */
    public static class ToolbarController extends ComponentBase implements
            XInitialization, XStatusListener, XUpdatable,
            XKeyListener, XServiceInfo, XToolbarController {

        /**
         * The same array is given to the factory and returned by getSupportedServiceNames;
         * supportsService compares against element 0 only.
         */
        public static final String[] msServiceNames = { PROTOCOL };

        private XComponentContext mxContext;
        private XMultiComponentFactory mxMCF;
        /**
         * Derived from the context's service manager in the constructor; createItemWindow uses it
         * to create the AWT toolkit.
         */
        private XMultiServiceFactory mxMSF;
        /**
         * Set to an empty string in the constructor and not changed by setName, so getName always
         * returns an empty string.
         */
        private String msInternalName;
        private XComponent mxDocument;

        /**
         * The same combo-box peer seen as an XTextComponent, for its edit field; both this and
         * cBox_xComboBox stay null until createItemWindow succeeds.
         */
        private XTextComponent fixedText;
        private XComboBox cBox_xComboBox;

        public ToolbarController(XComponentContext xContext) {
            SimpleLog.log("constructor called");
            mxContext = xContext;
            mxMCF = mxContext.getServiceManager();
            // createItemWindow depends on the service manager also offering XMultiServiceFactory;
            // this query yields null if it does not.
            mxMSF = UnoRuntime.queryInterface(
                    XMultiServiceFactory.class, mxMCF);
            SimpleLog.log("constructor try o.k.");

            msInternalName = new String();

            mxDocument = null;

            SimpleLog.log("constructor left");
        }

        public void initialize(Object[] args) throws com.sun.star.uno.Exception {
            // Reads args.length, so a null argument array throws here.
            SimpleLog.log("initialize dummy: args.len: " + args.length);

        }

        public String getName() {
            synchronized (this) {
                return msInternalName;
            }
        }

        public void setName(String sName) {

        }

        public void execute(short nKeyModifier) {
            SimpleLog.log("execute: ");
        }

        public void click() {
        }

        public void doubleClick() {
        }

        public XWindow createPopupWindow() {
            return null;
        }

        /**
         * 
         * This has to return the ComboBox in terms of an XWindow.
         */
        public XWindow createItemWindow(XWindow xWindow) {

            SimpleLog.log("createItemWindow");

            Object oToolkit;
            XToolkit xToolkit;

            SimpleLog.log(" xWindow: " + xWindow);
            try {
                // The toolbar window passed in becomes the parent peer of the combo box.
                XWindowPeer xWinPeer = UnoRuntime.queryInterface(
                        XWindowPeer.class, xWindow);
                SimpleLog.log(" xWinPeer: " + xWinPeer);
                // A failure here or in createWindow throws com.sun.star.uno.Exception, which the
                // catch below turns into a null result.
                oToolkit = mxMSF.createInstance("com.sun.star.awt.Toolkit");
                SimpleLog.log(" o: " + oToolkit);
                xToolkit = UnoRuntime.queryInterface(XToolkit.class,
                        oToolkit);
                SimpleLog.log(" xToolkit: " + xToolkit);
                WindowDescriptor wd = new WindowDescriptor();
                SimpleLog.log(" wd: " + wd);
                // A SIMPLE window whose kind is chosen by WindowServiceName "combobox", 230 wide
                // and 23 high at the parent's origin.
                wd.Type = WindowClass.SIMPLE;
                wd.Parent = xWinPeer;
                wd.Bounds = new Rectangle(0, 0, 230, 23);
                // -1 means no parent index is used, so the Parent peer set above decides
                // placement.
                wd.ParentIndex = -1;
                // SHOW makes the window visible on creation; DROPDOWN gives a collapsed list that
                // opens on demand instead of a list that is always open.
                wd.WindowAttributes = WindowAttribute.SHOW | VclWindowPeerAttribute.DROPDOWN;
                wd.WindowServiceName = "combobox";
                XWindowPeer cBox_xWinPeer = xToolkit.createWindow(wd);
                SimpleLog.log(" cBox_xWinPeer: " + cBox_xWinPeer);
                cBox_xComboBox = UnoRuntime.queryInterface(
                        XComboBox.class, cBox_xWinPeer);
                SimpleLog.log(" cBox_xComboBox: " + cBox_xComboBox);

                // The combo-box peer also exposes its edit field as an XTextComponent; the text
                // set here shows before any item is picked.
                fixedText = UnoRuntime.queryInterface(
                        XTextComponent.class, cBox_xComboBox);
                fixedText.setText("Enter Command Here");

                XWindow cBox_xWindow = UnoRuntime.queryInterface(
                        XWindow.class, cBox_xWinPeer);
                SimpleLog.log(" cBox_xWindow: " + cBox_xWindow);

                // Inserting the six entries at position 0 keeps them in the order given,
                // comboItem-1 first.
                cBox_xComboBox.addItems(new String[] { "comboItem-1",
                        "comboItem-2", "comboItem-3", "comboItem-4",
                        "comboItem-5", "comboItem-6" }, (short) 0);
                // A line count of 6 matches the six entries, so the open list shows all of them
                // without scrolling.
                cBox_xComboBox.setDropDownLineCount((short) 6);

                // Key events typed into the combo box are delivered to keyPressed and keyReleased
                // of this controller.
                cBox_xWindow.addKeyListener(this);

                // The toolbar places this window as the item for the command.
                return cBox_xWindow;
            } catch (com.sun.star.uno.Exception e) {
                // Only com.sun.star.uno.Exception is caught; the toolbar then gets no item window.
                SimpleLog.log("createItemWindow left not o.k.");
                return null;

            }
        }

        public void statusChanged(FeatureStateEvent aState) {
            SimpleLog.log("statusChanged: ");
        }

        public void disposing(EventObject aSource) {
        }

        public void update() {
            SimpleLog.log("update: ");
        }

        public void keyPressed(KeyEvent event) {

        }

        public void keyReleased(KeyEvent event) {

        }

        public String[] getSupportedServiceNames() {
            return msServiceNames;
        }

        public boolean supportsService(String sService) {
            // Exact, case-sensitive match with PROTOCOL; any other name, including a different
            // case, gives false.
            return sService.equals(msServiceNames[0]);
        }

        public String getImplementationName() {
            // For this nested class this yields "org.pelrarix.demo.ComboToolbar$ToolbarController".
            return getClass().getName();
        }

    }

    /**
     * Returns the configuration provider, created through the context's service manager, as an
     * XMultiServiceFactory. doInit only logs the result. Since the method declares Exception, any
     * failure goes to doInit's local catch.
     */
    public XMultiServiceFactory getMultiServiceFactory(
            XComponentContext xComponentContext) throws Exception {
        // get the component factory first.
        XMultiComponentFactory xRemoteServiceManager = xComponentContext
                .getServiceManager();
        SimpleLog.log(" xRemoteServiceManager " + xRemoteServiceManager);
        Object oMSF = xRemoteServiceManager
                .createInstanceWithContext(
                        "com.sun.star.lang.MultiServiceFactory",
                        xComponentContext);
        SimpleLog.log(" oMSF " + oMSF);

        // queryInterface yields null if the created provider does not offer XMultiServiceFactory.
        XMultiServiceFactory xmsv = UnoRuntime
                .queryInterface(XMultiServiceFactory.class, xComponentContext
                        .getServiceManager().createInstanceWithContext(
                                "com.sun.star.configuration.ConfigurationProvider",
                                xComponentContext));
        SimpleLog.log(" xmsv " + xmsv);
        return xmsv;
    }

    /**
     * Bootstrap.bootstrap connects to an office, starting one if needed. Every failure is only
     * logged, with a tag naming the catch branch that took it.
     */
    public static void main(String[] args) {
        XComponentContext xCC = null;
        try {

            xCC = Bootstrap.bootstrap();

            doInit(xCC);
        } catch (com.sun.star.lang.IllegalArgumentException e1) {
            SimpleLog.log("e1 " + e1.toString());
        } catch (ElementExistException e2) {
            SimpleLog.log("e2 " + e2.toString());
        } catch (IOException e3) {
            SimpleLog.log("e3 " + e3.toString());
        } catch (UnknownPropertyException e4) {
            SimpleLog.log("e4 " + e4.toString());
        } catch (WrappedTargetException e5) {
            SimpleLog.log("e5 " + e5.toString());
        } catch (PropertyVetoException e6) {
            SimpleLog.log("e6 " + e6.toString());
        } catch (com.sun.star.lang.IndexOutOfBoundsException e7) {
            SimpleLog.log("e7 " + e7.toString());
        } catch (com.sun.star.uno.Exception e8) {
            SimpleLog.log("e8 " + e8.toString());
        } catch (Exception e9) {
            SimpleLog.log("e9 " + e9.toString());
        }
    }

    // driver for external operation
    static void doInit(XComponentContext xCC)
            throws com.sun.star.lang.IllegalArgumentException,
            ElementExistException, com.sun.star.uno.Exception,
            com.sun.star.uno.Exception, IOException,
            UnknownPropertyException, WrappedTargetException,
            PropertyVetoException, com.sun.star.lang.IndexOutOfBoundsException {

        // The factory builds ToolbarController for msServiceNames. Inserting it into the global service
        // manager makes PROTOCOL instantiable, which the controller registration below relies on.
        // A second insert into the same service manager raises ElementExistException.
        XSingleComponentFactory xFactory = Factory.createComponentFactory(
                ToolbarController.class, ToolbarController.msServiceNames);
        SimpleLog.log("xFactory : " + xFactory);

        // Looks up the global service manager singleton in the context; it is used through XSet so
        // a factory can be inserted at run time.
        Object serviceManager = xCC
                .getValueByName("/singletons/com.sun.star.lang.theServiceManager");
        XSet _SM = UnoRuntime.queryInterface(XSet.class, serviceManager);
        // If doInit runs twice in one office session, the insert throws, main logs e2, and the
        // toolbar steps below never run.
        _SM.insert(xFactory);
        SimpleLog.log("_SM : " + _SM);

        // The toolbar name after "private:resource/toolbar/" matches sToolbarUIName, custom_23.
        String resourceURL = "private:resource/toolbar/custom_23";
        // This command links the toolbar item below to the controller registration for PROTOCOL.
        String sUnoUrl = ".uno:CommandLineToolbar";
        String sService = PROTOCOL;
        String sToolbarUIName = "custom_23";

        ComboToolbar comboToolbar = new ComboToolbar();
        XMultiServiceFactory xMSF = null;
        try {
            // A failure is only logged and xMSF stays null; nothing after this point uses it
            // except the log line.
            xMSF = comboToolbar.getMultiServiceFactory(xCC);
        } catch (Exception e1) {
            SimpleLog.log("e1 " + e1.toString());
        }
        SimpleLog.log("xMSF : " + xMSF);

        // The controller factory is a service of the service manager, not of the configuration
        // provider; this office names it ToolbarControllerFactory.
        Object ooToolbar = xCC.getServiceManager()
                .createInstanceWithContext("com.sun.star.frame.ToolbarControllerFactory", xCC);
        SimpleLog.log("ooToolbar : " + ooToolbar);
        // All three calls below use the same empty module string, so the check and the removal
        // address the same registration that is made afterwards.
        XUIControllerRegistration oo = UnoRuntime
                .queryInterface(XUIControllerRegistration.class, ooToolbar);
        /*
         * An existing controller for the command is replaced by ours, otherwise ours is
         * registered, so the toolbar below always gets the combo box.
         */
        if (oo.hasController(sUnoUrl, "")) {
            oo.deregisterController(sUnoUrl, "");
        }
        oo.registerController(sUnoUrl, "", sService);

        // 
        // now start a new Writer document and insert our toolbar.
        //
        Object desktop = xCC.getServiceManager().createInstanceWithContext(
                "com.sun.star.frame.Desktop", xCC);
        SimpleLog.log("desktop : " + desktop);
        XComponentLoader xCompLoader = UnoRuntime
                .queryInterface(XComponentLoader.class, desktop);

        // An empty argument array loads with default settings; "_blank" opens the document in a
        // new frame, and search flags 0 add nothing to that.
        PropertyValue pv[] = new PropertyValue[0];
        xCompLoader.loadComponentFromURL("private:factory/swriter", "_blank",
                0, pv);

        SimpleLog.log("xCompLoader : " + xCompLoader);
        XDesktop xDesktop = UnoRuntime.queryInterface(
                XDesktop.class, desktop);
        SimpleLog.log(" xDesktop : " + xDesktop);
        // The frame is the desktop's current frame, which is expected to be the Writer window just
        // opened, not the component returned by the load.
        XFrame xFrame = xDesktop.getCurrentFrame();
        SimpleLog.log(" xFrame : " + xFrame);
        XPropertySet xPropSet = UnoRuntime.queryInterface(
                XPropertySet.class, xFrame);
        SimpleLog.log(" xPropSet : " + xPropSet);
        // The layout manager comes from the frame's "LayoutManager" property and owns the frame's
        // toolbars, addressed by resource URL.
        XLayoutManager oLM = UnoRuntime.queryInterface(
                XLayoutManager.class, xPropSet
                        .getPropertyValue("LayoutManager"));
        SimpleLog.log(" oLM : " + oLM);

        // remove an existing toolbar with the same resource URL first
        if (oLM.getElement(resourceURL) != null) {
            oLM.destroyElement(resourceURL);
        }

        // now create the toolbar
        oLM.createElement(resourceURL);

        // The element is fetched again after createElement, which does not return it.
        XUIElement toolbarUIElement = oLM.getElement(resourceURL);
        SimpleLog.log("toolbarUIElement : " + toolbarUIElement);

        XUIElementSettings toolbarUIElementSettings = UnoRuntime
                .queryInterface(XUIElementSettings.class, toolbarUIElement);
        SimpleLog.log(" toolbarUIElementSettings : "
                + toolbarUIElementSettings);
        // Passing true requests a writable copy of the toolbar items; changes reach the toolbar
        // only when this copy is passed back through setSettings.
        XIndexAccess toolbarIndexAccess = toolbarUIElementSettings
                .getSettings(true);
        SimpleLog.log(" toolbarIndexAccess : " + toolbarIndexAccess);
        XPropertySet toolbarUIElementSettingsPropertySet = UnoRuntime
                .queryInterface(XPropertySet.class, toolbarIndexAccess);
        // The toolbar's displayed name is set on the settings copy, so it takes effect together
        // with the item.
        toolbarUIElementSettingsPropertySet.setPropertyValue("UIName",
                sToolbarUIName);
        SimpleLog.log(" toolbarUIElementSettingsPropertySet : "
                + toolbarUIElementSettingsPropertySet);
        // CommandURL and label for the buttons
        PropertyValue[] aToolbarItem = new PropertyValue[2];
        SimpleLog.log("  aToolbarItem: " + aToolbarItem);
        aToolbarItem[0] = new PropertyValue();
        // CommandURL ".uno:CommandLineToolbar" is the command registered above, so the toolbar
        // asks the PROTOCOL service for this item's window.
        aToolbarItem[0].Name = "CommandURL";
        aToolbarItem[0].Value = sUnoUrl;

        aToolbarItem[1] = new PropertyValue();
        aToolbarItem[1].Name = "Label";
        aToolbarItem[1].Value = "Test";

        // insert the item, store the settings and show the toolbar
        XIndexContainer toolbarIndexContainer = UnoRuntime
                .queryInterface(XIndexContainer.class, toolbarIndexAccess);
        SimpleLog.log("  toolbarIndexContainer: " + toolbarIndexContainer);
        // Index 0 makes the item the first entry of the toolbar.
        toolbarIndexContainer.insertByIndex(0, aToolbarItem);
        // Writes the changed copy back; without this call the toolbar keeps its old items.
        toolbarUIElementSettings.setSettings(toolbarIndexAccess);

        // The toolbar appears in the frame only after this call.
        oLM.showElement(resourceURL);
    }

}
