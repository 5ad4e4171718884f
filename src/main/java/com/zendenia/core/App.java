/*
 * Static registry that builds one instance per manager implementation and wires its dependencies
 * by reflection. Each getter goes through instantiateWithDepth, which asks CorePlugin's manager
 * registry for the implementation class and reuses or creates its single instance. It then marks
 * the interface as in progress and recursively injects public setters ending in Mgr or Delegate.
 * Next it injects factories by name from the map given to setFactories, and finally caches the
 * wired instance. The in-progress map lets two managers depend on each other: the nested lookup
 * receives the partly wired instance instead of recursing again.
 */
package com.zendenia.core;

import com.zendenia.core.agent.IAgentMgr;
import com.zendenia.core.agent.services.IServiceTimerMgr;
import com.zendenia.core.base.IAuthMgr;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.ITestMgr;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.businesslogic.IBusinessLogic;
import com.zendenia.core.businesslogic.IBusinessLogicInternal;
import com.zendenia.core.calendar.ICalendarMgr;
import com.zendenia.core.dispatcher.IDispatcherMgr;
import com.zendenia.core.event.IEventMgr;
import com.zendenia.core.event.IEventTimeMgr;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.executionUnit.IExecutionUnitMgr;
import com.zendenia.core.history.IHistoryMgr;
import com.zendenia.core.instance.IInstanceMgr;
import com.zendenia.core.log.ILogMgr;
import com.zendenia.core.observable.IObservableMgr;
import com.zendenia.core.reporting.IReportingMgr;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.ILoginMgr;
import com.zendenia.core.resource.IResourceMgr;
import com.zendenia.core.service.IServiceMgr;
import com.zendenia.core.transfer.ITransferMgr;
import com.zendenia.core.validation.IValidationMgr;
import com.zendenia.core.variable.IEntryMgr;
import com.zendenia.core.variable.IVariableMgr;
import com.zendenia.core.xml.IXMLImportExportMgr;
import com.zendenia.util.Assert;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Class that acts as a Storage facility for the managers and factories. Every
 * manager interface known by the injection framework can be obtained by
 * getMgrImplementationFromInterface(Class manager); factories are set with
 * setFactories(Map factories). <br/> <br/>
 * This instantiating class has some rules! <br/> <br/>
 * Methods that inject dependencies must follow those rules: <br/>
 * 1)Be 'public void' <br/>
 * 2)Start with 'set' <br/>
 * 3)Single parameter !!!!Names must end with Mgr, Factory or Delegate!!!! <br/>
 * Eg: public void setLogMgr(ILogMgr logMgr);
 */
public class App {

	private static final String FACTORY_SETTER_POSTFIX = "Factory";

	private static final String MGR_SETTER_POSTFIX = "Mgr";

	private static final String DELEGATE_SETTER_POSTFIX = "Delegate";

	private static final String SETTER_PREFIX = "set";
	
	/**
	 * Interfaces whose instance is currently being injected; an entry lives only from the put in
	 * instantiateWithDepth until its finally block.
	 */
	private static final Map<Class, Object> interfaceToInitializingImplementation = new HashMap<Class, Object>();

	/**
	 * Fully wired instances, checked before the registry is consulted, so each interface is wired
	 * once.
	 */
	private static final Map<Class, Object> interfaceToInitializedImplementation = new HashMap<Class, Object>();

	/**
	 * One instance per implementation class, so two interfaces mapped to the same class share one
	 * object.
	 */
	private static final Map<Class, Object> implementationClassToInstance = new HashMap<Class, Object>();

	/**
	 * Keyed by the text between set and Factory in a setter name, e.g. setMainFactory looks up
	 * "Main"; replaced wholesale by setFactories.
	 */
	private static Map<String, IDAOFactory> factoryNameToFactory = new HashMap<String, IDAOFactory>();

	/**
	 * Holds only the last object injected under each factory name; reinitDependent works on that
	 * object alone.
	 */
	private static final Map<String, Object> factoryNameToDependent = new HashMap<String, Object>();

	/**
	 * Resolution order: an instance still being wired is returned as is, then a finished one, and
	 * only then is the registry asked; a registry miss throws AgileRuntimeException.
	 */
	private static Object instantiateWithDepth(Class interfaceClass,
			int instantiationDepth) {
		if (interfaceToInitializingImplementation.get(interfaceClass) != null) {
			return interfaceToInitializingImplementation.get(interfaceClass);
		}

		Object existing = interfaceToInitializedImplementation
				.get(interfaceClass);

		if (existing != null) {
			return existing;
		}

		Class implementationClass = CorePlugin.getManagerRegistry()
				.getImplementationClass(interfaceClass);

		if (implementationClass == null) {
			throw new AgileRuntimeException(
					"No implementation associated to this interface: "
							+ interfaceClass);
		} else {	
			// An instance already created for another interface mapped to the same class is reused
			// and goes through injection again under this interface.
			Object object = getInstanceForImplementationClass(implementationClass);
			// Return the instance if it is already initialized
			if (interfaceToInitializedImplementation.get(interfaceClass) != null) {
				return interfaceToInitializedImplementation.get(interfaceClass);
			} 			
			// Marked as in progress before injecting, so that nested lookups of the same interface
			// stop at the in-progress check at the top of this method.
			interfaceToInitializingImplementation.put(interfaceClass, object);
			// The finally clears the in-progress mark even when injection throws, so the failed
			// interface is not cached and a later call retries; the instance itself stays in
			// implementationClassToInstance, possibly partly wired.
			try {
				setMgrInjections(object, instantiationDepth + 1);
				setFactoryInjections(object);
						
			} finally {
				interfaceToInitializingImplementation.remove(interfaceClass);
			}
			// Cached only after both injection passes have succeeded.
			interfaceToInitializedImplementation.put(interfaceClass, object);
			
			return object;
		}
	}

	private static Object getInstanceForImplementationClass(
			Class implementationClass) {
		Object object = implementationClassToInstance.get(implementationClass);

		if (object != null) {
			return object;
		} else {
			try {
				object = implementationClass.newInstance();
			} catch (InstantiationException e) {
				throw new AgileRuntimeException("Could not instantiate implementation: " + implementationClass,e);
			} catch (IllegalAccessException e) {
				throw new AgileRuntimeException("Could not instantiate implementation: " + implementationClass,e);
			}

			implementationClassToInstance.put(implementationClass, object);
			return object;
		}

	}

	/**
	 * Injects every public method, inherited ones included, named set…Mgr or set…Delegate, e.g.
	 * setBobjXi40Mgr in ValidationBobjXi40Mgr receives the resolved IBobjXi40Mgr.
	 */
	public static void setMgrInjections(Object object, int instantiationDepth) {
		Method[] methods = object.getClass().getMethods(); // else cannot set
															// inherited mgrs
		for (Method element : methods) {
			String methodName = element.getName();
			if (methodName.startsWith(SETTER_PREFIX)
					&& (methodName.endsWith(MGR_SETTER_POSTFIX) || methodName
							.endsWith(DELEGATE_SETTER_POSTFIX))) {
				// The first parameter type is the interface to resolve, so it must have an
				// implementation in the manager registry.
				Class dependencyClass = element.getParameterTypes()[0]; 	
				Object dependencyObject = instantiateWithDepth(dependencyClass,instantiationDepth);
				invoke(element, object, dependencyObject);
			}
		}
	}

	/**
	 * Only methods declared on the object's own class are seen here, not inherited ones, unlike
	 * Mgr injection.
	 */
	private static void setFactoryInjections(Object object) {
		Method[] methods = object.getClass().getDeclaredMethods();
		for (Method element : methods) {
			String methodName = element.getName();
			if (methodName.startsWith(SETTER_PREFIX)
					&& methodName.endsWith(FACTORY_SETTER_POSTFIX)) {

				String factoryName = methodName.substring(SETTER_PREFIX
						.length(), methodName.length()
						- FACTORY_SETTER_POSTFIX.length());

				// A method named exactly setFactory would yield an empty key and is rejected.
				Assert
						.isTrue(
								factoryName.length() > 0,
								"Cannot have zero-length factory name: "
										+ object.getClass());

				Object dependencyObject = factoryNameToFactory
						.get(factoryName);

				// Every Factory setter needs its name in the map, so setFactories must have
				// supplied that name before the manager is first requested.
				Assert.isNotNull(dependencyObject, "No factory found: "
						+ object.getClass() + ":" + factoryName);

				invoke(element, object, dependencyObject);
				// Overwrites any earlier dependent recorded for the same name.
				factoryNameToDependent.put(factoryName, object);

			}
		}
	}

	/**
	 * Any reflection failure, including an exception thrown by the setter itself, is wrapped in
	 * AgileRuntimeException naming the method and value.
	 */
	private static void invoke(Method method, Object object,
			Object dependencyObject) {
		try {
			method.invoke(object, dependencyObject);
		} catch (Exception e) {
			throw new AgileRuntimeException(
					"Could not invoke method to set dependency: " + method
							+ ": " + dependencyObject, e);
		}
	}

	/**
	 * Re-runs all factory setters of the last object recorded for factoryName so it picks up the
	 * current map, e.g. after setFactories replaced it; does nothing when no object used that
	 * name.
	 */
	public static void reinitDependent(String factoryName) {
		Assert.isNotNull(factoryName);
		Object dependent = factoryNameToDependent.get(factoryName);

		if (dependent != null) {
			setFactoryInjections(dependent);
		}
	}

	//MANAGER ACCESS
	
	/**
	 * Manager of connection database
	 */
	public static IConnectionMgr getConnectionMgr() {
		return (IConnectionMgr) instantiateFromInterface(IConnectionMgr.class);
	}

	/**
	 * Manager of user login and logout
	 */
	public static ILoginMgr getLoginMgr() {
		return (ILoginMgr) instantiateFromInterface(ILoginMgr.class);
	}

	/**
	 * Manager of agents
	 */
	public static IAgentMgr getAgentMgr() {
		return (IAgentMgr) instantiateFromInterface(IAgentMgr.class);
	}

	public static ITransferMgr getTransferMgr() {
		return (ITransferMgr) instantiateFromInterface(ITransferMgr.class);
	}

	public static IExecutionUnitMgr getExecutionUnitMgr() {
		return (IExecutionUnitMgr) instantiateFromInterface(IExecutionUnitMgr.class);
	}

	public static IValidationMgr getValidationMgr() {
		return (IValidationMgr) instantiateFromInterface(IValidationMgr.class);
	}

	public static IEventMgr getEventMgr() {
		return (IEventMgr) instantiateFromInterface(IEventMgr.class);
	}
	
	public static IEventTimeMgr getEventTimeMgr() {
		return (IEventTimeMgr) instantiateFromInterface(IEventTimeMgr.class);
	}

	/**
	 * Instance manager
	 */
	public static IInstanceMgr getInstanceMgr() {
		return (IInstanceMgr) instantiateFromInterface(IInstanceMgr.class);
	}

	public static IDispatcherMgr getDispatcherMgr() {
		return (IDispatcherMgr) instantiateFromInterface(IDispatcherMgr.class);
	}

	public static IServiceMgr getServiceMgr() {
		return (IServiceMgr) instantiateFromInterface(IServiceMgr.class);
	}

	public static IBaseMgr getBaseMgr() {
		return (IBaseMgr) instantiateFromInterface(IBaseMgr.class);
	}

	public static IBusinessLogic getBusinessLogic() {
		return (IBusinessLogic) instantiateFromInterface(IBusinessLogic.class);
	}

	public static IBusinessLogicInternal getBusinessLogicInternal() {
		return (IBusinessLogicInternal) instantiateFromInterface(IBusinessLogicInternal.class);
	}

	public static IObservableMgr getObservableMgr() {
		return (IObservableMgr) instantiateFromInterface(IObservableMgr.class);
	}

	public static IHistoryMgr getHistoryMgr() {
		return (IHistoryMgr) instantiateFromInterface(IHistoryMgr.class);
	}

	public static ICalendarMgr getCalendarMgr() {
		return (ICalendarMgr) instantiateFromInterface(ICalendarMgr.class);
	}

	public static IResourceMgr getResourceMgr() {
		return (IResourceMgr) instantiateFromInterface(IResourceMgr.class);
	}

	/**
	 * Log manager
	 */
	public static ILogMgr getLogMgr() {
		// Goes through the generic lookup, which reaches the same cached path as the other
		// getters.
		return (ILogMgr)getMgrImplementationFromInterface(ILogMgr.class);

	}

	public static IEntryMgr getEntryMgr() {
		return (IEntryMgr) instantiateFromInterface(IEntryMgr.class);
	}
	
	/**
	 * Get variable manager
	 */

	public static IVariableMgr getVariableMgr() {
		return (IVariableMgr) instantiateFromInterface(IVariableMgr.class);
	}

	public static IAuthMgr getAuthMgr() {
		return (IAuthMgr) instantiateFromInterface(IAuthMgr.class);
	}

	public static IReportingMgr getReportingMgr() {
		return (IReportingMgr) instantiateFromInterface(IReportingMgr.class);
	}

	public static IServiceTimerMgr getServiceTimerMgr() {
		return (IServiceTimerMgr) instantiateFromInterface(IServiceTimerMgr.class);
	}

	public static IXMLImportExportMgr getXMLImportExportMgr() {
		return (IXMLImportExportMgr) instantiateFromInterface(IXMLImportExportMgr.class);
	}

	public static ITestMgr getTestMgr() {
		return (ITestMgr) instantiateFromInterface(ITestMgr.class);
	}

	/**
	 * Returns the live map itself, so changes made through it affect later injections.
	 */
	public static Map<String, IDAOFactory> getFactories() {
		return factoryNameToFactory;
	}

	/**
	 * Replaces the reference rather than merging; objects already wired keep their old factories
	 * until reinitDependent.
	 */
	public static void setFactories(Map<String, IDAOFactory> factories) {
		App.factoryNameToFactory = factories;
	}
	

	public static Object getMgrImplementationFromInterface(Class clazz) {
		return instantiateFromInterface(clazz);
	}

	/**
	 * Each element must be an interface Class; an instance shared by two interfaces appears once
	 * in the resulting set.
	 */
	public static Set getMgrImplementationsFromInterfaceSet(Set classes) {
		Assert.isNotNull(classes);
		Iterator iterator = classes.iterator();
		Set result = new HashSet();
		while (iterator.hasNext()) {
			Class clazz = (Class) iterator.next();
			Assert.isTrue(clazz.isInterface());
			result.add(instantiateFromInterface(clazz));
		}
		return result;
	}
	
	/**
	 * All getters funnel here with depth 0.
	 */
	private static Object instantiateFromInterface(Class interfaceClass) {
		return instantiateWithDepth(interfaceClass, 0);
	}

}
