/*
 * Declares instance-level creation of an Obj by numeric type code and connection, optionally with
 * a custom type id.
 */
package com.zendenia.core.factory;

import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.repository.bo.IConnection;

public interface IObjFactory {

  Obj createNewObject(int whichObject, IConnection connection, String customTypeId);

  Obj createNewObject(int whichObject, IConnection connection);
}
