/*
 * Builds PropertyWrapper trees from domain objects. Each wrapper holds the reflected, formatted
 * properties of one object, and selected related objects become named child wrappers. Agents get
 * up to three service children, calendars get one child per excluded date, and resources get one
 * child per slot, each named "Slot".
 */
package com.zendenia.core.properties;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.calendar.bo.ObjDateCalendar;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.util.reflectdiff.ReflectHelper;

public class DefaultEntityProperties {

	/**
	 * The root wrapper has an empty name. Each of the three services is added only when it is
	 * non-null, named by the service's own name, in dispatcher, execution, event order.
	 */
	public static PropertyWrapper buildPropertyWrapper(ObjAgent agent) {
		PropertyWrapper propertyWrapper = new PropertyWrapper("", ReflectHelper.getFormattedProperties(agent));
		if (agent.getServiceDispatcher() != null) {
			PropertyWrapper subPropertyWrapper = newPropertyWrapper(agent.getServiceDispatcher().getName(), agent.getServiceDispatcher());
			propertyWrapper.addReference(subPropertyWrapper);
		}
		if (agent.getServiceExecution() != null) {
			PropertyWrapper subPropertyWrapper = newPropertyWrapper(agent.getServiceExecution().getName(), agent.getServiceExecution());
			propertyWrapper.addReference(subPropertyWrapper);
		}
		if (agent.getServiceEvent() != null) {
			PropertyWrapper subPropertyWrapper = newPropertyWrapper(agent.getServiceEvent().getName(), agent.getServiceEvent());
			propertyWrapper.addReference(subPropertyWrapper);
		}
		return propertyWrapper;
	}

	public static PropertyWrapper newPropertyWrapper(Object object) {
		return newPropertyWrapper("", object);
	}
	
	/**
	 * Properties come from ReflectHelper.getFormattedProperties. The one-argument overload passes
	 * an empty name, which the calendar and resource roots use.
	 */
	public static PropertyWrapper newPropertyWrapper(String name, Object object) {
		PropertyWrapper propertyWrapper = new PropertyWrapper(name, ReflectHelper.getFormattedProperties(object));
		return propertyWrapper;
	}

	public static PropertyWrapper buildPropertyWrapper(ObjCalendar calendar) {
		PropertyWrapper propertyWrapper = newPropertyWrapper(calendar);
		// getExcludedDates() must not be null, since a for-each over null throws
		// NullPointerException. An empty collection yields no children.
		for (ObjDateCalendar excludedDateCalendar : calendar.getExcludedDates()) {
			propertyWrapper.addReference(newPropertyWrapper(excludedDateCalendar.getName(), excludedDateCalendar));
		}
		return propertyWrapper;
	}	
	
	public static PropertyWrapper buildPropertyWrapper(ObjResource resource) {
		PropertyWrapper propertyWrapper = newPropertyWrapper(resource);
		// All slot children share the name "Slot", so only their order, which follows getSlots()
		// iteration, tells them apart in the details text.
		for (ResourceSlot resourceSlot : resource.getSlots()) {
			propertyWrapper.addReference(newPropertyWrapper("Slot", resourceSlot));
		}
		return propertyWrapper;
	}

}
