/*
 * Declares a factory that builds an Obj of a requested class bound to a connection, or fails with
 * AgileException.
 */
package com.zendenia.core.factory;

import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;

public interface IAgileEntityFactoryFromClass {


    <T extends Obj> T createObject(Class<T> clazz, IConnection conn) throws AgileException;


}
