package com.zendenia.core.base.dao;

import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.messages.ExceptionMessages;
import com.zendenia.util.Assert;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Maps DAO interface classes to their implementation classes, read from the com.zendenia.core.Dao
 * extension point on first use. Implementations are built with their (IDAOFactory) constructor.
 */
public class DaoRegistry {

	public static final String DAO_EXTENSION_POINT = "com.zendenia.core.Dao";

	private Map currentDaoMap;

	/**
	 * Reads the interface and implementation attributes of every contributed element, loading each
	 * class through the contributing bundle. Fails with an assertion when there are no
	 * contributions, and with AgileRuntimeException when a class cannot be loaded.
	 */
	private Map getDaoMapFromExtensions() {
		Map map = new HashMap();
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
				DAO_EXTENSION_POINT);
		Assert.isNotNull(elements, ExceptionMessages.DAO_REGISTRY_NO_DAO_PROVIDER_FOUND);
		Assert.isTrue(elements.length > 0, ExceptionMessages.DAO_REGISTRY_NO_DAO_PROVIDER_FOUND);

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
	 * Lazy; synchronized because DAOs are asked for from many threads.
	 */
	private synchronized Map getCurrentDaoMap() {
		if (currentDaoMap == null)
			currentDaoMap = getDaoMapFromExtensions();
		return currentDaoMap;
	}

	/**
	 * Builds a new implementation of the DAO interface for the factory.
	 */
	public <E> E createDao(Class<E> interfaceClass, IDAOFactory factory) {
		Assert.isNotNull(interfaceClass);
		Assert.isNotNull(factory);
		Class implementationClass = (Class) getCurrentDaoMap().get(interfaceClass);
		if (implementationClass == null)
			throw new AgileRuntimeException(ExceptionMessages.DAO_REGISTRY_NO_EXTENSION_DEFINED + ": "
					+ interfaceClass.getName());
		try {
			return interfaceClass.cast(implementationClass.getConstructor(IDAOFactory.class).newInstance(factory));
		} catch (NoSuchMethodException e) {
			throw new AgileRuntimeException(ExceptionMessages.DAO_REGISTRY_COULD_NOT_INSTANTIATE_DAO_PROVIDER, e);
		} catch (InstantiationException e) {
			throw new AgileRuntimeException(ExceptionMessages.DAO_REGISTRY_COULD_NOT_INSTANTIATE_DAO_PROVIDER, e);
		} catch (IllegalAccessException e) {
			throw new AgileRuntimeException(ExceptionMessages.DAO_REGISTRY_COULD_NOT_INSTANTIATE_DAO_PROVIDER, e);
		} catch (InvocationTargetException e) {
			throw new AgileRuntimeException(ExceptionMessages.DAO_REGISTRY_COULD_NOT_INSTANTIATE_DAO_PROVIDER, e);
		} catch (ClassCastException e) {
			throw new AgileRuntimeException(ExceptionMessages.DAO_REGISTRY_COULD_NOT_INSTANTIATE_DAO_PROVIDER, e);
		}
	}

}
