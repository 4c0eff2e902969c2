/*
 * Maps ITS data categories to the fixed text style ids T1 to T4, and derives an element's style id
 * from the data category of its first attribute through the resolver. A single static instance is
 * kept; getProcessor(true) replaces it with a fresh one, while callers holding the older reference
 * keep using it.
 */
package de.belvonia.its.process;

import de.belvonia.its.api.ds.IitsAttribute;
import de.belvonia.its.api.ds.IitsTagElement;
import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.ds.ItsDataCategoryResolver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ItsStyleProcessor{
	
	private Map<ItsAttributes.DataCategories, String> styleIdMapping = new HashMap<ItsAttributes.DataCategories, String>();
	private int nextId;
	
	/** sole instance */
	private static ItsStyleProcessor proc = new ItsStyleProcessor();
	
	private ItsDataCategoryResolver resolver;
	
	public static ItsStyleProcessor getProcessor(boolean init){
		return init ? (proc = new ItsStyleProcessor()) : proc;
	}
	
	public static ItsStyleProcessor getProcessor(){
		return getProcessor(false);
	}
	
	private ItsStyleProcessor(){
		
		styleIdMapping.put(ItsAttributes.DataCategories.TRANSLATE, "T1");
		styleIdMapping.put(ItsAttributes.DataCategories.LOCALIZATIONNOTE, "T2");
		styleIdMapping.put(ItsAttributes.DataCategories.LOCALEFILTER, "T3");
		styleIdMapping.put(ItsAttributes.DataCategories.TERMINOLOGY, "T4");
		
		resolver = ItsDataCategoryResolver.getResolver();
	}
	
	/** Fetches the ID for the given category */
	public String getStyleId(ItsAttributes.DataCategories dc){
		// Returns null for any category other than the four put in the constructor.
		return styleIdMapping.get(dc);
	}
	
	/** 
	 * Retrieve the ID for the element style
	 */
	public String getStyleId(IitsTagElement element){
		
		// Only the first attribute the iterator yields decides the style, so an element with
		// several attributes gets the id of whichever category comes first in that collection's
		// order.
		Iterator<IitsAttribute> iterator = element.getAttributes().iterator();
		if(iterator.hasNext()){
			IitsAttribute ia = iterator.next();
			return getStyleId(resolver.retrieveDataCategory(ia.getItsAttributeName()));
		}
		// An element without attributes falls back to T1, the same id as TRANSLATE.
		return "T1";
	}
}
