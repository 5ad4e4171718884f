/*
 * Abstract base for task implementations, stored as AgileEntity objects and bound to XML through
 * property accessors. accept hands the object to the visitor's visitTaskImplementation. Subclasses
 * supply copying through duplicateFromTask and duplicate. diff and patch pass straight to
 * AgileEntity and only narrow the argument to a TaskImplementation subtype.
 */
package com.zendenia.core.executionUnit.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.Diff;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.PROPERTY)
public abstract class TaskImplementation extends AgileEntity {
    private Object emfTaskImplementation;

    @Override
    public void accept(IVisitor visitor) throws AgileException {
        visitor.visitTaskImplementation(this);
    }

    /**
     * Reports false by default, so a task is cancelable only when a subclass overrides this method
     * to return true.
     */
    public boolean isCancelable() {
        return false;
    }

    public abstract void duplicateFromTask(TaskImplementation implementation) throws AgileException;
    public abstract <T extends TaskImplementation> T duplicate() throws AgileException;

    public <T extends TaskImplementation> void diff(T description, Set<String> ignoreList, Map<String, Diff> differences) {
        super.diff(description, ignoreList, differences);
    }

    public <T extends TaskImplementation> void patch(T description, Map<String, Diff> differences) {
        super.patch(description, differences);
    }
}
