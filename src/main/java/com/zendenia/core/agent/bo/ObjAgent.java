/*
 * Agent entity holding runtime state (hostname, start and last-alive dates, status, requested
 * action, sleep time), four service objects, an optional parent cluster, and daemon and UDP
 * settings. isAlive derives liveness from status, last alive date and sleep time. diff compares a
 * chosen subset of settings with another agent under fixed string keys, and patch copies back
 * exactly the fields whose keys are present, so the key strings in both methods must stay
 * identical. dissociate detaches the agent from its cluster, and fixReferences rebinds the parent
 * to the instance found by uuid.
 */
package com.zendenia.core.agent.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.enumeration.EnmAgentAction;
import com.zendenia.core.enumeration.EnmAgentStatus;
import com.zendenia.core.enumeration.EnmAgentUdpPortStatus;
import com.zendenia.core.enumeration.EnmDaemonType;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.properties.DefaultEntityProperties;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.service.bo.ObjServiceDispatcher;
import com.zendenia.core.service.bo.ObjServiceEvent;
import com.zendenia.core.service.bo.ObjServiceExecution;
import com.zendenia.core.service.bo.ObjServiceReport;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.DiffReference;
import com.zendenia.util.ExposedProperty;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjAgent
    extends AbstractAgent {

    /**
     * This is the number of sleep periods an agent may stay silent before isAlive reports false;
     * with the default 5000 ms sleep time the window is 15000 ms.
     */
    private static final long ALIVE_MULTIPLIER = 3;

    //attributes
    private String hostname;
    private Date startDate;
    private Date lastAliveDate;
    /**
     * A new agent has no pending action and is STOPPED, so isAlive returns false until the status
     * becomes STARTED.
     */
    private EnmAgentAction actionRequest = null;
    private EnmAgentStatus status = EnmAgentStatus.STOPPED;
    /**
     * In milliseconds, like the AbstractAgent constants.
     */
    private int sleepTime = DEFAULT_SLEEP_TIME;

    //services
    private ObjServiceEvent serviceEvent;
    /**
     * serviceEvent and these three service fields start null and no constructor sets them, yet
     * initializeAll, diff and patch dereference all four on this agent, and diff and patch also
     * dereference them on the other agent, so all must be assigned first.
     */
    private ObjServiceDispatcher serviceDispatcher;
    private ObjServiceExecution serviceExecution;
    private ObjServiceReport serviceReport;

    //references
    private ObjAgentCluster parent;

    /**
     * Of these fields, only serviceUdpPort and agentLog get defaults in the constructor; the rest
     * stay null until set.
     */
    private String daemonHostname;
    private EnmDaemonType daemonType;
    private String daemonName;
    private Integer serviceUdpPort;
    private EnmAgentUdpPortStatus udpPortStatus;
    private String agentLog;

    //daemon
    private String daemonPath;
    private String daemonConfigPath;
    private String daemonLogPath;
    private boolean daemonInstalled;


    /**
     * super() creates the empty managed sets; the UDP port defaults to 2010, and the log and
     * daemon config names are bare file names.
     */
    public ObjAgent() {
        super();
        serviceUdpPort = 2010;
        agentLog = "agent.log";
        daemonConfigPath = "AWF_AGENT.conf";
        daemonLogPath = "agent_service.log";
        // Marks the entity as an agent; ObjAgentCluster sets CLUSTER in the same way.
        this.setObjType(Enms.AGENT);
    }

    public ObjAgent(IConnection repository) {
        this();
        setRepository(repository);
    }

    public ObjAgent(String name) {
        this();
        setName(name);
    }

    public ObjAgent(String name, IConnection repository) {
        this(name);
        setRepository(repository);
    }

    /**
     * The ExposedProperty order values on the getters run from 0 to 12 with no getter at 7.
     */
    @ExposedProperty(order = 4)
    public int getSleepTime() {
        return sleepTime;
    }

    /**
     * No range check, so with 0 the isAlive window shrinks to zero milliseconds.
     */
    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }


    /**
     * The pending action is neither serialized through JAXB nor compared by diff.
     */
    @XmlTransient
    @DiffExcluded
    @ExposedProperty(order = 6)
    public EnmAgentAction getActionRequest() {
        return actionRequest;
    }

    public void setActionRequest(EnmAgentAction actionRequest) {
        this.actionRequest = actionRequest;
    }

    public void setStatus(EnmAgentStatus status) {
        this.status = status;
    }

    /**
     * Status is likewise kept out of JAXB output and diff, so copying entities between
     * repositories never carries it.
     */
    @XmlTransient
    @DiffExcluded
    @ExposedProperty(order = 1)
    public EnmAgentStatus getStatus() {
        return status;
    }

    /**
     * Unlike status, the hostname is serialized but still excluded from diff.
     */
    @DiffExcluded
    @ExposedProperty(order = 0)
    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    @DiffExcluded
    @ExposedProperty(order = 5)
    public Date getLastAliveDate() {
        return lastAliveDate;
    }

    public void setLastAliveDate(Date lastAliveDate) {
        this.lastAliveDate = lastAliveDate;
    }

    @DiffExcluded
    @ExposedProperty(order = 3)
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }


    @DiffExcluded
    @XmlTransient
    @ExposedProperty(order = 8)
    public String getDaemonName() {
        return daemonName;
    }

    public void setDaemonName(String daemonName) {
        this.daemonName = daemonName;
    }


    @DiffExcluded
    @XmlTransient
    private String getDaemonPath() {
        return daemonPath;
    }

    private void setDaemonPath(String daemonPath) {
        this.daemonPath = daemonPath;
    }

    @DiffExcluded
    @XmlTransient
    @ExposedProperty(order = 9)
    public String getDaemonHostname() {
        return daemonHostname;
    }

    public void setDaemonHostname(String daemonHostname) {
        this.daemonHostname = daemonHostname;
    }


    @XmlTransient
    @DiffExcluded
    private String getDaemonConfigPath() {
        return daemonConfigPath;
    }

    private void setDaemonConfigPath(String daemonConfigFile) {
        this.daemonConfigPath = daemonConfigFile;
    }

    @XmlTransient
    @DiffExcluded
    private String getDaemonLogPath() {
        return daemonLogPath;
    }

    private void setDaemonLogPath(String daemonLogFile) {
        this.daemonLogPath = daemonLogFile;
    }

    private void setDaemonInstalled(boolean daemonInstalled) {
        this.daemonInstalled = daemonInstalled;
    }

    @XmlTransient
    @DiffExcluded
    private boolean isDaemonInstalled() {
        return daemonInstalled;
    }

    public void setDaemonType(EnmDaemonType daemonType) {
        this.daemonType = daemonType;
    }

    @XmlTransient
    @DiffExcluded
    @ExposedProperty(order = 10)
    public EnmDaemonType getDaemonType() {
        return daemonType;
    }

    /**
     * Boxed Integer, so it can be set to null; diff and patch carry it under the key
     * "serviceUdpPort".
     */
    @ExposedProperty(order = 11)
    public Integer getServiceUdpPort() {
        return serviceUdpPort;
    }

    public void setServiceUdpPort(Integer servicePort) {
        this.serviceUdpPort = servicePort;
    }

    @XmlTransient
    @DiffExcluded
    @ExposedProperty(order = 12)
    public EnmAgentUdpPortStatus getUdpPortStatus() {
        return udpPortStatus;
    }

    public void setUdpPortStatus(EnmAgentUdpPortStatus udpPortStatus) {
        this.udpPortStatus = udpPortStatus;
    }


    /**
     * Private and transient for JAXB, but diff compares it and patch copies it under the key
     * "agentLog".
     */
    @XmlTransient
    @DiffExcluded
    private String getAgentLog() {
        return agentLog;
    }

    private void setAgentLog(String agentLog) {
        this.agentLog = agentLog;
    }


    public ObjServiceEvent getServiceEvent() {
        return serviceEvent;
    }

    public void setServiceEvent(ObjServiceEvent serviceEvent) {
        this.serviceEvent = serviceEvent;
    }

    public ObjServiceDispatcher getServiceDispatcher() {
        return serviceDispatcher;
    }

    public void setServiceDispatcher(ObjServiceDispatcher serviceDispatcher) {
        this.serviceDispatcher = serviceDispatcher;
    }

    public ObjServiceExecution getServiceExecution() {
        return serviceExecution;
    }

    public void setServiceExecution(ObjServiceExecution serviceExecution) {
        this.serviceExecution = serviceExecution;
    }

    public ObjServiceReport getServiceReport() {
        return serviceReport;
    }

    public void setServiceReport(ObjServiceReport serviceReport) {
        this.serviceReport = serviceReport;
    }

    /**
     * JAXB writes the parent as an attribute carrying the referenced cluster's identifier rather
     * than nesting the cluster itself.
     */
    @XmlAttribute
    @XmlIDREF
    @DiffReference
    public ObjAgentCluster getParent() {
        return parent;
    }

    /**
     * Sets only this field; ObjAgentCluster.addAgent and removeAgent call it while keeping the
     * cluster's children set in step, whereas a direct call leaves that set unchanged.
     */
    public void setParent(ObjAgentCluster parent) {
        this.parent = parent;
    }


    // alive when started and last seen within ALIVE_MULTIPLIER sleep periods
    @DiffExcluded
    @ExposedProperty(order = 2)
    public boolean isAlive() {
        // Example: status STARTED, last alive 12000 ms ago and sleepTime 5000 gives 12000 <=
        // 15000, so the agent is alive; at 16000 ms it is not. A null status or a null last alive
        // date gives false.
        if (getStatus() != null
            && getStatus().equals(EnmAgentStatus.STARTED)
            && getLastAliveDate() != null) {
            // A last alive date in the future makes this negative, which counts as alive.
            long lastAlive = System.currentTimeMillis() - getLastAliveDate().getTime();
            // ALIVE_MULTIPLIER is a long, so the product is computed in long arithmetic.
            if (lastAlive <= (ObjAgent.ALIVE_MULTIPLIER * getSleepTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * removeAgent on the parent drops this agent from the children set, clears this agent's parent
     * and fires a structure-change notification.
     */
    public void dissociate() {
        super.dissociate();
        if (parent != null) {
            parent.removeAgent(this);
        }
    }

    /**
     * Reads each service's name in turn and discards it; a null service throws a
     * NullPointerException.
     */
    public void initializeAll() {
        super.initializeAll();
        getServiceDispatcher().getName();
        getServiceExecution().getName();
        getServiceEvent().getName();
        getServiceReport().getName();
    }

    public void accept(IVisitor visitor) throws AgileException {
        visitor.visitAgent(this);
    }

    /**
     * A new property wrapper is built on each call; every other adapter type goes to the
     * superclass.
     */
    public Object getAdapter(Class adapter) {
        if (adapter == PropertyWrapper.class) {
            return DefaultEntityProperties.buildPropertyWrapper(this);
        }
        else return super.getAdapter(adapter);
    }

    /**
     * True only when the uuid string exactly matches this literal; a null uuid gives false because
     * equals is called on the literal.
     */
    @DiffExcluded
    public boolean isDebug() {
        return "DEBUG_AGENT".equals(getUuid());
    }

    /**
     * The superclass comparison runs first, then the argument is cast, which throws if it is not
     * an ObjAgent. Each call records one value under a fixed key, passing the other agent's value
     * before this agent's. The service values are read through both agents' service objects, so
     * all eight must be non-null.
     */
    public void diff(AgileEntity entity, Set<String> diffSet,
                     Map<String, Diff> diffs) {
        super.diff(entity, diffSet, diffs);
        ObjAgent source = (ObjAgent)entity;
        CoreDiffUtil.diff("parent", diffSet, diffs, source.getParent(),
                          getParent());
        CoreDiffUtil.diff("sleepTime", diffSet, diffs,
                          source.getSleepTime(), getSleepTime());
        CoreDiffUtil.diff("serviceUdpPort", diffSet, diffs,
                          source.getServiceUdpPort(), getServiceUdpPort());
        CoreDiffUtil.diff("agentLog", diffSet, diffs,
                          source.getAgentLog(), getAgentLog());
        CoreDiffUtil.diff("svc event enabled", diffSet, diffs,
                          source.getServiceEvent().isEnabled(),
                          getServiceEvent().isEnabled());
        CoreDiffUtil.diff("svc event sleepTime", diffSet, diffs,
                          source.getServiceEvent().getSleepTime(),
                          getServiceEvent().getSleepTime());
        CoreDiffUtil.diff("svc execution enabled", diffSet, diffs,
                          source.getServiceExecution().isEnabled(),
                          getServiceExecution().isEnabled());
        CoreDiffUtil.diff("svc execution sleepTime", diffSet, diffs,
                          source.getServiceExecution().getSleepTime(),
                          getServiceExecution().getSleepTime());
        CoreDiffUtil.diff("svc execution priority", diffSet, diffs,
                          source.getServiceExecution().getPriority(),
                          getServiceExecution().getPriority());
        CoreDiffUtil.diff("svc execution maxthreads", diffSet, diffs,
                          source.getServiceExecution().getMaxNumberOfThreads(),
                          getServiceExecution().getMaxNumberOfThreads());
        CoreDiffUtil.diff("svc execution licensed threads", diffSet, diffs,
                          source.getServiceExecution().getThreads(),
                          getServiceExecution().getThreads());
        CoreDiffUtil.diff("svc dispatcher enabled", diffSet, diffs,
                          source.getServiceDispatcher().isEnabled(),
                          getServiceDispatcher().isEnabled());
        CoreDiffUtil.diff("svc dispatcher sleepTime", diffSet, diffs,
                          source.getServiceDispatcher().getSleepTime(),
                          getServiceDispatcher().getSleepTime());
        CoreDiffUtil.diff("svc report enabled", diffSet, diffs,
                          source.getServiceReport().isEnabled(),
                          getServiceReport().isEnabled());
        CoreDiffUtil.diff("svc report port #", diffSet, diffs,
                          source.getServiceReport().getPortNumber(),
                          getServiceReport().getPortNumber());
    }

    /**
     * Values come from the source entity, not from the Diff objects; the map only selects which
     * fields to copy. For example, a map holding just "svc execution priority" changes only this
     * agent's execution-service priority.
     */
    public void patch(AgileEntity entity, Map<String, Diff> diffs) {
        super.patch(entity, diffs);
        ObjAgent source = (ObjAgent)entity;
        // The parent is assigned directly through setParent, so neither cluster's children set is
        // updated here.
        if (diffs.containsKey("parent")) setParent(source.getParent());
        if (diffs.containsKey("sleepTime"))
            setSleepTime(source.getSleepTime());
        if (diffs.containsKey("serviceUdpPort"))
            setServiceUdpPort(source.getServiceUdpPort());
        if (diffs.containsKey("agentLog"))
            setAgentLog(source.getAgentLog());

        // The settings are written into this agent's existing service objects rather than
        // replacing those objects.
        if (diffs.containsKey("svc event enabled"))
            getServiceEvent().setEnabled(source.getServiceEvent().isEnabled());
        if (diffs.containsKey("svc event sleepTime"))
            getServiceEvent().setSleepTime(source.getServiceEvent().getSleepTime());

        if (diffs.containsKey("svc execution enabled"))
            getServiceExecution().setEnabled(source.getServiceExecution().isEnabled());
        if (diffs.containsKey("svc execution sleepTime"))
            getServiceExecution().setSleepTime(source.getServiceExecution().getSleepTime());
        if (diffs.containsKey("svc execution priority"))
            getServiceExecution().setPriority(source.getServiceExecution().getPriority());
        if (diffs.containsKey("svc execution maxthreads"))
            getServiceExecution().setMaxNumberOfThreads(source.getServiceExecution().getMaxNumberOfThreads());
        if (diffs.containsKey("svc execution licensed threads"))
            getServiceExecution().setThreads(source.getServiceExecution().getThreads());

        if (diffs.containsKey("svc dispatcher enabled"))
            getServiceDispatcher().setEnabled(source.getServiceDispatcher().isEnabled());
        if (diffs.containsKey("svc dispatcher sleepTime"))
            getServiceDispatcher().setSleepTime(source.getServiceDispatcher().getSleepTime());


        if (diffs.containsKey("svc report enabled"))
            getServiceReport().setEnabled(source.getServiceReport().isEnabled());
        if (diffs.containsKey("svc report port #"))
            getServiceReport().setPortNumber(source.getServiceReport().getPortNumber());
    }

    /**
     * The parent is replaced by the map entry under its uuid; if no entry exists, the parent
     * becomes null.
     */
    public void fixReferences(Map<String, AgileEntity> entities) {
        super.fixReferences(entities);
        if (getParent() != null)
            setParent((ObjAgentCluster)entities.get(getParent().getUuid()));
    }
}
