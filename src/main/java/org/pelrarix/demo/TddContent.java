/*
 * Holds the state of one button field: the frame, context and status listener it was created with,
 * its URL path, field name and value, whether it is editable, and a display name of the form
 * "fieldName: value". The display name is fixed at construction, so updateFieldValue changes what
 * getFieldValue returns but not getDisplayName. The hidden-for-bookmark flag starts false and
 * changes only through its setter.
 */
package org.pelrarix.demo;

import com.sun.star.frame.XFrame;
import com.sun.star.frame.XStatusListener;
import com.sun.star.uno.XComponentContext;

import de.belvonia.util.logging.SimpleLog;

/**
 * Holds a whole context/content of one single tddContent.
 */
public class TddContent {

    private static final String DEFAULT_VALUE_EDITABLE = "default";
    private XFrame frame;
    private XComponentContext context;
    private XStatusListener listener;
    private String urlPath;
    private String fieldName;
    private String fieldValue;
    private boolean isEditable;
    private String displayName;

    private boolean isHiddenForBookmark = false;

    public TddContent(XFrame frame, XComponentContext context, XStatusListener listener, String urlToggleDdButton, boolean isEditable, String fieldName, String fieldValue) {
        this.isEditable = isEditable;
        this.frame = frame;
        this.context = context;
        this.listener = listener;
        this.urlPath = urlToggleDdButton;
        this.fieldName =  fieldName;
        this.fieldValue = fieldValue;
        // Has to run after fieldName is assigned, since the display name is built from it; e.g.
        // fieldName Note and value abc give "Note: abc".
        this.displayName = calculateUniqueDisplayName(fieldValue);
    }

    /**
     * Initializer for fields without a known value; the field value is set to "?".
     *
     * @param frame
     * @param context
     * @param listener
     * @param urlToggleDdButton
     * @param isEditable
     * @param fieldName
     */
    public TddContent(XFrame frame, XComponentContext context, XStatusListener listener, String urlToggleDdButton, boolean isEditable, String fieldName) {
        this.isEditable = isEditable;
        this.frame = frame;
        this.context = context;
        this.listener = listener;
        this.urlPath = urlToggleDdButton;
        this.fieldName =  fieldName;

        // Placeholder value, so the display name becomes, e.g., "Note: ?" instead of null.
        this.fieldValue = "?";
        this.displayName = calculateUniqueDisplayName(fieldValue);
    }

    /**
     * Returns null for a null value, so the first constructor given a null fieldValue leaves
     * displayName null.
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

    /**
     * Only the stored value changes; displayName keeps the text built from the original value.
     */
    public void updateFieldValue(String changedTagRemark) {
        SimpleLog.log("TddContent.updateFieldValue()  "  +  changedTagRemark);
        this.fieldValue = changedTagRemark;

    }

    /**
     * @return whether this content is hidden for bookmarks
     */
    public boolean isHiddenForBookmark() {
        return isHiddenForBookmark;
    }

    public void setHiddenForBookmark(boolean isHiddenForBookmark) {
        SimpleLog.log("TddContent.setHiddenForBookmark()  "  + displayName + " " +  isHiddenForBookmark);
        this.isHiddenForBookmark = isHiddenForBookmark;
    }

}
