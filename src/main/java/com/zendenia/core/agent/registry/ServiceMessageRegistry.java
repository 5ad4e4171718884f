package com.zendenia.core.agent.registry;

import com.zendenia.core.businesslogic.AbstractAWF;
import com.zendenia.core.exceptions.AgileException;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Registry for AWFs using native Eclipse RCP Platform mechanisms
 * (extension points, ...)
 *
 */
public class ServiceMessageRegistry {

	/**
	 * Gets a list of all AWFs from extensions and instanciates them
	 * @return
	 * @throws AgileException
	 */
	@SuppressWarnings("rawtypes")
	public Map<String, AbstractAWF> getAWFs() throws AgileException {
		Map<String, Class<AbstractAWF>> awFsFromExtensions = getAWFsFromExtensions();

		Map<String, AbstractAWF> returnValue = new HashMap<String, AbstractAWF>();
		for (String awfCallingName : awFsFromExtensions.keySet()) {
			Class<AbstractAWF> clazz = awFsFromExtensions.get(awfCallingName);
			AbstractAWF awfInstance;
			try {
				awfInstance = clazz.newInstance();
				returnValue.put(awfCallingName, awfInstance);
			} catch (InstantiationException e) {
				// Carry on but do not instantiate function
				continue;
			} catch (IllegalAccessException e) {
				// Carry on but do not instantiate function
				continue;
			}
		}
		return returnValue;
	}

	/**
	 * Retrieve AWFs from Java Extension Points in Classical Eclipse RCP
	 * mode
	 * 
	 * @return
	 * @throws AgileException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Map<String, Class<AbstractAWF>> getAWFsFromExtensions()
			throws AgileException {
		Map<String, Class<AbstractAWF>> awfMap = new HashMap<String, Class<AbstractAWF>>();
		IConfigurationElement[] configElements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.zendenia.core.AWFep");
		for (IConfigurationElement element : configElements) {
			String theName = null;
			String theClass = null;
			try {
				// Perform an ETL of the Extension information
				theName = element.getAttribute("calling_name");
				theClass = element.getAttribute("class");
				Bundle bundle = Platform
						.getBundle(element.getNamespaceIdentifier());
				Class<AbstractAWF> clazz = (Class<AbstractAWF>) bundle
						.loadClass(theClass);
				// Register in global map
				awfMap.put(theName, clazz);
			} catch (InvalidRegistryObjectException e) {
				throw new AgileException(
						"Could not find Class specified by extension: "
								+ theClass, e);
			} catch (ClassNotFoundException e) {
				throw new AgileException(
						"Could not find Class specified by extension: "
								+ theClass, e);
			}
		}
		return awfMap;
	}
}
