/*
 * Declares a serializable identifier that is read through getString and assigned through setId.
 */
package de.belvonia.its.api.ds;

import java.io.Serializable;

public interface IitsId extends Serializable {

  String getString();

  void setId(String id);
}
