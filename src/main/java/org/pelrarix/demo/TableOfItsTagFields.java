package org.pelrarix.demo;

import de.belvonia.util.logging.SimpleLog;

import java.util.Hashtable;

/**
 * Map to look up TagField Values.
 * All button messages are currently stored under the same (empty) key.
 */
public class TableOfItsTagFields {
    private Hashtable<String, ButtonMessage> table = new Hashtable<String, ButtonMessage>();

    /**
     * Every add uses the same fixed key, so it overwrites the previous message and only the last
     * one is kept.
     */
    public void add(ButtonMessage buttonMessage) {
        String key = "";
        table.put(key, buttonMessage);
        SimpleLog.log(" TableOfItsTagFields.add() " + key);
    }

    /**
     * path and displayName do not affect the lookup. This returns the last added message, or null
     * if none has been added.
     */
    public ButtonMessage getButtonMessage(String path, String displayName) {
        String key = "";
        ButtonMessage buttonMessage = table.get(key);
        SimpleLog.log(" TableOfItsTagFields.getButtonMessage() " + key  + " " +  buttonMessage);
        return buttonMessage;
    }
}
