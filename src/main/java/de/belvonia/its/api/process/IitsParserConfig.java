package de.belvonia.its.api.process;

/**
 * Basic configuration concerning the parsing of the document bookmarks.
 *
 */
public final class IitsParserConfig {

    /**
     * Holder for constants and one helper only; the private constructor prevents instances.
     */
    private IitsParserConfig() {
    }

    /**
     * Namespace URI bound to the its prefix below.
     */
    public static final String ITS_NAMESPACE_URI           = "http://www.w3.org/2005/11/its";   //the ITS namespace
    public static final String ODT_CONTENT_XML             = "content.xml";                     //the content file in the ODT package
    public static final String ODT_ELEMENT_BODY            = "office:body";                     //the body contains all the content
    public static final String ODT_STYLE_CONFIGURATION_ELEMENT = "office:automatic-styles";             //the styles definition
    public static final String ODT_STYLE_ELEMENT           = "style:style";                     //a style
    public static final String ODT_STYLE_ELEMENT_ATTRIBUTE_NAME = "style:name";                 //a style's name
    public static final String ODT_STYLE_ELEMENT_STYLE_ATTRIBUTE_NAME = "text:style-name";      //a style's name
    public static final String ODT_STYLE_ELEMENT_ATTRIBUTE_STYLE_FAMILY = "style:family";       //a style's family
    public static final String ODT_DEFAULT_STYLE_FAMILY    = "text";                            //the default family for styles
    /**
     * Prefix of the automatic text style names in an ODT file.
     */
    public static final String ODT_DEFAULT_TEXT_STYLE_PREFIX = "T";                             //the default font name prefix in an ODT file
    public static final String ODT_STYLE_TEXT_PROPERTY_ELEMENT = "style:text-properties";       //the properties to a style
    public static final String XML_NAMESPACE_PREFIX        = "xmlns";
    /**
     * The _NS names carry the text: prefix for qualified-name matching; the plain names below are
     * the local parts for namespace-aware lookups.
     */
    public static final String ODT_FILE_BOOKMARK_BEGIN_ELEMENT_NAME_NS = "text:bookmark-start";            //start bookmark in ODT file
    public static final String ODT_FILE_BOOKMARK_END_ELEMENT_NAME_NS = "text:bookmark-end";                //end bookmark in ODT file
    public static final String ODT_FILE_BOOKMARK_BEGIN_ELEMENT_NAME = "bookmark-start";
    public static final String ODT_FILE_BOOKMARK_END_ELEMENT_NAME  = "bookmark-end";
    public static final String ODT_FILE_BOOKMARK_ELEMENT_NS_PREFIX = "text";                    //namespace prefix for bookmark elements
    public static final String ITS_ELEMENT_NS_PREFIX       = "its";                             //namespace prefix for the its attributes and namespace
    /**
     * A bookmark-start and its bookmark-end carry the same value in this attribute, which is how
     * the two tags are paired.
     */
    public static final String ODT_FILE_BOOKMARK_REFERENCING_ATTRIBUTE_NAME = "text:name";      //the ID of beginning and end tags
    public static final String ODT_FILE_TARGET_ITS_ELEMENT = "span";                           //the element used for reading and writing to ODT files...
    public static final String ODT_FILE_TARGET_ITS_ELEMENT_WITH_PREFIX = "text:span";          //the element used for reading and writing to ODT files...

    /**
     * Boxed Integer: compare it with equals, not ==, when matching this flag.
     */
    public static final Integer READ_UNPROCESSED_ODT_FILE  = 1;
    /**
     * Typed as Object although it holds a String, so callers need toString or a cast to use it as
     * text.
     */
    public static final Object  XML_DECLARATION            = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

    /**
     * Always uses the bookmark prefix, not its: "name" gives "text:name".
     */
    public static String getNamespacedAttribute(String attribute) {
        return ODT_FILE_BOOKMARK_ELEMENT_NS_PREFIX.concat(":"+attribute);
    }


}
