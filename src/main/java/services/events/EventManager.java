/*
 * Keeps at most one EventListener for each string id in a HashMap. fireEvent looks up the id and
 * passes its arguments to that listener, and does nothing when no listener is registered.
 */
package services.events;

import java.util.Collection;
import java.util.HashMap;

public class EventManager {

    HashMap<String, EventListener> listenersMap = new HashMap<String, EventListener>();

    public void fireEvent(String id, Object... params) {
        EventListener eventListener = listenersMap.get(id);
        if (eventListener != null) {
            eventListener.onEvent(params);
        }
    }

    public void addEventListener(String id, EventListener eventListener) {
        // Registering an id a second time replaces the listener it had before.
        listenersMap.put(id, eventListener);
    }

    public void removeEventId(String id) {
        listenersMap.remove(id);
    }

    public Collection<EventListener> getEventListeners() {
        return listenersMap.values();
    }

    public Collection<String> getEventIds() {
        return listenersMap.keySet();
    }

    public EventListener getEventListenerById(String id) {
        return listenersMap.get(id);
    }
}
