package de.belvonia.its.ds;

import de.belvonia.its.api.ds.IitsId;

/**
 * Id of an ITS element, e.g. "its-3"; a new element's id is empty.
 */
public class ItsId implements IitsId {

	private static final long serialVersionUID = 1L;

	private String id;

	public ItsId() {
		this("");
	}

	public ItsId(String id) {
		this.id = id;
	}

	@Override
	public String getString() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
