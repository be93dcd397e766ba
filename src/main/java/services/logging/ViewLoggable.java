/*
 * Contract for types that expose a java.util.logging logger for view-layer messages.
 */
package services.logging;

import java.util.logging.Logger;

@SuppressWarnings("unused")
public interface ViewLoggable extends Loggable {

	Logger getViewLogger();
}
