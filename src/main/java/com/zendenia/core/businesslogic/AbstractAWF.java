/*
 * Holds the connection and a per-message processor log shared with subclasses such as AWF.
 */
package com.zendenia.core.businesslogic;

import com.zendenia.core.processor.ProcessorLog;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.Assert;

public class AbstractAWF {
  
  protected IConnection connection;
  protected ProcessorLog processorLog;

  public void setConnection(IConnection connection) {
    Assert.isNotNull(connection);
    this.connection = connection;
  }
  
  public void printInfo(String toPrint) {
    // A fresh ProcessorLog is created on every call, so the field holds only the most recent
    // message.
    processorLog = new ProcessorLog();
    processorLog.appendProperties(toPrint);
  }

}
