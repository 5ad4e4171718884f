package com.zendenia.test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

import com.zendenia.core.ApplicationContext;
import com.zendenia.util.LogUtil;

/**
 * Starts Equinox once in this JVM around the built bundle (target/classes), with the Equinox
 * bundles of the test class path. The test class loader is the bundles' parent, with boot
 * delegation, so the tests and the bundle share the same classes and registries. The application
 * context is made on a copy of the shipped AWF home, under target/test-home.
 */
public final class EquinoxHost {

	private static boolean started;

	private EquinoxHost() {
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		StringBuilder bundles = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File file = new File(entry);
			String name = file.getName();
			if (name.startsWith("org.eclipse.") && !name.startsWith("org.eclipse.osgi")) {
				bundles.append("reference:file:").append(file.getAbsolutePath())
						.append(name.startsWith("org.eclipse.equinox.common") ? "@2:start," : "@start,");
			}
		}
		bundles.append("reference:file:").append(new File("target/classes").getAbsolutePath()).append("@start");
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.bundles", bundles.toString());
		properties.put("osgi.parentClassloader", "app");
		properties.put("org.osgi.framework.bootdelegation", "*");
		properties.put("osgi.configuration.area", new File("target/test-equinox").getAbsolutePath());
		properties.put("osgi.clean", "true");
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.noShutdown", "true");
		EclipseStarter.setInitialProperties(properties);
		EclipseStarter.startup(new String[0], null);
		File config = new File("target/test-home/config");
		config.mkdirs();
		for (File file : new File("awf-home/config").listFiles()) {
			Files.copy(file.toPath(), new File(config, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		System.setProperty("awf.home", config.getParentFile().getAbsolutePath());
		ApplicationContext.createInstance();
		LogUtil.initializeLogging(ApplicationContext.DEFAULT_LOG_NAME);
		started = true;
	}
}
