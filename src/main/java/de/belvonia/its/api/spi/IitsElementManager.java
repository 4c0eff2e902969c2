package de.belvonia.its.api.spi;

import de.belvonia.its.api.ds.IitsAttribute;
import de.belvonia.its.api.ds.IitsId;
import de.belvonia.its.api.ds.IitsTagElement;
import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.ds.ItsDocument;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Serializable, so the bookkeeping and any ItsDocument an implementation keeps must be
 * serializable as well.
 */
public interface IitsElementManager extends Serializable {
    /**
     * Resets the bookkeeping if the ElementManager
     * is started up. This is used to allow bookkeeping on a per
     * job basis.
     */
    void reset();

    /**
     * Varargs: zero or more values for one attribute type.
     */
    IitsTagElement insert(ItsAttributes elementTag, String... attributeValue);

    /**
     * Inserts an ITS tag element with its attributes into the current location
     *
     * @param attributes the collection of attributes with their information
     * @return the inserted element
     */
    IitsTagElement insert(Map<ItsAttributes, List<String>> attributes);

    /**
     * Creates an ITS tag element and associates it to the location
     * n the document. This will also create an ITS node in the ITS document
     * associating it to the current location in the document.
     *
     * @param attributeName  the local name of the attribute (like targetPointer or info)
     * @param attributeValue the value of the attribute
     * @return the inserted element
     */
    IitsTagElement insert(String attributeName, String attributeValue);

    IitsTagElement insert(String attributeName, String tagName, String attributeValue);

    /**
     * The only insert form that takes the id explicitly.
     */
    IitsTagElement insert(IitsId id, ItsAttributes attrName, String attrValue);

    /**
     * remove and getItsElement take the id as a String; findById also accepts an IitsId.
     */
    IitsTagElement remove(String id);

    IitsTagElement getItsElement(String id);

    List<IitsTagElement> findAll();

    List<IitsTagElement> findByAttribute(IitsAttribute attribute);

    List<IitsTagElement> findByAttributeName(String attributeName);

    /**
     * Same lookup as findById(IitsId) for callers holding only the id text.
     */
    IitsTagElement findById(String id);

    IitsTagElement findById(IitsId id);

    /**
     * Returns the name of the attribute (without it's ns prefix!) that
     * carries the id reference between a its element and a its:rule element
     *
     * @return the name of the referencing attribute
     */
    String getIdReferenceAttributeName();

    /**
     * Sets the name of the attribute in case other frameworks
     * use that name. This allows you to pick a different name in case of conflict.
     *
     * @param name the name of the referencing attribute (or: how are the its and its:rule references to be matched?)
     */
    void setIdReferenceAttributeName(String name);

    /**
     * Declares a checked Exception, so every caller must handle or rethrow it.
     */
    void updateId(String id) throws Exception;

    void setItsDocument(ItsDocument document);

    ItsDocument getItsDocument();

    /**
     * Returns the list of errors
     *
     * @return the errors, if any occurred
     */
    List<ItsError> getErrors();

    /**
     * Checks whether the Manager currently does have ItsError elements
     *
     * @return true if there are errors, false otherwise
     */
    boolean hasErrors();

    /**
     * Clears the errors
     */
    void clearErrors();
}
