/*
 * Package-private holder pairing an attribute name with a MIME type string.
 */
package de.belvonia.its.okapi.ext;

class AttributeRule {
	String attrName;
	String mimeType;
	
	public AttributeRule(String attributeName, String mimeType){
		attrName = attributeName;
		this.mimeType = mimeType;
	}
}
