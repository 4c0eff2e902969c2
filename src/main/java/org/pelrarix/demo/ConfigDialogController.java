/*
 * Subclass of DialogControllerBase that passes the frame and context straight to the base
 * constructor.
 */
package org.pelrarix.demo;

import com.sun.star.frame.XFrame;
import com.sun.star.uno.XComponentContext;

public class ConfigDialogController extends DialogControllerBase {

    public ConfigDialogController(XFrame frame, XComponentContext context) {
		super(frame, context);
	}

}
