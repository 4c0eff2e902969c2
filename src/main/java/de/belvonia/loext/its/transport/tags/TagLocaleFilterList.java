/*
 * Keeps a selection of locales as positions into Locales.locales, starting with only "*".
 * toItsAttributes writes the positions as display names joined by ", " under "localeFilterList",
 * and fromItsAttributes parses such a value back into positions. The offered list is shared by all
 * instances and holds codes in the same order, so a position picked there names the same locale.
 */
package de.belvonia.loext.its.transport.tags;

import de.belvonia.its.api.ds.IitsAttribute;
import de.belvonia.util.logging.SimpleLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TagLocaleFilterList extends TagBase
{
	private static Object[] languagesAll = Locales.getNormalizedLocales();
	/**
	 * The positions of the selected locales; a new list selects only slot 0, the "*" entry.
	 */
	private int[] indices = new int[1];

	public TagLocaleFilterList()
	{
		indices[0] = 0;
	}

	public Object[] getLanguagesAll()
	{
		return languagesAll;
	}

	public int[] getSelectedIndices()
	{
		return indices;
	}

	/**
	 * Stores the caller's array without copying. Every value must be a valid position in
	 * Locales.locales, or toItsAttributes throws.
	 */
	public void setSelectedIndices(int[] indices)
	{
		this.indices = indices;
	}

	@Override
	String[] getDefaultValues()
	{
		// The cast holds because getNormalizedLocales builds a String[]; any other Object[] stored
		// in languagesAll would throw ClassCastException here.
		return (String[]) languagesAll;
	}

	@Override
	String getRadioValue()
	{
		return null;
	}

	public static String getDataCategoryName()
	{
		return "localeFilterList";
	}

	@Override
	public Map<String, String> toItsAttributes()
	{
		StringBuffer resultbuffer = new StringBuffer();
		// Indices {0, 3} give "*, Arabic (Algeria)". The separator is skipped after the last
		// element, and an empty selection gives "".
		for (int i = 0; i < indices.length; i++)
		{
			String language = Locales.getHumanReadableLocale(indices[i]);
			resultbuffer.append(language);
			if (i <= indices.length - 2)
				resultbuffer.append(", ");
		}

		String result = resultbuffer.toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put(getDataCategoryName(), result);
		return map;
	}

	public void fromItsAttributes(List<IitsAttribute> list)
	{
		SimpleLog.log("TagLocaleFilterList.fromItsAttributes()  ");
		Iterator<IitsAttribute> iterator = list.iterator();
		while (iterator.hasNext())
		{
			IitsAttribute iitsAttribute = iterator.next();
			SimpleLog.log(" . iitsAttribute: " + iitsAttribute);
			String name = iitsAttribute.getItsAttributeName();
			String value = iitsAttribute.getItsAttributeValue();

			if (name.equals(TagLocaleFilterList.getDataCategoryName()) && value != null)
			{
				// Every name that equals one of the comma-separated entries is selected; the
				// selection then holds these matches only.
				List<String> entries = new ArrayList<String>();
				for (String entry : value.split(","))
					entries.add(entry.trim());
				// Each table slot is tested once, so matches follow table order, repeated names
				// count once and unknown names are dropped. With no match the selection becomes
				// empty.
				int[] found = new int[Locales.locales.length];
				int index = 0;
				for (int i = 0; i < Locales.locales.length; i++)
				{
					String language = Locales.getHumanReadableLocale(i);
					if (entries.contains(language))
					{
						found[index] = i;
						SimpleLog.log("TagLocaleFilterList.fromItsAttributes() add language " + language);
						index++;
					}
				}
				indices = Arrays.copyOf(found, index);
			}
		}
	}

	public boolean isMyAttribute(String firstName)
	{
		return firstName.equals(getDataCategoryName());
	}

	public void clear()
	{
		// Back to the "*" entry alone.
		indices = new int[1];
	}
}
