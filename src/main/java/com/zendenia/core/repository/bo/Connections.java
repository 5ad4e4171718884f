package com.zendenia.core.repository.bo;

import com.zendenia.core.runtime.AgileNode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Container class to define the top level element of the JAXB XML structure.
 */
@XmlRootElement(name = "config")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Connections extends AgileNode {
    private List<Driver> drivers;
    private List<IConnection> connections;

    public Connections() {
        drivers = new ArrayList<>();
        connections = new ArrayList<>();
    }

    /**
     * @return the list of all driver.
     */
    @XmlElementWrapper
    @XmlElement(name = "driver")
    public List<Driver> getDrivers() {
        return drivers;
    }

    /**
     * @param drivers list to set.
     */
    public void setDrivers(List<Driver> drivers) {
        this.drivers = drivers;
    }

    /**
     * @return list of all connections.
     */
    @XmlElementWrapper
    @XmlElement(name = "connection", type=Connection.class)
    public List<IConnection> getConnections() {
        return connections;
    }

    /**
     * @param connections list to set.
     */
    public void setConnections(List<IConnection> connections) {
        this.connections = connections;
    }

    
    /**
     * Minimalistic merge that only updates existing connections with the imported
     * connections having the same uuid
     * @param importConnections imported connections
     */
    public void update(Connections importConnections)     {
        for (IConnection importedConnection:importConnections.getConnections()) {
            for (IConnection connection:connections) {
                if (connection.getUuid().equals(importedConnection.getUuid())) {
                    connection.merge(importedConnection);
                    break;
                }
            }
        }
    }

}
