/*
 * Stores an event's code as a list of chunks: setCode replaces the list with
 * StringUtil.split(code, CHUCK_SIZE), and getCode joins the chunks back in order.
 */
package com.zendenia.core.event.bo;

import com.zendenia.util.DiffExcluded;
import com.zendenia.util.ExposedProperty;
import com.zendenia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

public abstract class ObjEventCustom extends ObjEvent {
	protected static final int CHUCK_SIZE = 2000;
	private List<String> codeList = new ArrayList<String>();
	
	@ExposedProperty(order=0)
	public String getCode() {
		StringBuilder sb = new StringBuilder("");
		for (String s : getCodeList()) {
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * A null list is replaced first; a null code leaves the list empty, so getCode then returns
	 * "".
	 */
	public void setCode(String code) {
		if (getCodeList() == null) {
			setCodeList(new ArrayList<String>());
		}
		getCodeList().clear();
		if (code != null) {
			getCodeList().addAll(StringUtil.split(code, CHUCK_SIZE));
		}
	}

	public void setCodeList(List<String> codeList) {
		this.codeList = codeList;
	}

	@XmlTransient @DiffExcluded
	public List<String> getCodeList() {
		return codeList;
	}

	@Override
	public void initialize() {
		super.initialize();
		getCodeList().size();
	}
}
