package org.pelrarix.dialogs;

import com.sun.star.awt.XActionListener;
import com.sun.star.awt.XButton;
import com.sun.star.awt.XControl;
import com.sun.star.awt.XControlContainer;
import com.sun.star.awt.XControlModel;
import com.sun.star.awt.XDialog;
import com.sun.star.awt.XToolkit;
import com.sun.star.awt.XWindow;
import com.sun.star.awt.XWindowPeer;
import com.sun.star.beans.XMultiPropertySet;
import com.sun.star.container.XNameAccess;
import com.sun.star.container.XNameContainer;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import de.belvonia.util.logging.SimpleLog;

/**
 * A UNO dialog built from Java: a dialog model whose controls are added by name, and the dialog
 * control that shows it.
 */
public class BaseDialog {

	protected XComponentContext m_xContext;
	protected XMultiComponentFactory m_xMCF;
	/** Creates the control models. */
	protected XMultiServiceFactory m_xMSFDialogModel;
	/** The control models of the dialog model by name. */
	protected XNameContainer m_xDlgModelNameContainer;
	/** The controls of the dialog by name. */
	protected XControlContainer m_xDlgContainer;
	protected XControl m_xDialogControl;
	protected XComponent m_xComponent;
	protected XDialog xDialog;

	/**
	 * Creates the dialog model and the dialog control over it. A failure is only logged.
	 */
	protected void initMembers(XComponentContext xContext, XMultiComponentFactory xMCF) {
		m_xContext = xContext;
		m_xMCF = xMCF;
		try {
			Object dialogModel = xMCF.createInstanceWithContext("com.sun.star.awt.UnoControlDialogModel", xContext);
			m_xMSFDialogModel = UnoRuntime.queryInterface(XMultiServiceFactory.class, dialogModel);
			m_xDlgModelNameContainer = UnoRuntime.queryInterface(XNameContainer.class, dialogModel);

			Object dialog = xMCF.createInstanceWithContext("com.sun.star.awt.UnoControlDialog", xContext);
			m_xDialogControl = UnoRuntime.queryInterface(XControl.class, dialog);
			m_xDlgContainer = UnoRuntime.queryInterface(XControlContainer.class, dialog);
			m_xComponent = UnoRuntime.queryInterface(XComponent.class, dialog);
			m_xDialogControl.setModel(UnoRuntime.queryInterface(XControlModel.class, dialogModel));
		} catch (com.sun.star.uno.Exception e) {
			SimpleLog.log("BaseDialog.initMembers() exception " + e);
		}
	}

	/**
	 * Sets properties of the dialog model; the names must be in alphabetical order.
	 */
	public void initialize(String[] propertyNames, Object[] propertyValues) throws com.sun.star.uno.Exception {
		UnoRuntime.queryInterface(XMultiPropertySet.class, m_xDlgModelNameContainer)
				.setPropertyValues(propertyNames, propertyValues);
	}

	/**
	 * Inserts a button of the given push button type (e.g. OK closes the dialog) that reports
	 * its actions to the listener.
	 */
	public XButton insertButton(XActionListener listener, int posX, int posY, int width, String label,
			short pushButtonType) {
		XButton button = null;
		try {
			String name = createUniqueName(m_xDlgModelNameContainer, "CommandButton");
			Object buttonModel = m_xMSFDialogModel.createInstance("com.sun.star.awt.UnoControlButtonModel");
			UnoRuntime.queryInterface(XMultiPropertySet.class, buttonModel).setPropertyValues(
					new String[] { "Height", "Label", "Name", "PositionX", "PositionY", "PushButtonType", "Width" },
					new Object[] { 14, label, name, posX, posY, pushButtonType, width });
			m_xDlgModelNameContainer.insertByName(name, buttonModel);
			button = UnoRuntime.queryInterface(XButton.class, m_xDlgContainer.getControl(name));
			button.addActionListener(listener);
		} catch (com.sun.star.uno.Exception e) {
			SimpleLog.log("BaseDialog.insertButton() exception " + e);
		}
		return button;
	}

	/**
	 * The prefix followed by the first number that names no element of the container yet.
	 */
	public static String createUniqueName(XNameAccess container, String prefix) {
		int i = 1;
		while (container.hasByName(prefix + i))
			i++;
		return prefix + i;
	}

	/**
	 * Creates the dialog's window, hidden until the dialog is executed.
	 */
	public XWindowPeer createWindowPeer() throws com.sun.star.uno.Exception {
		XToolkit toolkit = UnoRuntime.queryInterface(XToolkit.class,
				m_xMCF.createInstanceWithContext("com.sun.star.awt.Toolkit", m_xContext));
		UnoRuntime.queryInterface(XWindow.class, m_xDialogControl).setVisible(false);
		m_xDialogControl.createPeer(toolkit, null);
		return m_xDialogControl.getPeer();
	}

	/**
	 * Shows the dialog modally and returns how it ended (1 for OK, 0 for cancel).
	 */
	public short executeDialog() {
		return xDialog.execute();
	}
}
