/*
 * Contract for types that expose a java.util.logging logger for model-layer messages.
 */
package services.logging;

import java.util.logging.Logger;

@SuppressWarnings("unused")
public interface ModelLoggable extends Loggable {

	Logger getModelLogger();
}
