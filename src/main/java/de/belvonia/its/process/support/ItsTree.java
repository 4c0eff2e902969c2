package de.belvonia.its.process.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A simple tree implementation.
 * <p/>
 * Nodes are kept in a map shared by the whole tree, keyed by their head
 * elements. Hence the elements have to implement <code>equals()</code> and
 * <code>hashCode()</code> in the way the user expects them to work. Otherwise
 * the insert, remove and find methods will not behave as expected.
 * 
 */
public class ItsTree<T extends Element> {

	/**
	 * The parent of this element.
	 */
	protected ItsTree<T> parent;

	/**
	 * The next sibling node.
	 */
	protected ItsTree<T> next;

	/**
	 * The head element for this element.
	 */
	protected T head;

	/**
	 * The children list.
	 */
	protected List<ItsTree<T>> children;

	/**
	 * Shared by all nodes of one tree, because insert replaces the child's map with this one.
	 * Heads that are equal under equals() share one entry, and the node inserted last wins.
	 */
	protected Map<T, ItsTree<T>> mapping = new HashMap<T, ItsTree<T>>();

	protected final static String EOL = System.getProperty("line.separator");

	// NODE MODIFIERS
	// Constructor
	public ItsTree(T head) {
		this.head = head;
		children = new ArrayList<ItsTree<T>>();
		mapping.put(head, this);
	}

	// Insertion
	public ItsTree<T> insert(T parent, T node) {

		// If parent is not yet in the tree, it is first added as a child of this node and node is
		// then placed under it. Returns the subtree of node.
		if (mapping.containsKey(parent)) {
			return mapping.get(parent).insert(node);
		}

		return insert(parent).insert(node);
	}

	public ItsTree<T> insert(T node) {
		return insert(new ItsTree<T>(node));
	}

	public ItsTree<T> insert(ItsTree<T> tree) {

		// The previous last child is linked to the new one so the nextSibling chain follows
		// insertion order.
		if (hasChildren()) {
			children.get(children.size() - 1).next = tree;
		}

		children.add(tree);
		tree.parent = this;

		tree.mapping = mapping;
		mapping.put(tree.getHead(), tree);

		return tree;
	}

	// Remove
	public ItsTree<T> remove(T node) {

		// Returns null when node is not in the tree; otherwise its subtree is detached from its
		// parent's children and the sibling chain, and its descendants leave the shared map.
		if (mapping.containsKey(node)) {
			ItsTree<T> subtree = mapping.remove(node);

			if (subtree.parent != null) {
				int index = subtree.parent.children.indexOf(subtree);
				if (index > 0) {
					subtree.parent.children.get(index - 1).next = subtree.next;
				}
				subtree.parent.children.remove(subtree);
			}
			Deque<ItsTree<T>> descendants = new LinkedList<ItsTree<T>>(subtree.children);
			while (!descendants.isEmpty()) {
				ItsTree<T> descendant = descendants.poll();
				mapping.remove(descendant.getHead(), descendant);
				descendants.addAll(descendant.children);
			}

			return subtree;
		}

		return null;
	}

	// NODE PROVIDERS
	public T getHead() {
		return head;
	}

	public ItsTree<T> getParent() {
		return parent;
	}

	public List<ItsTree<T>> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	/**
	 * Returns the successors of the head node.
	 * 
	 * @return A collection containing all successors of the head node.
	 */
	public Collection<T> getSuccessors() {
		return getSuccessors(head);
	}

	/**
	 * Returns the successors of a given node.
	 * 
	 * @param root The specified node.
	 * @return A collection containing all successors of the given node.
	 */
	public Collection<T> getSuccessors(T root) {
		List<T> successors = new ArrayList<T>();

		// root must be in this tree; otherwise mapping.get yields null and the loop throws
		// NullPointerException.
		for (ItsTree<T> child : mapping.get(root).children) {
			successors.add(child.getHead());
		}

		return successors;
	}

	// NODE PROPERTIES
	public boolean isEmpty() {
		return head == null;
	}

	// NODE COMPARATORS

	public Deque<ItsTree<T>> findAllByName(String prefix, String name) {

		Deque<ItsTree<T>> coll = new LinkedList<ItsTree<T>>();

		// Map iteration order is unspecified, so the order of the result is too. A null prefix
		// matches elements with any prefix.
		for (T child : mapping.keySet()) {
			if (child.getName() == null || (!child.getName().equals(name))) {
				continue;
			}

			if (prefix == null) {
				coll.addFirst(mapping.get(child));
			} else if (prefix.equals(child.getPrefix())) {
				coll.addFirst(mapping.get(child));
			}
		}

		return coll;
	}

	public ItsTree<T> findByName(String prefix, String name) {

		// Succeeds only if Element.equals treats a probe built from prefix and name alone as equal
		// to a stored head.
		return mapping.get(new Element(prefix, name));
	}

	// NODE RELATIVES
	public ItsTree<T> nextSibling() {
		return next;
	}

	public boolean hasNextSibling() {
		return next != null;
	}

	// TREE PRINTERS
	public String print() {

		StringBuffer s = new StringBuffer();

		if (head.isText()) {
			s.append(Element.escape(head.getText()));
			return s.toString();
		}

		// A childless element is written only by start(true), with no end().
		s.append(head.start(!hasChildren()));

		if (!hasChildren()) {
			return s.toString();
		}

		for (ItsTree<T> child : children) {
			s.append(child.print());
		}

		s.append(head.end());

		return s.toString();
	}

	@Override
	public String toString() {
		// Throws NullPointerException when the head is null.
		return getHead().toString();
	}

}
