package de.belvonia.loext.its.transport.tags;

import de.belvonia.its.api.ds.IitsAttribute;
import de.belvonia.util.logging.SimpleLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TagLocaleFilterList extends TagBase
{
	private static Object[] languagesAll = Locales.getNormalizedLocales();
	/**
	 * Slots start at 0, the "*" entry. The length equals the number of locales, read once when the
	 * class loads.
	 */
	private int[] indices = new int[languagesAll.length];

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

	public void setSelectedIndices(int[] indices)
	{
		// The given array is kept as is, without copying.
		this.indices = indices;
	}

	@Override
	String[] getDefaultValues()
	{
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
		for (int i = 0; i < indices.length; i++)
		{
			String language = Locales.getHumanReadableLocale(indices[i]);
			resultbuffer.append(language);
			// A separator goes between entries but not after the last one. For example, indices
			// {3, 0} give "Arabic (Algeria), *".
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
				// Every name that equals the whole value is written into indices, starting at slot
				// 0. Slots after the matches keep their previous contents.
				int index = 0;
				for (int i = 0; i < Locales.locales.length; i++)
				{
					String language = Locales.getHumanReadableLocale(i);
					if (value.equals(language))
					{
						indices[index] = i;
						SimpleLog.log("TagLocaleFilterList.fromItsAttributes() add language " + language);
						index++;
					}
				}
			}
		}
	}

	public boolean isMyAttribute(String firstName)
	{
		return firstName.equals(getDataCategoryName());
	}

	public void clear()
	{
		// Only slot 0 is reset to "*"; the other slots keep their values.
		indices[0] = 0;
	}
}
