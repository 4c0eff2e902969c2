/*
 * Binds one text document's bookmarks and an ITS element manager behind a single cached instance.
 * getItsTagIds lists the document's bookmark names. insertDataCategory turns a name/value map into
 * one element with attributes and returns the element's id.
 */
package de.belvonia.service;

import com.sun.star.frame.XModel;
import com.sun.star.text.XBookmarksSupplier;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import de.belvonia.its.api.ds.IitsTagElement;
import de.belvonia.its.api.spi.IitsElementManager;
import de.belvonia.its.ds.ItsAttribute;
import de.belvonia.its.spi.ItsElementManager;
import de.belvonia.util.logging.SimpleLog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ItsManager {
	
	private static ItsManager instance;
	
	private IitsElementManager manager;
	private XBookmarksSupplier supplier;
	
	/**
	 * The cache holds only the most recent document, so alternating between two documents rebuilds
	 * the instance on each switch.
	 */
	public final static ItsManager getItsManager( XTextDocument doc){
		// another document gets a manager of its own bookmarks
		return instance != null && UnoRuntime.areSame(instance.supplier, doc) ? instance : (instance = new ItsManager(doc));
	}
	
	private ItsManager(XTextDocument docBase){
		SimpleLog.log("ctor {} loading...", ItsManager.class.getName());
		
		// queryInterface yields null when the document does not offer bookmarks.
		supplier = UnoRuntime.queryInterface(XBookmarksSupplier.class, docBase);
		SimpleLog.log("BookmarksSupplier succesfully loaded: {}" , supplier);
		manager = ItsElementManager.getManager();
		SimpleLog.log("ITSElementManager sucessfully loaded: {}" , manager);
	}
	
	public List<String> getItsTagIds(){
		String enames[] = supplier.getBookmarks().getElementNames();
		// Arrays.asList returns a fixed-size list backed by the name array, so adding or removing
		// entries throws.
		return Arrays.asList(enames);
	}
	
	public String insertDataCategory(XComponentContext xContext, XModel model, XTextRange range, Map<String,String> map, String dataCategoryName) {
		IitsTagElement element = null;
		
		// the first entry creates the element, all further entries become its attributes
		int index = 0;
		// The map's iteration order decides which entry creates the element. For example, a
		// LinkedHashMap {a=1, b=2} inserts a=1 and then adds b=2 as an attribute.
		for( String dcname : map.keySet() ){
			String dcvalue = map.get(dcname);
			if(index == 0) {
				element = manager.insert(dcname, dcvalue);
				// The errors are logged and then cleared so the next call starts clean, and the
				// string "error" is returned in place of an id.
				if(manager.hasErrors()) {
					SimpleLog.log(" Bookmark insertion NOT successful");
					SimpleLog.log(" manager.hasErrors() {} ", manager.getErrors());
					manager.clearErrors();				
					return "error";
				}
				index++;
				continue;
			}
			element.addAttribute( new ItsAttribute(dcname,dcvalue) );
		}
		SimpleLog.log("successfully inserted Its DataCategory {}", element);
		return element.getId().getString();
	}
	
	
}
