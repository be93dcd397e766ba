/*
 * Callback that receives the variable arguments passed to EventManager.fireEvent.
 */
package services.events;

public interface EventListener {

    public void onEvent(Object... objects);
}
