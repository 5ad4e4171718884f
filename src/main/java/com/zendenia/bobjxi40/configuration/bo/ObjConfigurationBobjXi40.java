package com.zendenia.bobjxi40.configuration.bo;

import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.bobjxi40.enumeration.Enms;
import com.zendenia.core.configuration.bo.AbstractConfiguration;
import com.zendenia.core.properties.DefaultEntityProperties;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.util.Assert;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.ExposedProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Bobj Configuration.
 * 
 */

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjConfigurationBobjXi40 extends AbstractConfiguration {
	
	/**
	 * The username for log on to Bobj XI 40
	 */
	private String username;
	
	/**
	 * The password for log on to Bobj XI 40
	 */
	private String password;
	
	/**
	 * CMS Server Name or IP
	 */
	private String cmsName;
	
	/**
	 * CMS port
	 */
	private String port;
	
	/**
	 * Bobj Timeout
	 */
	private int timeout = 300000;
	
	/**
	 * Tasks
	 */
	private Set<TaskBobjXi40> tasks = new HashSet<>();
	
	
	/**
	 * Constructor
	 */
	public ObjConfigurationBobjXi40() {
		super();
		// Every constructor chains here, so every instance gets the CONFIG_BOBJ_XI_40 type before
		// the repository or name is set.
		setObjType(Enms.CONFIG_BOBJ_XI_40);
	}
	
	/**
	 * Constructor
	 * 
	 * @param repository
	 *            repository that owns the Bobj Configuration
	 */
	public ObjConfigurationBobjXi40(IConnection repository) {
		this();
		setRepository(repository);
	}
	
	/**
	 * Constructor
	 * 
	 * @param name
	 *            name of a bobj
	 * @param repository
	 *            repository that owns the Bobj Configuration
	 */
	public ObjConfigurationBobjXi40(String name, IConnection repository) {
		// Chains through the repository constructor, so the type, then the repository, then the
		// name is set.
		this(repository);
		setName(name);
	}
	
	/**
	 * @return the password
	 */
	@ExposedProperty(order = 1, shownValue = "*****")
	public String getPassword() {
		return password;
	}
	
	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * @return the username
	 */
	@ExposedProperty(order = 0)
	public String getUsername() {
		return username;
	}
	
	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	
	/**
	 * Gets the CMS Server Name or IP
	 *
	 * @return the cMS Server Name or IP
	 */
	@ExposedProperty(order = 2)
	public String getCmsName() {
		return cmsName;
	}
	
	/**
	 * Sets the CMS Server Name or IP
	 * @param cmsName the new cMS Server Name or IP
	 */
	public void setCmsName(String cmsName) {
		this.cmsName = cmsName;
	}
	
	/**
	 * Gets the SAP CMS port.
	 *
	 * @return the port
	 */
	@ExposedProperty(order = 3)
	public String getPort() {
		return port;
	}
	
	/**
	 * Sets the SAP CMS port.
	 * @param port the SAP CMS port.
	 */
	public void setPort(String port) {
		this.port = port;
	}
	
	/**
	 * Gets the timeout.
	 *
	 * @return the timeout
	 */
	public int getTimeout() {
		return timeout;
	}
	
	/**
	 * Sets the timeout.
	 * @param timeout the new timeout
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Gets the tasks.
	 * 
	 * @return the tasks.
	 */
	@XmlTransient
	@DiffExcluded
	public Set<TaskBobjXi40> getTasks() {
		return tasks;
	}
	
	/**
	 * Sets the tasks.
	 * 
	 * @param tasks
	 *            the new tasks.
	 */
	public void setTasks(Set<TaskBobjXi40> tasks) {
		this.tasks = tasks;
	}
	
	/**
	 * Adds the task to the tasks array.
	 * 
	 * @param task
	 *            the task to add.
	 */
	public void addTask(TaskBobjXi40 task) {
		// Keeps both sides consistent: the task joins this set and points back to this
		// configuration.
		Assert.isNotNull(task);
		tasks.add(task);
		task.setConfiguration(this);
	}
	
	/**
	 * Removes the task from the tasks array.
	 * 
	 * @param task
	 *            the task to remove.
	 */
	public void removeTask(TaskBobjXi40 task) {
		// Clears the task's back reference even when the task was not in this set.
		Assert.isNotNull(task);
		tasks.remove(task);
		task.setConfiguration(null);
	}
	
	/** {@inheritDoc} */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The clone gets its own set, so adding or removing tasks on it does not touch this
		// object. The task objects are shared, and their configuration still refers to this
		// instance.
		ObjConfigurationBobjXi40 clone = (ObjConfigurationBobjXi40) super.clone();
		clone.tasks = new HashSet<>(this.tasks);
		return clone;
	}
	
	/**
	 * Load the object eagerly
	 */
	@Override
	public void initialize() {
		super.initialize();
		// The call forces the task collection to be loaded; the size itself is unused.
		this.tasks.size();
		
	}
	
	/**
	 * Release all references to the object so that it can be cleanly garbage-collected.
	 */
	@Override
	public void dissociate() {
		super.dissociate();
		// Iterates over a copy because removeTask removes from the tasks set, and changing the set
		// while iterating it would throw ConcurrentModificationException.
		List<TaskBobjXi40> list = new ArrayList<>(this.tasks);
		for (TaskBobjXi40 task : list) {
			removeTask(task);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if (adapter == PropertyWrapper.class) {
			return DefaultEntityProperties.newPropertyWrapper(this);
		}
		return super.getAdapter(adapter);
	}
	
	/**
	 * @see com.zendenia.core.runtime.AgileEntity#diff(com.zendenia.core.runtime.AgileEntity,
	 *      java.util.Set, java.util.Map)
	 */
	@Override
	public void diff(AgileEntity entity, Set<String> properties, Map<String, Diff> diffs) {
		super.diff(entity, properties, diffs);
		ObjConfigurationBobjXi40 other = (ObjConfigurationBobjXi40) entity;
		
		// Only cmsName, port, password and username are compared here; timeout and tasks produce
		// no diff entries in this method.
		CoreDiffUtil.diff("cmsName", properties, diffs, other.getCmsName(), this.getCmsName()); //$NON-NLS-1$
		CoreDiffUtil.diff("port", properties, diffs, other.getPort(), this.getPort()); //$NON-NLS-1$
		CoreDiffUtil.diff("password", properties, diffs, other.getPassword(), this.getPassword()); //$NON-NLS-1$
		CoreDiffUtil.diff("username", properties, diffs, other.getUsername(), this.getUsername()); //$NON-NLS-1$
	}
	
	/**
	 * Patches this {@link ObjConfigurationBobjXi40} with the values of the given entity for the
	 * properties present in the diffs.
	 * 
	 * @param entity
	 *            {@link ObjConfigurationBobjXi40} that will be copied into the current {@link ObjConfigurationBobjXi40}
	 * @param diffs
	 *            Diffs of the attributes that will be patched
	 */
	
	@Override
	public void patch(AgileEntity entity, Map<String, Diff> diffs) {
		super.patch(entity, diffs);
		
		ObjConfigurationBobjXi40 patchObj = (ObjConfigurationBobjXi40) entity;
		
		// The keys must match the property names used in diff, or patched values are silently
		// skipped.
		if (diffs.containsKey("cmsName")) { //$NON-NLS-1$
			setCmsName(patchObj.getCmsName());
		}
		if (diffs.containsKey("port")) { //$NON-NLS-1$
			setPort(patchObj.getPort());
		}
		if (diffs.containsKey("password")) { //$NON-NLS-1$
			setPassword(patchObj.getPassword());
		}
		if (diffs.containsKey("username")) { //$NON-NLS-1$
			setUsername(patchObj.getUsername());
		}
	}
	
	/**
	 * @see com.zendenia.core.configuration.bo.AbstractConfiguration#fixReferences(java.util.Map)
	 */
	@Override
	public void fixReferences(Map<String, AgileEntity> map) {
		super.fixReferences(map);
		// Empties this configuration's set only; the removed tasks keep their reference to this
		// configuration.
		getTasks().clear();
	}
}
