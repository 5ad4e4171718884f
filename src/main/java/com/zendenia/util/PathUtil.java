/*
 * Resolves a file inside the OSGi bundle with the given id to a local file system path;
 * FileLocator.toFileURL extracts the file to a local cache when the bundle is packed as a jar.
 */
package com.zendenia.util;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class PathUtil {
	public static String getPath(String pluginId, String filename) throws IOException {
		Bundle bundle = Platform.getBundle(pluginId);
		Path path = new Path(filename);
		URL fileURL = FileLocator.find(bundle, path, null);
		return FileLocator.toFileURL(fileURL).getFile();
	}
}
