package de.belvonia.loext.its.dialogs.ui;

import de.belvonia.its.ds.ItsAttributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for specifying the data category a dialog class edits.
 *
 */
@Retention (RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ItsDialogView {
	
	// Needs runtime retention because load reads it by reflection; load takes the first class
	// found for a category.
	public ItsAttributes.DataCategories category();
}
