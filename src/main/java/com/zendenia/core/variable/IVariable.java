package com.zendenia.core.variable;

import com.zendenia.core.runtime.IAgileNode;

/**
 * A named value that can be expanded from the environment; getExpand returns the last expanded
 * result without recomputing it.
 */
public interface IVariable extends IAgileNode {

	public abstract String getValue();

	/**
	 * Ortamdan degerleri okuyup, degeri olusturalarak getir.
	 * 
	 * @return
	 */
	public abstract String expand();

	/**
	 * Son olusturulan degeri getir.
	 * 
	 * @return
	 */
	public abstract String getExpand();

	/**
	 * Son olusturulan degeri set et.
	 * 
	 * @param expand
	 */
	public abstract void setExpand(String expand);

}
