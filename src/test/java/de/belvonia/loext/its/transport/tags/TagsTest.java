/*
 * Checks how tag classes turn into ITS attribute maps and back, using a locale filter tag and a
 * terminology tag.
 */
package de.belvonia.loext.its.transport.tags;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.belvonia.its.api.ds.IitsAttribute;
import de.belvonia.its.ds.ItsAttribute;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The tags that the tag dialogs edit, turned into ITS attributes and back.
 */
public class TagsTest {

	@Test
	public void aLocaleFilterListHoldsTheSelectedLocalesOnly() {
		TagLocaleFilterList tag = new TagLocaleFilterList();
		// With no locale selected, the list attribute is "*".
		assertEquals(Collections.singletonMap("localeFilterList", "*"), tag.toItsAttributes());

		List<IitsAttribute> stored = Collections.<IitsAttribute>singletonList(
				new ItsAttribute("localeFilterList", "Albanian (Albania), Arabic (Algeria)"));
		tag.fromItsAttributes(stored);
		// Stored names are matched to positions in the locale list: the two given names must land
		// at indices 1 and 3, and index 1 normalizes to sq-AL.
		assertArrayEquals(new int[] { 1, 3 }, tag.getSelectedIndices());
		assertEquals("Albanian (Albania), Arabic (Algeria)", tag.toItsAttributes().get("localeFilterList"));
		assertEquals("sq-AL", Locales.getNormalizedLocales()[1]);
	}

	@Test
	public void aTermWithoutConfidenceGivesItsAttributes() {
		TagTerminology tag = new TagTerminology();
		tag.setTerm("yes");
		assertEquals("yes", tag.toItsAttributes().get("term"));
		// No confidence was set, so the key must be absent rather than empty.
		assertNull(tag.toItsAttributes().get("termConfidence"));
	}
}
