/*
 * Holds one named field with its value, a display label, and the frame, context, status listener
 * and URL path it was created with. Both constructors compute the label once from the value they
 * are given, as "name: value". The second constructor uses "?" as the value. The bookmark-hidden
 * flag starts false and changes only through its setter.
 */
package org.pelrarix.demo;

import com.sun.star.frame.XFrame;
import com.sun.star.frame.XStatusListener;
import com.sun.star.uno.XComponentContext;

import de.belvonia.util.logging.SimpleLog;

public class FieldOfTag {
	private XFrame frame;
	private XComponentContext context;
	private XStatusListener listener;
	private String urlPath;
	private String fieldName;
	private String fieldValue;
	private boolean isEditable;
	private String displayName;
	private static final String DEFAULT_VALUE_EDITABLE = "default";
	private boolean isHiddenForBookmark = false;

	/**
	 * Creates a field with the given value.
	 */
	public FieldOfTag(XFrame frame, XComponentContext context,
			XStatusListener listener, String urlToggleDdButton,
			boolean isEditable, String fieldName, String fieldValue) {
		super();
		this.isEditable = isEditable;
		this.frame = frame;
		this.context = context;
		this.listener = listener;
		this.urlPath = urlToggleDdButton;
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
		// fieldName must already be assigned because the label is built from it.
		displayName = calculateUniqueDisplayName(fieldValue);

	}

	/**
	 * Creates a field with the placeholder value "?".
	 */
	public FieldOfTag(XFrame frame, XComponentContext context,
			XStatusListener listener, String urlToggleDdButton,
			boolean isEditable, String fieldName) {
		super();
		this.isEditable = isEditable;
		this.frame = frame;
		this.context = context;
		this.listener = listener;
		this.urlPath = urlToggleDdButton;
		this.fieldName = fieldName;
		this.fieldValue = "?";
		displayName = calculateUniqueDisplayName(fieldValue);

	}

	/**
	 * Returns null for a null value. Otherwise fieldName, ": " and the value are joined, for
	 * example "Status" and "open" give "Status: open". A null fieldName is written as "null".
	 */
	private String calculateUniqueDisplayName(String valueIn) {
		String valueOut = null;
		if (valueIn != null) {
			valueOut = fieldName + ": " + valueIn;
			SimpleLog.log(" concatFieldNameToValues  " + valueOut);
		}

		return valueOut;
	}

	public XFrame getFrame() {
		return frame;
	}

	public XComponentContext getContext() {
		return context;
	}

	public XStatusListener getListener() {
		return listener;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public String getFieldValue() {
		return fieldValue;
	}
	
	public String getFieldName() {
		return fieldName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void updateFieldValue(String changedTagRemark) {
		SimpleLog.log("TddContent.updateFieldValue()  " + changedTagRemark);
		// displayName is not recomputed, so it keeps the value from construction.
		fieldValue = changedTagRemark;
	}

	public boolean isHiddenForBookmark() {
		return isHiddenForBookmark;
	}

	public void setHiddenForBookmark(boolean isHiddenForBookmark) {
		// The logged name is the label from construction, which can differ from the current
		// fieldValue.
		SimpleLog.log("TddContent.setHiddenForBookmark()  " + displayName
				+ " " + isHiddenForBookmark);
		this.isHiddenForBookmark = isHiddenForBookmark;
	}
}
