/*
 * Declares a clock that can be pinned to a chosen date.
 */
package com.zendenia.core.base;

import java.util.Date;

public interface ITestMgr {

    Date getNow();

    void setAnotherNow(Date date);
}
