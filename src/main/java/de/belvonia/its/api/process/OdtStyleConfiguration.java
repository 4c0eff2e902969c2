package de.belvonia.its.api.process;

import de.belvonia.its.ds.ItsAttributes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds style settings per ITS data category in static maps. load must run first:
 * getUnoStyleMappingForDataCategory reads genMapping without a null check.
 */
public class OdtStyleConfiguration {

  /**
   * Upper-cased data category name to CSS property to value, e.g. TRANSLATE to background-color to
   * #aaffaa.
   */
  private static Map<String, Map<String, String>> odtStyleMapping;
  /**
   * UNO property name to the CSS property its value is taken from.
   */
  private static Map<String, String> unoStyleMapping;
  /**
   * Per data category, UNO property name to the configured value, built from the two maps above.
   */
  private static Map<ItsAttributes.DataCategories, Map<String, String>> genMapping;

  private static final String stylingFile = "/styles/mlw-global.css";

  /**
   * Loads the configured styles from the preferred config file
   */
  public static void load(URL resource) {
    // All three maps are replaced on every call, so a reload drops earlier entries. If parsing
    // fails partway, entries read so far stay in odtStyleMapping next to the defaults.
    try {
      genMapping = new HashMap<ItsAttributes.DataCategories, Map<String, String>>();
      unoStyleMapping = new HashMap<String, String>();
      odtStyleMapping = new HashMap<String, Map<String, String>>();
      // The URL is opened as a local file path, so a resource inside a jar cannot be read this way
      // and the defaults are loaded instead.
      loadConfig(resource);
    }
    catch (Exception e) {
      //if this doesn't work, we load the default values
      loadDefaultConfig();
    }

    // Filled after either loading path, since the loop below reads these keys.
    unoStyleMapping.put("CharBackColor", "background-color");
    unoStyleMapping.put("CharUnderline", "text-underline-style");
    unoStyleMapping.put("CharUnderlineColor", "text-underline-color");
    unoStyleMapping.put("CharOverline", "text-overline-style");
    unoStyleMapping.put("CharOverlineColor", "text-overline-color");

    //now loop over all DCs and over all UnoStyles and fill the odtStyles in there
    for (ItsAttributes.DataCategories dc : ItsAttributes.DataCategories.values()) {
      // A category without an odtStyleMapping entry gets no styles. Only CSS properties with a
      // UNO counterpart are copied, e.g. TRANSLATE background-color #aaffaa becomes CharBackColor
      // #aaffaa; text-underline-width has none and is dropped.
      if (odtStyleMapping.get(dc.name()) == null) {
        continue;
      }
      for (String unoName : unoStyleMapping.keySet()) {

        //in here we match the uno styles to the odt styles for a DC
        if (odtStyleMapping.get(dc.name()).containsKey(unoStyleMapping.get(unoName))) {
          //create a value
          String value = odtStyleMapping.get(dc.name()).get(unoStyleMapping.get(unoName));
          //create a mapping entry
          //-> if the dc is NOT yet in there, create the internal maps
          if (!genMapping.containsKey(dc)) {
            Map<String, String> values = new HashMap<String, String>();

            //add the mapping
            values.put(unoName, value);
            genMapping.put(dc, values);
          }
          // else, we just add the value stored in values
          else {
            Map<String, String> values = genMapping.get(dc);

            //add the mapping
            values.put(unoName, value);
            genMapping.put(dc, values);
          }
        }
      }
    }
  }

  /**
   * Loading default values if the style file is not readable.
   */
  protected static synchronized void loadDefaultConfig() {
    // Keys are DataCategories names so the loop in load finds them.
    Map<String, String> translateStyles = new HashMap<String, String>();
    translateStyles.put("background-color", "#aaffaa");
    odtStyleMapping.put(ItsAttributes.DataCategories.TRANSLATE.name(), translateStyles);

    Map<String, String> localizationnoteStyles = new HashMap<String, String>();
    localizationnoteStyles.put("text-underline-width", "bold");
    localizationnoteStyles.put("text-underline-color", "font-color");
    localizationnoteStyles.put("text-underline-style", "solid");
    odtStyleMapping.put(ItsAttributes.DataCategories.LOCALIZATIONNOTE.name(), localizationnoteStyles);

    Map<String, String> terminologyStyles = new HashMap<String, String>();
    terminologyStyles.put("background-color", "#ffaaaa");
    odtStyleMapping.put(ItsAttributes.DataCategories.TERMINOLOGY.name(), terminologyStyles);

    Map<String, String> localefilterStyles = new HashMap<String, String>();
    localefilterStyles.put("text-overline-width", "bold");
    localefilterStyles.put("text-overline-color", "#000099");
    localefilterStyles.put("text-overline-style", "solid");
    odtStyleMapping.put(ItsAttributes.DataCategories.LOCALEFILTER.name(), localefilterStyles);
  }

  /**
   * Loads the user configuration.
   *
   * @throws Exception
   */
  protected static synchronized void loadConfig(URL url) throws Exception {

    //we look for our css file
    ClassLoader.getSystemClassLoader().getResource(stylingFile);

    //and read and strip comments
    BufferedReader reader = new BufferedReader(new FileReader(new File(url.getFile())));
    //remove comments
    String line = "";
    int inComment = 0;
    StringBuffer buffer = new StringBuffer();
    while ((line = reader.readLine()) != null) {
      if (line.startsWith("/*")) {
        inComment++;
      }
      //with a closing tag tick the counter down, also on the line that opened the comment
      if (line.endsWith("*/")) {
        inComment--;
        //if thats it, skip to the next line
        continue;
      }

      // Kept lines are joined without separators, so a declaration may span several lines.
      if (inComment < 1) {
        buffer.append(line);
      }
    }

    reader.close();

    //parse the configuration
    int inBlock = 0;
    // 0 while reading a property name, 1 after ':' while reading its value; ';' resets it to 0.
    int isKey = 0;
    char nextChar = 0;
    int next = 0;
    // Text outside any block builds the data category name, e.g. "translate" before '{'.
    String lastDCname = "";
    String lastKey = "";
    String lastValue = "";
    Map<String, String> lastKVMapping = null;

    StringReader stringReader = new StringReader(buffer.toString());

    while ((next = stringReader.read()) != -1) {
      nextChar = (char) next;
      //nesting deeper than two blocks is a syntax error
      if (inBlock > 2) {
        throw new Exception("syntax error. incorrect nesting of values for style def block");
      }

      switch (nextChar) {
        //spaces are considered to be irrelevant, so we skip them
        case ' ':
        case '\t':
        case '\n':
        case '\r':
          //TODO check spaces within style values like 'some font' -> should look for quotes.
          continue;

        // Category names are upper-cased, so "translate" and "TRANSLATE" share one entry and a
        // repeated block adds to the same map, later values replacing earlier ones.
        case '{':
          // a style block is starting

          //reuse an existing mapping for this name or create a new one
          if ((lastKVMapping = odtStyleMapping.get(lastDCname.toUpperCase())) == null) {
            lastKVMapping = new HashMap<String, String>();
          }

          //associate the mapping to the dc-name
          odtStyleMapping.put(lastDCname.toUpperCase(), lastKVMapping);
          //count the nesting depth
          if (++inBlock > 2) {
            throw new Exception("syntax error. incorrect nesting of values for style def block");
          }
          continue;

        // Clearing the name lets the next category name start fresh after a closing brace.
        case '}':
          //empty out the DC name when we're leaving the block
          lastDCname = "";
          inBlock--;
          continue;

        // Every ':' switches to value mode and is itself dropped.
        case ':':
          //this is the marker that we're starting the value
          isKey = 1;
          continue;

        case ';':
          // the end of the last value...we associate that to a key
          //NOTE: each valueblock must be terminated with ; to be recognized
          lastKVMapping = odtStyleMapping.get(lastDCname.toUpperCase());
          // Looks the map up again by the current block name, so the ';' must come before the
          // block's closing '}', which empties that name.
          lastKVMapping.put(lastKey, lastValue);
          //empty them out
          lastKey = lastValue = "";
          isKey = 0;
          continue;
        //the defaulter...
        default:
          // Key and value are built one character at a time, whitespace already removed.
          if (inBlock > 0) {
            if (isKey < 1) {
              //the style property name
              lastKey = lastKey + nextChar;
            }
            else {
              //the style value
              lastValue = lastValue + nextChar;
            }
          }
          else {
            //can only be a key
            //so the possible DataCategory name
            lastDCname = lastDCname + nextChar;
          }
      }

    }

    reader.close();
  }

  /**
   * Returns the styles found in the configuration file. These may be mapped
   * with the DataCategory attribute mapping in contrast to getStyleMappingForDataCategory(String dc).
   *
   * @return the style values per DataCategory name
   */
  public static Map<String, Map<String, String>> getStyleMapping() {
    // Returns the static map itself, so changes made by a caller are seen by every later reader.
    return odtStyleMapping;
  }

  /**
   * Returns a set of style values for the given DataCategory name.
   * The keys are the ODT CSS style attributes (monospace, background-color, etc)
   * and the values are the settings for those style attributes (#ffffff, italic, etc).
   *
   * @param datacategory
   * @return the style values for the DataCategory
   */
  public static Map<String, String> getStyleMappingForDataCategory(ItsAttributes.DataCategories datacategory) {

    // Before load this gives an empty map; after load, null for a category without an entry.
    return odtStyleMapping != null ? odtStyleMapping.get(datacategory.name()) : new HashMap<String,String>();
  }

  /**
   * Returns the UNO style properties and their values for the given
   * DataCategory, as mapped from the ODT CSS style properties.
   * @param datacategory 
   *
   * @return the style mapping
   */
  public static Map<String,String> getUnoStyleMappingForDataCategory(ItsAttributes.DataCategories datacategory) {
    // Null for a category whose styles have no UNO counterpart.
    return genMapping.get(datacategory);
  }


  /**
   * Without an earlier load call this prints null.
   */
  public static void main(String[] args) {
    System.out.println(getStyleMapping());
  }
}
