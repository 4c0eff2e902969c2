/*
 * Holds a term, its confidence and an info reference, set only through setters, and turns them
 * into a map under term, termConfidence and termInfoRef. It has no default values or radio value,
 * and does not read back from attributes.
 */
package de.belvonia.loext.its.transport.tags;

import java.util.HashMap;
import java.util.Map;

public class TagTerminology extends TagBase
{
	private String term;
	/**
	 * Boxed so an unset confidence (null) differs from 0.0; a value of 0.85 is written as "0.85".
	 */
	private Double termConfidence;
	private String termInfoRef;

	public static String getDataCategoryName()
	{
		return "terminology";
	}

	@Override
	String[] getDefaultValues()
	{
		return null;
	}

	@Override
	String getRadioValue()
	{
		return null;
	}

	@Override
	public Map<String, String> toItsAttributes()
	{
		Map<String, String> mapping = new HashMap<String, String>();
		mapping.put("term", term);
		// Any of the three may be stored as a null value, an unset confidence too.
		mapping.put("termConfidence", termConfidence == null ? null : termConfidence.toString());
		mapping.put("termInfoRef", termInfoRef);
		return mapping;
	}

	public String getTerm()
	{
		return term;
	}

	public void setTerm(String term)
	{
		this.term = term;
	}

	public Double getTermConfidence()
	{
		return termConfidence;
	}

	public void setTermConfidence(Double termConfidence)
	{
		this.termConfidence = termConfidence;
	}

	public String getTermInfoRef()
	{
		return termInfoRef;
	}

	public void setTermInfoRef(String termInfoRef)
	{
		this.termInfoRef = termInfoRef;
	}
}
