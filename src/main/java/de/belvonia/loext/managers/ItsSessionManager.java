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
	
	
		
	public static ItsElementManager getSession(String _url, XFrame frame) throws Exception{
		
		String url = null;
		
		if(_url == null || _url.isEmpty())
			url = null;
		else
			url = _url.endsWith(".its-manager.ser") ? _url : _url.concat(".its-manager.ser"); 
		
	
		if(sessions.containsKey(frame))
			return sessions.get(frame);
				
		if(url != null && new File(new URI(url)).exists()) {
			sessions.put(frame, ItsSerializerService.deserialise(url, ItsElementManager.class));
			return sessions.get(frame);
		}
		
		sessions.put(frame,ItsElementManager.getManager(true));
		return sessions.get(frame);
	}
	
	public static void clearSession(String _url, XFrame frame) {
		sessions.remove(frame);
		
	}
	
}
