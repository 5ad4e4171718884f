package com.zendenia.core.processor;

import com.zendenia.core.CorePlugin;
import com.zendenia.core.businesslogic.AWF;
import com.zendenia.core.businesslogic.AbstractAWF;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;

import java.util.HashMap;
import java.util.Map;

/**
 * Injects the AbstractAWF objects configured for use in agileDS.
 * 
 */
public class AWFInjector {

	/**
	 * Map keys under which scripts find the stdout and stderr buffers.
	 */
	public static final String STDOUT_STRING_BUILDER = "stdoutStringBuilder";
	public static final String STDERR_STRING_BUILDER = "stderrStringBuilder";

	/**
	 * 
	 * Creates the Map for injection, with the registered AWF's referenced via
	 * calling_name.
	 * 
	 * @param connection
	 *            connection set on every AWF and added to the map
	 * @return Injection Map
	 */
	public static Map<String, Object> createInjectionMap(final IConnection connection) throws AgileException {
		final Map<String, Object> map = new HashMap<String, Object>();
		
		// populate the registered awf's
		final Map<String, AbstractAWF> awfs = CorePlugin.getAwfRegistry()
				.getAWFs();
		// The registry creates new instances on each call, so setting the connection does not
		// affect other maps.
		for (String awfCallingName : awfs.keySet()) {
			final AbstractAWF awf = awfs.get(awfCallingName);
			awf.setConnection(connection);
			map.put(awfCallingName, awf);
		}
		
		// StringBuilders for stdout and stderr
		map.put(STDOUT_STRING_BUILDER, new StringBuilder());
		// A new, empty buffer is created per map, so separate runs do not share output.
		map.put(STDERR_STRING_BUILDER, new StringBuilder());
		
		// Add the AWF object
		AWF awf = new AWF();
		awf.setConnection(connection);
		map.put("AWF", awf);
		
		// Add the connection itself
		map.put("connection", connection);
		
		return map;
	}
}
