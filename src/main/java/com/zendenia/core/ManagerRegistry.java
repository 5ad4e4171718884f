/*
 * Looks up manager implementations. The first access through any public method builds the map from
 * the extension registry, and every later call, including additions and removals, works on that
 * same map.
 */
package com.zendenia.core;

import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.util.Assert;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Maps manager interface classes to their implementation classes. The map is loaded from the
 * com.zendenia.core.Manager extension point on first use and can then be changed at runtime. Raw
 * Map and Class types are used, so every value read back needs a cast.
 */
public class ManagerRegistry {

	private Map currentManagerMap;

	/**
	 * Each element contributes one pair, with both classes loaded through the bundle that declared
	 * it. A failure to load either class aborts the whole load with AgileRuntimeException. If an
	 * interface is declared twice, the pair from the later element is kept.
	 */
	private Map getManagerMapFromExtensions() {
		Map map = new HashMap();
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.zendenia.core.Manager");
		// Together these checks require at least one contributed element.
		Assert.isNotNull(elements, "Plugin could not find any relationship type to load from extension");
		Assert.isTrue(elements.length > 0, "Plugin could not find any relationship type to load from extension");

		Class interfaceClass, implementationClass;
		for (IConfigurationElement element : elements) {
			Bundle bundle = Platform.getBundle(element.getNamespaceIdentifier());
			try {
				interfaceClass = bundle.loadClass(element.getAttribute("interface"));
				implementationClass = bundle.loadClass(element.getAttribute("implementation"));
			} catch (InvalidRegistryObjectException e) {
				throw new AgileRuntimeException(e);
			} catch (ClassNotFoundException e) {
				throw new AgileRuntimeException(e);
			}
			map.put(interfaceClass, implementationClass);
		}
		return map;
	}

	/**
	 * The map is built only once. A removeManager call made before any lookup first loads the
	 * extensions and then removes the entry from them.
	 */
	private Map getCurrentManagerMap() {
		if (currentManagerMap == null)
			currentManagerMap = getManagerMapFromExtensions();
		return currentManagerMap;
	}

	public void addManager(Class interfaceClass, Class implementationClass) {
		Assert.isNotNull(interfaceClass);
		Assert.isNotNull(implementationClass);
		getCurrentManagerMap().put(interfaceClass, implementationClass);
	}

	public Class getImplementationClass(Class interfaceClass) {
		Assert.isNotNull(interfaceClass);
		// Returns null for an interface that has no entry.
		return (Class) getCurrentManagerMap().get(interfaceClass);
	}

	/**
	 * Collects the interfaces whose implementation is the given class or extends or implements it;
	 * for example, passing Object returns every registered interface.
	 */
	public Set getManagersInterfaceWhereImplementationChildOfClass(Class superclass) {
		Assert.isNotNull(superclass);
		Set set = new HashSet();
		for (Iterator iterator = getCurrentManagerMap().keySet().iterator(); iterator.hasNext();) {
			Class clazz = (Class) iterator.next();
			if (superclass.isAssignableFrom((Class) getCurrentManagerMap().get(clazz)))
				set.add(clazz);
		}
		return set;
	}

	public void removeManager(Class interfaceClass) {
		Assert.isNotNull(interfaceClass);
		getCurrentManagerMap().remove(interfaceClass);
	}

}
