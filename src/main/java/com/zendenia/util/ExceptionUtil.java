package com.zendenia.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtil {

	private ExceptionUtil() {
	}

	/**
	 * Appends the class and message of the exception and of each of its causes.
	 */
	public static void addToErrorMessage(StringBuffer sb, Throwable t) {
		for (Throwable cause = t; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
			sb.append(cause.getClass().getName()).append(": ").append(cause.getMessage()).append('\n');
		}
	}

	public static String getFullStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer, true));
		return writer.toString();
	}

	/**
	 * @return the deepest cause of the exception, or the exception itself when it has none
	 */
	public static Throwable getRootCause(Throwable t) {
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		return root;
	}
}
