/*
 * Holds a page model as two string-keyed maps, one of wrapped values and one of event handlers.
 * value() and fireEvent() look a key up and unwrap or invoke it; a missing key gives a
 * NullPointerException. The generic casts are unchecked, so a wrong T shows up only as a
 * ClassCastException where the caller assigns the result.
 */
package ui.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ModelContainer {

	
	private final Map<String, ModelItem> model = new HashMap<>();

	private final Map<String, EventHandler> events = new HashMap<>();

	public ModelContainer() {
		super();
	}

	public <T> T value(String key) {
		return this.<T>get(key).value();
	}
	public <T> ModelItem<T> get(String key) {
		return ((ModelItem<T>) model.get(key));
	}
	public void set(String key, ModelItem value){
		model.put(key, value);
	}	

	public void removeValue(String key){
		model.remove(key);
	}	
	/**
	 * Returns the live key view, so removals through it change this container.
	 */
	public Set<String> getKeys() {
		return model.keySet();
	}	
	public Collection<ModelItem> getValues() {
		return model.values();
	}	
	public Set<Map.Entry<String, ModelItem>> getEntries() {
		return model.entrySet();
	}	

	public <T> T fireEvent(String key, Object...args) {
		 return this.<T>getEvent(key).fireEvent(args);
	}

	public <T> EventHandler<T>  getEvent(String key) {
		return events.get(key);
	}
	public void setEvent(String key, EventHandler event) {
		events.put(key, event);
	}
	public void removeEvent(String key) {
		events.remove(key);
	}
	public Set<String> getEventKeys() {
		return events.keySet();
	}
	public Collection<EventHandler> getEvents() {
		return events.values();
	}
	public Set<Map.Entry<String, EventHandler>> getEventEntries() {
		return events.entrySet();
	}

	/**
	 * Copies every item and handler reference from the other container, replacing entries with the
	 * same key; the objects themselves are shared, not duplicated.
	 */
	public void add(ModelContainer model) {

		Set<String> keySet = model.getKeys();
		for ( String key : keySet)
			this.set(key, model.get(key));

		Set<String> eventsKeySet = model.getEventKeys();
		for ( String key : eventsKeySet)
			this.setEvent(key, model.getEvent(key));

	}

}
