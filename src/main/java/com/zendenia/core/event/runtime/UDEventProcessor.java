/*
 * Evaluates an event's JavaScript code as a boolean condition and turns the result into
 * ProcessorStatus.TRUE or ProcessorStatus.FALSE. execute first calls getInjections to build the
 * script bindings. That map starts from the injection map created for the event's connection. It
 * then adds the execution log's properties and errors builders under the keys stdoutStringBuilder
 * and stderrStringBuilder.
 */
package com.zendenia.core.event.runtime;

import com.zendenia.core.App;
import com.zendenia.core.event.bo.ObjEventCustom;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.processor.AWFInjector;
import com.zendenia.core.processor.EventProcessor;
import com.zendenia.core.processor.ProcessorStatus;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.JavascriptUtil;

import java.util.Map;

public class UDEventProcessor extends EventProcessor<ObjEventCustom> {

	
	public UDEventProcessor(ObjEventCustom event) {
		super(event);
	}

	@Override
	public ProcessorStatus execute() throws AgileException {

		Map<String, Object> injections = getInjections();

		boolean result = JavascriptUtil.evaluateAsBoolean(getEvent().getCode(), injections);

		this.fetchLogProvider().trace("javascript result is", result);
		if (result) {
			return ProcessorStatus.TRUE;
		} else {
			return ProcessorStatus.FALSE;
		}

	}

	private Map<String, Object> getInjections() throws AgileException {

		IConnection connection = App.getConnectionMgr().getConnection(this.getEvent());

		StringBuilder properties = this.getExecutionLog().getProperties();
		StringBuilder errors = this.getExecutionLog().getErrors();

		Map<String, Object> injectionMap = AWFInjector.createInjectionMap(connection);

		// These two puts come after createInjectionMap, so any entries it returned under the same
		// keys are replaced.
		injectionMap.put("stdoutStringBuilder", properties);
		injectionMap.put("stderrStringBuilder", errors);

		return injectionMap;
	}
}
