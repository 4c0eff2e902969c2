package org.pelrarix.demo;

/**
 * Empty type; ButtonHandler's handlers take de.belvonia.uno.text.ButtonMessage instead.
 */
public class ButtonMessage {
}
