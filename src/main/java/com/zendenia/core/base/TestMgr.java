/*
 * Returns the current time unless a fixed date was set; setting null goes back to the live clock.
 */
package com.zendenia.core.base;

import java.util.Date;

public class TestMgr implements ITestMgr{

    private Date anotherNow = null;

    public Date getNow() {
        if(anotherNow == null)
            return new Date();
        else
            return anotherNow;
    }

    public void setAnotherNow(Date date){
        anotherNow = date;
    }
}
