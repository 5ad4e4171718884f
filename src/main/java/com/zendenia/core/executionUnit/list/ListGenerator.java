/*
 * Base for objects that produce tabular lists, each paired with a ListProcessor that builds the
 * rows. It keeps a column count, a number of allowed failures and a set of ObjGroup objects that
 * point back to it. addGroup and removeGroup update both sides of that link together.
 */
package com.zendenia.core.executionUnit.list;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.Assert;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.ExposedProperty;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

public abstract class ListGenerator extends Obj {

	private int numberOfColumns;
	private int allowedFailures;
	/**
	 * Starts empty rather than null, so addGroup works on a fresh instance; setGroups replaces the
	 * whole set.
	 */
	private Set<ObjGroup> groups = new HashSet<ObjGroup>();

	public ListGenerator() {
		super();
	}

	public ListGenerator(String name, IConnection connection) {
		this();
		setName(name);
		setRepository(connection);
	}

	public abstract ListProcessor<? extends ListGenerator> getListProcessor();

	@Override
	public void dissociate() {
		return;
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitListGenerator(this);
	}

	@ExposedProperty(order = 1)
	public int getNumberOfColumns() {
		return numberOfColumns;
	}

	public void setNumberOfColumns(int numberOfColumns) {
		this.numberOfColumns = numberOfColumns;
	}

	@ExposedProperty(order = 2)
	public int getAllowedFailures() {
		return allowedFailures;
	}

	public void setAllowedFailures(int allowedFailures) {
		this.allowedFailures = allowedFailures;
	}

	public void setGroups(Set<ObjGroup> groups) {
		this.groups = groups;
	}

	@XmlTransient
	@DiffExcluded
	public Set<ObjGroup> getGroups() {
		return groups;
	}

	public void addGroup(ObjGroup group) {
		Assert.isNotNull(group);
		getGroups().add(group);
		// Sets the back-reference after adding, so the group and this generator agree; removeGroup
		// clears it to null.
		group.setListGenerator(this);
	}

	public void removeGroup(ObjGroup group) {
		Assert.isNotNull(group);
		getGroups().remove(group);
		group.setListGenerator(null);
	}
}
