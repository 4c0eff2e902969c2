/*
 * Builds the dropdown entries of a tag button, picked by the command URL's path, and pushes each
 * entry to the button's status listener. initializeButtonContent creates a fixed set of FieldOfTag
 * entries per path. fillTddButtonItemsByList then walks them in list order, so the dropdown shows
 * them in that order. Editable or not, each entry ends in sendCommandAddEntry, which wraps an
 * AddEntry ControlCommand carrying the entry's display name in a FeatureStateEvent and calls
 * statusChanged on that entry's listener. Nothing is kept between calls, and the returned list is
 * the caller's only record of what was added.
 */
package org.pelrarix.demo;

import com.sun.star.beans.NamedValue;
import com.sun.star.frame.ControlCommand;
import com.sun.star.frame.FeatureStateEvent;
import com.sun.star.frame.XDispatch;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XStatusListener;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.URL;

import de.belvonia.util.logging.SimpleLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Erzeugt für Tag-Anforderungen die initiale list von Auswahl
 */
public class ButtonContentInitializer {
	/**
	 * Path matching is exact and case-sensitive, so "translate" or "LocaleFilter" match no branch.
	 * For "Translate", two entries named translate with the values yes and no are created and
	 * sent, and that two-element list is returned. Any other path, including test-load and
	 * test-save, reaches the final return and yields null, so callers must check for it.
	 */
	public static List<FieldOfTag> initializeButtonContent(XDispatch xDispatchSource,
														   XFrame frame,
														   XComponentContext context,
														   XStatusListener listener,
														   URL url) {
		if (url.Path.equals("Translate")) {
			List<FieldOfTag> contentList = new ArrayList<>();
			contentList.add(new FieldOfTag(frame, context, listener, url.Path, false, "translate", "yes"));
			contentList.add(new FieldOfTag(frame, context, listener, url.Path, false, "translate", "no"));
			fillTddButtonItemsByList(xDispatchSource, contentList);

			return contentList;
		} else if (url.Path.equals("LocalizationNote")) {
			List<FieldOfTag> contentList = new ArrayList<>();
			// The first two entries are fixed note types; the last two are built from a field name
			// alone and with true instead of false.
			contentList.add(new FieldOfTag(frame, context, listener, url.Path, false, "locationNoteType", "description"));
			contentList.add(new FieldOfTag(frame, context, listener, url.Path, false, "locationNoteType", "alert"));
			contentList.add(new FieldOfTag(frame, context, listener, url.Path, true, "locationNote"));
			contentList.add(new FieldOfTag(frame, context, listener, url.Path, true, "locationNoteRef"));
			fillTddButtonItemsByList(xDispatchSource, contentList);

			return contentList;
		} else if (url.Path.equals("Terminology")) {
			List<FieldOfTag> contentList = new ArrayList<>();
			contentList.add(new FieldOfTag(frame, context, listener, url.Path, false, "term", "yes"));
			contentList.add(new FieldOfTag(frame, context, listener, url.Path, false, "term", "no"));
			contentList.add(new FieldOfTag(frame, context, listener, url.Path, true, "termInfoRef"));
			contentList.add(new FieldOfTag(frame, context, listener, url.Path, true, "termConfidence"));
			fillTddButtonItemsByList(xDispatchSource, contentList);

			return contentList;
		} else if (url.Path.equals("Localefilter")) {
			List<FieldOfTag> contentList = new ArrayList<>();
			contentList.add(new FieldOfTag(frame, context, listener, url.Path, true, "localeFilterList"));
			fillTddButtonItemsByList(xDispatchSource, contentList);

			return contentList;
		} else if (url.Path.equals("test-load")) {
		} else if (url.Path.equals("test-save")) {
			// test-save still sends its single entry to the listener before it falls through to
			// the null return.
			List<FieldOfTag> contentList = new ArrayList<>();
			contentList.add(new FieldOfTag(frame, context, listener, url.Path, false, "fieldName", "ja"));
			fillTddButtonItemsByList(xDispatchSource, contentList);
		}
		return null;
	}
	
	
	/**
	 * Fuegt einen Eintrag unterhalb des Toggle-Dropdowns ein.<p>
	 * Dazu wird an den StatusListener des Buttons der notwendige Event geschickt.<br>
	 * Der Rest muss im stromern der Toogle behandelt werden.
	 * 
	 * @param xDispatchSource 
	 * @param contentList 
	 */
	 
	 private static void fillTddButtonItemsByList(XDispatch xDispatchSource,List<FieldOfTag> contentList) {

		 // SimpleLog.log(String) also records the calling class and method, read three frames down
		 // the stack, which is this method.
		 SimpleLog.log("OptionPageDemo.fillTddButtonItemsByList()");
		 
		 for (FieldOfTag tddContent: contentList) {
			 // The check only routes the entry: both branches end by sending the same one-item
			 // AddEntry command.
			 if (tddContent.isEditable()) {
				 fillTddButtonItemsCommonEditableField(xDispatchSource, tddContent);
			 } else {
				 fillTddButtonItemsCommon(xDispatchSource, tddContent);
			 }
		 }
	 }

	 

	 
	private static void fillTddButtonItemsCommonEditableField(
			XDispatch xDispatchSource, FieldOfTag tddContent) {

		 
		 SimpleLog.log("OptionPageDemo.fillTddButtonItemsCommonEditableField()  ");

		 // Delegates unchanged, so an editable field reaches the dropdown exactly like a fixed
		 // choice.
		 fillTddButtonItemsCommon(xDispatchSource, tddContent);
		 
	}

	private static void fillTddButtonItemsCommon(XDispatch xDispatchSource, FieldOfTag tddContent) {
		SimpleLog.log("OptionPageDemo.fillTddButtonItemsCommon()");
		// The AddEntry arguments hold a single NamedValue named Text, the label the dropdown entry
		// shows.
		NamedValue[] items = new NamedValue[1];
		String displayName = tddContent.getDisplayName();
		items[0] = new NamedValue("Text", displayName);
		sendCommandAddEntry(xDispatchSource, tddContent, items);
	}

	 /**
	  * 
	  * @param xDispatchSource only provided in event
	  * @param tddContent
	  * @param itemsIn
	  */
	 private static void sendCommandAddEntry(XDispatch xDispatchSource, FieldOfTag tddContent, NamedValue[] itemsIn) {
		 
		 // A ControlCommand placed in FeatureStateEvent.State asks a toolbar control to change its
		 // own contents; AddEntry appends one item.
		 ControlCommand controlCmd = new ControlCommand();
		 controlCmd.Command = "AddEntry";
    	 controlCmd.Arguments = itemsIn;
    	 
    	FeatureStateEvent featureStateEvent = new FeatureStateEvent();
    	
    	URL url = new URL();
        // The feature URL is rebuilt from the entry's stored path plus a fixed protocol, not taken
        // from the original request.
        url.Path = tddContent.getUrlPath();
        url.Protocol = "org.pelrarix.demo.ilomain";
        featureStateEvent.FeatureURL = url;

        featureStateEvent.Source = xDispatchSource;
        // IsEnabled true keeps the control usable, and Requery false marks the event as final
        // state, not a request to ask again.
        featureStateEvent.IsEnabled = true;
        featureStateEvent.Requery = false;
        featureStateEvent.State = controlCmd;
        SimpleLog.log("  aEvent: " + featureStateEvent);
    	// Delivered synchronously to the listener stored in the entry; nothing here catches, so an
    	// exception it throws propagates through the fill methods to initializeButtonContent's
    	// caller.
    	tddContent.getListener().statusChanged(featureStateEvent);
    	
    	SimpleLog.log("  statusListenerOfTdd.statusChanged() b : " + url.Path);
    	 
	 }

	
	

}
