package de.belvonia.uno.interfaces;

/**
 * Liefert Property-Informationen zu einem ITS-Tag.
 * 
 */
public interface ItsConfig {

}
