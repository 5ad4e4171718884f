/*
 * Builds new domain objects (groups, events, calendars, agents, clusters, tasks, resources, users,
 * roles, generators, categories and log entries), each bound to the repository connection it is
 * given. The integer-coded getNewObject path maps an IObjFactoryTypes constant to a default-named
 * instance, while the named create methods take a caller-supplied name and set extra fields per
 * type. Task, group and most event builders run the shared fillProperties step before setting
 * their own fields, so that step always sees a freshly constructed object. The instance
 * createNewObject methods delegate to the static getNewObject, so callers holding an IObjFactory
 * reach the same construction path.
 */
package com.zendenia.core.factory;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.calendar.bo.ObjDateCalendar;
import com.zendenia.core.category.bo.ObjCategory;
import com.zendenia.core.enumeration.EnmEventLogicType;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.event.bo.ObjEventExternal;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.event.bo.ObjUDEvent;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.executionUnit.list.CountGenerator;
import com.zendenia.core.executionUnit.list.StaticGenerator;
import com.zendenia.core.log.bo.ObjLogEntry;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.core.service.bo.ObjServiceDispatcher;
import com.zendenia.core.service.bo.ObjServiceEvent;
import com.zendenia.core.service.bo.ObjServiceExecution;
import com.zendenia.core.service.bo.ObjServiceReport;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.util.Assert;
import com.zendenia.util.CalendarUtil;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * The factory to create {@link Obj} types. Works along with factory types {@link IObjFactoryTypes}
 */
public class ObjFactory implements IObjFactoryTypes, IObjFactory {

  /**
   * Each case builds one object with a fixed default name and then breaks out of the switch. A
   * code that matches no case falls to default and throws, so the method never returns null for an
   * unknown code.
   */
  @Deprecated
  public static Obj getNewObject(int whichObject, IConnection conn, String customTypeId) {
    // The null check runs before the switch, so a null connection fails here even when the type
    // code is also invalid.
    Assert.isNotNull(conn, "Connection cannot be null; need to associate created object to a connection");
    Obj returnObj = null;
    switch (whichObject) {
      case GROUP:
        ObjGroup group = new ObjGroup("New Group", conn);
        returnObj = group;
        break;
      case LOGIC_EVENT:
        ObjEventLogic eventLogic = new ObjEventLogic("New Logic Event", conn);
        returnObj = eventLogic;
        break;
      case TIME_EVENT:
        ObjEventTime eventTime = new ObjEventTime("New Time Event", conn);
        // A new time event starts at the moment of creation and ends at CalendarUtil's default end
        // of range. If this code is removed, the event is left with whatever dates its constructor
        // sets.
        eventTime.setStartDate(new Date());
        eventTime.setEndDate(CalendarUtil.DEFAULT_END_OF_DATE_RANGE);
        returnObj = eventTime;
        break;
      case GENERATED_EVENT:
        ObjEventExecutionUnit event = new ObjEventExecutionUnit("New Event Execution Unit Event", conn);
        returnObj = event;
        break;
      case AGENT:
        // Agents and clusters are built by the same helpers that direct callers use. An agent made
        // through this path therefore gets the same four services as one made by createAgent.
        returnObj = createAgent("New Agent", conn);
        break;
      case AGENT_CLUSTER:
        returnObj = createCluster("New Cluster", conn);
        break;
      case CALENDAR:
        ObjCalendar calendar = new ObjCalendar("New Calendar", conn);
        returnObj = calendar;
        break;
      case DATE_CALENDAR:
        ObjDateCalendar dateCalendar = new ObjDateCalendar("New Date Calendar", conn);
        returnObj = dateCalendar;
        break;
      case EXTERNAL_EVENT:
        ObjEventExternal eventExternal = new ObjEventExternal("New External Event", conn);
        returnObj = eventExternal;
        break;
      default:
        // The message includes the rejected code, for example 999, so the failing caller can be
        // traced.
        throw new AgileRuntimeException("The factory type you've specified is invalid!: " + whichObject);
    }

    return returnObj;
  }

  /**
   * Crates and returns a new instance of the passed in {@link IObjFactoryTypes}
   *
   * @param whichObject the type 
   * @param connection
   * @return
   * @see IObjFactoryTypes
   */
  public static Obj getNewObject(int whichObject, IConnection connection) {
    // Passes null as the custom type id, so this overload behaves exactly like the three-argument
    // call with no custom type.
    return getNewObject(whichObject, connection, null);
  }

  /**
   * Delegates to the static method, so implementations reached through IObjFactory share its
   * validation and its exception on unknown codes.
   */
  @Override
  public Obj createNewObject(int whichObject, IConnection connection, String customTypeId) {
    return getNewObject(whichObject, connection, customTypeId);
  }

  @Override
  public Obj createNewObject(int whichObject, IConnection connection) {
    return getNewObject(whichObject, connection, null);
  }

  /**
   * Attaches four services to the new agent, and each service is given the same connection as the
   * agent. Each service is fully configured before it is set on the agent. The event, execution
   * and dispatcher services each get their own default sleep time from ObjService.
   */
  public static ObjAgent createAgent(String name, IConnection connection) {
    ObjAgent obj = new ObjAgent(name, connection);
    
    // add the ObjService objects to aid in the job of the agent
    ObjServiceEvent se = new ObjServiceEvent();
    se.setRepository(connection);
    se.setSleepTime(ObjService.DEFAULT_EVENT_SLEEP_TIME);
    obj.setServiceEvent(se);
    
    ObjServiceExecution sex = new ObjServiceExecution();
    sex.setRepository(connection);
    sex.setSleepTime(ObjService.DEFAULT_EXECUTION_SLEEP_TIME);
    obj.setServiceExecution(sex);
    
    ObjServiceDispatcher sd = new ObjServiceDispatcher();
    sd.setRepository(connection);
    sd.setSleepTime(ObjService.DEFAULT_DISPATCHER_SLEEP_TIME);
    obj.setServiceDispatcher(sd);
    
    // No sleep time is set for the report service here, so it keeps the value it was constructed
    // with.
    ObjServiceReport sr = new ObjServiceReport();
    sr.setRepository(connection);
    obj.setServiceReport(sr);
    
    
    return obj;
  }

  public static ObjAgentCluster createCluster(String name, IConnection connection) {
    ObjAgentCluster obj = new ObjAgentCluster(name, connection);
    return obj;
  }
  
  /**
   * The generic parameter keeps the concrete TaskImplementation type on the returned definition,
   * so callers need no cast to reach it.
   */
  public static <T extends TaskImplementation> ObjTaskDefinition<T> createTask(String name, IConnection connection, T taskImplementation) {
    ObjTaskDefinition<T> obj = new ObjTaskDefinition<T>(name, connection, taskImplementation);
    // Task definitions go through the execution-unit fill step, which in turn delegates to
    // fillProperties.
    fillExecutionUnitProperties(obj);
    return obj;
  }

  public static ObjEventExecutionUnit createGeneratedEvent(String name, IConnection connection,
          EnmInstanceStatus ... statuses) {
    ObjEventExecutionUnit obj = new ObjEventExecutionUnit(name, connection);
    fillProperties(obj);
    // Statuses are added one at a time. An empty varargs call adds none, so the event is left with
    // its constructor's status set.
    for (EnmInstanceStatus status : statuses) {
      obj.addExecutionUnitStatus(status);
    }
    return obj;
  }
  
  /**
   * Creates and returns a generated event based on the {@link ObjExecutionUnit} passed in. Optionally pass in the states for which the event should be triggered
   * @param executionUnit
   * @param statuses
   * @return
   */
  public static ObjEventExecutionUnit createGeneratedEvent(ObjExecutionUnit executionUnit,
      EnmInstanceStatus... statuses) {
    // The event takes its connection from the execution unit, so a null unit fails with a
    // NullPointerException here. No name is passed to the constructor.
    ObjEventExecutionUnit obj = new ObjEventExecutionUnit(executionUnit.getRepository());
    fillProperties(obj);
    for (EnmInstanceStatus status : statuses) {
      obj.addExecutionUnitStatus(status);
    }
    obj.setExecutionUnit(executionUnit);
    // createName is called only after the unit and the statuses are set, so the generated name is
    // built with both already in place.
    obj.setName(obj.createName());
    // The event copies the unit's X and Y coordinates, so both objects share one position.
    obj.setPositionX(executionUnit.getPositionX());
    obj.setPositionY(executionUnit.getPositionY());
    return obj;
  }

  public static ObjEventExecutionUnit createGeneratedEvent(String name, IConnection connection,
          Collection<EnmInstanceStatus> statuses) {
    ObjEventExecutionUnit obj = new ObjEventExecutionUnit(name, connection);
    fillProperties(obj);
    // This overload hands the whole collection to setExecutionUnitStatuses in one call instead of
    // adding each status through the loop used by the varargs versions.
    obj.setExecutionUnitStatuses(statuses);
    return obj;
  }

  public static ObjGroup createGroup(String name, IConnection connection) {
    ObjGroup obj = new ObjGroup(name, connection);
    // Groups share the execution-unit fill step with tasks.
    fillExecutionUnitProperties(obj);
    return obj;
  }

  public static ObjEventLogic createEventLogic(String name, EnmEventLogicType operand, IConnection connection) {
    ObjEventLogic obj = new ObjEventLogic(name, connection);
    fillProperties(obj);
    // The logic operand is set after the shared fill step, so that step cannot overwrite it.
    obj.setOperand(operand);
    return obj;
  }

  public static ObjEventExternal createEventExternal(String name, IConnection connection) {
    ObjEventExternal obj = new ObjEventExternal(name, connection);
    fillProperties(obj);
    return obj;
  }
  
  public static ObjCalendar createCalendar(String name, IConnection connection) {
    ObjCalendar obj = new ObjCalendar(name, connection);
    return obj;
  }

  public static ObjEventTime createEventTime(String name, IConnection connection) {
    ObjEventTime obj = new ObjEventTime(name, connection);
    fillProperties(obj);
    return obj;
  }

  public static ObjResource createResource(String name, IConnection connection) {
    ObjResource obj = new ObjResource(name, connection);
    return obj;
  }
  
  public static User createUser(String name, IConnection connection) {
    // The User constructor takes the connection first and the name second. The third argument is
    // passed as null.
    User obj = new User(connection, name, null);
    return obj;
  }
  
  public static Role createRole(String name, IConnection connection) {
    Role obj = new Role(connection, name);
    return obj;
  }

  public static ResourceSlot createResourceSlot(IConnection connection) {
    ResourceSlot obj = new ResourceSlot(connection);
    return obj;
  }

  public static ObjUDEvent createEventUD(String name, IConnection connection) {
    ObjUDEvent obj = new ObjUDEvent(name, connection);
    return obj;
  }

  /**
   * Log entries take no connection and are built from the given object alone.
   */
  public static ObjLogEntry createLog(Obj obj) {
    return new ObjLogEntry(obj);
  }

  public static StaticEntry createStaticEntry(String name, String value, IConnection connection) {
    StaticEntry s = new StaticEntry(name, value, connection);
    return s;
  }

  public static CountGenerator createListCountGenerator(String name, IConnection connection) {
    CountGenerator cg = new CountGenerator(name, connection);
    return cg;
  }

  public static StaticGenerator createListStaticGenerator(String name, IConnection connection) {
    StaticGenerator sg = new StaticGenerator(name, connection);
    return sg;
  }

  public static void fillExecutionUnitProperties(ObjExecutionUnit unit) {
    // Execution units reuse the generic fill step, so tasks, groups and events all pass through
    // the same fillProperties method.
    fillProperties(unit);
  }

  protected static void fillProperties(ObjInstantiable obj) {

  }

  public static ObjCategory createCategory(String name, IConnection connection) {
    ObjCategory category = new ObjCategory(name, connection);
    // Each new category is given its own empty HashSet as its object collection, so no two
    // categories start out sharing one set.
    category.setObjects(new HashSet<>());
    return category;
  }
}
