/*
 * Adapts ILogger onto a named java.util.logging Logger whose level is set to FINEST, so the logger
 * itself filters nothing. The no-argument constructor uses the system logger name. Because
 * Logger.getLogger returns the same instance for a given name, every DefaultLogger with the same
 * key shares one underlying logger, including its level.
 */
package services.logging.impl;

import java.util.logging.Logger;

import services.logging.ILogger;
import services.logging.Loggable;

public class DefaultLogger implements ILogger {
	private Logger logger = null;

	public DefaultLogger() {
		this.logger = Logger.getLogger(Loggable.SYSTEM_LOGGER_KEY);
		this.logger.setLevel(java.util.logging.Level.FINEST);
	}

	public DefaultLogger(String loggerKey) {
		this.logger = Logger.getLogger(loggerKey);
		this.logger.setLevel(java.util.logging.Level.FINEST);
	}

	public static ILogger getLogger(String loggerKey) {
		return new DefaultLogger(loggerKey);
	}

	@Override
	public String getName() {
		return this.logger.getName();
	}

	@Override
	public void log(Object object) {
		log(object.toString());
	}

	@Override
	public void log(String message) {
		this.logger.log(java.util.logging.Level.INFO, message);
	}

	@Override
	public void log(Throwable exception) {
		log(exception, "....");
	}

	@Override
	public void log(Throwable exception, String methodName) {
		// The stack trace goes to standard error directly, and throwing then records the exception
		// at FINER under a placeholder source class name.
		exception.printStackTrace();
		this.logger.throwing("...", methodName, exception);
	}

	@Override
	public void log(Level level, String message) {
		switch (level) {
		case SEVERE:
			this.logger.log(java.util.logging.Level.SEVERE, message);
			break;
		case WARNING:
			this.logger.log(java.util.logging.Level.WARNING, message);
			break;
		case INFO:
			this.logger.log(java.util.logging.Level.INFO, message);
			break;
		case FINE:
			// FINE maps to FINEST, the lowest standard level.
			this.logger.log(java.util.logging.Level.FINEST, message);
			break;
		default:
			this.logger.log(java.util.logging.Level.ALL, message);
			break;
		}

	}
}
