package de.belvonia.its.api.ds;

import de.belvonia.its.ds.ItsAttributes;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Node of the ITS element tree. Being Serializable, whatever an implementation keeps for children,
 * parent and attributes must be serializable as well.
 */
public interface IitsTagElement extends Serializable {

  void addChild(IitsTagElement child);

  void removeChild(IitsTagElement child);

  List<IitsTagElement> getChildren();

  boolean hasChildren();

  boolean isEmpty();

  IitsId getId();

  void setId(IitsId id);

  /**
   * Since a ITS document is actually a tree, we're working
   * with preorder traversal. This means the next
   * ITS element in the list will also be the next
   * node (child) in the tree.
   * Or, in short, the node's children always follow the
   * node itself in the list.
   *
   * @return the next iits element in the ITS opcode list, or null
   */
  IitsTagElement getNextChild();

  /**
   * Pairs with getNextChild for walking the elements in preorder, children right after their node.
   */
  boolean hasMoreChildren();

  IitsTagElement getParentElement();

  void setParentElement(IitsTagElement elem);

  /**
   * Returns true if this ITS element is nested inside another ITS element
   * <p/>
   * <pre>
   *      &lt;span&gt;lorem ipsum&lt;/span&gt;
   * </pre>
   *
   * @return true as the <i>span</i> element in this case has a nested child
   */
  boolean isParent();

  boolean hasParent();

  boolean isRoot();

  /**
   * isParent can be set directly here, independently of addChild, so callers setting one must keep
   * the other in step.
   */
  void setParent(boolean isParent);

  List<IitsAttribute> getAttributes();

  /**
   * renderAttributes and update use the same map shape: attribute type to its list of values.
   */
  Map<ItsAttributes, List<String>> renderAttributes();

  void addAttribute(IitsAttribute attribute);

  void addAttribute(String name, String value);

  void addAttribute(ItsAttributes attrType, String value);

  void addAllAttributes(Collection<IitsAttribute> attributes);

  IitsTagElement getLastChild();

  void update(Map<ItsAttributes, List<String>> attributes);

  void reset();
}
