/*
 * Logging abstraction with a four-value level scale, overloads for objects, strings and
 * throwables, and a logger name.
 */
package services.logging;

@SuppressWarnings("unused")
public interface ILogger {
	enum Level {
		SEVERE, WARNING, INFO, FINE
	};

	void log(Object object);

	void log(Throwable exception);

	void log(String message);

	void log(Level level, String message);

	void log(Throwable exception, String methodName);

	String getName();

}
