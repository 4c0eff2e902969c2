package de.belvonia.uno.interfaces;

/**
 * Spezifiziert die Fassade für den Zugriff auf UNO-Services, die zum Erlangen bzw. Manipulieren von Objekten oder
 * Ereignissen im Openoffice.org-Kontext notwendig sind. Hierbei werden stets vollständige
 * Weboffice-basierte-fachliche-Daten verwendet, z.B. ITS Data-Category-Typen und rein fachlicher Daten.
 */
public interface UnoFacade
{
    /**
     * Registers a listener for tag insert, modify and remove events in the document.
     */
    public void registerDocumentChangeEventListener(DocumentChangeEventListener changeEventListener);
}
