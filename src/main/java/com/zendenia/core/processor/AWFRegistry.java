package com.zendenia.core.processor;

import com.zendenia.core.businesslogic.AbstractAWF;
import com.zendenia.core.exceptions.AgileException;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * 
 * Uses Extensions in order to discover AWF classes that can get injected,
 * keyed by their calling name.
 * 
 */
public class AWFRegistry {

	/**
	 * Loads all AWF's depending on the Extensions available to the Platform
	 * 
	 * @return map of calling name to AWF instance
	 * @throws AgileException
	 */
	public Map<String, AbstractAWF> getAWFs() throws AgileException {

		// the calling name of the awf will be the key,
		// the awf object will be the value
		final Map<String, Class<AbstractAWF>> awFsFromExtensions = this
				.getAWFsFromExtensions();

		final Map<String, AbstractAWF> returnValue = new HashMap<String, AbstractAWF>();

		// The no-argument constructor is used. Classes that cannot be instantiated are skipped
		// without a trace, so the map can have fewer entries than extensions.
		for (String awfCallingName : awFsFromExtensions.keySet()) {
			final Class<AbstractAWF> clazz = awFsFromExtensions
					.get(awfCallingName);

			try {
				final AbstractAWF awfInstance = clazz.newInstance();
				returnValue.put(awfCallingName, awfInstance);
			} catch (InstantiationException e) {
				// TODO log this
			} catch (IllegalAccessException e) {
				// TODO log this
			}
		}

		return returnValue;
	}

	private Map<String, Class<AbstractAWF>> getAWFsFromExtensions()
			throws AgileException {

		// Keys are calling names. A later extension with the same calling name replaces an earlier
		// one.
		final Map<String, Class<AbstractAWF>> awfMap = new HashMap<String, Class<AbstractAWF>>();

		final IConfigurationElement[] configElements = Platform
				.getExtensionRegistry().getConfigurationElementsFor(
						"com.zendenia.core.AWFep");
		// With no extensions for the point, an empty map is returned.
		for (IConfigurationElement element : configElements) {
			String theName = null;
			String theClass = null;
			try {
				theName = element.getAttribute("calling_name");
				theClass = element.getAttribute("class");

				// Get the bundle contributing the extension
				final Bundle bundle = Platform.getBundle(element
						.getNamespaceIdentifier());

				// The class is loaded through the contributing bundle so that bundle's own class
				// path is used. The cast is unchecked, so a class that does not extend AbstractAWF
				// fails only later, when it is used.
				final Class<AbstractAWF> clazz = (Class<AbstractAWF>) bundle
						.loadClass(theClass);

				// Add the awf class to the map
				awfMap.put(theName, clazz);
			} catch (InvalidRegistryObjectException e) {
				// Any unloadable extension aborts the whole lookup rather than being skipped.
				throw new AgileException(new StringBuilder(
						"Could not find Class specified by extension: ")
						.append(theClass).toString(), e);
			} catch (ClassNotFoundException e) {
				throw new AgileException(new StringBuilder(
						"Could not find Class specified by extension: ")
						.append(theClass).toString(), e);
			}
		}

		return awfMap;
	}
}
