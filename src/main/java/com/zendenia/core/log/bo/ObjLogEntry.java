package com.zendenia.core.log.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjDE;
import com.zendenia.core.enumeration.EnmType;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Log entry with a snapshot of the referenced Obj's id, name, description, type and layout, so the
 * entry still describes the object if its link is removed.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjLogEntry extends AgileEntity {

	/**
	 * Maximum length of each stored text chunk; a 4500-character text is stored as pieces of 2000,
	 * 2000 and 500.
	 */
	private static final int CHUCK_SIZE = 2000;

	private Obj objReference;

	private Instance instanceReference;

	private String oId;

	private String oName;

	private String oDesc;

	private EnmType oType;

	/**
	 * -1 marks layout values that were not copied, since only ObjDE sources carry position and
	 * size.
	 */
	private int oWidth = -1;

	private int oHeight = -1;

	private int oPositionX = -1;

	private int oPositionY = -1;

	private String instanceId;

	/**
	 * Defaults to the creation time, so an entry made without an explicit date is stamped when it
	 * is built.
	 */
	private Date logDate = new Date();

	private EnmLogType logType;

	private List<String> logList = new ArrayList<String>();

	public ObjLogEntry() {

	}

	/**
	 * Copies the object's fields at creation; later changes to the Obj do not update this entry.
	 */
	public ObjLogEntry(Obj obj) {
		this();
		this.objReference = obj;
		this.repository = obj.getRepository();
		this.oId = obj.getUuid();
		this.oName = obj.getName();
		this.oDesc = obj.getDescription();
		this.oType = obj.getObjType();
		if (obj instanceof ObjDE) {
			ObjDE de = (ObjDE) obj;
			this.oPositionX = de.getPositionX();
			this.oPositionY = de.getPositionY();
			this.oHeight = de.getHeight();
			this.oWidth = de.getWidth();
		}
	}

	public ObjLogEntry(Obj obj, EnmLogType type) {
		this(obj);
		this.setLogType(type);
	}

	/**
	 * @return the instanceReference
	 */
	@XmlAttribute
	@XmlIDREF
	public Instance getInstanceReference() {
		return instanceReference;
	}

	/**
	 * @param instanceReference
	 *            the instanceReference to set
	 */
	public void setInstanceReference(Instance instanceReference) {
		// A null reference clears the link but leaves any earlier instanceId in place.
		this.instanceReference = instanceReference;
		if (instanceReference != null) {
			this.instanceId = instanceReference.getUuid();
		}
	}

	/**
	 * @return the logDate
	 */
	public Date getLogDate() {
		return logDate;
	}

	/**
	 * @param logDate
	 *            the logDate to set
	 */
	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}

	/**
	 * @return the oId
	 */
	public String getoId() {
		return oId;
	}

	/**
	 * @param oId
	 *            the oId to set
	 */
	public void setoId(String oId) {
		this.oId = oId;
	}

	/**
	 * @return the oName
	 */
	public String getoName() {
		return oName;
	}

	/**
	 * @param oName
	 *            the oName to set
	 */
	public void setoName(String oName) {
		this.oName = oName;
	}

	/**
	 * @return the oDesc
	 */
	public String getoDesc() {
		return oDesc;
	}

	/**
	 * @param oDesc
	 *            the oDesc to set
	 */
	public void setoDesc(String oDesc) {
		this.oDesc = oDesc;
	}

	/**
	 * @return the oType
	 */
	public EnmType getoType() {
		return oType;
	}

	/**
	 * @param oType
	 *            the oType to set
	 */
	public void setoType(EnmType oType) {
		this.oType = oType;
	}

	/**
	 * @return the owidth
	 */
	public int getoWidth() {
		return oWidth;
	}

	/**
	 * @param owidth
	 *            the owidth to set
	 */
	public void setoWidth(int owidth) {
		this.oWidth = owidth;
	}

	/**
	 * @return the oHeight
	 */
	public int getoHeight() {
		return oHeight;
	}

	/**
	 * @param oHeight
	 *            the oHeight to set
	 */
	public void setoHeight(int oHeight) {
		this.oHeight = oHeight;
	}

	/**
	 * @return the oPositionX
	 */
	public int getoPositionX() {
		return oPositionX;
	}

	/**
	 * @param oPositionX
	 *            the oPositionX to set
	 */
	public void setoPositionX(int oPositionX) {
		this.oPositionX = oPositionX;
	}

	/**
	 * @return the oPositionY
	 */
	public int getoPositionY() {
		return oPositionY;
	}

	/**
	 * @param oPositionY
	 *            the oPositionY to set
	 */
	public void setoPositionY(int oPositionY) {
		this.oPositionY = oPositionY;
	}

	/**
	 * @return the logList
	 */
	@XmlTransient
	public List<String> getLogList() {
		return logList;
	}

	/**
	 * Rebuilds the full text by joining the chunks in order; gives an empty string when there are
	 * no chunks.
	 */
	public String getLogText() {

		StringBuilder b = new StringBuilder("");
		for (String chuck : getLogList())
			b.append(chuck);
		return b.toString();
	}

	/**
	 * @param logList
	 *            the logList to set
	 */
	public void setLogList(List<String> logList) {
		this.logList = logList;
	}

	/**
	 * Replaces any earlier text; a null text leaves the entry with no chunks, so getLogText then
	 * returns an empty string.
	 */
	public void setLogText(String txt) {
		if (getLogList() == null)
			setLogList(new ArrayList<String>());
		getLogList().clear();

		if (txt != null)
			getLogList().addAll(StringUtil.split(txt, CHUCK_SIZE));
	}

	/**
	 * @return the logType
	 */
	public EnmLogType getLogType() {
		return logType;
	}

	/**
	 * @param logType
	 *            the logType to set
	 */
	public void setLogType(EnmLogType logType) {
		this.logType = logType;
	}

	@Override
	public void accept(IVisitor agileVisitor) throws AgileException {
		agileVisitor.visitLogEntry(this);

	}

	/**
	 * @return the objReference
	 */
	@XmlAttribute
	@XmlIDREF
	public Obj getObjReference() {
		return objReference;
	}

	/**
	 * @param objReference
	 *            the objReference to set
	 */
	public void setObjReference(Obj objReference) {
		this.objReference = objReference;
	}

	/**
	 * @param instanceId
	 *            the instanceId to set
	 */
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	/**
	 * @return the instanceId
	 */
	public String getInstanceId() {
		return instanceId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.runtime.AgileEntity#initialize()
	 */
	@Override
	public void initialize() {
		super.initialize();
		// touch the list so that it gets loaded
		logList.size();
	}
}
