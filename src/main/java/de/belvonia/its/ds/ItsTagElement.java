/*
 * Represents one node of an ITS element tree: an id, ordered children linked back to their parent,
 * and a list of ITS attributes. addChild sets both directions of the link, and the parent and root
 * flags follow from it. A stored iterator walks the children one at a time, and reset rewinds it.
 * renderAttributes groups the attributes by constant, and update rewrites them from such a
 * grouping.
 */
package de.belvonia.its.ds;

import de.belvonia.its.api.ds.IitsAttribute;
import de.belvonia.its.api.ds.IitsId;
import de.belvonia.its.api.ds.IitsTagElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItsTagElement implements IitsTagElement {

	private IitsId id;
	private List<IitsTagElement> children;
	private List<IitsAttribute> itsAttributes;
	private boolean isParent;
	private IitsTagElement parent;
	// a walk's position, not part of the element: a serialized element starts without one
	private transient Iterator<IitsTagElement> iterator;

	private IitsTagElement lastchild;

	{
		children = new ArrayList<>();
		itsAttributes = new ArrayList<>();
	}

	/**
	 * A new element counts as a parent with no parent element, so it reports isRoot until it is
	 * passed to another element's addChild.
	 */
	public ItsTagElement() {
		id = new ItsId();
		isParent = true;
		parent = null;
	}

	@Override
	public void addChild(IitsTagElement element) {
		this.children.add(element);
		element.setParentElement(this);
		element.setParent(false);
		lastchild = element;
		setParent(true);
	}

	@Override
	public void removeChild(IitsTagElement child) {
		// Only takes the child out of the list; its parent link and lastchild stay as they were.
		this.children.remove(child);
	}

	@Override
	public List<IitsTagElement> getChildren() {
		return children;
	}

	@Override
	public boolean hasChildren() {
		return !children.isEmpty();
	}

	@Override
	public IitsId getId() {
		return id;
	}

	@Override
	public void setId(IitsId id) {
		this.id = id;
	}

	/**
	 * Both walk methods create the iterator on first use and share it. After children are added or
	 * removed, call reset before walking again, since ArrayList's iterator throws
	 * ConcurrentModificationException from next once the list has changed.
	 */
	public IitsTagElement getNextChild() {
		if (this.iterator == null) {
			this.iterator = this.children.iterator();
		}
		return this.iterator.next();
	}

	@Override
	public boolean hasMoreChildren() {
		if (this.iterator == null) {
			this.iterator = this.children.iterator();
		}
		return this.iterator.hasNext();
	}

	@Override
	public IitsTagElement getParentElement() {
		return parent;
	}

	@Override
	public void setParentElement(IitsTagElement e) {
		this.parent = e;
	}

	@Override
	public boolean isParent() {
		return isParent;
	}

	public void setParent(boolean parent) {
		isParent = parent;
	}

	@Override
	public List<IitsAttribute> getAttributes() {
		return itsAttributes;
	}

	public Map<ItsAttributes, List<String>> renderAttributes() {
		Map<ItsAttributes, List<String>> map = new HashMap<>();
		for (IitsAttribute attrib : getAttributes()) {
			// Each name must match an ItsAttributes constant name, or valueOf throws
			// IllegalArgumentException. Repeated names collect in order: term=yes then term=no
			// gives {term=[yes, no]}.
			ItsAttributes pre = ItsAttributes.valueOf(attrib.getItsAttributeName());
			if (map.get(pre) == null) {
				List<String> values = new ArrayList<>();
				values.add(attrib.getItsAttributeValue());
				map.put(pre, values);
			} else {
				List<String> values = map.get(pre);
				values.add(attrib.getItsAttributeValue());
				map.put(pre, values);
			}

		}
		return map;
	}

	@Override
	public void addAttribute(IitsAttribute itsAttribute) {
		// The lock is taken on the passed attribute, not on this element's list.
		synchronized (itsAttribute) {
			this.itsAttributes.add(itsAttribute);
		}
	}

	@Override
	public void addAttribute(String dcname, String dcvalue) {
		addAttribute(new ItsAttribute(dcname, dcvalue));
	}

	@Override
	public void addAttribute(ItsAttributes dcname, String dcvalue) {
		addAttribute(new ItsAttribute(dcname.getAttributeName(), dcvalue));
	}

	@Override
	public IitsTagElement getLastChild() {
		return this.lastchild;
	}

	@Override
	public void addAllAttributes(Collection<IitsAttribute> attributes) {
		this.itsAttributes.addAll(attributes);
	}

	@Override
	public String toString() {
		return "ItsTagElement [id=" + id + ", itsAttributes=" + itsAttributes + "]";
	}

	@Override
	public boolean isRoot() {
		return (this.isParent() && this.getParentElement() == null);
	}

	@Override
	public boolean hasParent() {
		return (this.getParentElement() != null);
	}

	@Override
	public boolean isEmpty() {
		// Requires a non-null id, because getString is called on it.
		return (!hasParent() && getAttributes().isEmpty() && getId().getString().isEmpty());
	}

	@Override
	public void reset() {
		this.iterator = null;
	}

	@Override
	public void update(Map<ItsAttributes, List<String>> values) {
		Map<String, String> map = new HashMap<>();
		for (IitsAttribute attr : this.getAttributes()) {
			map.put(attr.getItsAttributeName(), attr.getItsAttributeValue());
		}
		// Every existing attribute is dropped. Only the keys of values come back, in HashMap
		// iteration order.
		this.itsAttributes.clear();
		for (ItsAttributes its : values.keySet()) {
			// Joins a list through List.toString and strips every bracket, so [yes, no] becomes
			// "yes, no"; a bracket inside a value is removed as well.
			String val = values.get(its).toString().replaceAll("(\\[|\\])", "").trim();
			map.put(its.name(), val);
			this.itsAttributes.add(new ItsAttribute(its.name(), val));
		}

	}

}
