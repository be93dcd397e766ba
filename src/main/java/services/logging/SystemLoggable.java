/*
 * Contract for types that expose a java.util.logging logger for system-level messages.
 */
package services.logging;

import java.util.logging.Logger;

@SuppressWarnings("unused")
public interface SystemLoggable extends Loggable {

	Logger getSystemLogger();
}
