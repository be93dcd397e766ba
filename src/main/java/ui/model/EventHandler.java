/*
 * Callback contract: takes any arguments, returns a T.
 */
package ui.model;

public interface EventHandler<T> {
	T fireEvent(Object... args);
}
