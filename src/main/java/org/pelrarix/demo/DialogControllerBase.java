package org.pelrarix.demo;

import com.sun.star.frame.XFrame;
import com.sun.star.uno.XComponentContext;

/**
 * Base of the dialog controllers: the frame the dialog belongs to and the office context.
 */
public class DialogControllerBase {

	protected XFrame frame;
	protected XComponentContext context;

	public DialogControllerBase(XFrame frame, XComponentContext context) {
		this.frame = frame;
		this.context = context;
	}
}
