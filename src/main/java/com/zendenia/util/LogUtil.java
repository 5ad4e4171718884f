/*
 * Hands out one log provider per class from a synchronized cache, and configures log4j from the
 * properties held by the application context.
 */
package com.zendenia.util;

import com.zendenia.core.ApplicationContext;
import com.zendenia.core.exceptions.AgileConfigException;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.log.provider.LogProvider;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.PropertyConfigurator;

public class LogUtil {
	/**
	 * Guarded by the synchronized getLogProvider; entries are never removed.
	 */
	private static final Map<Class<?>, ILogProvider> logProviders = new HashMap<Class<?>, ILogProvider>();

	public synchronized static ILogProvider getLogProvider(Class<?> clazz) {
		// Check and insert run under one lock, so each class gets exactly one provider.
		if (logProviders.containsKey(clazz))
			return logProviders.get(clazz);

		ILogProvider newLogProvider = new LogProvider(clazz);
		logProviders.put(clazz, newLogProvider);
		return newLogProvider;
	}

	public static void initializeLogging(String filename)
			throws AgileConfigException {
		// The file name is stored before validation; if validation fails, log4j is not configured
		// by this call.
		ApplicationContext.getInstance().setLogFilename(filename);
		if (!ApplicationContext.getInstance().validateLog4J()) {
			return;
		}
		// configureAndWatch also starts a log4j watchdog thread that reloads the file when it
		// changes.
		if (ApplicationContext.getInstance().isWatchLogProperties())
			PropertyConfigurator.configureAndWatch(ApplicationContext
					.getInstance().getLog4JProperties());
		else
			PropertyConfigurator.configure(ApplicationContext.getInstance()
					.getLog4JProperties());
	}
}
