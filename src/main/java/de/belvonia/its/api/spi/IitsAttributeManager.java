package de.belvonia.its.api.spi;

import de.belvonia.its.api.ds.IitsAttribute;
import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.exception.UnsupportedItsAttributeException;

import java.io.Serializable;
import java.util.Collection;

/**
 * Manager for the "global" attributes on ITS markup
 *
 */
public interface IitsAttributeManager extends Serializable {

  /**
   * Returns an implementation of the attribute according
   * to the String parameter passed in.
   *
   * @param attribute the attribute to look for
   * @return an IitsAttribute implementation according to the passed in string
   * @throws de.belvonia.its.exception.UnsupportedItsAttributeException
   */
  IitsAttribute getAttribute(String attribute) throws UnsupportedItsAttributeException;

  /**
   * Returns an implementation of the attribute according
   * to the ItsAttributes parameter passed in.
   *
   * @param attribute the attribute to look for
   * @return an IitsAttribute implementation according to the passed in attribute
   * @throws de.belvonia.its.exception.UnsupportedItsAttributeException
   */
  IitsAttribute getAttribute(ItsAttributes attribute) throws UnsupportedItsAttributeException;

  /**
   * Implementations are Serializable through this interface, so their state must be serializable
   * too.
   */
  Collection<IitsAttribute> getAllAvailableAttributes();

  /**
   * Reports problems as a returned ItsError instead of throwing, so callers check its hasErrors.
   */
  ItsError validate(String attributeName, String value);
}
