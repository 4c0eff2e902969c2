/*
 * Two document forms; ODTWriter treats FLATODT apart from every other value.
 */
package de.belvonia.its.process;

public enum ItsODTDocumentType {
	FLATODT, ARCHODT;
}
