/*
 * Holds a note text, a reference and a type chosen from "description" or "alert", defaulting to
 * "description" and empty strings. toItsAttributes writes all three under locNote, locNoteRef and
 * locNoteType, and fromItsAttributes copies matching attributes back. isMyAttribute accepts
 * exactly those three names.
 */
package de.belvonia.loext.its.transport.tags;

import de.belvonia.its.api.ds.IitsAttribute;
import de.belvonia.util.logging.SimpleLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TagLocalisationNote extends TagBase
{
	private String[] radioValues = new String[]
	{ "description", "alert" };
	private String radioValue = radioValues[0];

	private String localisationNote = "";
	private String localisationNoteRef = "";

	public String[] getRadioValues()
	{
		return radioValues;
	}

	@Override
	public String getRadioValue()
	{
		return radioValue;
	}

	/**
	 * Any string is accepted; it is not checked against radioValues, and fromItsAttributes stores
	 * incoming types the same way.
	 */
	public void setRadioValue(String radioValue)
	{
		this.radioValue = radioValue;
	}

	public String getLocalisationNote()
	{
		return localisationNote;
	}

	public void setLocalisationNote(String localisationNote)
	{
		this.localisationNote = localisationNote;
	}

	public void setLocalisationNoteRef(String localisationNoteRef)
	{
		this.localisationNoteRef = localisationNoteRef;
	}

	public String getLocalisationNoteRef()
	{
		return localisationNoteRef;
	}

	@Override
	public Map<String, String> toItsAttributes()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("locNoteType", radioValue);
		map.put("locNote", localisationNote);
		map.put("locNoteRef", localisationNoteRef);
		return map;
	}

	@Override
	String[] getDefaultValues()
	{
		return radioValues;
	}

	public static String getDataCategoryName()
	{
		return "localisationNote";
	}

	public void fromItsAttributes(List<IitsAttribute> list)
	{
		SimpleLog.log("TagLocalisationNote.fromItsAttributes(");
		Iterator<IitsAttribute> iterator = list.iterator();
		while (iterator.hasNext())
		{
			IitsAttribute iitsAttribute = iterator.next();
			SimpleLog.log(" . iitsAttribute: " + iitsAttribute);
			String name = iitsAttribute.getItsAttributeName();
			String value = iitsAttribute.getItsAttributeValue();
			// Null values are skipped, so that field keeps its current value. Other names are
			// ignored, and a later attribute with the same name overwrites an earlier one.
			if (value != null)
			{
				if ("locNote".equals(name))
					localisationNote = value;
				if ("locNoteType".equals(name))
					radioValue = value;
				if ("locNoteRef".equals(name))
					localisationNoteRef = value;
			}
		}
	}

	public boolean isMyAttribute(String firstName)
	{
		return (firstName.equals("locNote") || firstName.equals("locNoteType") || firstName.equals("locNoteRef"));
	}

	/**
	 * The type is left as it is, so a cleared tag still writes the last chosen locNoteType.
	 */
	public void clear()
	{
		localisationNote = "";
		localisationNoteRef = "";
	}
}
