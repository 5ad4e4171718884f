package com.zendenia.core.aspects.auth;

import com.zendenia.core.repository.bo.IConnection;

import javax.security.auth.callback.Callback;

/**
 * Carries one repository connection as a JAAS Callback so it can be passed through a callback
 * handler; it is null until setConnection is called.
 */
public class ConnectionCallback
  implements Callback
{
  private IConnection connection;

  public void setConnection(IConnection connection)
  {
    this.connection = connection;
  }

  public IConnection getConnection() {
    return this.connection;
  }
}
