/*
 * Report service variant that adds a port number and a temporary folder path to the base service.
 * It is created disabled and keeps the inherited MINIMAL_SLEEP_TIME of 5000 ms, so its alive
 * window in isAlive is 500000 ms.
 */
package com.zendenia.core.service.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.variable.IVariable;
import com.zendenia.core.variable.Variable;
import com.zendenia.util.ExposedProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjServiceReport extends ObjService {

	public static final String SERVICE_REPORT_NAME = "Service Report";
	public static final int DEFAULT_PORT_NUMBER = 8080;
	private int portNumber = DEFAULT_PORT_NUMBER;
	/**
	 * Starts as an empty Variable from the constructor, so it is non-null until a setter replaces
	 * it.
	 */
	private IVariable tmpFolderPath;

	public ObjServiceReport() {
		super(SERVICE_REPORT_NAME);
		setObjType(Enms.SERVICE_REPORT);
		setEnabled(false);
		tmpFolderPath = new Variable();
	}
	
	public ObjServiceReport(IConnection repository) {
		this();
		setRepository(repository);
	}

	public ObjServiceReport(String name) {
		this();
		setName(name);
	}
	
	public ObjServiceReport(String name, IConnection r) {
		this(name);
		setRepository(r);
	}

	@ExposedProperty(order = 1)
	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitServiceReport(this);
	}

	/**
	 * JAXB cannot instantiate an interface type, so this annotation names Variable as the concrete
	 * class to use for this property.
	 */
	@XmlElement(type = Variable.class)
	@ExposedProperty(order = 2)
	public IVariable getTmpFolderPath() {
		return tmpFolderPath;
	}

	public void setTmpFolderPath(IVariable tmpFolderPath) {
		this.tmpFolderPath = tmpFolderPath;
	}
}
