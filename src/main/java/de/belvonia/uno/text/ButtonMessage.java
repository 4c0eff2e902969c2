/*
 * Declares a public text-package class that has no fields or methods.
 */
package de.belvonia.uno.text;

public class ButtonMessage {
}
