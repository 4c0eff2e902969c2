/*
 * Holds one mutable ITS attribute as a name/value pair, which can be changed by setters or copied
 * in either direction. Equality and hashing cover both strings, so pairs can be compared or kept
 * in hash collections.
 */
package de.belvonia.its.ds;

import de.belvonia.its.api.ds.IitsAttribute;

public class ItsAttribute implements IitsAttribute {

	private String itsAttributeName;
	private String itsAttributeValue;

	public ItsAttribute() {
		// Starts with empty strings rather than null, so a default attribute equals new
		// ItsAttribute("", "").
		this("", "");
	}

	public ItsAttribute(String itsAttributeName, String itsAttributeValue) {
		this.itsAttributeName = itsAttributeName;
		this.itsAttributeValue = itsAttributeValue;
	}

	public String getItsAttributeName() {
		return itsAttributeName;
	}

	public String getItsAttributeValue() {
		return itsAttributeValue;
	}

	public IitsAttribute getDefaults() {
		return null;
	}

	public void setAttribute(String name, String value) {
		itsAttributeName = name;
		itsAttributeValue = value;
	}

	/**
	 * Overwrites both fields from the given attribute; a null argument throws
	 * NullPointerException.
	 */
	public void copy(IitsAttribute attribute) {
		itsAttributeName = attribute.getItsAttributeName();
		itsAttributeValue = attribute.getItsAttributeValue();

	}

	public String toString() {
		return "ItsAttribute [itsAttributeName=" + itsAttributeName + ", itsAttributeValue=" + itsAttributeValue + "]";
	}

	/**
	 * Returns a new ItsAttribute holding the same two strings, so later setters on either object
	 * leave the other unchanged.
	 */
	public IitsAttribute copy() {
		IitsAttribute clone = new ItsAttribute();
		clone.setAttribute(itsAttributeName, itsAttributeValue);
		return clone;
	}

	@Override
	public void setAttributeName(String name) {
		itsAttributeName = name;

	}

	@Override
	public void setAttributeValue(String value) {
		itsAttributeValue = value;
	}

	/**
	 * A null field counts as 0, so with both fields null the result is 31 * (31 * 1 + 0) + 0 =
	 * 961. Changing a field while the object is a hash key changes this value.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((itsAttributeName == null) ? 0 : itsAttributeName.hashCode());
		result = prime * result + ((itsAttributeValue == null) ? 0 : itsAttributeValue.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals an ItsAttribute, even
		// with the same name and value.
		if (getClass() != obj.getClass())
			return false;
		ItsAttribute other = (ItsAttribute) obj;
		if (itsAttributeName == null) {
			if (other.itsAttributeName != null)
				return false;
		} else if (!itsAttributeName.equals(other.itsAttributeName))
			return false;
		if (itsAttributeValue == null) {
			if (other.itsAttributeValue != null)
				return false;
		} else if (!itsAttributeValue.equals(other.itsAttributeValue))
			return false;
		return true;
	}

}
