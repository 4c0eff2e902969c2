/*
 * Keeps a tree of ITS tag elements under a root element and hands out ids of the form "its-N" from
 * a counter. The insert methods attach a new element carrying one attribute, either under the root
 * or under an element found by id, and record it in an id map. remove takes an element out of that
 * map and the tree and lifts its children to its parent. The find methods walk the whole tree
 * depth-first through ItsTagElementIterator, which pushes children through each element's child
 * cursor and resets that cursor afterwards. A static instance is shared; getManager(true) replaces
 * it with a fresh tree, map and counter.
 */
package de.belvonia.its.spi;

import de.belvonia.its.api.ds.IitsAttribute;
import de.belvonia.its.api.ds.IitsId;
import de.belvonia.its.api.ds.IitsTagElement;
import de.belvonia.its.api.spi.IitsElementManager;
import de.belvonia.its.api.spi.ItsError;
import de.belvonia.its.ds.ItsAttribute;
import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.ds.ItsDocument;
import de.belvonia.its.ds.ItsId;
import de.belvonia.its.ds.ItsTagElement;
import de.belvonia.its.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

public class ItsElementManager implements IitsElementManager {

	/**
	 * Ids are this prefix followed by a decimal number, for example "its-7"; updateId accepts only
	 * that form.
	 */
	private final String ID_PREFIX = "its-";
	/* singleton pattern */
	private static ItsElementManager manager = new ItsElementManager();
	/**
	 * Holds only elements added through insert, so getItsElement answers without walking the tree,
	 * while findById walks it.
	 */
	private Map<String, IitsTagElement> mapping;
	
	private ItsDocument itsDocument;
	private IitsTagElement root;
	private ItsTagElementIterator tagIterator;
	private List<ItsError> errors;
	/**
	 * getNextId increments before returning, so the first element of a fresh manager gets "its-1".
	 */
	private AtomicInteger nextId;
	private String idReferenceAttributeName;
	
	protected ItsElementManager() {
		super();
		mapping = new HashMap<String, IitsTagElement>();
		// The root must exist before the document, because ItsDocument is built around it.
		root = createRoot();
		itsDocument = new ItsDocument(root);
		tagIterator = new ItsTagElementIterator();
		nextId = new AtomicInteger(0);
		// Only stored and returned here.
		idReferenceAttributeName = "text:bookmark-start";
		errors = new ArrayList<ItsError>();
	}

	/**
	 * 
	 * @return an instance of the ItsElementManager
	 */
	public static ItsElementManager getManager() {
		return manager;
	}

	/**
	 * 
	 * @return a new instance of the ItsElementManager if init is true, otherwise the current one
	 */
	public static ItsElementManager getManager(final boolean init) {
		// Earlier references to the old instance keep its tree, map and counter.
		return init ? (manager = new ItsElementManager()) : manager;
	}

	@Override
	public void reset() {
		// Only the counter goes back to zero; tree and map stay, so the next insert gets "its-1"
		// again and replaces that map entry, while the earlier element stays in the tree.
		nextId.getAndSet(0);
	}
	
	@Override
	public synchronized void updateId(String id) throws Exception{
		// For example "its-42" sets the counter to 42, so the next insert yields "its-43"; digits
		// beyond the int range make parseInt throw NumberFormatException.
		if(id != null && id.startsWith(ID_PREFIX) && id.substring(ID_PREFIX.length()).matches("\\d+")){	
			nextId.getAndSet(Integer.parseInt(id.substring(ID_PREFIX.length())));
		}else{
			throw new Exception(Util.format("Illegal ID Format {} should be {} where X is a digit: ",id,ID_PREFIX+"XXXXXXX"));
		}
	}
	
	private IitsTagElement createRoot() {
		final IitsTagElement newRoot = new ItsTagElement();
		newRoot.setParent(true);
		newRoot.setParentElement(null);
		return newRoot;
	}

	@Override
	public IitsTagElement getItsElement(final String id) {
		return mapping.get(id);
	}

	@Override
	public IitsTagElement insert(final ItsAttributes attrib, final String... params) {
		// Only the first value is used; an empty params array throws
		// ArrayIndexOutOfBoundsException.
		return insert("", attrib.getAttributeName(), params[0]);
	}

	@Override
	public IitsTagElement insert(final IitsId id, final ItsAttributes dcname, final String dcvalue) {
		return insert(id.getString(), dcname.getAttributeName(), dcvalue);
	}

	@Override
	public IitsTagElement insert(final String id, final String dcname, final String dcvalue) {
		
		
		String copy = dcvalue;
		// A null or empty id attaches to the root; an id that findById cannot find gives a null
		// parent, and addChild below throws NullPointerException.
		final IitsTagElement parent = (id == null || id.isEmpty()) ? root : findById(id);
		// Compared with the enum constant's name(), not getAttributeName(). The value is trimmed,
		// and a single part after splitting drops trailing commas: " de, " becomes "de", while
		// "de,en" is kept whole.
		if (ItsAttributes.localeFilterList.name().equals(dcname)) {
			copy = copy.trim();
			String[] ar = copy.split(","); 
			if (ar.length == 1)	{
				copy = ar[0];
			}
		}

		final IitsTagElement nextElement = new ItsTagElement();
		nextElement.addAttribute(new ItsAttribute(dcname, copy));
		final String strId = Util.join(ID_PREFIX,getNextId());
		nextElement.setId(new ItsId(strId));
		// The element is attached to the tree before it is registered under its id.
		parent.addChild(nextElement);
		mapping.put(strId, nextElement);
		return nextElement;
	}

	@Override
	public IitsTagElement insert(final String dcname, final String dcvalue) {
		return insert("", dcname, dcvalue);
	}

	@Override
	public IitsTagElement insert(final Map<ItsAttributes, List<String>> values) {
		IitsTagElement e = null;
		// The first key creates the element from its first value; each later key adds only its
		// first value to that same element. An empty map returns null.
		for(final ItsAttributes its : values.keySet()) {
			if (e == null) {
				e = insert(its, values.get(its).toArray(new String[0]));
			}
			else {
				e.addAttribute(its, values.get(its).get(0));
			}
		}
		return e;
	}

	@Override
	public IitsTagElement remove(final String id) {
		
		// The map entry is removed and returned even when the tree walk finds no match.
		final IitsTagElement element = mapping.remove(id);
		final Stack<IitsTagElement> stack = new Stack<IitsTagElement>();
		stack.push(root);
		try {
			while(!stack.isEmpty()) {
				final IitsTagElement next = stack.pop();

				if(next.getId().getString().equals(id)) {
					final IitsTagElement parent = next.getParentElement();
					parent.removeChild(next);
					
					// The removed element's remaining children move to its parent in cursor order.
					while(next.hasMoreChildren()) {
						final IitsTagElement child = next.getNextChild();
						parent.addChild(child);
					}

					break;	
				}
				else {
					if(next.hasChildren()) {
						while(next.hasMoreChildren()) {
							stack.push(next.getNextChild());
						}
					}
					// as in iterate: a later walk, or a child added meanwhile, needs a fresh iterator
					next.reset();
				}
			}
		} catch(final Exception e){
			// A failure during the walk is only printed; the element taken from the map is still
			// returned.
			e.printStackTrace();
		}
		return element;
	}

	@Override
	public List<IitsTagElement> findAll() {
		final List<IitsTagElement> list = new ArrayList<IitsTagElement>();

		final ItsTagElementIterator.Executor<IitsTagElement> exec = new ItsTagElementIterator.Executor<IitsTagElement>() {

			@Override
			public void execute(final IitsTagElement t, final List<IitsTagElement> container) {
				container.add(t);
			}
		};

		tagIterator.iterate(itsDocument, exec, list);
		return list;
	}

	@Override
	public List<IitsTagElement> findByAttribute(final IitsAttribute attribute) {
		final List<IitsTagElement> list = new ArrayList<IitsTagElement>();

		final ItsTagElementIterator.Executor<IitsTagElement> exec = new ItsTagElementIterator.Executor<IitsTagElement>() {

			@Override
			public void execute(final IitsTagElement t, final List<IitsTagElement> container) {
				// Matching follows the attributes' own equality through contains.
				if(t.getAttributes().contains(attribute)) {
					container.add(t);
				}
			}
		};

		tagIterator.iterate(itsDocument, exec, list);
		return list;
	}

	
	@Override
	public List<IitsTagElement> findByAttributeName(final String attributeName) {
		final List<IitsTagElement> list = new ArrayList<IitsTagElement>();

		final ItsTagElementIterator.Executor<IitsTagElement> exec = new ItsTagElementIterator.Executor<IitsTagElement>() {

			@Override
			public void execute(final IitsTagElement t, final List<IitsTagElement> container) {
				// An element with two attributes of that name is added twice.
				for(final IitsAttribute a : t.getAttributes()) {
					if(attributeName.equals(a.getItsAttributeName())) {
						container.add(t);
					}
				}
			}
		};

		tagIterator.iterate(itsDocument, exec, list);
		return list;
	}
	@Override
	public IitsTagElement findById(final String id) {
		final List<IitsTagElement> list = new ArrayList<IitsTagElement>();

		final ItsTagElementIterator.Executor<IitsTagElement> exec = new ItsTagElementIterator.Executor<IitsTagElement>() {

			@Override
			public void execute(final IitsTagElement t, final List<IitsTagElement> container) {
				if(id.equals(t.getId().getString())) {
					container.add(t);
				}
			}
		};

		tagIterator.iterate(itsDocument, exec, list);
		// The walk pops the last pushed child first, so with duplicate ids the first match in that
		// order wins.
		return !list.isEmpty() ? list.get(0) : null;
	}

	@Override
	public IitsTagElement findById(final IitsId id) {
		return findById(id.getString());
	}

	@Override
	public String getIdReferenceAttributeName() {
		return idReferenceAttributeName;
	}

	@Override
	public void setIdReferenceAttributeName(final String name) {
		idReferenceAttributeName = name;
	}

	protected synchronized Integer getNextId() {
		// Atomic increment makes each returned id distinct.
		return nextId.incrementAndGet();
	}

	@Override
	public void setItsDocument(final ItsDocument document) {
		itsDocument = document;
		// The id map and counter are not rebuilt from the new document.
		root = itsDocument.getRoot();
	}

	/**
	 * iterates trough all elements of the document and does the required operation given by an Executor
	 *
	 */
	protected static class ItsTagElementIterator implements Serializable {

		private boolean terminate;

		public void iterate(final ItsDocument doc, final Executor<IitsTagElement> exec, final List<IitsTagElement> list) {

			IitsTagElement next = null;
			final Stack<IitsTagElement> stack = new Stack<IitsTagElement>();
			// Walks iteratively with an explicit stack, so deep trees don't grow the call stack.
			stack.push(doc.getRoot());

			while(!stack.isEmpty()) {
				next = stack.pop();
				exec.execute(next, list);
				while(next.hasMoreChildren()) {
					stack.push(next.getNextChild());
				}
				// Rewinds the child cursor consumed above so that later walks see all children
				// again.
				next.reset();
			}
		}

		protected boolean isTerminated() {
			return terminate;
		}

		protected void setTerminate(final boolean terminate) {
			this.terminate = terminate;
		}

		protected static interface Executor<T> {
			public abstract void execute(T element, List<T> container);
		}
	}

	@Override
	public ItsDocument getItsDocument() {
		return itsDocument;
	}

	@Override
	public List<ItsError> getErrors() {
		// Returns the live list, so a caller's changes show up in hasErrors.
		return errors;
	}

	@Override
	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	@Override
	public void clearErrors() {
		errors.clear();
	}
}
