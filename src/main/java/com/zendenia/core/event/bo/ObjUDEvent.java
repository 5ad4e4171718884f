package com.zendenia.core.event.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.event.runtime.UDEventProcessor;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.processor.IProcessor;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Event driven by user defined code.
 */

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjUDEvent extends ObjEventCustom {

	// CTOR
	
	/**
	 * Default constructor.
	 */
	public ObjUDEvent() {
		super();
		setObjType(Enms.EVENT_USER_DEFINED);
		setCode(generateScript());
	}

	/**
	 * Constructor to use for instantiating new entries not associated to a name. 
	 * @param repository Repository where to store the object 
	 */
	public ObjUDEvent(IConnection repository) {
		this();
		setRepository(repository);
	}
	
	/**
	 * Constructor to use for instantiating new entries, allowing to specify a name. 
	 * @param name Name of the object 
	 */
	public ObjUDEvent(String name) {
		this();
		setName(name);
	}

	/**
	 * Constructor to use for instantiating new entries, allowing to specify a name. 
	 * @param name Name of the object 
	 * @param repository Repository where to store the object 
	 */
	public ObjUDEvent(String name, IConnection repository) {
		this(name);
		setRepository(repository);
	}

	/**
	 * Duplicates an existing element
	 */

	@Override
	public void duplicateFrom(ObjEvent source) throws AgileException {
		
		super.duplicateFrom(source);
		
		if (source instanceof ObjUDEvent) {
			ObjUDEvent sourceEvent = (ObjUDEvent) source;

			setCode(sourceEvent.getCode());

		} else {
			throw new AgileException("Cannot duplicate argument. Invalid type.");
		}
	}

	@Override
	public ObjUDEvent duplicate() throws AgileException {
		ObjUDEvent newEvent = new ObjUDEvent();
		newEvent.duplicateFrom(this);
		
		newEvent.setPositionX(newEvent.getPositionX()+50);
		newEvent.setPositionY(newEvent.getPositionY()+75);

		return newEvent;
	}

	@Override
	public ObjUDEvent duplicateCascade(Map<String, ObjInstantiable> relations) throws AgileException {
		ObjUDEvent newEvent = new ObjUDEvent();
		newEvent.duplicateFrom(this);
		return newEvent;
	}
	
	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitUDEvent(this);
	}

	/**
	 * General method used to return an adapter 
	 * for this object to the requested class,
	 * especially for a Processor to handle the
	 * treatment for this object.
	 */

	@Override
	public Object getAdapter(Class adapter) { 
		if (adapter == IProcessor.class) {
			return new UDEventProcessor(this);
		}
		return super.getAdapter(adapter);
	}
	
	/**
	 * Generates the default script header describing the injected variables.
	 * @return The script generated
	 */

	static public String generateScript() {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("\n");
		buffer.append("///////////////////// INJECTED VARIABLES /////////////////////////////\n");
		buffer.append("// AWF: allows the access to utility methods: \n");
		buffer.append("// * StaticEntry readEntry(String entryName)\n");
		buffer.append("// * int updateEntry(String entryName, String entryValue)\n");
		buffer.append("// * printInfo(String toPrint)\n");
		buffer.append("// * printWarn(String toPrint)\n");
		buffer.append("// * printError(String toPrint)\n");
		buffer.append("// connection: the current connection to the database,\n");
		buffer.append("// denoted by the repository connected to. Use its methods: \n");
		buffer.append("// * connection.getName()\n");
		buffer.append("// * connection.getUrl()\n");
		buffer.append("//////////////////////////////////////////////////////////////////////\n");
		buffer.append("\n");
		buffer.append("\n");
		
		return buffer.toString();
	}

	@Override
	public void diff(AgileEntity entity, Set<String> properties, Map<String, Diff> map) {
		
		super.diff(entity, properties, map);

		ObjUDEvent source = (ObjUDEvent) entity;

		CoreDiffUtil.diff("code", properties, map, source.getCode(), getCode());
	}

	@Override
	public void patch(AgileEntity entity, Map<String, Diff> diffs) {
		super.patch(entity, diffs);
		
		ObjUDEvent source = (ObjUDEvent) entity;

		if (diffs.containsKey("code")) {
			setCode(source.getCode());
		}
		
	}
	
	@Override
	public void fixReferences(Map<String, AgileEntity> entities) {
		super.fixReferences(entities);
		// Without a version, rebuild the code list from the current code
		if (getVersion() == null) {
			String code = getCode();
			setCodeList(new ArrayList<>());
			setCode(code);
		}
	}

}
