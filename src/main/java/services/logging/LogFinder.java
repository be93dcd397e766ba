/*
 * Chooses which ILogger handles a given object by walking up its superclass chain and checking a
 * static map from fully qualified class names to logger keys. The map is created lazily and seeded
 * with one sample mapping. The register and unregister methods edit that map and find reads it, so
 * each change is process-wide and affects every later lookup. Failures inside these methods are
 * caught and logged rather than propagated.
 */
package services.logging;

import java.util.HashMap;

import services.logging.ILogger.Level;
import services.logging.impl.DefaultLogger;

@SuppressWarnings("unused")
public class LogFinder {

	private LogFinder() {
	}

	/**
	 * Keyed by Class.getName(), so nested classes must be registered under their binary names,
	 * such as a.b.Outer$Inner.
	 */
	private static HashMap<String, String> knownLoggableTypeLogKeys = null;

	/**
	 * Every read and write goes through this getter, so the seed entry is in place before any of
	 * them.
	 */
	private static HashMap<String, String> getKnownLoggableTypeLogKeys() {
		if (knownLoggableTypeLogKeys == null) {
			knownLoggableTypeLogKeys = new HashMap<String, String>();

			// sample mapping; further types are registered by client code

			knownLoggableTypeLogKeys.put(
					"services.logging.tests.SampleEntityAncestor", Loggable.MODEL_LOGGER_KEY);
		}
		return knownLoggableTypeLogKeys;
	}

	/**
	 * Only adds mappings. An existing mapping with a non-null key is left unchanged and reported
	 * at FINE, and null arguments are rejected without touching the map.
	 */
	public static void registerLoggableTypeToLogger(String loggableType, String loggerKey) {

		try {

			if (loggableType == null || loggerKey == null) {
				LogFinder.getDefaultLogger().log(Level.FINE,
						"Unable to register type. Invalid arguments.");
				return;
			}

			boolean keyExists = LogFinder.getKnownLoggableTypeLogKeys().containsKey(loggableType);
			String matchedLoggerKey = keyExists ? LogFinder.getKnownLoggableTypeLogKeys().get(
					loggableType) : null;

			if (keyExists) {
				if (matchedLoggerKey != null) {
					LogFinder.getDefaultLogger().log(
							Level.FINE,
							"Unable to register type. Type is already registered for logger '"
									+ matchedLoggerKey + "'");
				} else {
					LogFinder.getDefaultLogger().log(
							Level.FINE,
							"Type '" + loggableType
									+ "' is already registered but without a key mapping. Adding the mapping");
					LogFinder.getKnownLoggableTypeLogKeys().put(loggableType, loggerKey);

				}
			} else {
				LogFinder.getDefaultLogger().log(
						Level.INFO,
						"Adding mapping for type '" + loggableType + "' on '" + loggerKey + "'");
				LogFinder.getKnownLoggableTypeLogKeys().put(loggableType, loggerKey);
			}
		} catch (Exception e) {
			LogFinder.getDefaultLogger().log(Level.SEVERE, e.getMessage());
			LogFinder.find(e).log(e, "registerLoggableTypeToLogger");
		}
	}

	/**
	 * After a type is removed, its descendants resolve through higher ancestors, or through the
	 * default logger once Object is reached.
	 */
	public static void unregisterLoggableType(String loggableType) {
		try {
			if (loggableType == null) {
				LogFinder.getDefaultLogger().log(Level.FINE,
						"Unable to un-register type. Invalid arguments.");
				return;
			}

			if (!LogFinder.getKnownLoggableTypeLogKeys().containsKey(loggableType)) {
				LogFinder.getDefaultLogger().log(Level.INFO,
						"Type '" + loggableType + "' is not registered. Ignoring.");
				return;
			}
			LogFinder.getDefaultLogger().log(Level.INFO, "Removing '" + loggableType + "'");
			LogFinder.getKnownLoggableTypeLogKeys().remove(loggableType);
		} catch (Exception e) {
			LogFinder.getDefaultLogger().log(Level.SEVERE, e.getMessage());
			LogFinder.find(e).log(e, "unregisterLoggableType");
		}
	}

	/**
	 * A null object or a plain Object instance gets the default logger. For any other object the
	 * class of o itself is never looked up; the search starts at its superclass. The result stays
	 * null if the lookup throws.
	 */
	public static ILogger find(Object o) {
		ILogger foundLogger = null;

		try {
			foundLogger = o == null || o.getClass().equals(Object.class) ? LogFinder.getDefaultLogger()
					: LogFinder.getFirstBaseAncestorLogger(o.getClass());
		} catch (Exception e) {
			LogFinder.find(e).log(e, "find");
		}
		return foundLogger;
	}

	/**
	 * Walks up one level per call. If the immediate superclass is Object, the default logger is
	 * used; if its name is mapped, a DefaultLogger for that key is built; otherwise the walk
	 * repeats from that superclass. Example: for SampleEntity, the superclass SampleEntityAncestor
	 * is mapped to Model Logger, so a Model Logger is returned; once it is unmapped, the next step
	 * sees Object and returns the System Logger.
	 */
	@SuppressWarnings({ "rawtypes" })
	private static ILogger getFirstBaseAncestorLogger(Class type) {
		ILogger firstBaseAncestorLogger = null;

		try {

			// get the first ancestor and see if a) it's not `Object` class and b) it's registered
			// with a logger key

			final Class currentImmediateAncestor = type.getSuperclass();
			final String currentImmediateAncestorName = currentImmediateAncestor.getName();

			if (currentImmediateAncestor.equals(Object.class)) {

				firstBaseAncestorLogger = LogFinder.getDefaultLogger();
			} else if (LogFinder.getKnownLoggableTypeLogKeys().containsKey(
					currentImmediateAncestorName)) {

				final String loggerKey = LogFinder.getKnownLoggableTypeLogKeys().get(
						currentImmediateAncestorName);
				// Builds a fresh wrapper on each lookup, but the underlying JUL logger is shared
				// by name.
				firstBaseAncestorLogger = DefaultLogger.getLogger(loggerKey);

			} else {

				// else, get the immediate ancestor of current class ancestor
				firstBaseAncestorLogger = LogFinder.getFirstBaseAncestorLogger(currentImmediateAncestor);
			}
		} catch (Exception e) {
			LogFinder.find(e).log(e, "getFirstBaseAncestorLogger");
		}

		return firstBaseAncestorLogger;
	}

	/**
	 * 
	 * @param type
	 *        Class expected to NOT be null.
	 * @return the top-most ancestor class directly below {@code Object}.
	 */
	@SuppressWarnings("rawtypes")
	private Class getTopMostEssentialAncestor(Class type) {
		Class topMostAncestor = null;
		try {
			if (type.getSuperclass().equals(Object.class)) {
				topMostAncestor = type;
			} else {
				topMostAncestor = this.getTopMostEssentialAncestor(type.getSuperclass());
			}
		} catch (Exception e) {
			LogFinder.find(e).log(e, "getTopMostEssentialAncestor");
		}
		return topMostAncestor;
	}

	@SuppressWarnings("rawtypes")
	private boolean typeAssociatedWith(Class type, String packagedClassName) {
		boolean isAssociated = false;
		try {
			Class namedType = Class.forName(packagedClassName);
			isAssociated = type.equals(namedType)
					|| namedType.equals(this.getTopMostEssentialAncestor(type));
		} catch (Exception e) {
			LogFinder.find(e).log(e, "typeAssociatedWith");
		}
		return isAssociated;
	}

	private static ILogger getSystemLogger() {
		return DefaultLogger.getLogger(Loggable.SYSTEM_LOGGER_KEY);
	}

	/**
	 * The default is a new wrapper on the System Logger name, created on every call.
	 */
	private static ILogger getDefaultLogger() {
		return new DefaultLogger();
	}
}
