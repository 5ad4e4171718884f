package com.zendenia.core.variable;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.runtime.AgileNode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Bean representation of string variables which manipulate protected values. It contains an expanded value which refers to a function to be
 * implemented by the objects embedding a variable instance. Each object may have its proper expansion rules: for instance, a variable in a query
 * might expand to different values or types depending on the connection to which it refers, while the same variable in a connection parameter may
 * expand according to the repository where it will be retrieved from.
 *
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class VariableProtected extends AgileNode implements IVariableProtected {

    private String payload;

    private String value;

    private String password;

    private String expand;



    public VariableProtected() {
    }


    public VariableProtected(String payload) {
        this();
        this.setPayload(payload);
    }


    public VariableProtected(String payload, String value, String password) throws AgileException {
        this();
        this.setPayload(payload);
        this.setValue(value);
        this.setPassword(password);
    }


    /**
     * Kept out of XML. It travels only encrypted, inside the payload.
     */
    @XmlTransient
    @Override
    public String getPassword() {
        return password;
    }


    @Override
    public void setPassword(final String password) {
        this.password = password;
    }


    @Override
    public String expand() {
        return getExpand();
    }


    @Override
    public String getExpand() {
        return expand;
    }


    /**
     * Kept out of XML; it can be rebuilt from the payload.
     */
    @XmlTransient
    @Override
    public String getValue() {
        return value;
    }


    public void setValue(final String value) {
        this.value = value;
    }


    @Override
    public void setExpand(final String expand) {
        this.expand = expand;
    }


    @Override
    public void setPayload(final String payload) {
        this.payload = payload;
    }


    @Override
    @XmlElement(name = "value")
    public String getPayload() {
        return payload;
    }


    @Override
    public boolean isPasswordProtected() {
        return VariableHelper.isPasswordProtected(this);
    }


    @Override
    public boolean equals(Object object) {
        if ((object == null) || !(object instanceof IVariableProtected)) {
            return false;
        }

        if (this == object) {
            return true;
        }
        IVariableProtected variable = (IVariableProtected) object;

        boolean isEqual = ((this.getPayload() == null && variable.getPayload() == null) || ((this.getPayload() != null) && this.getPayload().equals(variable.getPayload())));

        return isEqual;
    }


    @Override
    public int hashCode() {
        return this.getPayload() != null ? this.getPayload().hashCode() : 0;
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("payload: ");
        if (this.getPayload() != null) {
            builder.append(this.getPayload());
        }
        builder.append(" value: ");
        if (this.getValue() != null) {
            builder.append(this.getValue());
        }
        builder.append(" expand: ");
        if (this.expand() != null) {
            builder.append(this.expand());
        }
        builder.append(" password: ");
        if (this.getPassword() != null) {
            builder.append("******");
        }
        return builder.toString();
    }
}
