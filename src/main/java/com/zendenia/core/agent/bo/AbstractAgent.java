/*
 * Base entity shared by agents and clusters. It holds two hash sets, one of managed task
 * definitions and one of managed events. The add and remove methods change set membership and each
 * item's agent back-reference together. Every constructor chains through the no-argument one, so
 * both sets exist before a name, repository or uuid is applied. The class also supplies the
 * millisecond sleep-time constants that ObjAgent starts from.
 */
package com.zendenia.core.agent.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.ObjDE;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.uuid.UUID;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class AbstractAgent
    extends ObjDE {
    /**
     * ObjAgent starts its sleepTime at DEFAULT_SLEEP_TIME, and ObjAgent.setSleepTime does not
     * clamp values to MINIMAL_SLEEP_TIME or MAX_SLEEP_TIME.
     */
    public static final int DEFAULT_SLEEP_TIME = 5000;//in milliseconds, 5 seconds
    public static final int MINIMAL_SLEEP_TIME = 1000;//in milliseconds, 1 seconds
    public static final int MAX_SLEEP_TIME = 3600000;//in milliseconds, 1 hour

    /**
     * Both sets are HashSets, so adding an item equal to one already present leaves the set
     * unchanged.
     */
    private Set<ObjTaskDefinition<?>> managedTasks;

    private Set<ObjEvent> managedEvents;


    public AbstractAgent() {
        managedTasks = new HashSet<ObjTaskDefinition<?>>();
        managedEvents = new HashSet<ObjEvent>();
    }

    public AbstractAgent(IConnection repository) {
        this();
        setRepository(repository);
    }

    public AbstractAgent(String name) {
        this();
        setName(name);
    }

    public AbstractAgent(String name, IConnection repository) {
        this(name);
        setRepository(repository);
    }

    /**
     * The uuid is stored as its string form, and a null uuid throws here after the name and
     * repository are already set.
     */
    public AbstractAgent(UUID uuid, String name, IConnection repository) {
        this(name, repository);
        setUuid(uuid.toString());
    }


    /**
     * Returns the live set, so callers that add or remove through it bypass the agent
     * back-reference kept by addManagedTask and removeManagedTask.
     */
    @XmlTransient
    @DiffExcluded
    public Set<ObjTaskDefinition<?>> getManagedTasks() {
        return managedTasks;
    }

    /**
     * Replaces the whole set without touching the agent reference of items in either the old or
     * the new set.
     */
    public void setManagedTasks(Set<ObjTaskDefinition<?>> managedTasks) {
        this.managedTasks = managedTasks;
    }

    @XmlTransient
    @DiffExcluded
    public Set<ObjEvent> getManagedEvents() {
        return managedEvents;
    }

    public void setManagedEvents(Set<ObjEvent> managedEvents) {
        this.managedEvents = managedEvents;
    }

    /**
     * Even when the event is already in the set, its agent reference is still reassigned to this
     * agent.
     */
    public void addManagedEvent(ObjEvent event) {
        managedEvents.add(event);
        event.setAbstractAgent(this);
    }

    /**
     * The event's agent reference is cleared even if the event was not in this set.
     */
    public void removeManagedEvent(ObjEvent event) {
        managedEvents.remove(event);
        event.setAbstractAgent(null);
    }

    public void addManagedTask(ObjTaskDefinition<?> task) {
        managedTasks.add(task);
        task.setAbstractAgent(this);
    }

    public void removeManagedTask(ObjTaskDefinition<?> task) {
        managedTasks.remove(task);
        task.setAbstractAgent(null);
    }


    /**
     * The clone gets its own sets holding the same elements, so later adds or removes on one
     * object do not show in the other, while the elements' agent references still name the
     * original.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractAgent clone = (AbstractAgent)super.clone();
        clone.managedTasks = new HashSet<ObjTaskDefinition<?>>(managedTasks);
        clone.managedEvents = new HashSet<ObjEvent>(managedEvents);
        return clone;
    }

    public void initialize() {
        super.initialize();
        // Only reads the sizes and discards them.
        managedEvents.size();
        managedTasks.size();
    }

    public void dissociate() {
    }

    public void accept(IVisitor visitor) throws AgileException {
        visitor.visitAbstractAgent(this);
    }

    /**
     * After the superclass pass, both sets are emptied, so managed tasks and events have to be
     * added again afterwards.
     */
    public void fixReferences(Map<String, AgileEntity> entities) {
        super.fixReferences(entities);
        getManagedEvents().clear();
        getManagedTasks().clear();
    }
}
