package com.zendenia.core.variable;

import com.zendenia.core.runtime.AgileNode;
import com.zendenia.util.StringUtil;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Bean representation of string variables used by AGILE DSS. It contains an expanded value which refers to a function to be implemented by the objects
 * embedding a variable instance. Each object may have its proper expansion rules: for instance, a variable in a query might expand to different
 * values or types depending on the connection to which it refers, while the same variable in a connection parameter may expand according to the
 * repository where it will be retrieved from.
 *
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Variable extends AgileNode implements IVariable {

    /**
     * Raw text, which may hold {name} references; the owning object fills expand with its resolved
     * form.
     */
    private String value;

    private String expand;



    public Variable() {
    }


    public Variable(String value) {
        this.setValue(value);
    }


    @Override
    public String getValue() {
        return value;
    }


    public void setValue(final String value) {
        this.value = value;
    }


    @Override
    public String expand() {
        return getExpand();
    }


    @Override
    public String getExpand() {
        return expand;
    }


    @Override
    public void setExpand(final String expand) {
        this.expand = expand;
    }


    @Override
    public boolean equals(Object object) {
        // Values that are both null or empty count as equal, so null and "" match; hashCode gives
        // 0 for null but "".hashCode() is also 0, so the two stay consistent.
        if (!(object instanceof Variable)) {
            return false;
        }

        if (this == object) {
            return true;
        }
        Variable variable = (Variable) object;

        if (StringUtil.isStringEmptyOrNull(this.getValue()) && StringUtil.isStringEmptyOrNull(variable.getValue())) {
            return true;
        }

        // Only one side can be null here, because the both-empty case has already returned.
        if ((this.getValue() == null) && (variable.getValue() != null)) {
            return false;
        }
        if ((this.getValue() != null) && (variable.getValue() == null)) {
            return false;
        }

        // Comparison uses only the raw value; the expanded value plays no part in equality.
        return this.getValue().equals(variable.getValue());
    }


    @Override
    public int hashCode() {
        return this.getValue() != null ? this.getValue().hashCode() : 0;
    }


    @Override
    public String toString() {
        // A null value prints as "variable: [null]".
        return String.format("variable: [%s]", this.getValue());
    }
}
