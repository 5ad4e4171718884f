/*
 * A persisted prompt of a Bobj XI 4.0 task that holds an insertion-ordered set of prompt values,
 * each pointing back to it. addPromptValue and removePromptValue keep both sides of that link in
 * step, and dissociate uses them to detach every value. getAdapter builds a "Prompt" property
 * wrapper that references each value's wrapper. JAXB writes the task as an ID reference and the
 * values as nested promptValue elements.
 */
package com.zendenia.bobjxi40.bo;

import com.zendenia.bobjxi40.enumeration.Enms;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.category.bo.ObjCategory;
import com.zendenia.core.properties.DefaultEntityProperties;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.Assert;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class SAPPrompt extends Obj {
	private TaskBobjXi40 task;
	private Set<SAPPromptValue> promptValues = new LinkedHashSet<SAPPromptValue>();
	
	public SAPPrompt() {
		super();
		setObjType(Enms.PROMPT_BOBJ_XI_40);		
	}
	
	public SAPPrompt(String name) {
		this();
		setName(name);
	}
	
	public SAPPrompt(IConnection repository) {
		this();
		setRepository(repository);
	}
	
	public SAPPrompt(String name, IConnection repository) {
		this(name);
		setRepository(repository);
	}
	
	@XmlAttribute
	@XmlIDREF
	public TaskBobjXi40 getTask() {
		return this.task;
	}

	public void setTask(TaskBobjXi40 task) {
		this.task = task;
	}

	@XmlElementWrapper
	@XmlElement(name="promptValue")
	public Set<SAPPromptValue> getPromptValues() {
		return this.promptValues;
	}

	public void setPromptValues(Set<SAPPromptValue> promptValues) {
		this.promptValues = promptValues;
	}
	
	/**
	 * A value equal to one already present is not added twice, but its prompt is still set to this
	 * prompt.
	 */
	public void addPromptValue(SAPPromptValue promptValue) {
		Assert.isNotNull(promptValue);
		this.promptValues.add(promptValue);
		promptValue.setPrompt(this);
	}
	
	/**
	 * The back link is cleared even if the value was not in this set.
	 */
	public void removePromptValue(SAPPromptValue promptValue) {
		Assert.isNotNull(promptValue);
		this.promptValues.remove(promptValue);
		promptValue.setPrompt(null);
	}
	
	/**
	 * The clone gets its own HashSet holding the same value objects, so adding or removing values
	 * on one prompt does not change the other's set. The values still point to the original
	 * prompt.
	 */
	public Object clone() throws CloneNotSupportedException {
		SAPPrompt clone = (SAPPrompt) super.clone();
		clone.promptValues = new HashSet<SAPPromptValue>(this.promptValues);
		return clone;
	}

	public void initialize() {
		super.initialize();
		this.promptValues.size();
	}
	
	public void dissociate() {
		// Iterates over a copy because removePromptValue changes the set, and changing a set while
		// iterating over it would break the loop.
		for( SAPPromptValue promptValue : new ArrayList<SAPPromptValue>(this.promptValues) ) {
			this.removePromptValue(promptValue);
		}
	}
	
	public Object getAdapter(Class adapter) {
		if( adapter == PropertyWrapper.class ) {
			PropertyWrapper wrapper = DefaultEntityProperties.newPropertyWrapper("Prompt",this);
			for( SAPPromptValue promptValue : this.getPromptValues() ) {
				wrapper.addReference((PropertyWrapper)promptValue.getAdapter(adapter));
			}
			return wrapper;
		} else {
			return super.getAdapter(adapter);
		}
	}

	public Set<ObjCategory> getCategories() {
		return new HashSet<ObjCategory>();
	}
	
}
