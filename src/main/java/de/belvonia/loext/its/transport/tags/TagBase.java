/*
 * Each tag type supplies default values, a radio value and its attribute map.
 */
package de.belvonia.loext.its.transport.tags;

import java.util.Map;

public abstract class TagBase
{
	public static enum keys
	{
		dataCategory, value, attributeNames
	}

	abstract String[] getDefaultValues();

	abstract String getRadioValue();

	abstract Map<String, String> toItsAttributes();
}
