/*
 * Hands out one ItsElementManager per frame from a static map. The first request for a frame loads
 * a serialized manager stored beside the document if that file exists, otherwise it creates a
 * fresh one. Later requests return the cached manager until clearSession drops it.
 */
package de.belvonia.loext.managers;

import com.sun.star.frame.XFrame;

import de.belvonia.its.spi.ItsElementManager;
import de.belvonia.its.util.ItsSerializerService;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class ItsSessionManager {

	// The actual sessions, stored per frame
	private static Map<XFrame,ItsElementManager> sessions = new HashMap<>();

	private ItsSessionManager(){};
	
	
		
	public static ItsElementManager getSession(String documentUrl, XFrame frame) throws Exception{
		
		String url = null;
		
		if(documentUrl == null || documentUrl.isEmpty())
			url = null;
		else
			url = documentUrl.endsWith(".its-manager.ser") ? documentUrl : documentUrl.concat(".its-manager.ser"); 
		
	
		// A cached session wins over the file, so a newer file is not read until the frame is
		// cleared.
		if(sessions.containsKey(frame))
			return sessions.get(frame);
				
		// File(URI) accepts only an absolute file: URI.
		if(url != null && new File(new URI(url)).exists()) {
			sessions.put(frame, ItsSerializerService.deserialise(url, ItsElementManager.class));
			return sessions.get(frame);
		}
		
		sessions.put(frame,ItsElementManager.getManager(true));
		return sessions.get(frame);
	}
	
	public static void clearSession(String documentUrl, XFrame frame) {
		sessions.remove(frame);
		
	}
	
}
