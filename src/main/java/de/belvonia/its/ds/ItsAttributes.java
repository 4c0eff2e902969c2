package de.belvonia.its.ds;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Enum-Klasse für etwaige Attribute eines ITS-Elementes
 */

public enum ItsAttributes {
	/**
	 * Each constant holds its category, the attribute name, a pattern that validate must match in
	 * full, and a default value.
	 */
	translate(DataCategories.TRANSLATE, "translate", "(yes|no)", "yes"),

	locNote(DataCategories.LOCALIZATIONNOTE, "locNote", ".*", ""),

	locNoteRef(DataCategories.LOCALIZATIONNOTE, "locNoteRef", ".*", ""),

	locNoteType(DataCategories.LOCALIZATIONNOTE, "locNoteType", "(alert|description)", "description"),

	term(DataCategories.TERMINOLOGY, "term", "(yes|no)", "no"),

	termInfoRef(DataCategories.TERMINOLOGY, "termInfoRef", ".*", ""),

	/**
	 * At most one digit before an optional fraction. "1.0" and ".5" match, but "10" does not. The
	 * empty string also matches.
	 */
	termConfidence(DataCategories.TERMINOLOGY, "termConfidence", "(\\d{0,1}(\\.\\d*)?)", "1.0"),

	annotatorsRef(DataCategories.TERMINOLOGY, "annotatorsRef", ".*", ""),

	localeFilterList(DataCategories.LOCALEFILTER, "localeFilterList",
			"(\\*\\,?\\s)?(([a-z]{2}((\\-[A-Z]{2}){0,2})?(\\,)?(\\s)?|\\*{1})*)", ""),

	localeFilterType(DataCategories.LOCALEFILTER, "localeFilterType", "(include|exclude)", "include"),;

	public static enum DataCategories {

		TRANSLATE,

		LOCALEFILTER,

		LOCALIZATIONNOTE,

		TERMINOLOGY;

		/**
		 * Filled on the first retrieveAttributes call with the attributes that name this category,
		 * since the attribute constants may not exist yet while these are built. retrieveAttributes
		 * returns this same set on every call, so a caller's changes are seen by all later callers.
		 */
		Set<ItsAttributes> set = new HashSet<>();

		private DataCategories(ItsAttributes... attributes) {
			set.addAll(Arrays.asList(attributes));
		}

		public Set<ItsAttributes> retrieveAttributes() {
			if (set.isEmpty()) {
				for (ItsAttributes attribute : ItsAttributes.values()) {
					if (attribute.getDataCategory() == this) {
						set.add(attribute);
					}
				}
			}
			return set;
		}

	}

	private final DataCategories dataCategory;

	private final String attributeName;

	private final String pattern;

	private final String _default;

	private ItsAttributes(DataCategories dataCategory, String attributeName, String pattern, String _default) {
		this.dataCategory = dataCategory;
		this.attributeName = attributeName;
		this.pattern = pattern;
		this._default = _default;
	}

	public DataCategories getDataCategory() {
		return dataCategory;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getDefaultValue() {
		return _default;
	}

	public boolean validate(String input) {
		// Null always gives false. String.matches needs the whole input to match, not just a
		// substring.
		return (input != null) ? input.matches(pattern) : false;
	}

	public static void main(String[] args) {

		System.out.println(localeFilterList.validate("*, sq-AL"));

	}
}
