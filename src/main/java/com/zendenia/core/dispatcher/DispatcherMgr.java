/*
 * Drives one dispatching pass for a dispatcher agent: it starts and finishes top groups and sub
 * groups, and assigns ready tasks to agents that have capacity. Each public dispatch entry point
 * opens the dispatcher's connection and loads the forced executions into an ExecutionContext. For
 * tasks it also loads current resource and per-agent thread usage. It then walks the candidate
 * units and moves each one's last instance through statuses via the instance manager. Groups with
 * a list generator loop over the rows it returns, and each running loop's iterator is held in the
 * shared loop context between passes. Tasks reserve resources and agent threads in the context as
 * they are dispatched, so later tasks in the same pass see the reduced capacity.
 */
package com.zendenia.core.dispatcher;

import com.zendenia.core.ApplicationContext;
import com.zendenia.core.Visitor;
import com.zendenia.core.agent.IAgentMgr;
import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.bo.EntityVisitor;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.enumeration.EnmAgentStatus;
import com.zendenia.core.enumeration.EnmForceCode;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.IEventMgr;
import com.zendenia.core.event.ITimeMgr;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.IExecutionUnitMgr;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.list.ListGenerator;
import com.zendenia.core.executionUnit.list.ListProcessor;
import com.zendenia.core.instance.IInstanceMgr;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.instance.bo.ListInstance;
import com.zendenia.core.log.ILogMgr;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.resource.IResourceMgr;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.core.runtime.ForcedExecution;
import com.zendenia.core.service.bo.ObjServiceExecution;
import com.zendenia.core.variable.IVariableMgr;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.util.Assert;
import com.zendenia.util.LogUtil;
import com.zendenia.util.reflectdiff.ReflectHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DispatcherMgr implements IDispatcherMgr
{
  /**
   * Each message is written as the text of a warning log and is also the search text used to check
   * whether that warning already exists for the current instance. Changing a message therefore
   * changes which earlier logs count as duplicates.
   */
  public final static String NO_AGENT_FOR_TASK = "no agent found for task";
  public final static String NO_RESOURCES_FOR_TASK = "not enough resources to schedule task";
  public final static String AGENT_NOT_STARTED = "Agent is not started";
  public final static String SERVICE_EXECUTION_NOT_ALIVE = "Service execution is not alive";
  public final static String NO_THREAD_AVAILABLE = "No more licensed threads available";

  private ILogMgr logMgr;
  private IBaseMgr baseMgr;
  private ITimeMgr timeMgr;
  private IAgentMgr agentMgr;
  private IEventMgr eventMgr;
  private IInstanceMgr instanceMgr;
  private IResourceMgr resourceMgr;
  private IVariableMgr variableMgr;
  private IConnectionMgr connectionMgr;
  private IExecutionUnitMgr executionUnitMgr;
  /**
   * Holds, per looping group, the iterator over list-generator rows and the iteration count.
   * initializeLoop fills it and runningGroupRules advances or removes entries. Entries persist
   * across dispatch calls on this instance until clearLoopContext.
   */
  private final LoopContext loopContext = new LoopContext();

  /**
   * returns the maximum amount of free threads that can be launched for the specified agent
   * ApplicationContext.getInstance().getLicenseThreadLimit() - context.getTotalThreadUsage()+ agent.getServiceExecution().getThreads() 
   */
  public int computeLicenseThreadAvailability(ObjAgent agent, ExecutionContext context) {
    // The agent's own service-execution thread count is added back to what remains under the
    // license limit. With a limit of 10, a total usage of 9 and an agent running 2 threads, the
    // result is 10 - 9 + 2 = 3. Only a result above zero lets findAgentForTask select the agent.
    @SuppressWarnings("cast")
    int freeOverall = ApplicationContext.getInstance().getLicenseThreadLimit() - context.getTotalThreadUsage() + agent.getServiceExecution().getThreads();
    return freeOverall;
  }

  /**
   * returns the most appropriate agent to dispatch the specified task
   */
  @Override
  public ObjAgent findAgentForTask(final ObjTaskDefinition<?> task, ExecutionContext context) throws AgileException
  {
    // Returns null when the task has no agent reference or that reference yields no candidates,
    // writing at most one waiting warning per instance. Otherwise it returns the qualifying
    // candidate with the lowest thread usage percentage, or null if none qualifies.
    Assert.isNotNull(task);
    Assert.isNotNull(context);
    ObjAgent result = null;
    AbstractAgent agent = task.getAbstractAgent();
    if (agent == null)
    {
      // The count lookup keeps the warning to one log per instance reference, however many passes
      // the task waits.
      long noAgentCount = getLogMgr().countByInstanceReferenceContainingText(task.getLastInstanceRef(), NO_AGENT_FOR_TASK);
      if (noAgentCount < 1)
      {
        getLogMgr().addLog(task, "Waiting:\n" + NO_AGENT_FOR_TASK, task.getLastInstanceRef(), null, EnmLogType.WARNING);
      }
      return result;
    }

    final Collection<ObjAgent> agents = new ArrayList<ObjAgent>();
    // The visitor flattens the task's agent reference. A cluster contributes its direct children
    // and a single agent contributes itself, both appended to agents once accept runs it.
    final Visitor visitor = new Visitor()
    {
      @Override
      public void visitCluster(ObjAgentCluster cluster) throws AgileException
      {
        super.visitCluster(cluster);
        agents.addAll(cluster.getChildren());
      }

      @Override
      public void visitAgent(ObjAgent agent) throws AgileException
      {
        super.visitAgent(agent);
        agents.add(agent);
      }
    };

    agent.accept(visitor);

    // A cluster with no children leaves the list empty and is handled exactly like a missing
    // agent.
    if (agents.size() == 0)
    {
      long noAgentCount = getLogMgr().countByInstanceReferenceContainingText(task.getLastInstanceRef(), NO_AGENT_FOR_TASK);
      if (noAgentCount < 1)
      {
        getLogMgr().addLog(task, "Waiting:\n" + NO_AGENT_FOR_TASK, task.getLastInstanceRef(), null, EnmLogType.WARNING);
      }
      return result;
    }
    ObjAgent selectedAgent = null;
    // Starting at 100 means only candidates below full usage can ever be selected. The loop keeps
    // the best candidate seen so far in selectedAgent.
    int lowestUsage = 100;
    for (ObjAgent element : agents)
    {
      final ObjServiceExecution serviceExecution = (element).getServiceExecution();
      // Skipping here also keeps the percentage computed below from dividing by zero.
      if (serviceExecution.getMaxNumberOfThreads() == 0)
      { // agents allowing no threads are skipped
        continue;
      }
      // Agents that are not started, or whose service execution is not alive, are skipped, and
      // each reason is logged once per instance. If no other candidate qualifies, the task keeps
      // waiting.
      if (!EnmAgentStatus.STARTED.equals(element.getStatus()))
      {
        this.fetchLogProvider().logReturnValue(AGENT_NOT_STARTED);
        long noAgentCount = getLogMgr().countByInstanceReferenceContainingText(task.getLastInstanceRef(), AGENT_NOT_STARTED);
        if (noAgentCount < 1)
        {
          getLogMgr().addLog(task, "Waiting:\n" + AGENT_NOT_STARTED, task.getLastInstanceRef(), null, EnmLogType.WARNING);
        }
        continue;
      }
      if (!serviceExecution.isAlive())
      {
        this.fetchLogProvider().logReturnValue(SERVICE_EXECUTION_NOT_ALIVE);
        long noAgentCount = getLogMgr().countByInstanceReferenceContainingText(task.getLastInstanceRef(), SERVICE_EXECUTION_NOT_ALIVE);
        if (noAgentCount < 1)
        {
          getLogMgr().addLog(task, "Waiting:\n" + SERVICE_EXECUTION_NOT_ALIVE, task.getLastInstanceRef(), null, EnmLogType.WARNING);
        }
        continue;
      }
      // Usage is the agent's counted threads as a truncated percentage of its maximum. For
      // example, 3 of 4 threads gives 75, while 4 of 4 gives 100 and is skipped as full.
      int usage = (int) (context.getAgentThreadUsage(element) / (double) serviceExecution.getMaxNumberOfThreads() * 100);
      if (usage >= 100)
      {
        continue;
      }
      // Higher usage never replaces the current choice. Equal usage with no agent chosen yet is
      // accepted.
      if (usage > lowestUsage)
      {
        continue;
      }

      // On equal usage, a later candidate replaces the chosen one only when its priority value is
      // strictly lower. With two agents at 25% and priorities 5 and 3, the one with 3 ends up
      // selected regardless of their order.
      if (usage == lowestUsage && selectedAgent != null && serviceExecution.getPriority() >= selectedAgent.getServiceExecution().getPriority())
      {
        continue;
      }
      // License room is checked only for candidates that would win. A would-be winner with no free
      // license thread is not selected, lowestUsage stays unchanged, and a warning is logged once
      // per instance.
      int freeThreads = this.computeLicenseThreadAvailability(element, context);

      if (freeThreads < 1)
      {
        long noThreadCount = getLogMgr().countByInstanceReferenceContainingText(task.getLastInstanceRef(), NO_THREAD_AVAILABLE);
        if (noThreadCount < 1)
        {
          getLogMgr().addLog(task, "Waiting:\n" + NO_THREAD_AVAILABLE, task.getLastInstanceRef(), null, EnmLogType.WARNING);
        }
      }
      if (freeThreads > 0)
      {
        selectedAgent = element;
        lowestUsage = usage;
      }
    }
    result = selectedAgent;

    this.fetchLogProvider().logEndMethod();
    return result;
  }

  /**
   * dispatches all the "top groups"
   * 
   * @param dispatcher
   *          the dispatcher hosting the groups
   * @return true if some groups reached a final status
   */
  @Override
  public boolean dispatchTopGroups(final ObjAgent dispatcher) throws AgileException
  {

    // Every top group is dispatched with a context carrying the dispatcher, the current time and
    // all forced executions read through the dispatcher's connection.
    this.fetchLogProvider().logBeginMethod(dispatcher);

    long before = System.currentTimeMillis();
    IConnection connection = this.getConnectionMgr().getConnection(dispatcher);
    IBaseDao dao = this.getConnectionMgr().getDAOService(connection, IBaseDao.class);
    @SuppressWarnings("unchecked")
    Collection<ForcedExecution> forced = dao.findAll(ForcedExecution.class);
    ExecutionContext context = new ExecutionContext(dispatcher, this.getTimeMgr().getNow(), forced);

    boolean areGroupsInFinalStatus = false;
    for (ObjGroup group : this.getExecutionUnitMgr().getAllTopGroups(connection))
    {
      // dispatchTopGroup is evaluated before the OR, so every top group is dispatched even after
      // an earlier one has reached a final status.
      boolean isGroupInFinalStatus = dispatchTopGroup(group, context);
      areGroupsInFinalStatus = areGroupsInFinalStatus || isGroupInFinalStatus;
    }

    fetchLogProvider().info("dispatching top groups:", System.currentTimeMillis() - before, "ms");
    this.fetchLogProvider().logEndMethod();

    return areGroupsInFinalStatus;
  }

  @Override
  public boolean dispatchSubGroups(final ObjAgent dispatcher) throws AgileException
  {

    this.fetchLogProvider().logBeginMethod(dispatcher);

    long before = System.currentTimeMillis();
    IConnection connection = this.getConnectionMgr().getConnection(dispatcher);
    IBaseDao dao = this.getConnectionMgr().getDAOService(connection, IBaseDao.class);

    @SuppressWarnings("unchecked")
    Collection<ForcedExecution> forced = dao.findAll(ForcedExecution.class);

    ExecutionContext context = new ExecutionContext(dispatcher, this.getTimeMgr().getNow(), forced);

    // Only the sub groups that the execution unit manager selects for dispatch are visited. Their
    // context carries no resource or thread usage, which dispatchSubGroup does not read.
    Collection<ObjGroup> subGroupsToDispatch = this.getExecutionUnitMgr().getSubGroupsToDispatch(connection);

    boolean areGroupsInFinalStatus = false;
    for (ObjGroup group : subGroupsToDispatch)
    {
      // As with top groups, the call comes first, so each sub group is dispatched whatever the
      // earlier results were.
      boolean isGroupInFinalStatus = dispatchSubGroup(group, context);
      areGroupsInFinalStatus = areGroupsInFinalStatus || isGroupInFinalStatus;
    }

    fetchLogProvider().info("dispatching sub groups:", System.currentTimeMillis() - before, "ms");
    this.fetchLogProvider().logEndMethod();

    return areGroupsInFinalStatus;
  }

  /**
   * dispatches tasks (ie: all attached to the specified dispatcher)
   * 
   * @param dispatcher
   *          the dispatcher
   * @return all the agents on which tasks were dispatched
   */
  @Override
  public Set<ObjAgent> dispatchTasks(ObjAgent dispatcher) throws AgileException
  {
    this.fetchLogProvider().logBeginMethod(dispatcher);

    long before = System.currentTimeMillis();

    Set<ObjAgent> dispatchedOnAgents = new HashSet<ObjAgent>();
    IConnection connection = this.getConnectionMgr().getConnection(dispatcher);
    IBaseDao dao = this.getConnectionMgr().getDAOService(connection, IBaseDao.class);
    // Resource usage, all agents and per-agent thread usage are loaded once per pass. From then on
    // the context tracks reservations in memory as tasks are dispatched.
    Map<ObjResource, Integer> resourceUsage = this.getResourceMgr().getCurrentResourceUsage(connection);
    @SuppressWarnings("unchecked")
    Collection<ForcedExecution> forced = dao.findAll(ForcedExecution.class);
    @SuppressWarnings("unchecked")
    Collection<ObjAgent> agents = dao.findAll(ObjAgent.class);
    Map<String, Integer> agentThreadUsage = this.getConnectionMgr().getCoreDAO(connection).loadAgentThreadUsage();
    ExecutionContext context = new ExecutionContext(dispatcher, resourceUsage, this.getTimeMgr().getNow(), forced, agents, agentThreadUsage);
    context.logResourceUsage();

    Collection<ObjTaskDefinition> tasksToDispatch = this.getExecutionUnitMgr().getTasksToDispatch(connection);

    @SuppressWarnings({ "unchecked", "rawtypes" })
    List<ObjTaskDefinition<?>> sortedTasks = (List<ObjTaskDefinition<?>>) (List) this.getExecutionUnitMgr().sortForExecution(tasksToDispatch);

    for (ObjTaskDefinition<?> task : sortedTasks)
    {
      ObjAgent agent = dispatchTask(task, context);
      if (agent != null)
      {
        // Only agents that actually received a task are collected. Because this is a set, an agent
        // given several tasks appears once.
        dispatchedOnAgents.add(agent);
      }
    }
    fetchLogProvider().info("bypassing events");
    // After the tasks, each group event that the core DAO reports as to be bypassed gets its
    // status set to FALSE.
    List<ObjEvent> events = this.getConnectionMgr().getCoreDAO(connection).getGroupEventsToBypass();
    for (ObjEvent event : events)
    {
      this.getInstanceMgr().updateEventStatus(event, EnmInstanceStatus.FALSE);
    }
    fetchLogProvider().info("dispatching tasks:", System.currentTimeMillis() - before, "ms");
    this.fetchLogProvider().logEndMethod();

    return dispatchedOnAgents;
  }

  private boolean runningGroupRules(ObjGroup group, ExecutionContext context) throws AgileException
  {
    // Returns true only once the group has been closed with SUCCESS or FAILURE. While any event or
    // unit of the group has a non-final last status, it returns false and changes nothing.
    boolean success = true;
    for (ObjEvent event : group.getEvents())
    {
      if (!event.getLastInstanceRef().retrieveStatus().isFinalStatus())
      {
        return false;
      }
    }

    for (ObjExecutionUnit unit : group.getExecutionUnits())
    {
      if (!(unit.getLastInstanceRef()).retrieveStatus().isFinalStatus())
      {
        return false;
      }
      else
      {
        // success stays true only if every unit finished successfully, so a single failed unit
        // makes the group fail.
        success = success && unit.getLastInstanceRef().retrieveStatus().isSuccessfulStatus();
      }
    }

    LoopContext.GroupContext gc = this.loopContext.get(group);

    // A group without a loop context, because its loop was never started or was already removed,
    // is closed directly.
    if (group.getListGenerator() != null && gc != null)
    {
      Iterator<List<String>> iterator = gc.getIterator();
      Assert.isNotNull(iterator);
      // Java precedence makes this read as no more rows, or stop-on-failure together with a failed
      // iteration. Either case removes the loop and falls through to closing the group.
      if (!iterator.hasNext() || group.isStopOnFailure() && !success)
      {
        this.loopContext.remove(group);
      }
      else
      {
        // Otherwise the next row goes into the group's static entries and the count is
        // incremented. The group content is then reinitialized and linked for that iteration
        // number, so the group stays running and false is returned.
        List<String> list = iterator.next();
        this.updateStaticEntries(list, group.getEntries());
        gc.incrementCount();
        getInstanceMgr().initializeGroupContent(group, context.getDispatcher(), gc.getCount());
        getInstanceMgr().linkGroupInstances(group);
        getInstanceMgr().updateLoopCounter(group, gc.getCount());
        return false;
      }
    }

    getInstanceMgr().updateUnitStatus(group, success ? EnmInstanceStatus.SUCCESS : EnmInstanceStatus.FAILURE, 0);
    // Forced executions are removed only for top groups, which have no parent group.
    if (group.getGroup() == null)
    {
      getExecutionUnitMgr().deleteAssociatedForcedExecutionIfExists(group);
    }
    return true;
  }

  public void updateStaticEntries(List<String> strings, List<StaticEntry> entries) throws AgileException
  {
    // Pads the row with empty strings so every entry gets a value, then assigns values by position
    // and merges each entry. With 3 entries and a row of 1 value, two empty strings are appended;
    // with more values than entries, the extras are ignored. The passed list itself is modified by
    // the padding.
    int deltaSize = entries.size() - strings.size();
    for (int i = 0; i < deltaSize; i++)
    {
      strings.add("");
    }
    for (int i = 0; i < entries.size(); i++)
    {
      entries.get(i).setValue(strings.get(i));
      getBaseMgr().merge(entries.get(i));
    }
  }

  private void initializeLoop(ObjGroup group) throws AgileException
  {
    // Groups without a list generator have nothing to loop over and are left untouched.
    if (group.getListGenerator() == null)
    {
      return;
    }
    // Variables in the list generator are expanded against the group before its processor produces
    // any rows.
    getVariableMgr().expand(group.getListGenerator(), group);
    ListProcessor<? extends ListGenerator> processor = group.getListGenerator().getListProcessor();
    List<List<String>> values = null;

    ExecutionUnitInstance eui = getInstanceMgr().getLastInstance(group);
    try
    {
      // Rows are fetched from the processor only when the group's last instance has no stored
      // values, and are then persisted on that instance. Later calls for the same instance reuse
      // the stored rows instead of querying the processor again.
      if (eui.getListInstanceValues().isEmpty())
      {
        values = processor.getList();
        eui.setListInstanceValues(ListInstance.getSetFromList(values));
        getInstanceMgr().merge(eui);
      }
      else
      {
        values = ListInstance.getListFromSet(eui.getListInstanceValues());
      }

      Iterator<List<String>> iterator = values.iterator();
      // A non-empty list registers the iterator in the loop context and applies the first row
      // immediately. runningGroupRules then consumes the remaining rows, one per completed
      // iteration.
      if (values.iterator().hasNext())
      {
        this.loopContext.add(group, iterator);
        List<String> strings = iterator.next();
        this.updateStaticEntries(strings, group.getEntries());
      }
      else
      {
        // An empty list aborts the group: its contents are bypassed, the status becomes ABORTED,
        // any forced execution is removed and a warning is logged.
        getInstanceMgr().bypassGroupContents(group);
        getInstanceMgr().updateUnitStatus(group, EnmInstanceStatus.ABORTED, 0);
        getExecutionUnitMgr().deleteAssociatedForcedExecutionIfExists(group);
        getLogMgr().addLog(group, "No data returned by list generator", group.getLastInstanceRef(), null, EnmLogType.WARNING);
      }
    }
    catch (AgileException e)
    {
      // A failure while producing or storing rows ends the group as FAILURE with its contents
      // bypassed. The exception is logged rather than rethrown, so the dispatch pass continues.
      getInstanceMgr().bypassGroupContents(group);
      getInstanceMgr().updateUnitStatus(group, EnmInstanceStatus.FAILURE, 0);
      getExecutionUnitMgr().deleteAssociatedForcedExecutionIfExists(group);
      fetchLogProvider().logError("Error fetching data from list generator for group: " + group.getName() + "; see the following exception message.");
      fetchLogProvider().logError(e);
      getLogMgr().addLog(group, "Error fetching data from list generator", group.getLastInstanceRef(), null, EnmLogType.ERROR);
    }
  }

  /**
   * dispatch a given top group
   */
  public boolean dispatchTopGroup(final ObjGroup input, ExecutionContext context) throws AgileException
  {
    // Acts on the group's last status. RERUN restarts the group as RUNNING with fresh content and
    // a new loop, RUNNING checks for completion, and PAUSED does nothing. Any other status, or no
    // instance, starts a new run when an event triggers it or a forced execution elects it. Only
    // the completion check can return true.
    fetchLogProvider().trace("processing topGroup: " + input.getName());
    IInstanceMgr instanceMgr = getInstanceMgr();
    final ObjGroup group = input;
    Instance lastInstanceRef = group.getLastInstanceRef();
    if (lastInstanceRef != null && EnmInstanceStatus.RERUN.equals(lastInstanceRef.retrieveStatus()))
    {
      // On RERUN the status is set to RUNNING before the content is rebuilt, so the next pass goes
      // through the completion check.
      instanceMgr.updateUnitStatus(group, EnmInstanceStatus.RUNNING, 0);
      instanceMgr.initializeGroupContent(group, context.getDispatcher(), 0);
      instanceMgr.linkGroupInstances(group);
      this.initializeLoop(group);
      return false;
    }
    else
    {
      if (lastInstanceRef != null && EnmInstanceStatus.RUNNING.equals(lastInstanceRef.retrieveStatus()))
      {
        return this.runningGroupRules(group, context);
      }
      else
      {
        if (lastInstanceRef != null && EnmInstanceStatus.PAUSED.equals(lastInstanceRef.retrieveStatus()))
        {
          return false;
        }
        else
        {
          boolean triggeredByEvent = false;
          if (group.getTriggeredBy() != null)
          {
            triggeredByEvent = this.getEventMgr().isTriggeringEvent(group.getTriggeredBy(), group);
          }

          final boolean elected = context.hasForceCode(group, EnmForceCode.ELECTED, EnmForceCode.ELECTED_PARENT);

          if (triggeredByEvent || elected)
          {
            // The group instance is initialized and linked before the lifetime check, so a group
            // outside its lifetime is still recorded, as bypassed.
            instanceMgr.initializeGroup(group, context.getDispatcher(), 0);

            instanceMgr.linkGroupInstances(group);
            this.logGroupDetails(group);
            if (!group.isLifetimeValid(context.getEvaluationDate()))
            {
              instanceMgr.bypassGroup(group);
              getExecutionUnitMgr().deleteAssociatedForcedExecutionIfExists(group);
              getLogMgr().addLog(group, "Invalid lifetime.", lastInstanceRef, null, EnmLogType.WARNING);
            }
            else
            {
              instanceMgr.linkTriggerInstances(group, context);
              // The three updates move the instance through READY and DISPATCHED to RUNNING in
              // that order. The loop starts only after the group is running.
              instanceMgr.updateUnitStatus(group, EnmInstanceStatus.READY, 0);
              instanceMgr.updateUnitStatus(group, EnmInstanceStatus.DISPATCHED, 0);
              instanceMgr.updateUnitStatus(group, EnmInstanceStatus.RUNNING, 0);
              this.initializeLoop(group);
            }
          }
          return false;
        }
      }
    }
  }

  /**
   * dispatch a given subGroup
   */

  public boolean dispatchSubGroup(final ObjGroup input, ExecutionContext context) throws AgileException
  {
    // Unlike a top group, a sub group must already have a last instance, or a NullPointerException
    // is thrown. It returns true when bypassed, either by its rules or by an invalid lifetime.
    fetchLogProvider().trace("processing subgroup: " + input.getName());
    IInstanceMgr instanceMgr = getInstanceMgr();
    final ObjGroup group = input;
    Instance lastInstanceRef = group.getLastInstanceRef();
    if (lastInstanceRef != null && EnmInstanceStatus.RERUN.equals(lastInstanceRef.retrieveStatus()))
    {
      instanceMgr.updateUnitStatus(group, EnmInstanceStatus.RUNNING, 0);
      instanceMgr.initializeGroupContent(group, context.getDispatcher(), 0);
      instanceMgr.linkGroupInstances(group);
      this.initializeLoop(group);
      return false;
    }
    else
    {
      if (lastInstanceRef != null)
      {
        if (EnmInstanceStatus.RUNNING.equals(lastInstanceRef.retrieveStatus()))
        {
          return this.runningGroupRules(group, context);
        }
        else
        {
          if (group.getLastInstanceRef() != null && EnmInstanceStatus.PAUSED.equals(lastInstanceRef.retrieveStatus()))
          {
            return false;
          }
          else
          {
            // For any status other than RERUN, RUNNING or PAUSED, the content is reinitialized and
            // linked on each pass, before the bypass and readiness checks.
            instanceMgr.initializeGroupContent(group, context.getDispatcher(), 0);
            instanceMgr.linkGroupInstances(group);
            this.logGroupDetails(group);
            if (isUnitBypassed(group, context))
            {
              instanceMgr.bypassGroup(group);
              fetchLogProvider().trace("normal bypassing rules");
              return true;
            }
            else
            {
              if (!group.isLifetimeValid(context.getEvaluationDate()))
              {
                instanceMgr.bypassGroup(group);
                this.logGroupDetails(group);
                getLogMgr().addLog(group, "Invalid lifetime.", lastInstanceRef, null, EnmLogType.WARNING);
                fetchLogProvider().trace("invalid lifetime bypassing rules");
                return true;
              }
              else
              {
                // A group that is not ready keeps its status and is examined again on the next
                // pass.
                boolean ready = isUnitReady(group, context);
                if (!ready)
                {
                  fetchLogProvider().trace("group is not ready");
                  return false;
                }
                else
                {
                  this.getInstanceMgr().linkTriggerInstances(group, context);
                  this.getInstanceMgr().updateUnitStatus(group, EnmInstanceStatus.READY, 0);
                  this.getInstanceMgr().updateUnitStatus(group, EnmInstanceStatus.DISPATCHED, 0);
                  this.getInstanceMgr().updateUnitStatus(group, EnmInstanceStatus.RUNNING, 0);
                  this.initializeLoop(group);
                  return false;
                }
              }
            }
          }
        }
      }
      else
      {
        throw new NullPointerException("lastInstanceRef");
      }
    }
  }

  private void logGroupDetails(final ObjGroup group) throws AgileException
  {
    // Writes the properties of the object definition behind the group's last instance as an INFO
    // log on that instance.
    String logDetail = String.format("Properties\n\n %s", ReflectHelper.getFormattedPropertiesDetails(group.getLastInstanceRef().getObjectDefinition()));
    this.getLogMgr().addLog(group, logDetail, group.getLastInstanceRef(), null, EnmLogType.INFO);
  }

  public ObjAgent dispatchTask(final ObjTaskDefinition<?> input, ExecutionContext context) throws AgileException
  {
    fetchLogProvider().trace("processing task: " + input.getName());

    // A task must belong to a group, because the group's last instance is read below for the pause
    // check.
    Assert.isNotNull(input.getGroup());
    final EnmInstanceStatus lastStatus = input.getLastInstanceRef().retrieveStatus();
    // Tasks that are already final, dispatched or running are skipped, so an instance is not
    // dispatched again once it reaches DISPATCHED.
    if (lastStatus.isFinalStatus() || EnmInstanceStatus.DISPATCHED.equals(lastStatus) || EnmInstanceStatus.RUNNING.equals(lastStatus))
    {
      return null;
    }

    final EnmInstanceStatus groupStatus = input.getGroup().getLastInstanceRef().retrieveStatus();
    if (groupStatus != null && EnmInstanceStatus.PAUSED.equals(groupStatus))
    {
      return null;
    }

    // A task that is already waiting goes straight to agent and resource selection, skipping the
    // bypass and trigger checks.
    if (this.getInstanceMgr().isWaiting(input))
    {
      return this.waitingTaskRule(input, context);
    }
    else
    {
      if (isUnitBypassed(input, context))
      {
        this.getInstanceMgr().updateUnitStatus(input, EnmInstanceStatus.BYPASSED, 0);
        return null;
      }
      else
      {
        // A task with no agent at all is bypassed rather than left waiting. Its warning uses the
        // same search text as the waiting warnings, so it is not written if one of those already
        // exists.
        if (input.getAbstractAgent() == null)
        {
          long noAgentCount = getLogMgr().countByInstanceReferenceContainingText(input.getLastInstanceRef(), NO_AGENT_FOR_TASK);
          if (noAgentCount < 1)
          {
            getLogMgr().addLog(input, "Bypassed:\n" + NO_AGENT_FOR_TASK, input.getLastInstanceRef(), null, EnmLogType.WARNING);
          }
          this.getInstanceMgr().updateUnitStatus(input, EnmInstanceStatus.BYPASSED, 0);
          return null;

        }
      }
      // A ready task is moved to READY and tried at once. If no agent or resources are free, it
      // becomes WAITING and is retried on later passes through the waiting branch.
      if (isUnitReady(input, context))
      {
        this.getInstanceMgr().linkTriggerInstances(input, context);
        this.getInstanceMgr().updateUnitStatus(input, EnmInstanceStatus.READY, 0);
        return this.waitingTaskRule(input, context);
      }
      else
      {
        return null;
      }
    }
  }

  private ObjAgent waitingTaskRule(ObjTaskDefinition<?> input, ExecutionContext context) throws AgileException
  {
    // Returns the chosen agent only when the task was dispatched. Otherwise it leaves the task
    // WAITING and returns null.
    ObjAgent agent = this.findAgentForTask(input, context);

    EnmInstanceStatus currentStatus = input.getLastInstanceRef().retrieveStatus();
    if (agent == null)
    {
      // The status is written only when it changes, so repeated waiting passes skip a redundant
      // update.
      if (!EnmInstanceStatus.WAITING.equals(currentStatus))
      {
        this.getInstanceMgr().updateUnitStatus(input, EnmInstanceStatus.WAITING, 0);
      }
      fetchLogProvider().trace(NO_AGENT_FOR_TASK, input);
      long noAgentCount = getLogMgr().countByInstanceReferenceContainingText(input.getLastInstanceRef(), NO_AGENT_FOR_TASK);
      if (noAgentCount < 1)
      {
        getLogMgr().addLog(input, "Waiting:\n" + NO_AGENT_FOR_TASK, input.getLastInstanceRef(), null, EnmLogType.WARNING);
      }
      return null;
    }
    else
    {
      if (!this.getResourceMgr().hasEnoughResources(input, context))
      {
        if (!EnmInstanceStatus.WAITING.equals(currentStatus))
        {
          this.getInstanceMgr().updateUnitStatus(input, EnmInstanceStatus.WAITING, 0);
        }
        fetchLogProvider().trace(NO_RESOURCES_FOR_TASK, input);
        long noResourcesCount = getLogMgr().countByInstanceReferenceContainingText(input.getLastInstanceRef(), NO_RESOURCES_FOR_TASK);
        if (noResourcesCount < 1)
        {
          getLogMgr().addLog(input, "Waiting:\n" + NO_RESOURCES_FOR_TASK, input.getLastInstanceRef(), null, EnmLogType.WARNING);
        }
        return null;
      }
      else
      {
        // Resources and agent usage are reserved in the context before the status change. The
        // remaining tasks of this pass then see the reduced capacity in findAgentForTask and
        // hasEnoughResources.
        context.updateResourceUsage(input);
        context.incrementAgentUsage(agent);
        input.getLastInstanceRef().setAgent(agent);
        @SuppressWarnings({ "rawtypes", "unused" })
        EntityVisitor visitor = new EntityVisitor(input.getLastInstanceRef());
        this.getInstanceMgr().updateUnitStatus(input, EnmInstanceStatus.DISPATCHED, 0);
        return agent;
      }
    }
  }

  /**
   * A task can be elected -> force the instance status to NORMAL A task can be not elected -> force the instance status to BYPASSED A task can be elected
   * by parent group (can be force to true or false by the parent group) A task can be "normally" elected
   */
  private boolean isUnitBypassed(ObjExecutionUnit unit, ExecutionContext context) throws AgileException
  {

    // A forced election overrides everything, followed by a forced NOT_ELECTED. Otherwise an
    // untriggered unit runs normally, and a triggered one is bypassed only if the event manager
    // reports a bypassing event.
    if (context.hasForceCode(unit, EnmForceCode.ELECTED, EnmForceCode.ELECTED_PARENT))
    {
      return false;
    }
    else
    {
      if (context.hasForceCode(unit, EnmForceCode.NOT_ELECTED))
      {
        return true;
      }
      else
      {
        if (unit.getTriggeredBy() == null)
        {
          return false;
        }
        else
        {
          return this.getEventMgr().isBypassingEvent(unit.getTriggeredBy(), unit);
        }
      }
    }
  }

  private boolean isUnitReady(ObjExecutionUnit unit, ExecutionContext context) throws AgileException
  {

    // A RECOVERED unit, or one with a forced election, is ready regardless of events. An
    // untriggered unit is always ready; otherwise readiness follows the triggering event.
    if (EnmInstanceStatus.RECOVERED.equals(unit.getLastInstanceRef().retrieveStatus()))
    {
      return true;
    }
    else if (context.hasForceCode(unit, EnmForceCode.ELECTED, EnmForceCode.ELECTED_PARENT))
    {
      return true;
    }
    else
    {
      if (unit.getTriggeredBy() == null)
      {
        return true;
      }
      else
      {
        return this.getEventMgr().isTriggeringEvent(unit.getTriggeredBy(), unit);
      }
    }
  }

  /**
   * Collaborators are injected through these accessors. The dispatch methods call them without
   * null checks, so all must be set before dispatching.
   */
  public IAgentMgr getAgentMgr()
  {
    return agentMgr;
  }

  public void setAgentMgr(IAgentMgr agentMgr)
  {
    this.agentMgr = agentMgr;
  }

  public IExecutionUnitMgr getExecutionUnitMgr()
  {
    return executionUnitMgr;
  }

  public void setExecutionUnitMgr(IExecutionUnitMgr executionUnitMgr)
  {
    this.executionUnitMgr = executionUnitMgr;
  }

  public IInstanceMgr getInstanceMgr()
  {
    return instanceMgr;
  }

  public void setInstanceMgr(IInstanceMgr instanceMgr)
  {
    this.instanceMgr = instanceMgr;
  }

  /**
   * @param resourceMgr
   *          the resourceMgr to set
   */
  public void setResourceMgr(IResourceMgr resourceMgr)
  {
    this.resourceMgr = resourceMgr;
  }

  /**
   * @return the resourceMgr
   */
  public IResourceMgr getResourceMgr()
  {
    return resourceMgr;
  }

  public void setLogMgr(ILogMgr logMgr)
  {
    this.logMgr = logMgr;
  }

  public ILogMgr getLogMgr()
  {
    return logMgr;
  }

  public void setTimeMgr(ITimeMgr timeMgr)
  {
    this.timeMgr = timeMgr;
  }

  public ITimeMgr getTimeMgr()
  {
    return timeMgr;
  }

  public void setEventMgr(IEventMgr eventMgr)
  {
    this.eventMgr = eventMgr;
  }

  public IEventMgr getEventMgr()
  {
    return eventMgr;
  }

  public IBaseMgr getBaseMgr()
  {
    return baseMgr;
  }

  public void setBaseMgr(IBaseMgr baseMgr)
  {
    this.baseMgr = baseMgr;
  }

  public IConnectionMgr getConnectionMgr()
  {
    return connectionMgr;
  }

  public void setConnectionMgr(IConnectionMgr connectionMgr)
  {
    this.connectionMgr = connectionMgr;
  }

  /**
   * Drops every group's loop iterator and count. A running looping group then has no loop context,
   * so runningGroupRules closes it at its next completion instead of advancing to the next row.
   */
  public void clearLoopContext()
  {
    this.loopContext.clear();
  }

  /**
   * The provider is looked up on every call rather than cached in a field.
   */
  public ILogProvider fetchLogProvider() {
      return LogUtil.getLogProvider(DispatcherMgr.class);
  }

  public void setVariableMgr(IVariableMgr variableMgr)
  {
    this.variableMgr = variableMgr;
  }

  public IVariableMgr getVariableMgr()
  {
    return variableMgr;
  }

}
