/*
 * Abstract error whose cause text from getCause is also what toString returns.
 */
package de.belvonia.its.api.spi;

public abstract class ItsError {

  public abstract String getCause();

  public abstract boolean hasErrors();

  @Override
  public String toString() {
    return getCause();
  }
}
