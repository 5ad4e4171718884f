/*
 * Puts reading the current time behind one method, getNow, which returns a Date.
 */
package com.zendenia.core.event;

import java.util.Date;

public interface ITimeMgr {
	public Date getNow();
}
