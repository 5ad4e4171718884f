/*
 * Exposes static-entry reads and updates plus log printing. Entry access goes through the
 * application's business logic, using the connection inherited from AbstractAWF. setConnection
 * must be called first; until then the connection field is null.
 */
package com.zendenia.core.businesslogic;

import com.zendenia.core.App;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.util.LogUtil;

public class AWF extends AbstractAWF {
    
    /**
     * Passes the inherited connection along, so the lookup runs against whichever connection
     * setConnection stored.
     */
    public StaticEntry readEntry(String entryName) throws AgileException {
    	return App.getBusinessLogic().readStaticEntry(entryName, connection);
    }
    
    public int updateEntry(String entryName, String entryValue) throws AgileException {
    	return App.getBusinessLogic().updateStaticEntry(entryName, entryValue, connection);
    }
    
    /**
     * Replaces the base version, which only fills a ProcessorLog, with a direct info-level log
     * through the log provider.
     */
    @Override
	public void printInfo(String toPrint) {
    	LogUtil.getLogProvider(AWF.class).logInfo(toPrint);
    }
    
    public void printWarn(String toPrint) {
    	LogUtil.getLogProvider(AWF.class).logWarning(toPrint);
    }
    
    public void printError(String toPrint) {
    	LogUtil.getLogProvider(AWF.class).logError(toPrint);
    }

}
