package de.belvonia.util.logging;

import java.io.File;
import java.io.FileWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Very simple Log-Functions. Could be used for Systems, where no other Logging frameworks are possible (like (open)office-plugins).
 */
public class SimpleLog {
	
	/** where do you want to log? */
	public static String file = "c:/lo_log.txt";
	/**
	 * Checked only by the public entry points; logEnable() and logDisable() write their notice
	 * whatever its value.
	 */
	private static boolean enabled = true;
	
	/**
	 * log the msg into the log-file.
	 * @param msg the msg
	 * @param depth the stack-depth of caller-function
	 */
	private static void log(String msg, int depth) {
		
		// Any failure (bad path, no write access, short stack) is printed to stderr and never
		// reaches the caller.
		try {
			// Create file
			File logfile = new File(file);
			if (!logfile.exists()) logfile.createNewFile();
			
			// Create FileWriter-Object
		    FileWriter fw = new FileWriter(logfile,true); // append true
		    
		    // With the usual frame order, [0] is getStackTrace, [1] this method, [2] the public
		    // log method and [3] its caller, hence depth 3.
		    StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		    String caller = trace[depth].getClassName();
		    String method = trace[depth].getMethodName();
		   
		    String out = "[" + caller + "#" + method + "()]: " + msg + "\n";
		    
		    fw.append(out + "\n");
		    fw.flush();
		    fw.close();
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	}
	
	/**
	 * log the exception and the msg
	 * @param message 
	 * @param exception 
	 */
	public static void error(String message, Object exception) {
		// Message and exception fill the two "{}" placeholders in order; a null exception prints
		// as "null".
		if (enabled) log("An Exception has occured. msg: {}, exception: {}", message, exception);
	}
	
	/**
	 * loggt die exception und die message
	 * @param message
	 * @param stacktrace
	 */
	public static void error(String message, Object[] stacktrace) {
		StringBuffer buffer = new StringBuffer();
		// Falls back to "\n" when the property is unset or empty.
		String delim = System.getProperty("line.delimiter");
		if ((delim == null) || (delim.isEmpty())) delim = "\n";
		
		// A null array throws NullPointerException here, before anything is logged.
		for (int i= 0; i < stacktrace.length; i++) {
			buffer.append(stacktrace[i]);
			buffer.append(delim);
		}
		
		error(message, buffer.toString());
	}
	
	/**
	 * log the exception
	 * @param error  the exception
	 */
	public static void error(Object error) {
		error("", error);
	}
	
	/**
	 * logt die exception
	 * @param stackTrace
	 */
	public static void error(Object[] stackTrace) {
		error("", stackTrace);
	}
	
	/**
	 * log msg 
	 * @param msg
	 */
	public static void log(String msg) {
		// log(msg, 3) binds to the private (String, int) overload because a fixed-arity match wins
		// over varargs.
		if (enabled) log(msg,3);
	}
	/** 
	 * Log aktiv andschalten
	 */
	public static void logEnable() {
		// The notice is written before the flag is set, so it appears even while logging is
		// disabled.
		log("Logger has been enabled!", 3);
		enabled = true;
	}
	/** 
	 * Log ausschalten
	 */
	public static void logDisable() {
		// Written before the flag is cleared, so the disable notice is always logged.
		log("Logger has been disabled!", 3);
		enabled = false;
	}
	
	/** 
	 * logt die msg inklusive der Parameter. Parameter werden in der Message durch "{}" gekennzeichnet.
	 * @param msg 
	 * @param params
	 */
	public static void log(String msg, Object ... params) {
		// Surplus placeholders become "", surplus params are dropped: log("a {} b {}", 1) gives "a
		// 1 b ".
		String variable = "\\{\\}"; // {}
	    StringBuffer sb = new StringBuffer();
	    int index = 0;
	    
	    Matcher m = Pattern.compile(variable).matcher(msg);
	    
	    while(m.find()) {
	    	Object rplc = "";
	    	if (index < params.length) rplc = params[index];
	        // quoteReplacement keeps "$" and "\" in values literal instead of group references.
	        m.appendReplacement(sb, Matcher.quoteReplacement(rplc + ""));
	        index ++;
	    }
	    m.appendTail(sb);
	    
	    if (enabled) log(sb.toString(), 3);
	}
}
