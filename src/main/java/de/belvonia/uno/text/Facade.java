package de.belvonia.uno.text;

/**
 * Operations on the selection, keyed by ITS data category or tag type.
 */
public interface Facade {

	/**
	 * Attach ITS-Tag at current selection.
	 * 
	 * @param dataCategory The ITS-Datacategory to attach
	 * @param idStr ID of the ITS-Tag
	 * @return true, if process tag was successful
	 */
	public boolean attachTagToSelection(String dataCategory, long lRef, String idStr,	String extern_path);

	/**
	 * Returns true if the selection was visualized for the given tag type.
	 */
	public boolean visualizeSelectionByTagType(String itsTagType);

}
