package com.zendenia.core.runtime;

import com.zendenia.core.IVisitor;
import com.zendenia.core.enumeration.EnmType;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.properties.DefaultEntityProperties;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.core.variable.IVariable;
import com.zendenia.core.xml.MapAdapter;
import com.zendenia.util.Assert;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.ExposedProperty;
import com.zendenia.util.uuid.IdentifierUtils;
import com.zendenia.util.uuid.UUID;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The entity object for this application. These objects get mapped onto the
 * database through Hibernate.
 * 
 */
@XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.PROPERTY)
public abstract class AgileEntity extends AgileNode implements Cloneable, IAdaptable, Comparable<AgileEntity> {
	protected static final String SEPARATOR = ";";
	protected transient PropertyChangeSupport listeners;

	/**
	 * @param property
	 * @param old
	 * @param newValue
	 */
	protected void firePropertyChange(String property, Object old, Object newValue) {
		listeners.firePropertyChange(property, old, newValue);
	}

	/**
	 * Method called when the structure (children) of the entity is changed
	 * 
	 * @param string
	 * @param child
	 */
	public void fireStructureChange(String string, Object child) {
		listeners.firePropertyChange(string, null, child);
	}

	private String uuid;
	private HashMap<String, String> refUuids;
	private HashMap<String, Collection<String>> refUuidCollections;
	private boolean proxy;

	{
		// Listeners are built in an initializer, so every constructor path, including Hibernate's
		// no-argument one, has them before any fire call.
		listeners = new PropertyChangeSupport(this);
	}

	{
		// Each new object gets a fresh random UUID; loading or setUuid overwrites it with the
		// stored value.
		this.uuid = generateUuid();
		refUuids = new HashMap<String, String>();
		refUuidCollections = new HashMap<String, Collection<String>>();
		this.proxy = false;
	}

	/**
	 * The connection this aggregate is mapped to
	 */
	protected IConnection repository;

	/**
	 * The version represents how many saves an object has been subjected to
	 */
	private Integer version;

	/**
	 * Default constructor - create a new instance with no values set inside it.
	 */
	public AgileEntity() {
		super();
	}

	public AgileEntity(IConnection repository) {
		super();
		this.setRepository(repository);
	}

	/**
	 * Register the given listener.
	 * 
	 * @param l
	 *            listener to be registered.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.addPropertyChangeListener(l);
	}

	/**
	 * Unregister the given listener.
	 * 
	 * @param l
	 *            listener to be unregistered
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		listeners.removePropertyChangeListener(l);
	}

	/**
	 * Auto-generated primary key field mapping
	 * 
	 * @return uuid
	 */
	@XmlAttribute
	@XmlID
	@ExposedProperty(order = 0, shownField = "UUID")
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String id) {
		this.uuid = id;
	}

	@DiffExcluded
	@XmlTransient
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	@DiffExcluded
	@XmlTransient
	public IConnection getRepository() {
		return repository;
	}

	public void setRepository(IConnection repository) {
		this.repository = repository;
	}

	/**
	 * Check whether the entity is already saved on the DB.
	 * 
	 * @return
	 */
	public boolean checkPersisted() {
		// Version stays null until the first save, so a null version means not yet persisted.
		return this.getVersion() != null;
	}

	/**
	 * generates a random (version 4) UUID
	 * 
	 * @return a unique id
	 */
	private static String generateUuid() {
		UUID newUuid = (UUID) IdentifierUtils.UUID_VERSION_FOUR_GENERATOR.nextIdentifier();

		return newUuid.toString();
	}

	public List<IVariable> retrieveAllVariables() {
		// default implementation, should be over ridden by subclasses that have
		// variables inside them.
		return new ArrayList<IVariable>();
	}

	/**
	 * Overriding the equals method. Here the equals method checks for equality
	 * on the basis of UUID.
	 */
	public boolean equals(Object other) {
		// Any two AgileEntity subclasses with the same UUID are equal, even if their classes
		// differ.
		if ((other == null) || !AgileEntity.class.isAssignableFrom(other.getClass())) {
			return false;
		}
		if (this == other)
			return true;
		AgileEntity that = (AgileEntity) other;
		// Two entities with null UUIDs compare equal, matching hashCode returning 0 for both.
		if (this.getUuid() == null) {
			if (that.getUuid() == null) {
				return true;
			}
			return false;
		}
		return (this.getUuid().equals(that.getUuid()));
	}

	/**
	 * Gives the identity hash for callers needing per-instance identity, since hashCode follows
	 * the UUID.
	 */
	public int _hashCode() {
		return super.hashCode();
	}

	@Override
	public int hashCode() {
		// Changing the UUID while the entity sits in a hash set or map makes it unreachable there.
		return (this.getUuid() == null) ? 0 : this.getUuid().hashCode();
	}

	/**
	 * @param other
	 *            object to be compared to
	 * @return -1 in case other is null, 0 in case other is this object,
	 *         otherwise the comparison of the UUIDs.
	 */
	public int compareTo(AgileEntity other) {
		if (other == null) {
			return -1;
		}
		if (other == this)
			return 0;
		// Throws if this object's UUID is null; a null argument sorts this entity first.
		return this.getUuid().compareTo(other.getUuid());
	}

	/**
	 * Retrieve the current object as string representation
	 * 
	 * @return string representation of object.
	 */
	public String toString() {
		return this.getUuid();
	}

	/**
	 * Method that should be overridden by the classes that need to initialize
	 * their state after being loaded.
	 */
	public void initialize() {

	}

	public void initializeAll() {
		initialize();
	}

	public void fixDependenciesIssuesDuringExport(AgileEntity source) {

	}

	public Object clone() throws CloneNotSupportedException {
		AgileEntity clone = null;
		// Shallow copy: the clone shares the UUID, listeners and the reference maps with the
		// original, so it equals the source.
		clone = (AgileEntity) super.clone();
		;
		return clone;
	}

	/**
	 * Visitor pattern. Accept the visitor.
	 * 
	 * @throws AgileException
	 **/
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitEntity(this);
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if (PropertyWrapper.class.equals(adapter)) {
			return DefaultEntityProperties.newPropertyWrapper(this);
		}
		return null;
	}

	public EnmType getObjType() {
		return null;
	}

	public void diff(AgileEntity entity, Set<String> excluded, Map<String, Diff> differences) {
		com.zendenia.util.Assert.isNotNull(differences);
		com.zendenia.util.Assert.isNotNull(entity);

		// Only reference UUIDs are compared here; subclasses add their own fields.
		CoreDiffUtil.diff("refUuids", excluded, differences, entity.getRefUuids(), getRefUuids(),
				buildRefUuidsString(entity), buildRefUuidsString(this));
	}

	protected static String buildRefUuidsString(AgileEntity entity) {
		final StringBuilder sb = new StringBuilder();
		sb.append("refUuids: \n");

		for (String refName : entity.getRefUuids().keySet()) {
			sb.append("refUuid: \"");
			sb.append(refName);
			sb.append("\" value [ ");
			sb.append(entity.getRefUuids().get(refName));
			sb.append("]\n");
		}

		return sb.toString();
	}

	public void patch(AgileEntity entity, Map<String, Diff> entityDifferences) {
		com.zendenia.util.Assert.isNotNull(entity);

		// The whole reference map is replaced from the source when any difference under refUuids
		// is reported, not merged entry by entry.
		if (entityDifferences.containsKey("refUuids")) {
			this.getRefUuids().clear();
			this.getRefUuids().putAll(entity.getRefUuids());
		}
	}

	public void fixReferences(Map<String, AgileEntity> oldToNewUuids) {
		com.zendenia.util.Assert.isNotNull(oldToNewUuids);
	}

	@XmlJavaTypeAdapter(MapAdapter.class)
	public HashMap<String, String> getRefUuids() {
		return refUuids;
	}

	public void setRefUuids(HashMap<String, String> refUuids) {
		this.refUuids = refUuids;
	}

	public void addRefUuid(String refName, String uuid) {
		// A second call with the same name replaces the earlier UUID.
		this.refUuids.put(refName, uuid);
	}

	public void cleanRefUuids() {
		this.refUuids.clear();
	}

	public void preMarshall() {

	}

	public List<AgileEntity> postUnmarshall(IConnection connection) {
		return new ArrayList<AgileEntity>();
	}

	public boolean isProxy() {
		return proxy;
	}

	public void setProxy(boolean proxy) {
		this.proxy = proxy;
	}

}
