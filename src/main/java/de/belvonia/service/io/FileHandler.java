/*
 * Declares a public class in the I/O service package with no members.
 */
package de.belvonia.service.io;

public class FileHandler {
}
