/*
 * Implements the class-based factory by ignoring the requested class and always building an agent
 * through ObjFactory's agent code.
 */
package com.zendenia.core.factory;

import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.repository.bo.IConnection;

public class AgentFactory implements IAgileEntityFactoryFromClass {

    @Override
    public <T extends Obj> T createObject(Class<T> clazz, IConnection connection) {
        return (T) ObjFactory.getNewObject(ObjFactory.AGENT, connection);
    }
}
