/*
 * Cluster entity that holds a set of child agents and keeps each child's parent pointer in step
 * with membership. addAgent and removeAgent both reject null and fire a structure-change
 * notification. clone copies the children set, dissociate detaches every child one by one, and
 * fixReferences empties the set after the superclass pass.
 */
package com.zendenia.core.agent.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.Assert;
import com.zendenia.util.DiffExcluded;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjAgentCluster
    extends AbstractAgent {

    /**
     * A HashSet, so adding an agent that is already present leaves the set unchanged but still
     * resets that agent's parent and fires a notification.
     */
    private Set<ObjAgent> children;


    public ObjAgentCluster() {
        children = new HashSet<ObjAgent>();
        setObjType(Enms.CLUSTER);
    }

    public ObjAgentCluster(IConnection repository) {
        this();
        setRepository(repository);
    }

    public ObjAgentCluster(String name) {
        this();
        setName(name);
    }

    public ObjAgentCluster(String name, IConnection repository) {
        this(name);
        setRepository(repository);
    }


    /**
     * Returns the live set; changes made through it skip the parent update and the notification.
     */
    @XmlTransient
    @DiffExcluded
    public Set<ObjAgent> getChildren() {
        return children;
    }

    public void setChildren(Set<ObjAgent> children) {
        this.children = children;
    }

    public void addAgent(ObjAgent agent) {
        // Null agents are rejected before any state changes.
        Assert.isNotNull(agent);
        children.add(agent);
        agent.setParent(this);
        fireStructureChange("add object", null);
    }

    public void removeAgent(ObjAgent agent) {
        Assert.isNotNull(agent);
        children.remove(agent);
        // The agent's parent is cleared even if the agent was not in this cluster's set.
        agent.setParent(null);

        fireStructureChange("remove object", null);
    }


    public Object clone() throws CloneNotSupportedException {
        ObjAgentCluster clone = (ObjAgentCluster)super.clone();
        // The clone shares the same agent objects, whose parent still points to the original
        // cluster.
        clone.children = new HashSet<ObjAgent>(children);
        return clone;
    }

    public void initialize() {
        super.initialize();
        children.size();
    }

    public void dissociate() {
        super.dissociate();
        // Iterates over a copy because removeAgent modifies children, and removing from the live
        // set during iteration would throw a ConcurrentModificationException; each removal fires
        // its own notification.
        for (ObjAgent agent : new ArrayList<ObjAgent>(children)) {
            removeAgent(agent);
        }
    }


    public void accept(IVisitor visitor) throws AgileException {
        visitor.visitCluster(this);
    }

    /**
     * Children are emptied after the superclass pass; ObjAgent.fixReferences rebinds each agent's
     * parent but does not add the agent back to this set.
     */
    public void fixReferences(Map<String, AgileEntity> entities) {
        super.fixReferences(entities);
        getChildren().clear();
    }
}
