/*
 * Abstract named entry holding a text value, the unit that variable placeholders resolve to.
 * Subclasses set their type and pick their visitor method; diff and patch extend the inherited
 * versions with the value property under the key "value".
 */
package com.zendenia.core.variable.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.util.ExposedProperty;

import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.PROPERTY)
public abstract class Entry extends Obj {

    private String value;



    public Entry() {

    }


    public Entry(String name, String value) {
        this();
        this.setName(name);
        this.value = value;
    }


    /**
     * The repository field is inherited; this overload sets it after name and value.
     */
    public Entry(String name, String value, IConnection repository) {
        this(name, value);
        this.repository = repository;
    }


    /**
     * @return the value
     */
    @ExposedProperty(order = 2)
    public String getValue() {
        return value;
    }


    /**
     * @param value
     *            the value to set
     */
    public void setValue(final String value) {
        this.value = value;
    }


    /**
     * Requires a non-null current value, since the text is concatenated onto it.
     */
    public void addToValue(String string) {
        this.setValue(this.value.concat(string));
    }


    @Override
    public void dissociate() {
    }


    @Override
    public void accept(IVisitor visitor) throws AgileException {
        visitor.visitEntry(this);
    }


    /**
     * o must be an Entry or the cast fails; the difference is recorded under the key "value".
     */
    @Override
    public void diff(AgileEntity o, Set<String> diffs, Map<String, Diff> map) {
        super.diff(o, diffs, map);
        Entry entry = (Entry) o;
        CoreDiffUtil.diff("value", diffs, map, entry.getValue(), this.getValue());
    }


    @Override
    public void patch(AgileEntity o, Map<String, Diff> diffs) {
        super.patch(o, diffs);
        Entry entry = (Entry) o;

        // Copies the value only when the diff map lists it, so a patch touches just changed
        // properties.
        if (diffs.containsKey("value")) {
            this.setValue(entry.getValue());
        }
    }


    @Override
    public String toString() {
        return this.getName();
    }
}
