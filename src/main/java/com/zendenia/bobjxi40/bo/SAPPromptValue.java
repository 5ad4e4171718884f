/*
 * A single value of a Bobj XI 4.0 prompt, stored as an IVariable and linked back to its owning
 * SAPPrompt. Every constructor starts with a fresh Variable, and retrieveAllVariables adds it to
 * the superclass's variables. JAXB writes the variable as a promptVariable element and the prompt
 * as an ID reference.
 */
package com.zendenia.bobjxi40.bo;

import com.zendenia.bobjxi40.enumeration.Enms;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.category.bo.ObjCategory;
import com.zendenia.core.properties.DefaultEntityProperties;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.variable.IVariable;
import com.zendenia.core.variable.Variable;
import com.zendenia.util.DiffReference;
import com.zendenia.util.ExposedProperty;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType( XmlAccessType.PROPERTY )
public class SAPPromptValue extends Obj {
	private IVariable promptValue;
	private SAPPrompt prompt;
	
	public SAPPromptValue() {
		this("New ObjPromptValueBobjXi40");
	}
	
	public SAPPromptValue(String name) {
		super();
		setObjType(Enms.PROMPT_VALUE_BOBJ_XI_40);		
		setName(name);
		this.promptValue = new Variable();
	}
	
	public SAPPromptValue(IConnection repository) {
		this();
		setRepository(repository);
	}
	
	public SAPPromptValue(String name, IConnection repository) {
		this(name);
		setRepository(repository);
	}
	
	@ExposedProperty(order=1)
	@XmlElement(type=Variable.class, name="promptVariable")
	public IVariable getPromptValue() {
		return this.promptValue;
	}

	public void setPromptValue(IVariable promptValue) {
		this.promptValue = promptValue;
	}
	
	@XmlAttribute
	@XmlIDREF
	@DiffReference
	public SAPPrompt getPrompt() {
		return this.prompt;
	}

	public void setPrompt(SAPPrompt prompt) {
		this.prompt = prompt;
	}
	
	/**
	 * The list returned by the superclass must accept add; the prompt variable is appended last.
	 */
	public List<IVariable> retrieveAllVariables() {
		List<IVariable> returnValue = super.retrieveAllVariables();
		returnValue.add(this.promptValue);
		return returnValue;
	}
	
	/**
	 * There is nothing to detach here, because SAPPrompt.removePromptValue clears the back link.
	 */
	public void dissociate() {
		// nothing to do
	}
	
	public Object getAdapter(Class adapter) {
		if( adapter == PropertyWrapper.class ) {
			// The prompt must be set, normally by SAPPrompt.addPromptValue, or this line throws a
			// NullPointerException. For a prompt named P the title is "Prompt Value for Prompt P".
			return DefaultEntityProperties.newPropertyWrapper(new StringBuilder().append("Prompt Value for Prompt ").append(this.prompt.getName()).toString(),this);
		} else {
			return super.getAdapter(adapter);
		}
	}
	
	public Set<ObjCategory> getCategories() {
		return new HashSet<ObjCategory>();
	}
	
}
