package com.zendenia.core.base.dao;

/**
 * Row of the load_diagram_status query, filled by alias (Transformers.aliasToBean): every alias
 * of the query needs a setter here.
 */
public class StatusDTO {

	private String objUUID;

	public StatusDTO() {
		super();
	}

	public String getObjUUID() {
		return objUUID;
	}

	public void setObjUUID(String objUUID) {
		this.objUUID = objUUID;
	}

}
