/*
 * Starts an Equinox host once, then checks the bundle's registries. Each com.zendenia.core.Manager
 * element must yield, through App, an instance of its declared interface whose "Mgr" getters,
 * where they pair with setters, are all non-null. The job registry must turn an instance of a time
 * event into an EventTimeJob, and the entity registry must list three given concrete classes.
 */
package com.zendenia.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.base.bo.User;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.event.job.EventTimeJob;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.repository.bo.DummyConnection;
import com.zendenia.test.EquinoxHost;

/**
 * The bundle's plug-in files as Equinox reads them.
 */
public class BundleTest {

	@BeforeClass
	public static void startHost() throws Exception {
		EquinoxHost.start();
	}

	@Test
	public void everyManagerResolvesWithItsSettersFilled() throws Exception {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("com.zendenia.core.Manager");
		// At least one element is required, so an empty registry cannot pass the loop with no
		// checks.
		assertTrue(elements.length > 0);
		for (IConfigurationElement element : elements) {
			// The "interface" attribute names the class to look up. The "implementation" attribute
			// only labels a failure.
			Class<?> type = Class.forName(element.getAttribute("interface"));
			Object manager = App.getMgrImplementationFromInterface(type);
			assertTrue(element.getAttribute("implementation"), type.isInstance(manager));
			for (Method setter : manager.getClass().getMethods()) {
				String name = setter.getName();
				// A public setter such as setXMgr, taking one argument, leads to a check that
				// getXMgr() returns non-null.
				if (name.startsWith("set") && name.endsWith("Mgr") && setter.getParameterTypes().length == 1) {
					Method getter = getter(manager.getClass(), name.substring(3));
					// A setter without a public no-argument getter is skipped, because there is no
					// value to read.
					if (getter != null) {
						assertNotNull(manager.getClass().getName() + "." + name, getter.invoke(manager));
					}
				}
			}
		}
	}

	private static Method getter(Class<?> type, String property) {
		try {
			// getMethod finds public methods only, inherited ones included. A missing one gives
			// null.
			return type.getMethod("get" + property);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	@Test
	public void jobInstanceRegistryGivesAnEventTimeJob() throws Exception {
		ObjEventTime event = new ObjEventTime("every minute", new DummyConnection());
		Job job = CorePlugin.getJobInstanceRegistry().getNewJobForInstance(new EventInstance(event));
		assertTrue(job instanceof EventTimeJob);
	}

	@Test
	public void agileEntityRegistryHoldsTheContributedClasses() throws Exception {
		// Each of the three classes must appear in the registry's set of concrete classes.
		Set<?> concrete = CorePlugin.getAgileEntityRegistry().getConcreteAgileEntitySet();
		for (Class<?> contributed : new Class<?>[] { ObjTaskDefinition.class, User.class, ObjCalendar.class }) {
			assertTrue(contributed.getName(), concrete.contains(contributed));
		}
	}
}
