/*
 * Immutable holder for one value of type T.
 */
package ui.model;

public class ModelItem<T> {

	private final T value;

	public ModelItem(T value) {
		this.value = value;
	}
	public T value() {
		return value;
	}

}
