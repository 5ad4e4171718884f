/*
 * Eclipse platform helpers: find the local location of a bundle's root, echo a plugin's log
 * messages to the console, and test a set for an element of one exact class.
 */
package com.zendenia.util;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;

public class PlatformUtil {
	
	public static String getInstallDirectoryFromBundle(Bundle bundle) {
		URL rootUrl = bundle.getEntry("/");
		String location = "";
		try {
			// On an IOException the stack trace is printed and "" is returned.
			location = FileLocator.resolve(rootUrl).getFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return location;
	}
	
	/**
	 * Activates logging ILogEntries to the console
	 * @param plugin
	 */
	public static void activateConsoleDebugging(Plugin plugin) {
		plugin.setDebugging(true);
		// Each call adds another listener, so calling twice prints every message twice.
		plugin.getLog().addLogListener(new ILogListener() {
			public void logging(IStatus status, String plugin) {
				System.out.println(status.getMessage());
				System.out.flush();
			}
		});
	}
	
	public static boolean setContainsInstanceOf(Set<?> set, Class<?> clazz) {
		Iterator<?> itr = set.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			// Requires an exact class match: for a set holding an ArrayList, List.class or
			// AbstractList.class gives false.
			if (obj.getClass().equals(clazz)) {
				return true;
			}
		}
		return false;
	}

}
