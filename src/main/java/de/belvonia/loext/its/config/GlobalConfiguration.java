/*
 * Holds shared constants for the ITS extension and two static helpers for data-category markers:
 * constructMarker fills an id into a template, and extractIdFromMarker checks a marker against a
 * regex before cropping it.
 */
package de.belvonia.loext.its.config;

import de.belvonia.its.util.Util;

public final class GlobalConfiguration {

    public static final String PROTOCOL_HANDLER_URL = "org.pelrarix.optionspagedemo";

    /**
     * Hide constructor for config file class.
     */
    private GlobalConfiguration() {
    }
    
    public final static Integer LOCALE_FILTER_TEXTFIELD_NUM_COLS = 23;
    
    public static String ITS_DATACATEGORY_MARKER_DELIMITER = "[#]";
    public static String ITS_DATACATEGORY_MARKER = "its-" + ITS_DATACATEGORY_MARKER_DELIMITER;
    public static String ITS_DATACATEGORY_MARKER_REGEX_PATTERN = "(its)\\-((begin|end)\\-)?(\\[(its\\-\\d*\\]))";
    
    public final static class ConfigurationService {

        public static String constructMarker(String itsDataCategoryId) {
            // Replaces each "#" in the template "its-[#]", so id "12" yields "its-[12]".
            return ITS_DATACATEGORY_MARKER.replaceAll("#", itsDataCategoryId);
        }

        public static String extractIdFromMarker(String marker) {
            // Only whole-string matches pass, such as "its-end-[its-7]"; anything else, like
            // "its-7", returns the empty string.
            if (marker.matches(ITS_DATACATEGORY_MARKER_REGEX_PATTERN)) {
                return Util.crop(marker, "[", "]");
            }
            return "";
        }
    }
}
