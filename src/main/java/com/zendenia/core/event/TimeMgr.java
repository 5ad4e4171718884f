/*
 * Implements ITimeMgr with the system clock: every getNow call builds a new Date.
 */
package com.zendenia.core.event;

import java.util.Date;

public class TimeMgr implements ITimeMgr {
	public Date getNow() {
		return new Date();
	}
}
