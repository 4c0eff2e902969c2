/*
 * Package-private holder pairing an element name with an id string.
 */
package de.belvonia.its.okapi.ext;

class ElementRule {
	String name;
	String id;
	public ElementRule(String name, String id){
		this.name = name;
		this.id = id;
	}
}
