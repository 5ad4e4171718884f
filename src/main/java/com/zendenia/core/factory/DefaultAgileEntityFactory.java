/*
 * Builds an Obj subclass by reflection through its public no-argument constructor. It names the
 * object after the class's canonical name and binds it to the given connection. Reflection
 * failures are wrapped in AgileException.
 */
package com.zendenia.core.factory;

import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;

public class DefaultAgileEntityFactory implements IAgileEntityFactoryFromClass {

    @Override
    public <T extends Obj> T createObject(Class<T> clazz, IConnection conn) throws AgileException {
            try {
                T t = clazz.newInstance();
                // getCanonicalName returns null for local and anonymous classes, so such objects
                // start with a null name.
                t.setName(clazz.getCanonicalName());
                t.setRepository(conn);
                return t;
            } catch (InstantiationException e) {
                throw new AgileException("Error instantiating", e);
            } catch (IllegalAccessException e) {
                throw new AgileException("Error instantiating", e);
            }
    }

}
