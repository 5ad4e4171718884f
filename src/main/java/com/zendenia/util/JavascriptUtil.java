/*
 * Runs JavaScript snippets with the Rhino engine, either as a boolean test or as a script whose
 * variable x becomes the string result. Both entry points build a fresh scope, inject the caller's
 * objects by name, wrap the code in a function main, then compile and call it, always exiting the
 * Rhino context in finally. They are synchronized on the class, so only one evaluation runs at a
 * time. Failures are logged and rethrown as AgileDynamicEvaluationException.
 */
package com.zendenia.util;

import com.zendenia.core.exceptions.AgileDynamicEvaluationException;
import com.zendenia.core.log.provider.ILogProvider;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JavascriptUtil {
	public void println(String string) {
		System.out.println(string);
	}

	public static synchronized boolean evaluateAsBoolean(String codeExpression,
			Map<String, Object> injections)
			throws AgileDynamicEvaluationException {

		fetchLogProvider().logBeginMethod(codeExpression);

		// enterContext binds a Context to the current thread; the matching Context.exit in finally
		// must run, or the thread stays entered.
		Context cx = ContextFactory.getGlobal().enterContext();
		Scriptable scope = cx.initStandardObjects();
		// System.out is exposed to scripts as the variable out, but only in this boolean path.
		Scriptable out = Context.toObject(System.out, scope);
		scope.put("out", scope, out);
		// Code runs in an ImporterTopLevel whose parent is the standard scope, so scripts can use
		// importPackage and importClass and still see the standard objects and injected names.
		Scriptable importScope = new ImporterTopLevel(cx);
		importScope.setParentScope(scope);

		if (injections != null) {
			for (String name : injections.keySet()) {
				// javaToJS wraps each value so scripts can use the Java object and call its
				// methods.
				Object object = Context.javaToJS(injections.get(name), scope);
				ScriptableObject.putProperty(scope, name, object);
			}
		}

		StringBuilder builder = new StringBuilder();
		// The snippet becomes the body of main, so it must use return to produce a value; without
		// a return the result is undefined, which toBoolean turns into false.
		builder.append("function main() {\n");
		builder.append(codeExpression);
		builder.append("\n }");

		try {
			Function function = cx.compileFunction(importScope, builder
					.toString(), "input", 0, null);
			// The function is called with no this object and no arguments.
			Object o = function.call(cx, importScope, null, null);
			boolean result = Context.toBoolean(o);
			fetchLogProvider().trace("javascript interpreted result: ", result);
			return (result);
		} catch (Exception e) {
			fetchLogProvider().logError(e);
			throw new AgileDynamicEvaluationException(
					"Problem interpreting javascript function", e);
		} finally {
			Context.exit();
		}
	}

	/**
	 * Puts javascript from a text editor into a function call
	 * 
	 * @param javascriptCode
	 * @param injections -
	 *            a hashmap, where you let variable names point to the given
	 *            objects, for example:
	 *     ("objectXYZ", xyz) This enables those objects to be referenced in
	 *            the javascript
	 * @return The result after calling the function
	 * @throws AgileDynamicEvaluationException
	 */
	public static synchronized String interpret(String javascriptCode,
			Map<String, Object> injections)
			throws AgileDynamicEvaluationException {

		fetchLogProvider().logBeginMethod(javascriptCode);

		Context cx = ContextFactory.getGlobal().enterContext();
		Scriptable scope = cx.initStandardObjects();
		Scriptable importScope = new ImporterTopLevel(cx);
		importScope.setParentScope(scope);

		if (injections != null) {
			for (String name : injections.keySet()) {
				Object object = Context.javaToJS(injections.get(name), scope);
				ScriptableObject.putProperty(scope, name, object);
			}
		}

		try {
			String script = genFunction(javascriptCode);

			Function function = cx.compileFunction(importScope, script,
					"input", 0, null);
			Object o = function.call(cx, importScope, null, null);
			// main always returns x here, and Context.toString converts it to a Java string.
			String result = Context.toString(o);
			fetchLogProvider().trace("javascript interpreted result: ", result);
			return (result);
		} catch (Exception e) {
			fetchLogProvider().logError(e);
			throw new AgileDynamicEvaluationException(
					"Problem interpreting javascript function", e);
		} finally {
			Context.exit();
		}
	}

	private static String genFunction(String javascriptCode)
			throws UnsupportedEncodingException {

		// Wrap the code in a function that starts with a blank
		// variable x and returns it.
		StringBuilder buffer = new StringBuilder();
		buffer.append("function main() {\n");
		// The snippet is expected to assign x: "x = 'a' + 1;" makes interpret return "a1", while
		// an untouched x gives the empty string.
		buffer.append("    var x = '';\n");
		buffer.append(javascriptCode).append("\n return x; \n}");

		return buffer.toString();
	}

	public static ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(JavascriptUtil.class);
	}
}
