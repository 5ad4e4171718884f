/*
 * Abstract base entity that carries a name, description, type, a set of permissions and a set of
 * categories, and supports cloning, diffing and patching against another entity, and XML
 * marshalling. On save, preMarshall stores the category uuids as one semicolon-joined reference.
 * On load, postUnmarshall first rebuilds the categories as proxy placeholders and also returns
 * them to the caller. fixReferences must then run with a uuid-to-entity map to swap those
 * placeholders for the resolved categories. Adding or removing a single permission fires a
 * structure-change event, but changing categories fires none.
 */
package com.zendenia.core.base.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.category.bo.ObjCategory;
import com.zendenia.core.enumeration.EnmType;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.DiffReference;
import com.zendenia.util.ExposedProperty;
import com.zendenia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlList;

@XmlAccessorType(XmlAccessType.PROPERTY)
public abstract class Obj extends AgileEntity {
	
	public static final String ADD_OBJECT = "add object";
	public static final String REMOVE_OBJECT = "remove object";
	public static final String REFRESH_CONNECTIONS = "refresh connections";
	public static final String CATEGORIES = "categories";

	private String name;
	private EnmType objType;
	private String description;
	private Set<Permission> permissions = new HashSet<Permission>();
	private Set<ObjCategory> categories = new HashSet<ObjCategory>();
	
	protected Obj() {
		super();
	}

	protected Obj(String name) {
		this();
		this.name = name;
	}

	protected Obj(String name, IConnection repository) {
		this(name);
		this.repository = repository;
	}

	@ExposedProperty(order=0)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@ExposedProperty(order=1)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	@XmlElementWrapper
	@XmlElement(name="permissions")
	@DiffExcluded
	public Set<Permission> getPermissions() {
		return permissions;
	}

	public void setPermissions(Set<Permission> permissions) {
		this.permissions = permissions;
	}
	
	/**
	 * Unlike addPermission, this neither sets each permission's owner nor fires a structure
	 * change.
	 */
	public void addPermissions(Collection<Permission> perms) {
		this.permissions.addAll(perms);
	}
	
	/**
	 * The back-link lets the permission reach its owner; the event fires only after both sides are
	 * linked.
	 */
	public void addPermission(Permission permission) {
		this.permissions.add(permission);
		permission.setObj(this);
		fireStructureChange(ADD_OBJECT, null);
	}
	
	public void removePermission(Permission permission) {
		this.permissions.remove(permission);
		permission.setObj(null);
		fireStructureChange(REMOVE_OBJECT, null);
	}

	/**
	 * The cleared permissions keep their link to this object, and REMOVE_OBJECT fires even if the
	 * set was already empty.
	 */
	public void removePermissions() {
		this.permissions.clear();
		fireStructureChange(REMOVE_OBJECT, null);
	}
	
	@XmlList
	@XmlIDREF
	@DiffReference
	@ExposedProperty(order=2)
	public Set<ObjCategory> getCategories() {
		return categories;
	}

	public void setCategories(Set<ObjCategory> categories) {
		this.categories = categories;
	}
	
	public void addCategory(ObjCategory category) {
		this.categories.add(category);
	}

	public void removeCategory(ObjCategory category) {
		this.categories.remove(category);
	}

	public void removeCategories() {
		this.categories.clear();
	}


	@Override
	public Object clone() throws CloneNotSupportedException {
		Obj clone = (Obj) super.clone();
		// the clone gets its own permission and category sets
		clone.permissions = new HashSet<Permission>(this.permissions);
		clone.categories = new HashSet<ObjCategory>(this.categories);	
		return clone;
	}
	
	@Override
	public void initialize() {
		super.initialize();
		// The results are discarded; the calls only access both collections after the parent's
		// initialize has run.
		permissions.size();
		categories.size();
	}
	
	@Override
	public String toString() {
		// String.valueOf turns a null name into the text "null", giving e.g. "null - #" followed
		// by the uuid.
		return new StringBuilder(String.valueOf(getName())).append(" - #").append(getUuid())
				.toString();
	}
	
	public void dissociate() {
		// remove the object from all of its categories
		ArrayList<ObjCategory> rem = new ArrayList<ObjCategory>(categories);
		for (ObjCategory o : rem) {
			removeCategory(o);
		}
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitObj(this);
	}

	@Override
	public void diff(AgileEntity entity, Set<String> path, Map<String, Diff> results) {
		// Each field is compared under a fixed key ("name", "description", "permission",
		// "category"), and patch reads those same keys.
		super.diff(entity, path, results);
		Obj source = (Obj) entity;

		CoreDiffUtil.diff("name", path, results, source.getName(), getName());
		CoreDiffUtil.diff("description", path, results, source.getDescription(), getDescription());
		CoreDiffUtil.diff("permission", path, results, source.getPermissions(), getPermissions());
		CoreDiffUtil.diff("category", path, results, source.getCategories(), getCategories());
	}
	
	@Override
	public void patch(AgileEntity entity, Map<String, Diff> diffs) {
		super.patch(entity, diffs);
		Obj source = (Obj) entity;

		// Only fields present in the diff map are copied. The set setters assign the source's own
		// collections, so afterwards both objects share the same permission and category sets.
		if (diffs.containsKey("name")) {
			setName(source.getName());
		}
		if (diffs.containsKey("description")) {
			setDescription(source.getDescription());
		}
		if (diffs.containsKey("permission")) {
			setPermissions(source.getPermissions());
		}
		if (diffs.containsKey("category")) {
			setCategories(source.getCategories());
		}
	}
	
	public void setObjType(EnmType objType) {
		this.objType = objType;
	}

	@Override
	@XmlElement
	public EnmType getObjType() {
		return objType;
	}
	
	@Override
	public void preMarshall() {
		super.preMarshall();
		// With no categories, no CATEGORIES reference is recorded, and postUnmarshall then leaves
		// the set empty.
		if (getCategories().size() > 0) {
			addRefUuid(CATEGORIES, StringUtil.arrayOfObjectsToStringUuids(getCategories(), ";"));
		}
	}
	
	@Override
	public List<AgileEntity> postUnmarshall(IConnection repository) {
		List<AgileEntity> returnValue = super.postUnmarshall(repository);
		// Clearing first ensures only the categories listed in the stored reference remain after
		// loading.
		categories.clear();
		if (getRefUuids().get(CATEGORIES) != null) {
			// A stored value "a; b" splits into "a" and " b", and trimming yields the uuids "a"
			// and "b".
			String[] categoriesUuids = getRefUuids().get(CATEGORIES).split(";");
			for (String s : categoriesUuids) {
				String uuid = s.trim();
				// Each placeholder uses its uuid as both name and uuid and is marked as a proxy.
				// It is returned so the caller can collect it for fixReferences.
				ObjCategory dummy = new ObjCategory(uuid, repository);
				dummy.setUuid(uuid);
				dummy.setProxy(true);
				this.categories.add(dummy);
				returnValue.add(dummy);
			}
		}
		return returnValue;
	}

	@Override
	public void fixReferences(Map<String, AgileEntity> uuids) {
		super.fixReferences(uuids);
		// The placeholders are copied and the set cleared; only uuids present in the map lead to
		// the resolved category's addObject call, and any other placeholder is dropped from this
		// set.
		Set<ObjCategory> rem = new HashSet<ObjCategory>(this.getCategories());
		this.getCategories().clear();
		for (ObjCategory o : rem) {
			if (uuids.containsKey(o.getUuid())) {
				ObjCategory category = (ObjCategory) uuids.get(o.getUuid());
				category.addObject(this);
			}
		}
	}

}
