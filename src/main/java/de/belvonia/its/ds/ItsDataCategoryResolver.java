/*
 * Keeps a single shared lookup between attribute names and their data categories, in both
 * directions. The private constructor fills it once, and callers reach it only through
 * getResolver. put writes the forward entry and adds the matching enum constant to its category's
 * set, and the two retrieve methods read these back.
 */
package de.belvonia.its.ds;

import static de.belvonia.its.ds.ItsAttributes.annotatorsRef;
import static de.belvonia.its.ds.ItsAttributes.localeFilterList;
import static de.belvonia.its.ds.ItsAttributes.localeFilterType;
import static de.belvonia.its.ds.ItsAttributes.locNote;
import static de.belvonia.its.ds.ItsAttributes.locNoteRef;
import static de.belvonia.its.ds.ItsAttributes.locNoteType;
import static de.belvonia.its.ds.ItsAttributes.term;
import static de.belvonia.its.ds.ItsAttributes.termConfidence;
import static de.belvonia.its.ds.ItsAttributes.termInfoRef;
import static de.belvonia.its.ds.ItsAttributes.translate;

import de.belvonia.its.ds.ItsAttributes.DataCategories;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ItsDataCategoryResolver {

	private Map<String, DataCategories> mapping = new HashMap<>();
	private Map<DataCategories, Set<ItsAttributes>> rMapping = new HashMap<>();

	/**
	 * Created eagerly when the class is initialized, so the mappings are filled before the first
	 * getResolver call returns.
	 */
	private final static ItsDataCategoryResolver resolver = new ItsDataCategoryResolver();

	public static ItsDataCategoryResolver getResolver() {
		return resolver;
	}

	private ItsDataCategoryResolver() {
		this.put(translate.name(), DataCategories.TRANSLATE);

		this.put(locNote.name(), DataCategories.LOCALIZATIONNOTE);
		this.put(locNoteRef.name(), DataCategories.LOCALIZATIONNOTE);
		this.put(locNoteType.name(), DataCategories.LOCALIZATIONNOTE);

		this.put(term.name(), DataCategories.TERMINOLOGY);
		this.put(termInfoRef.name(), DataCategories.TERMINOLOGY);
		this.put(termConfidence.name(), DataCategories.TERMINOLOGY);
		this.put(annotatorsRef.name(), DataCategories.TERMINOLOGY);

		this.put(localeFilterList.name(), DataCategories.LOCALEFILTER);
		this.put(localeFilterType.name(), DataCategories.LOCALEFILTER);
	}

	/**
	 * The name must equal an ItsAttributes constant name, otherwise valueOf throws
	 * IllegalArgumentException. Putting the same name again adds nothing new to the category's
	 * set.
	 */
	public void put(String attributeName, DataCategories dc) {
		mapping.put(attributeName, dc);
		if (rMapping.containsKey(dc)) {
			rMapping.get(dc).add(ItsAttributes.valueOf(attributeName));
		} else {
			Set<ItsAttributes> set = new HashSet<>();
			set.add(ItsAttributes.valueOf(attributeName));
			rMapping.put(dc, set);
		}
	}

	public DataCategories retrieveDataCategory(String attributeName) {
		return mapping.get(attributeName);
	}

	public Set<ItsAttributes> retrieveAttributes(DataCategories dc) {
		// Returns the stored set itself, so a caller's changes to it persist. A category with no
		// entries gets a fresh empty set on each call.
		return (rMapping.containsKey(dc)) ? rMapping.get(dc) : new HashSet<ItsAttributes>();
	}
}
