package com.zendenia.core.instance.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.EnmType;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.Assert;
import com.zendenia.util.CalendarUtil;
import com.zendenia.util.LogUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlList;

/**
 * The Base Class for Instances.
 *
 */
@SuppressWarnings("serial")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Instance extends AgileEntity {

	/**
	 * Both dates are set together in the constructor, so a freshly built Instance has an end time
	 * that is not before its start time, not null.
	 */
	private Date endDateTime;
	private Date startDateTime;
	private int loopCounter = 0;
	private ObjAgent agent;
	private History lastHistoryEntry;
	private ObjInstantiable objectDefinition;
	/**
	 * Collections start empty rather than null so callers and initialize() can use them without a
	 * null check.
	 */
	private Set<ObjInstantiable> lastDefinitions = new HashSet<ObjInstantiable>(); // Dependent forwardFlow objects
																					// which have created this one in
																					// a previous treatment loop

	private Set<History> histories = new HashSet<History>();

	// Getters and Setters of Communication Object
	private String oId;
	/**
	 * The o-prefixed fields copy name, id, description and type from the definition at
	 * construction; later changes to the definition are not reflected here.
	 */
	private String oName;
	private String oDesc;
	private EnmType oType;
	private int oWidth;
	private int oHeight;
	private int oPositionX;
	private int oPositionY;

	private int oColor;

	/**
	 * The a-prefixed fields mirror the agent set through setAgent; they keep their old values when
	 * the agent is set to null.
	 */
	private String aId;
	private String aName;
	private String aDesc;

	/**
	 * Holds the uuid of the last History entry; setting a null entry leaves the previous uuid in
	 * place.
	 */
	private String hLast;

	public Instance() {
		super();
	}

	/**
	 * Both timestamps come from separate getUniqueTimestamp calls, so start and end may differ
	 * slightly even before any run.
	 */
	public Instance(final ObjInstantiable inst) {
		this();
		this.objectDefinition = inst;
		this.startDateTime = CalendarUtil.getUniqueTimestamp();
		this.endDateTime = CalendarUtil.getUniqueTimestamp();
		this.repository = inst.getRepository();
		this.oId = inst.getUuid();
		this.oName = inst.getName();
		this.oDesc = inst.getDescription();
		this.oType = inst.getObjType();

	}

	/**
	 * Return the last date and time the Instance was launched. The value returned
	 * should not be modified, and the individual instance value should be explicit
	 * of the use of this method.
	 */
	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(final Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	/**
	 * Set the date time the Instance was ended, successfully or not. The value
	 * hold(or set) should not be modified, and the individual class value should be
	 * explicit of the use of this method.
	 */
	public void setEndDateTime(final Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	/**
	 * Return the last date and time the Instance was ended. The value returned
	 * should not be modified, and the individual instance value should be explicit
	 * of the use of this method.
	 */
	public Date getEndDateTime() {
		return endDateTime;
	}

	/**
	 * Return the ObjInstantiable from which this Instance is derived. Do not use
	 * this method to read instantiable-specific values, but only to set the
	 * handshake between the parent model and the child instance.
	 */
	@XmlAttribute
	@XmlIDREF
	public ObjInstantiable getObjectDefinition() {
		return objectDefinition;
	}

	public void setObjectDefinition(final ObjInstantiable objectDefinition) {
		this.objectDefinition = objectDefinition;
	}

	/** Return the last Agent to execute this ObjInstantiable. */
	@XmlAttribute
	@XmlIDREF
	public ObjAgent getAgent() {
		return agent;
	}

	public void setAgent(final ObjAgent agent) {
		// A null agent clears the reference but returns early, leaving aId, aName and aDesc as
		// they were.
		this.agent = agent;
		if (agent == null) {
			return;
		}
		this.aId = agent.getUuid();
		this.aName = agent.getName();
		this.aDesc = agent.getDescription();
	}

	/** @return The last History entry for that Instance. */
	@XmlAttribute
	@XmlIDREF
	public History getLastHistoryEntry() {
		return lastHistoryEntry;
	}

	public void setLastHistoryEntry(final History lastHistoryEntry) {
		this.lastHistoryEntry = lastHistoryEntry;
		if (lastHistoryEntry != null) {
			this.hLast = lastHistoryEntry.getUuid();
		}
	}

	/**
	 * Serialized as a space-separated list of ids, so every element must be an object carrying an
	 * XML id.
	 */
	@XmlList
	@XmlIDREF
	public Set<ObjInstantiable> getLastDefinitions() {
		return lastDefinitions;
	}

	public void setLastDefinitions(final Set<ObjInstantiable> lastDefinitions) {
		this.lastDefinitions = lastDefinitions;
	}

	public Set<History> getHistories() {
		return histories;
	}

	public void setHistories(final Set<History> histories) {
		this.histories = histories;
	}

	public int getLoopCounter() {
		return loopCounter;
	}

	public void setLoopCounter(final int loopCounter) {
		this.loopCounter = loopCounter;
	}

	public void incrementLoopCounter() {
		++loopCounter;
	}

	/** @return What is the Status of the Instance, from the last History entry. */
	public EnmInstanceStatus retrieveStatus() {
		// Returns null when there is no history yet; once an entry exists its status must be
		// non-null or the assertion fails.
		fetchLogProvider().logBeginMethod();
		try {
			if (getLastHistoryEntry() == null) {
				return null;
			}
			Assert.isNotNull(
					getLastHistoryEntry().getStatus(),
					"When exists a History entry for an Instance, the persisted status of this History entry cannot be null");
			fetchLogProvider().logReturnValue(getLastHistoryEntry().getStatus());
			return getLastHistoryEntry().getStatus();
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	
	// Getters and setters of Communication Object
	public String getoId() {
		return oId;
	}

	public void setoId(String oId) {
		this.oId = oId;
	}

	public String getoName() {
		return oName;
	}

	public void setoName(String oName) {
		this.oName = oName;
	}

	public EnmType getoType() {
		return oType;
	}

	public void setoType(EnmType oType) {
		this.oType = oType;
	}

	public int getoWidth() {
		return oWidth;
	}

	public void setoWidth(int oWidth) {
		this.oWidth = oWidth;
	}

	public int getoHeight() {
		return oHeight;
	}

	public void setoHeight(int oHeight) {
		this.oHeight = oHeight;
	}

	public int getoPositionX() {
		return oPositionX;
	}

	public void setoPositionX(int oPositionX) {
		this.oPositionX = oPositionX;
	}

	public int getoPositionY() {
		return oPositionY;
	}

	public void setoPositionY(int oPositionY) {
		this.oPositionY = oPositionY;
	}

	public String getoDesc() {
		return oDesc;
	}

	public void setoDesc(String oDesc) {
		this.oDesc = oDesc;
	}

	public void setoColor(int oColor) {
		this.oColor = oColor;
	}

	public int getoColor() {
		return oColor;
	}

	public String getaId() {
		return aId;
	}

	public void setaId(String aId) {
		this.aId = aId;
	}

	public String getaName() {
		return aName;
	}

	public void setaName(String aName) {
		this.aName = aName;
	}

	public String getaDesc() {
		return aDesc;
	}

	public void setaDesc(String aDesc) {
		this.aDesc = aDesc;
	}

	public void sethLast(String hLast) {
		this.hLast = hLast;
	}

	public String gethLast() {
		return hLast;
	}

	@Override
	public String toString() {
		return new StringBuilder("Instance#").append(getUuid()).append(" of ").append(getObjectDefinition()).toString();
	}

	@Override
	public void initialize() {
		// Calling size() forces the set to load while the session is open, so it can be read after
		// detaching.
		lastDefinitions.size();
	}

	@Override
	public void initializeAll() {
		super.initializeAll();

		// Initialize all direct elements, used for logging
		if (getLastHistoryEntry() != null) {
			// These getter calls only touch the related objects to load them before logging uses
			// them outside the session.
			getLastHistoryEntry().getHistoryStartDateTime();
		}
		if (getAgent() != null) {
			getAgent().getName();
		}
		if (getObjectDefinition() != null) {
			getObjectDefinition().toString();
		}
	}

	public ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(Instance.class);
	}

	@Override
	public void accept(final IVisitor visitor) throws AgileException {
		visitor.visitInstance(this);
	}

}
