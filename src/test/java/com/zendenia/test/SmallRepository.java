package com.zendenia.test;

import static com.zendenia.core.enumeration.EnmInstanceStatus.DISPATCHED;
import static com.zendenia.core.enumeration.EnmInstanceStatus.READY;
import static com.zendenia.core.enumeration.EnmInstanceStatus.RUNNING;
import static com.zendenia.core.enumeration.EnmInstanceStatus.SUCCESS;
import static com.zendenia.core.enumeration.EnmInstanceStatus.TRUE;

import java.util.Collections;
import java.util.Date;

import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.core.App;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.dispatcher.ExecutionContext;
import com.zendenia.core.enumeration.EnmEventLogicType;
import com.zendenia.core.enumeration.EnmForceCode;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.event.bo.ObjEventExternal;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.event.bo.ObjUDEvent;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.instance.IInstanceMgr;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.runtime.ForcedExecution;
import com.zendenia.core.variable.bo.DynamicEntry;
import com.zendenia.core.variable.bo.StaticEntry;

/**
 * A repository of its own, built through the managers as the console and the dispatcher do:
 * <ul>
 * <li>agent "agent" (dispatcher enabled, 2 threads); cluster "cluster" with agent "member" (1 thread);</li>
 * <li>top group "top" (RUNNING on agent) holding: the tasks "extract" (RUNNING on agent) and "load"
 * (DISPATCHED on agent, triggered by "extracted", the SUCCESS event of extract); the time event
 * "clock" (TRUE); the logic event "both" (clock AND the external event "signal", participants set),
 * the user-defined event "custom" and the time event "nightly" (INITIALIZED); clock, both and custom
 * managed by agent; the sub-group "sub" (INITIALIZED, triggered by signal) holding the task
 * "report" (no instance);</li>
 * <li>the external event "alarm" in no group (no instance); resource "printer": 30% for extract,
 * 20% for load; static entries "target" (context extract) and "archive" (no context), dynamic
 * entry "counter"; a forced execution of extract; a log of extract's instance, a log of top.</li>
 * </ul>
 */
public final class SmallRepository {

	public final IConnection connection;
	public ObjAgent agent, member;
	public ObjAgentCluster cluster;
	public ObjGroup top, sub;
	public ObjTaskDefinition<TaskBobjXi40> extract, load, report;
	public ObjEventTime clock, nightly;
	public ObjEventExternal signal, alarm;
	public ObjEventLogic both;
	public ObjUDEvent custom;
	public ObjEventExecutionUnit extracted;
	public ObjResource printer;
	public StaticEntry target, archive;
	public DynamicEntry counter;
	public ForcedExecution forced;
	/** Before the first instance. */
	public Date built;

	private SmallRepository(IConnection connection) {
		this.connection = connection;
	}

	public static SmallRepository create(String name) throws Exception {
		IConnection connection = TestRepository.connection(name);
		App.getConnectionMgr().connect(connection);
		TestRepository.create(connection);
		SmallRepository r = new SmallRepository(connection);
		Workflows.inTransaction(connection, () -> r.build());
		return r;
	}

	private Void build() throws Exception {
		ObjConfigurationBobjXi40 configuration = Workflows.configuration("cms", connection);
		agent = ObjFactory.createAgent("agent", connection);
		agent.getServiceDispatcher().setEnabled(true);
		agent.getServiceExecution().setThreads(2);
		cluster = ObjFactory.createCluster("cluster", connection);
		member = ObjFactory.createAgent("member", connection);
		member.getServiceExecution().setThreads(1);
		member.setParent(cluster);

		top = ObjFactory.createGroup("top", connection);
		sub = ObjFactory.createGroup("sub", connection);
		top.addExecutionUnit(sub);
		extract = Workflows.task("extract", top, configuration);
		load = Workflows.task("load", top, configuration);
		report = Workflows.task("report", sub, configuration);
		clock = ObjFactory.createEventTime("clock", connection);
		nightly = ObjFactory.createEventTime("nightly", connection);
		signal = ObjFactory.createEventExternal("signal", connection);
		both = ObjFactory.createEventLogic("both", EnmEventLogicType.LOGICAL_AND, connection);
		both.addParticipant(clock);
		both.addParticipant(signal);
		custom = ObjFactory.createEventUD("custom", connection);
		custom.setCode("return true;");
		extracted = ObjFactory.createGeneratedEvent(extract, SUCCESS);
		extract.addGeneratedEvent(extracted);
		extracted.addTriggers(load);
		signal.addTriggers(sub);
		for (ObjEvent event : new ObjEvent[] { clock, nightly, signal, both, custom, extracted })
			top.addEvent(event);
		clock.setAbstractAgent(agent);
		both.setAbstractAgent(agent);
		custom.setAbstractAgent(agent);
		extract.setAbstractAgent(agent);
		alarm = ObjFactory.createEventExternal("alarm", connection);

		printer = ObjFactory.createResource("printer", connection);
		target = ObjFactory.createStaticEntry("target", "/data", connection);
		target.setContext(extract);
		archive = ObjFactory.createStaticEntry("archive", "/tmp", connection);
		counter = new DynamicEntry("counter", "1", connection);
		forced = new ForcedExecution(extract.getUuid(), connection, EnmForceCode.ELECTED, top.getUuid());
		for (AgileEntity entity : new AgileEntity[] { configuration, agent, cluster, member, top, sub, extract, load,
				report, clock, nightly, signal, both, custom, extracted, alarm, printer, slot(extract, 30), slot(load, 20),
				target, archive, counter, forced })
			App.getBaseMgr().persist(entity);

		// as DispatcherMgr starts the top group and dispatches the tasks
		built = new Date();
		IInstanceMgr instances = App.getInstanceMgr();
		instances.initializeGroup(top, agent, 0);
		instances.linkGroupInstances(top);
		instances.linkTriggerInstances(load, new ExecutionContext(agent, new Date(), Collections.<ForcedExecution> emptyList()));
		set(top, READY, DISPATCHED, RUNNING);
		instances.updateEventStatus(clock, TRUE);
		instances.setDependenciesReferences(both);
		for (ObjTaskDefinition<?> task : new ObjTaskDefinition<?>[] { extract, load }) {
			set(task, READY);
			task.getLastInstanceRef().setAgent(agent);
			set(task, DISPATCHED);
		}
		set(extract, RUNNING);
		App.getLogMgr().addLog(extract, "extract started", extract.getLastInstanceRef(), null, EnmLogType.INFO);
		App.getLogMgr().addLog(top, "top saved", null, null, EnmLogType.INFO);
		return null;
	}

	private ResourceSlot slot(ObjTaskDefinition<?> task, int percentage) {
		ResourceSlot slot = ObjFactory.createResourceSlot(connection);
		slot.setPercentage(percentage);
		slot.addResource(printer);
		slot.addTask(task);
		return slot;
	}

	/** Sets the statuses in turn, each history starting later than the one before. */
	public static void set(ObjExecutionUnit unit, EnmInstanceStatus... statuses) throws Exception {
		for (EnmInstanceStatus status : statuses) {
			Thread.sleep(2);
			App.getInstanceMgr().updateUnitStatus(unit, status, 0);
		}
	}
}
