package com.zendenia.core.repository.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;

/**
 * JDBC driver entry of the connections configuration. Connections refer to it by its id.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Driver implements Cloneable {

    private String id;
    private String name;
    private String driverClass;

    /**
     * default constructor.
     */
    public Driver() {
        super();
    }

    /**
     * @return the id that connections use to reference this driver.
     */
    @XmlAttribute
    @XmlID
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the fully qualified name of the JDBC driver class.
     */
    public String getDriverClass() {
        return driverClass;
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
