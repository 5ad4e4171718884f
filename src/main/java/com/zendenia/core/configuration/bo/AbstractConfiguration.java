package com.zendenia.core.configuration.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.exceptions.AgileException;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Base of the configurations that plug-ins contribute, such as the connection settings of an
 * external system.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public abstract class AbstractConfiguration extends Obj {

	public AbstractConfiguration() {
		super();
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitConfiguration(this);
	}

}
