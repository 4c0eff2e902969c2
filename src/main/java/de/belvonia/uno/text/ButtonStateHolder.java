/*
 * Stores the hint's text from setState and tests it for a substring; setState must run first.
 */
package de.belvonia.uno.text;

import de.belvonia.util.logging.SimpleLog;

public class ButtonStateHolder {
	private String hint;

	public void setState(Object data, Object hint, Object help)
	{
		SimpleLog.log("ButtonStateHolder.setState() hint " + hint.toString());
		this.hint = hint.toString();
	}

	public boolean isUrlContained (String path){
		return this.hint.contains(path);
	}

}
