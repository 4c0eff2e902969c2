/*
 * Installs the packaged extension for the current user of the running office and checks that its
 * add-on menu in the configuration holds six entries. Then it checks that a Writer frame finds a
 * dispatcher for each entry's URL. The extension is removed in finally, even when a check fails,
 * and the same command environment answers both installation and removal.
 */
package org.pelrarix.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.star.beans.NamedValue;
import com.sun.star.beans.PropertyValue;
import com.sun.star.container.XNameAccess;
import com.sun.star.deployment.XExtensionManager;
import com.sun.star.deployment.XPackage;
import com.sun.star.frame.XDispatchProvider;
import com.sun.star.task.XInteractionApprove;
import com.sun.star.task.XInteractionContinuation;
import com.sun.star.task.XInteractionHandler;
import com.sun.star.task.XInteractionRequest;
import com.sun.star.ucb.XCommandEnvironment;
import com.sun.star.ucb.XProgressHandler;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.URL;
import com.sun.star.util.XCloseable;
import com.sun.star.util.XURLTransformer;

import java.io.File;

import org.junit.Test;

/**
 * The packaged extension installs into LibreOffice (as unopkg does), its ITS menu holds the six
 * commands, and a Writer window hands each command to IloMain.
 */
public class InstallIT {

	@Test
	public void theExtensionInstallsWithItsMenuAndItsCommands() throws Exception {
		XComponentContext context = TestOffice.context();
		// The extension manager is a singleton read from the component context by its name.
		XExtensionManager extensions = UnoRuntime.queryInterface(XExtensionManager.class,
				context.getValueByName("/singletons/com.sun.star.deployment.ExtensionManager"));
		// approves the installation as a user confirming unopkg's question
		XCommandEnvironment approve = new XCommandEnvironment() {
			@Override
			public XInteractionHandler getInteractionHandler() {
				return new XInteractionHandler() {
					@Override
					public void handle(XInteractionRequest request) {
						// Every approve continuation offered is selected, so each question is
						// answered yes and other continuations are left alone.
						for (XInteractionContinuation choice : request.getContinuations())
							if (UnoRuntime.queryInterface(XInteractionApprove.class, choice) != null)
								choice.select();
					}
				};
			}

			@Override
			public XProgressHandler getProgressHandler() {
				return null;
			}
		};
		// The .oxt is read from target relative to the working directory, so the package must be
		// built before this test runs. "user" installs it for the current user.
		XPackage extension = extensions.addExtension(new File("target/its-writer.oxt").toURI().toString(),
				new NamedValue[0], "user", extensions.createAbortChannel(), approve);
		try {
			XMultiServiceFactory configuration = UnoRuntime.queryInterface(XMultiServiceFactory.class, context
					.getServiceManager().createInstanceWithContext("com.sun.star.configuration.ConfigurationProvider", context));
			// The nodepath points at the Submenu node of the extension's OfficeMenuBar entry,
			// which has one child per menu item.
			XNameAccess menu = UnoRuntime.queryInterface(XNameAccess.class, configuration.createInstanceWithArguments(
					"com.sun.star.configuration.ConfigurationAccess", new Object[] { new PropertyValue("nodepath", 0,
							"/org.openoffice.Office.Addons/AddonUI/OfficeMenuBar/org.pelrarix.demo.ilomain/Submenu",
							com.sun.star.beans.PropertyState.DIRECT_VALUE) }));
			assertEquals(6, menu.getElementNames().length);

			XTextDocument document = TestOffice.newDocument("text");
			XDispatchProvider frame = UnoRuntime.queryInterface(XDispatchProvider.class, TestOffice.frame(document));
			XURLTransformer parser = UnoRuntime.queryInterface(XURLTransformer.class,
					context.getServiceManager().createInstanceWithContext("com.sun.star.util.URLTransformer", context));
			// Each item's URL property is parsed strictly into a URL struct for queryDispatch. The
			// empty target and zero flags ask the frame itself.
			for (String name : menu.getElementNames()) {
				URL[] url = { new URL() };
				url[0].Complete = (String) UnoRuntime.queryInterface(XNameAccess.class, menu.getByName(name)).getByName("URL");
				parser.parseStrict(url);
				// The command URL is the failure message, so a missing dispatcher is named.
				assertNotNull(url[0].Complete, frame.queryDispatch(url[0], "", 0));
			}
			UnoRuntime.queryInterface(XCloseable.class, document).close(true);
		} finally {
			// Removal uses the identifier and name of the package that addExtension returned.
			extensions.removeExtension(extension.getIdentifier().Value, extension.getName(), "user",
					extensions.createAbortChannel(), approve);
		}
	}
}
