/*
 * Serializable holder for a document's root tag element and a resource name. The no-argument
 * constructor leaves the root null until setRoot, and the name stays null until it is set.
 */
package de.belvonia.its.ds;

import de.belvonia.its.api.ds.IitsTagElement;

import java.io.Serializable;

public class ItsDocument implements Serializable {

	private static final long serialVersionUID = 1569728653887944727L;
	private IitsTagElement root;

	private String resourceName;

	public ItsDocument(IitsTagElement root) {
		this.root = root;
	}

	public ItsDocument() {
		this(null);
	}

	public IitsTagElement getRoot() {
		return root;
	}

	public void setRoot(IitsTagElement root) {
		this.root = root;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

}
