package de.belvonia.its.api.ds;

import java.io.Serializable;

/**
 * Extends Serializable, so every implementation and each non-transient field it keeps must be
 * serializable too.
 */
public interface IitsAttribute extends Serializable {

  /**
   * Returns the name of the its:attribute as given by the constants.
   * The constants are defined in the class {@link ItsAttributes}.<br/>
   * E.g. <code>its:translate</code>
   * {@link ItsAttributes}.
   *
   * @return The name of the ITS attribute
   */
  String getItsAttributeName();

  /**
   * Returns the value of the ITS attribute
   * <br/>
   * E.g. its:translate="yes"
   *
   * @return the value of the ITS attribute
   * @see ItsAttributes
   */
  String getItsAttributeValue();


  void setAttribute(String name, String value);

  void setAttributeName(String name);

  void setAttributeValue(String value);

  IitsAttribute getDefaults();

  void copy(IitsAttribute attribute);

  /**
   * Two copy forms exist: this one returns an IitsAttribute, the other takes one and returns
   * nothing.
   */
  IitsAttribute copy();
}
