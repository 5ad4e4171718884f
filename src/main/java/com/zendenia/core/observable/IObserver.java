/*
 * Contract for observers that receive a message plus a timestamp about either an event and its
 * instance or a task definition and its execution-unit instance. The two overloads differ in the
 * object types and the extra text fields they carry.
 */
package com.zendenia.core.observable;

import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;

import java.util.Date;

public interface IObserver {

	public abstract void observe(String message, ObjEvent event,
			EventInstance eventInstance, String desc, String note, Date timestamp) throws AgileException;

	public abstract void observe(String message,
			ObjTaskDefinition taskDefinition, ExecutionUnitInstance instance,
			String taskStatus, String properties, Date timestamp)
			throws AgileException;
}
