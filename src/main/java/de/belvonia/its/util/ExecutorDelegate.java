/*
 * A generic callback that turns one input value into one output value.
 */
package de.belvonia.its.util;

public interface ExecutorDelegate<In, Out> {

    Out execute(In input);

}
