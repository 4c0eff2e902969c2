/*
 * Holds a yes/no choice, defaulting to "yes". The choice is written as the single attribute
 * "translate" and read back from a list of attributes by the same name.
 */
package de.belvonia.loext.its.transport.tags;

import de.belvonia.its.api.ds.IitsAttribute;
import de.belvonia.util.logging.SimpleLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TagTranslate extends TagBase
{
	private String[] radioValues = new String[]
	{ "yes", "no" };
	private String radioValue = radioValues[0];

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
	 * The value is not checked against radioValues, here or in fromItsAttributes, so "No" or any
	 * other text is stored as given.
	 */
	public void setRadioValue(String radioValue)
	{
		this.radioValue = radioValue;
	}

	@Override
	public Map<String, String> toItsAttributes()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put(getDataCategoryName(), getRadioValue());
		return map;
	}

	public void fromItsAttributes(List<IitsAttribute> list)
	{
		SimpleLog.log("TagTranslate.fromItsAttributes(");
		Iterator<IitsAttribute> iterator = list.iterator();
		while (iterator.hasNext())
		{
			IitsAttribute iitsAttribute = iterator.next();
			SimpleLog.log(" . iitsAttribute: " + iitsAttribute);
			String name = iitsAttribute.getItsAttributeName();
			String value = iitsAttribute.getItsAttributeValue();
			// Null values and other names are ignored; with several matches the last one wins.
			if (value != null && getDataCategoryName().equals(name))
				radioValue = value;
		}
	}

	@Override
	public String[] getDefaultValues()
	{
		return radioValues;
	}

	public static String getDataCategoryName()
	{
		return "translate";
	}

	public boolean isMyAttribute(String firstName)
	{
		return firstName.equals(getDataCategoryName());
	}

	/**
	 * Does nothing, so the current choice survives a clear.
	 */
	public void clear()
	{
	}
}
