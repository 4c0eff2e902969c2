package de.belvonia.uno.interfaces;

import java.util.List;

/**
 * Each callback returns true only when the listener handled the tag change successfully.
 */
public interface DocumentChangeEventListener {

	/**
	 * Feuert, auf das Einfuegen eines Tags im Dokument.
	 * @param tagType Der Tag-Typ
	 * @param tagId Die Tag-Id
	 * @param tagPosAttributes Die geordnete Liste der Konfigurationen
	 * @return True, sofern die Verarbeitung erfolgreich war
	 */
	public boolean onInsertTag(String tagType, String tagId, List<ItsConfig> tagPosAttributes);
	
	/**
	 * Feuert, auf das Modifizieren eines Tags im Dokument.
	 * @param tagType Der Tag-Typ
	 * @param tagId Die Tag-Id
	 * @param tagPosAttributes Die geordnete Liste der Konfigurationen
	 * @return True, sofern die Verarbeitung erfolgreich war
	 */
	public boolean onModifyTag(String tagType, String tagId, List<ItsConfig> tagPosAttributes);
	
	/**
	 * Feuert, auf das Entfernen eines Tags im Dokument.
	 * @param tagId Die Tag-Id des entfernten Tags.
	 * @return True, sofern die Verarbeitung erfolgreich war
	 */
	public boolean onRemoveTag(String tagId);
}
