/*
 * Checked exception that adds no fields or constructors to Exception.
 */
package de.belvonia.its.exception;

public class UnsupportedItsAttributeException extends Exception {
}
