/*
 * Manual check of LogFinder's ancestor lookup. It removes the sample mapping and expects the
 * system logger for SampleEntity, then registers the ancestor to the model key and expects the
 * model logger. Mismatches are reported by logging at SEVERE, not by throwing.
 */
package services.logging.tests;

import services.logging.ILogger;
import services.logging.LogFinder;
import services.logging.Loggable;

public class LogFinderTester {

	public static void main(String[] args) {
		LogFinderTester logFinderTester = new LogFinderTester();

		// Only the custom test runs; the preconfigured test relies on the seeded sample mapping
		// still being present.
		logFinderTester.testWithCustomInitialization();
	}

	@SuppressWarnings("unused")
	private void testWithPreconfiguredInitialization() {
		SampleEntity sampleEntity = new SampleEntity();
		ILogger sampleEntityLogger = LogFinder.find(sampleEntity);

		System.out.println("logger: " + (sampleEntityLogger != null ? sampleEntityLogger.getName() : null));
		if (sampleEntityLogger != null) {
			sampleEntityLogger.log(ILogger.Level.INFO, "some message");
		}
	}

	private void testWithCustomInitialization() {

		SampleEntity sampleEntity = new SampleEntity();
		String TYPE_NAME = "services.logging.tests.SampleEntityAncestor";

		// -- ensure is removed and restore it after finishing the tests
		LogFinder.unregisterLoggableType(TYPE_NAME);

		// With no mapping, the search reaches Object above SampleEntityAncestor and falls back to
		// the System Logger.
		ILogger sampleEntityLogger = LogFinder.find(sampleEntity);
		if (!sampleEntityLogger.getName().equals(Loggable.SYSTEM_LOGGER_KEY)) {
			sampleEntityLogger.log(ILogger.Level.SEVERE,
					"was supposed to get a 'Loggable.SYSTEM_LOGGER_KEY' as default logger");
		}

		// Registering here also restores the mapping that was removed above.
		LogFinder.registerLoggableTypeToLogger(TYPE_NAME, Loggable.MODEL_LOGGER_KEY);

		sampleEntityLogger = LogFinder.find(sampleEntity);
		if (!sampleEntityLogger.getName().equals(Loggable.MODEL_LOGGER_KEY)) {
			sampleEntityLogger.log(
					ILogger.Level.SEVERE,
					"was supposed to get a 'Loggable.MODEL_LOGGER_KEY' but got '"
							+ sampleEntityLogger.getName() + "'");
		} else {
			sampleEntityLogger.log(ILogger.Level.INFO, "success");
		}
	}
}
