package com.zendenia.core.category.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.DiffExcluded;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Named group of objects. Each object also lists the category in its own category set, which is
 * the side written to XML.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjCategory extends Obj {

	private Set<Obj> objects;

	/**
	 * Every other constructor goes through this one, so objects is never null after construction
	 * and the type is always CATEGORY.
	 */
	public ObjCategory() {
		super();
		objects = new HashSet<Obj>();
		this.setObjType(Enms.CATEGORY);
	}

	public ObjCategory(String name, IConnection repository) {
		this();
		this.setName(name);
		this.setRepository(repository);
	}

	/**
	 * Not written to XML: Obj.fixReferences rebuilds it through addObject after an import.
	 */
	@XmlTransient
	@DiffExcluded
	public Set<Obj> getObjects() {
		return objects;
	}

	public void setObjects(Set<Obj> objects) {
		this.objects = objects;
	}

	/**
	 * Updates both sides of the link. The object's category set must not be null.
	 */
	public void addObject(Obj obj) {
		objects.add(obj);
		obj.getCategories().add(this);
	}

	public void removeObject(Obj obj) {
		objects.remove(obj);
		obj.getCategories().remove(this);
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitCategory(this);
	}

}
