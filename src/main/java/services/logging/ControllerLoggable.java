/*
 * Contract for types that expose a java.util.logging logger for controller-layer messages.
 */
package services.logging;

import java.util.logging.Logger;

@SuppressWarnings("unused")
public interface ControllerLoggable extends Loggable {

	Logger getControllerLogger();
}
