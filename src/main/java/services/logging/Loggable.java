/*
 * Shared logger-name keys and a default-logger getter; the default key is an alias for the system
 * key, so both name one logger.
 */
package services.logging;

import java.util.logging.Logger;

@SuppressWarnings("unused")
public interface Loggable {

	String SYSTEM_LOGGER_KEY = "System Logger";
	String MODEL_LOGGER_KEY = "Model Logger";
	String VIEW_LOGGER_KEY = "View Logger";
	String CONTROLLER_LOGGER_KEY = "Controller Logger";

	String DEFAULT_LOGGER_KEY = SYSTEM_LOGGER_KEY;

	Logger getDefaultLogger();
}
