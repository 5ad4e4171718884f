/*
 * Checks domain entities before an operation such as persist, merge, delete, object, diagram or
 * export, through a family of overloaded validate methods. validateObject walks the entity's class
 * hierarchy from the concrete class upward. At each level it reflectively looks up a validate(int,
 * thatClass) method on the registered validator managers and runs the first one it finds. Each
 * overload first calls the overload for its parent type through a cast, so checks build up from
 * the base type down to the concrete one, then adds its own rules, often skipped for some
 * operation codes. Several rules query other managers, which are injected through the setters and
 * must be set before validation runs.
 */
package com.zendenia.core.validation;

import com.zendenia.core.App;
import com.zendenia.core.CorePlugin;
import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.bo.EntityVisitor;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.calendar.bo.ObjDateCalendar;
import com.zendenia.core.enumeration.EnmEventLogicType;
import com.zendenia.core.enumeration.EnmEventTimeType;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.event.IEventMgr;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.executionUnit.IExecutionUnitMgr;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.executionUnit.list.CountGenerator;
import com.zendenia.core.executionUnit.list.ListGenerator;
import com.zendenia.core.executionUnit.list.StaticGenerator;
import com.zendenia.core.instance.IInstanceMgr;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.key.KeyUtil;
import com.zendenia.core.key.bo.Key;
import com.zendenia.core.log.bo.ObjLogEntry;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.service.IServiceMgr;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.core.service.bo.ObjServiceDispatcher;
import com.zendenia.core.service.bo.ObjServiceEvent;
import com.zendenia.core.service.bo.ObjServiceExecution;
import com.zendenia.core.service.bo.ObjServiceReport;
import com.zendenia.core.variable.IEntryMgr;
import com.zendenia.core.variable.bo.DynamicEntry;
import com.zendenia.core.variable.bo.Entry;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.util.Assert;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Validators report failures through AgileValidationException or through the Assert and
 * ValidationUtil helpers; which of these a rule uses decides the exception a caller sees.
 */
public class ValidationMgr implements IValidationMgr {

	/**
	 * Collaborators injected through the setters below; they stay null until set, and the
	 * validators reach them only through the getters.
	 */
	private IBaseMgr baseMgr;
	private IEntryMgr entryMgr;
	private IEventMgr eventMgr;
	private IServiceMgr serviceMgr;
	private IExecutionUnitMgr executionUnitMgr;
	private IInstanceMgr instanceMgr;

	/**
	 * Operation codes passed as validateFor; the overloads compare them with == and != to decide
	 * which rules apply.
	 */
	public static final int PERSIST = 2;
	public static final int MERGE = 3;
	public static final int DELETE = 4;

	public static final int OBJECT = 6;

	public static final int DIAGRAM = 7;

	public static final int EXPORT = 9;

	public static final String VALIDATION_METHOD_NAME = "validate";

	/**
	 * Ready-made groupings of the operation codes for callers; the overloads in this class test
	 * validateFor directly instead of reading these arrays.
	 */
	public static final int[] possibleEvents = {PERSIST, MERGE, DELETE, OBJECT};
	public static final int[] possibleEventsNoDelete = {PERSIST, MERGE, OBJECT};
	public static final int[] eventsPersistMerge = {PERSIST, MERGE};
	public static final int[] eventsPersistMergeDiagram = {PERSIST, MERGE, DIAGRAM};
	public static final int[] eventsMergeDeleteObject = {MERGE, DELETE, OBJECT};
	public static final int[] eventsPersist = {PERSIST};

	@Override
	public void validateObject(int validateFor, AgileEntity obj) throws AgileValidationException {
		Class<?> clazz = obj.getClass();
		do {
			if (findValidationMethodEntryPoint(validateFor, obj, clazz)) {
				return;
			}
			clazz = clazz.getSuperclass();
		} while (clazz != null);
		throw new AgileValidationException("No entry point found for this object: " + obj.getClass());
	}

	private boolean findValidationMethodEntryPoint(int validateFor, AgileEntity obj, Class<?> clazz) throws AgileValidationException {

		// The parameter type is the current hierarchy level, not the runtime class of obj, because
		// getDeclaredMethod needs an exact signature match and does not search superclasses of the
		// manager.
		Class[] parameterTypes = {int.class, clazz};
		Object[] parameterValues = {validateFor, obj};
		// Asks the plugin's manager registry for manager interfaces whose implementation is a
		// child of this validator's runtime class, then resolves them to instances; the Set's
		// iteration order decides which manager wins if several declare the same signature.
		Set<?> mgrSet = App.getMgrImplementationsFromInterfaceSet(CorePlugin.getManagerRegistry().getManagersInterfaceWhereImplementationChildOfClass(this.getClass()));

		Iterator<?> iterator =  mgrSet.iterator();

		while (iterator.hasNext()) {
			// Each element is cast to ValidationMgr; an element of another type would end the loop
			// with a ClassCastException.
			ValidationMgr validation = (ValidationMgr) iterator.next();
			Method validationMethod = null;

			try {
				validationMethod = validation.getClass().getDeclaredMethod(VALIDATION_METHOD_NAME, parameterTypes);
				// Returning true right after the first successful invoke means at most one
				// validate method runs per hierarchy level.
				validationMethod.invoke(validation, parameterValues);
				return true;
			} catch (NoSuchMethodException e) {
				// this manager has no validate method for this class; try the next one
			} catch (SecurityException e) {
				throw new AgileValidationException("There is an error in the validation process. See the 'Cause by'. " + e.getMessage(), e);
			} catch (IllegalArgumentException e) {
				throw new AgileValidationException("There is an error in the validation process. See the 'Cause by'. " + e.getMessage(), e);
			} catch (IllegalAccessException e) {
				throw new AgileValidationException("There is an error in the validation process. See the 'Cause by'. " + e.getMessage(), e);
			} catch (InvocationTargetException e) {
				// InvocationTargetException wraps whatever the invoked validate method threw, so
				// the original failure is unwrapped and passed on as the cause when present.
				if (e.getCause() != null) {
					throw new AgileValidationException("There is an error in the validation process. See the 'Cause by'. ", e.getCause());
				} else {
					throw new AgileValidationException("There is an error in the validation process. See the 'Cause by'. ", e);
				}
			}
		}
		// False tells validateObject to retry with the superclass.
		return false;
	}

	/**
	 * Method to validate the agileEntity.
	 * @param validateFor - The type of the operation.
	 * @param agileEntity - The agileEntity object to be validated by this method.
	 */
	protected void validate(int validateFor, AgileEntity agileEntity) {
		// Base checks that every chained overload reaches: a UUID is required in all modes, and a
		// repository connection in all modes except EXPORT.
		Assert.isNotNull(agileEntity.getUuid(), "UUID field cannot be null.");
		if (validateFor != EXPORT) {
			IConnection connection = App.getConnectionMgr().getConnection(agileEntity);
			Assert.isNotNull(connection, "Repository field cannot be null.");
		}
		// Rejects plain AgileEntity instances; the same exact-class test recurs for Obj, ObjEvent,
		// ObjExecutionUnit, AbstractAgent and ObjService, so each of these needs a concrete
		// subclass.
		Assert.isTrue(!agileEntity.getClass().equals(AgileEntity.class), "An instance of this class cannot be used for this operation." +
		" Subclass this or use already existing subclasses.");
	}

	protected void validate(int validateFor, Obj obj) throws AgileValidationException {
		validate(validateFor, (AgileEntity) obj);

		Assert.isNotNull(obj.getObjType(), "Object type is missing. (" + obj.getName() + " : " + obj.getClass() + ")");
		// The name must not be blank; the message carries both the object and its canonical class
		// name to locate the failing entity.
		ValidationUtil.isNotBlankString(obj.getName(), "Object name should not be empty:" + obj + "/" + obj.getClass().getCanonicalName());
		Assert.isTrue(!obj.getClass().equals(Obj.class), "An instance of this class cannot be used for this operation." +
		" Subclass this or use already existing subclasses.");
	}


	protected void validate(int validateFor, Instance obj) {
		validate(validateFor, (AgileEntity) obj);

		// An instance may carry zero or one last definition; two or more fail.
		Assert.isTrue(obj.getLastDefinitions().size() <= 1,
				"There should be at most one last definition");
	}

	protected void validate(int validateFor, EventInstance obj) {
		validate(validateFor, (Instance) obj);
	}

	protected void validate(int validateFor, ExecutionUnitInstance obj) throws AgileValidationException {
		validate(validateFor, (Instance) obj);
		try {

			// Only DISPATCHED instances are checked. When the definition belongs to no group, an
			// agent must already be assigned. Errors from the group visitor are wrapped as a
			// validation failure.
			if (EnmInstanceStatus.DISPATCHED.equals(obj.retrieveStatus())) {

				EntityVisitor visitor = new EntityVisitor(obj.getObjectDefinition());

				ObjGroup group = visitor.getGroupNullable();

				if (group == null) {
					Assert.isNotNull(obj.getAgent(), getExceptionMessageWithObjInfo("Need agent to set status DISPATCHED; use setExecutionAgent instead of setStatus", obj));
				}
			}
		} catch (AgileException e) {
			throw new AgileValidationException("Visitor for Group error", e);
		}
	}

	/**
	 * Builds "message: (obj)/canonical.ClassName", for example "Need agent...:
	 * (x)/com.zendenia.core.instance.bo.ExecutionUnitInstance".
	 */
	private String getExceptionMessageWithObjInfo(String exceptionMessage, AgileEntity obj) {
		StringBuilder errorMessage = new StringBuilder(exceptionMessage);
		errorMessage.append(": ");
		errorMessage.append("(" + obj + ")");
		errorMessage.append("/" + obj.getClass().getCanonicalName());

		return errorMessage.toString();
	}

	protected void validate(int validateFor, ObjInstantiable instantiable) throws AgileValidationException {
		validate(validateFor, (Obj) instantiable);

		// The parent-group check runs for every code except OBJECT and EXPORT. The group is
		// initialized through the base manager before its status is read. A null or final status
		// allows the operation; any non-final status blocks it.
		if(OBJECT != validateFor && EXPORT != validateFor) {
			try {
				ObjGroup group = instantiable.getGroup();
				if(group != null) {
					group = getBaseMgr().initialize(group);
					EnmInstanceStatus groupStatus = getInstanceMgr().getStatus(group);
					if(groupStatus != null && !groupStatus.isFinalStatus()) {
						throw new AgileValidationException("Cannot save object while its Group parent is " + groupStatus.toString());

					}
				}
			} catch (AgileNoResultException e) {
				//No Parent;
			} catch (AgileDaoException e) {
				throw new AgileValidationException("Error while checking for parent Group status", e);
			}
		}
	}


	protected void validate(int validateFor, ObjEvent objEvent) throws AgileValidationException {
		validate(validateFor, (ObjInstantiable) objEvent);
		Assert.isTrue(!objEvent.getClass().equals(ObjEvent.class), "An instance of this class cannot be used for this operation." +
		" Subclass this or use already existing subclasses.");

		// Connection checks in the event manager run only for PERSIST, MERGE and DIAGRAM (and any
		// other code not excluded here).
		if (validateFor != OBJECT && validateFor != EXPORT && validateFor != DELETE) {
			getEventMgr().validateEventConnections(objEvent);
		}
	}

	protected void validate(int validateFor, ObjEventExecutionUnit objEventExecutionUnit) throws AgileValidationException {
		validate(validateFor, (ObjEvent) objEventExecutionUnit);

		// Statuses are required in every mode, but the link to an execution unit may be absent
		// when deleting.
		Assert.isNotNull(objEventExecutionUnit.getExecutionUnitStatuses(), "The status for Event Execution Unit cannot be null.");

		if (validateFor != DELETE) {
			Assert.isNotNull(objEventExecutionUnit.getExecutionUnit(), "The Event Execution Unit must be attached to an execution unit.");
		}
	}

	protected void validate(int validateFor, ObjEventLogic objEventLogic) throws AgileValidationException {
		validate(validateFor, (ObjEvent) objEventLogic);
		Assert.isNotNull(objEventLogic.getOperand(), "An operand must be specified for an Event Logic.");

		if(validateFor != OBJECT) {
			// For a NOT operand, participants are counted through the event manager, and more than
			// one fails; OBJECT skips this lookup.
			if (EnmEventLogicType.LOGICAL_NOT.equals(objEventLogic.getOperand())) {
				Collection<ObjEvent> participants = getEventMgr().getParticipants(objEventLogic);
				Assert.isLegal(participants.size() <= 1, "A NOT event can have at most one participant.");
			}
		}
	}

	protected void validate(int validateFor, ObjEventTime objEventTime) throws AgileValidationException {
		validate(validateFor, (ObjEvent) objEventTime);
		Assert.isNotNull(objEventTime.getFrequency(), "A frequency must be specified for an Event Time.");


		// DIAGRAM and DELETE skip every rule below, including the ONCE normalization and the date
		// checks; only the frequency requirement above applies to them.
		if (validateFor == DIAGRAM || validateFor == DELETE) {
			//no validation needed for these cases
		} else {
	        //a ONCE event always runs a single cycle
	        if(objEventTime.getFrequency() == EnmEventTimeType.ONCE) {
	        	// This mutates the entity: a ONCE event gets numberOfCycle = 1, which then passes
	        	// the > 0 rule and forbids a non-blank monthsOfYear.
	        	objEventTime.setNumberOfCycle(new Integer(1));
	        }

	        if (objEventTime.getNumberOfCycle() != null) {
	            //numberOfCycle and monthsOfYear must not both be set
	            if (objEventTime.getMonthsOfYear() != null) {
	                // A set numberOfCycle with a non-blank monthsOfYear fails; a blank or
	                // whitespace-only monthsOfYear is tolerated.
	                ValidationUtil.isTrue(!(objEventTime.getMonthsOfYear().trim().length() >= 1),
	                        "numberOfCycle excludes monthsOfYear and vice-versa");
	            }
	            ValidationUtil.isTrue(objEventTime.getNumberOfCycle().intValue() > 0,
	            "\"Every\" field must contain a value greater than zero");
	        }
	        // The same exclusion is enforced from the monthsOfYear side, so either field alone
	        // passes but both together fail whichever is checked first.
	        if (objEventTime.getMonthsOfYear() != null) {
	            if(objEventTime.getMonthsOfYear().trim().length() > 0) {
	                //numberOfCycle and monthsOfYear must not both be set
	                isNull(objEventTime.getNumberOfCycle(), "numberOfCycle excludes monthsOfYear and vice-versa");
	            }
	        }
	        //checks for daysOfMonth
	        if(objEventTime.getDaysOfMonth() != null) {
	            // Parses the day list on space, comma, period, semicolon or colon and skips blank
	            // tokens. Each day must be an integer from 1 to 31, and duplicates are dropped.
	            // For example, "24, 5;5 2" gives [24, 5, 2]. A non-numeric token such as "x" or an
	            // out-of-range one such as "0" fails.
	            if(objEventTime.getDaysOfMonth().trim().length() > 0) {
	                //dayOfWeek and daysOfMonth must not both be set
	                isNull(objEventTime.getDayOfWeekName(), "daysOfMonth excludes dayOfWeek and vice-versa");
	                isNull(objEventTime.getDayOfWeekSequence(), "daysOfMonth excludes dayOfWeek and vice-versa");


	                //make sure that values are what they should be
	                Scanner scanner = new Scanner(objEventTime.getDaysOfMonth());
	                scanner.useDelimiter(Pattern.compile("[ ,.;:]"));

	                ArrayList<Integer> daysOfMonth = new ArrayList<Integer>();
	                while(scanner.hasNext()) {
	                    String currentToken = scanner.next();
	                    if (currentToken.trim().length() != 0) {
	                        try {
	                            //day value check
	                            int currentDay = Integer.parseInt(currentToken);
	                            ValidationUtil.isTrue(currentDay > 0 && currentDay < 32,
	                                    "Only values from 1 to 31 are accepted\n" +
	                            "Make sure that your input is similar to this: 2, 5, 24");

	                            if(!daysOfMonth.contains(Integer.parseInt(currentToken))) {
	                                daysOfMonth.add(Integer.parseInt(currentToken));
	                            }
	                        } catch(NumberFormatException e) {
	                            throw new AgileValidationException("List of days contains invalid values\n" +
	                            "Make sure that your input is similar to this: 2, 5, 24");
	                        }
	                    }
	                }

	                //order days in natural order
	                int [] daysOfMonthArr = new int[daysOfMonth.size()];
	                for(int i=0; i < daysOfMonth.size(); i ++) {
	                    daysOfMonthArr[i] = daysOfMonth.get(i);
	                }

	                Arrays.sort(daysOfMonthArr);

	                //stringify days
	                String days = "";
	                // Joining gives ",2,5,24", and removing the first comma leaves "2,5,24", which
	                // is written back to the entity. If every token was blank, an empty string is
	                // written back.
	                for(int day : daysOfMonthArr) {
	                    days += "," + day;
	                }

	                //remove first comma
	                days = days.replaceFirst(",", "");

	                //write daysOfMonth String back
	                objEventTime.setDaysOfMonth(days);
	            }
	        }

	        //checks for dayOfWeek
	        if(objEventTime.getDayOfWeekName() != null || objEventTime.getDayOfWeekSequence() != null) {
	            // Enforces the daysOfMonth / dayOfWeek exclusion again from the dayOfWeek side:
	            // any dayOfWeek field together with a non-blank daysOfMonth fails.
	            if(objEventTime.getDaysOfMonth() != null) {
	                if(objEventTime.getDaysOfMonth().trim().length() > 0) {
	                    //dayOfWeek and daysOfMonth must not both be set
	                    ValidationUtil.isTrue(objEventTime.getDaysOfMonth().trim().length() < 1,
	                                          "daysOfMonth excludes dayOfWeek and vice-versa");
	                }
	            }
	        }

	        // The day-of-week name and sequence must be set together; one without the other fails.
	        if(objEventTime.getDayOfWeekName() != null || objEventTime.getDayOfWeekSequence() != null){
	            //if one of dayOfWeek fields is non-null then they should both be non-null
	            Assert.isNotNull(objEventTime.getDayOfWeekName());
	            Assert.isNotNull(objEventTime.getDayOfWeekSequence());
	        }

	        // Every frequency other than ONCE and MONTHLY needs numberOfCycle > 0; ONCE was
	        // already forced to 1 above.
	        if (objEventTime.getFrequency() != EnmEventTimeType.ONCE &&
	            objEventTime.getFrequency() != EnmEventTimeType.MONTHLY) {
	            ValidationUtil.isTrue(objEventTime.getNumberOfCycle() != null && objEventTime.getNumberOfCycle().intValue() > 0,
	            "\"Every\" field must contain a value greater than zero");
	        }

	        // MONTHLY needs either numberOfCycle or at least one month. Combined with the
	        // exclusion above, exactly one of the two must be set.
	        if (objEventTime.getFrequency() == EnmEventTimeType.MONTHLY) {
	            boolean isNumberOfCycleNull = objEventTime.getNumberOfCycle() == null;
	            boolean isMonthsOfYearNull = objEventTime.getMonthsOfYear() == null ||
	            (objEventTime.getMonthsOfYear().trim().length() == 0);

	            ValidationUtil.isTrue(!(isNumberOfCycleNull && isMonthsOfYearNull),
	            "\"Every\" field must be greater than zero or select at least one month");
	        }


			Assert.isNotNull(objEventTime.getExpiration());
			// Expiration is required; negative values fail unless they equal
			// ObjEventTime.DEFAULT_EXPIRATION.
			if(objEventTime.getExpiration() < 0 && ObjEventTime.DEFAULT_EXPIRATION.equals(objEventTime.getExpiration())==false) {
				throw new AgileValidationException("Time value can not be negative.");
			}

	        // Both dates are required and the start must be strictly before the end, so equal
	        // dates fail.
	        ValidationUtil.isNotNull(objEventTime.getStartDate(), "Event time start date required");
	        ValidationUtil.isNotNull(objEventTime.getEndDate(), "Event time end date required");
	        ValidationUtil.isTrue(objEventTime.getStartDate().before(objEventTime.getEndDate()),
	                              "Start date must be before end date");
		}
	}

	/**
	 * Counterpart to the not-null helpers: it fails with the given message when the value is
	 * present.
	 */
	protected void isNull(Object object, String message) throws AgileValidationException {
		if (object != null) {
			throw new AgileValidationException(message);
		}
	}

	protected void validate(int validateFor, ObjExecutionUnit objExecutionUnit) throws AgileValidationException {
		validate(validateFor, (ObjInstantiable) objExecutionUnit);
		Assert.isTrue(!objExecutionUnit.getClass().equals(ObjExecutionUnit.class), "An instance of this class cannot be used for this operation." +
		" Subclass this or use already existing subclasses.");

		// DELETE and DIAGRAM stop after the concrete-class check, skipping duration and
		// time-window rules.
		if (validateFor == DELETE  || validateFor == DIAGRAM) {
			return;
		}
		// A missing max duration is allowed; a present one must be positive, so 0 or a negative
		// value fails.
		ValidationUtil.isTrue((objExecutionUnit.getMaxDuration() == null || objExecutionUnit.getMaxDuration().intValue() > 0),
		"Execution unit must have non zero max duration time");

		// The restriction window needs both ends or neither. When both are set, from must be
		// strictly earlier than to, compared in milliseconds.
		if((objExecutionUnit.getTimeRestrictionFrom() != null) && (objExecutionUnit.getTimeRestrictionTo() != null)) {
			ValidationUtil.isTrue(objExecutionUnit.getTimeRestrictionFrom().getTime() < objExecutionUnit.getTimeRestrictionTo().getTime(),
			"Time restriction cannot have a smaller to than the from");
		} else {
			ValidationUtil.isTrue((objExecutionUnit.getTimeRestrictionFrom() == null) && (objExecutionUnit.getTimeRestrictionTo() == null),
			"Time restriction range must specify both from and to");
		}
	}

	protected void validate(int validateFor, ObjGroup group) throws AgileValidationException {
		validate(validateFor, (ObjExecutionUnit) group);

		// Rejects a group whose own parent also appears among its execution units, which would
		// make it its own ancestor; skipped on DELETE.
		if(validateFor != DELETE && group.getExecutionUnits().contains(group.getGroup())) {
			throw new AgileValidationException("Invalid parent, that is at the same time its child");
		}

		// Validity dates are compared only on PERSIST and MERGE, and only when both are set; from
		// must be strictly before to.
		if((validateFor == MERGE || validateFor == PERSIST) && group.getValidFrom() != null && group.getValidTo() != null && !group.getValidFrom().before(group.getValidTo())) {
			throw new AgileValidationException("From date must be smaller than To date");
		}
	}

	public void validate(int validateFor, ObjTaskDefinition<? extends TaskImplementation> task) throws AgileValidationException {
		// DELETE returns before any check, including the inherited execution-unit and instantiable
		// checks.
		if (validateFor == DELETE) {
			return;
		}
		validate(validateFor, (ObjExecutionUnit) (task));

		if (validateFor != DIAGRAM) {
			// The task implementation is validated through validateObject, so its own class
			// hierarchy selects the overload; an implementation that reaches the empty
			// TaskImplementation overload below passes. DIAGRAM skips this.
			validateObject(validateFor, task.getTaskImplementation());
		}

		int priority = task.getPriority();
		int retry = task.getRetry();

		// Priority and retry must lie within the inclusive bounds defined on ObjTaskDefinition.
		ValidationUtil.isTrue(priority >= ObjTaskDefinition.MIN_PRIORITY && priority <= ObjTaskDefinition.MAX_PRIORITY, "Invalid priority. Valid range: [0, 99].");
		ValidationUtil.isTrue(retry >= ObjTaskDefinition.MIN_RETRY && retry <= ObjTaskDefinition.MAX_RETRY, "Invalid retry. Valid range: [0, 999]");

		// A parent is required for every code except OBJECT, for example when persisting or
		// exporting a task definition.
		if (validateFor != OBJECT && validateFor != DELETE) {

			ValidationUtil.isTrue(getExecutionUnitMgr().hasParent(task), "A task definition must have a parent: " + task);
		}
	}

	/**
	 * Intentionally empty target for validateObject, so any TaskImplementation that reaches this
	 * level passes.
	 */
	public void validate(int validateFor, TaskImplementation task) throws AgileValidationException {
	}

	protected void validate(int validateFor, AbstractAgent objAgent) throws AgileValidationException {
		validate(validateFor, (Obj) objAgent);

		Assert.isTrue(!objAgent.getClass().equals(AbstractAgent.class), "An instance of this class cannot be used for this operation." +
		" Subclass this or use already existing subclasses.");
	}

	protected void validate(int validateFor, ObjAgentCluster cluster) throws AgileValidationException {
		validate(validateFor, (AbstractAgent) cluster);
	}

	protected void validate(int validateFor, ObjAgent objAgent) throws AgileValidationException {
		validate(validateFor, (AbstractAgent) objAgent);
		// Status and name are required in every mode; DIAGRAM stops before the sleep-time and
		// name-uniqueness rules.
		Assert.isNotNull(objAgent.getStatus(), "'Agent status' field cannot be null.");
		Assert.isNotNull(objAgent.getName(), "Agent name must exist");

		if(validateFor == DIAGRAM) {
			return;
		}

		ValidationUtil.isNotNull(objAgent.getSleepTime(), "Agent sleep time is null");
		ValidationUtil.isTrue(objAgent.getSleepTime() >= AbstractAgent.MINIMAL_SLEEP_TIME, "Agent sleep time is too small");

		// The name must be unique among ObjAgent objects on the same connection.
		validateUniqueName(objAgent, ObjAgent.class);
	}

	protected void validate(int validateFor, ObjService objService) throws AgileValidationException {
		validate(validateFor, (Obj) objService);
		Assert.isNotNull(objService.getStatus(), "Service status should not be null");
		Assert.isTrue(!objService.getClass().equals(ObjService.class), "An instance of this class cannot be used for this operation." +
		" Subclass this or use already existing subclasses.");

		// Sleep time is required and must reach ObjService.MINIMAL_SLEEP_TIME in every mode,
		// including DELETE.
		ValidationUtil.isNotNull(objService.getSleepTime(), "Service sleep time is null");
		ValidationUtil.isTrue(objService.getSleepTime() >= ObjService.MINIMAL_SLEEP_TIME, "Service sleep time is too small");
	}

	protected void validate(int validateFor, ObjServiceDispatcher objServiceDispatcher) throws AgileValidationException {
		validate(validateFor, (ObjService) objServiceDispatcher);
		// EXPORT skips the dispatcher constraints; otherwise the service manager checks them, and
		// any AgileException it raises is rewrapped as a validation failure.
		if (validateFor == EXPORT){
			return;
		}
		try {
			getServiceMgr().validateConstraints(objServiceDispatcher);
		} catch (AgileException e) {
			throw new AgileValidationException(e);
		}
	}

	protected void validate(int validateFor, ObjServiceEvent objServiceEvent) throws AgileValidationException {
		validate(validateFor, (ObjService) objServiceEvent);
	}

	protected void validate(int validateFor, ObjServiceExecution execution) throws AgileValidationException {
		validate(validateFor, (ObjService) execution);

		if(validateFor == DELETE || validateFor == DIAGRAM){
			return;
		}

		// Licensed threads may not exceed the maximum, and the maximum must be at least 1; for
		// example, 4 threads with a maximum of 2 fails.
		int totalThreads = execution.getThreads();

		ValidationUtil.isTrue(totalThreads <= execution.getMaxNumberOfThreads(), "The number of licensed threads must be lower or equal to the maximum threads");
        ValidationUtil.isTrue(execution.getMaxNumberOfThreads() >= 1, "An execution service should at least allow one thread");
	}

	protected void validate(int validateFor, ObjServiceReport report) throws AgileValidationException {
		validate(validateFor, (ObjService) report);
		// After the early return nothing else follows, so reports get only the inherited
		// ObjService checks.
		if (validateFor == DELETE || validateFor == DIAGRAM) {
			return;
		}
	}

	protected void validate(int validateFor, ObjDateCalendar dateCalendar) throws AgileValidationException {
		validate(validateFor, (Obj) dateCalendar);
		// Besides the Obj checks, a date calendar needs its date.
		Assert.isNotNull(dateCalendar.getDate(), "Date Calendar date should not be null");
	}

	protected void validate(int validateFor, ObjCalendar calendar) throws AgileValidationException {
		validate(validateFor, (Obj) calendar);
		// Calendar names must be unique among ObjCalendar objects on the same connection.
		validateUniqueName(calendar, ObjCalendar.class);
	}

	protected void validate(int validateFor, Entry entry) throws AgileValidationException {
		// Entries do not chain to the AgileEntity or Obj overloads, so only the rules in this
		// method apply; the connection fetched here is reused for the name lookups.
		ValidationUtil.isNotBlankString(entry.getName(), "Name cannot be null nor blank");
		IConnection connection = App.getConnectionMgr().getConnection(entry);

		if(validateFor != DELETE) {
			// Except on DELETE, the name is limited to 256 characters and a present value to 4096,
			// so a 257-character name fails.
			if(entry.getName().length() > 256) {
				throw new AgileValidationException("Key length bigger than " + 256 + ". Current length: " + entry.getName().length());
			}
			if(entry.getValue() != null) {
				if(entry.getValue().length() > 4096) {
					throw new AgileValidationException("Value length bigger than " + 4096 + ". Current length: " + entry.getValue().length());
				}
			}
		}

		//DynamicEntry - no other entry with the same name may exist in the repository
		//StaticEntry - no other entry with the same name may exist in the same context
		if(PERSIST == validateFor) {
			// On PERSIST, findByName signals "no match" by throwing AgileNoResultException, so
			// returning normally means a dynamic entry with this name already exists.
			if(Enms.VARIABLE_DYNAMIC.equals(entry.getObjType())) {
				try {
					getBaseMgr().findByName(entry.getName(), DynamicEntry.class, connection);
					throw new AgileValidationException("Object with the same name already exists. Please change the object's name.");
				} catch (AgileNoResultException e) {
					//no entry with this name
				} catch (AgileException e) {
					throw new AgileValidationException(e);
				}
			}
			if(Enms.VARIABLE_STATIC.equals(entry.getObjType())) {
				try {
					// Static entries only clash within the same context, so a count greater than
					// zero of same-name, same-context entries blocks the save.
					long count = getEntryMgr().countStaticEntriesWithNameAndContextName((StaticEntry) entry);
					if(count > 0) {
						throw new AgileValidationException("Another Entry with the same name exists in the same Context");
					}
				} catch (AgileException e) {
					throw new AgileValidationException(e);
				}
			}
		}
		//on merge the only entry with this name may be the entry itself
		if(MERGE == validateFor) {
			if(Enms.VARIABLE_DYNAMIC.equals(entry.getObjType())) {
				try {
					// On MERGE, more than one match fails, and a single match must be this entry
					// itself, compared by UUID.
					List<DynamicEntry> others = getBaseMgr().findByName(entry.getName(), DynamicEntry.class, connection);
					if(others.size() > 1) {
						throw new AgileValidationException("Object with the same name already exists. Please change the object's name.");
					} else {
						Entry other = others.get(0);
						if(!entry.getUuid().equals(other.getUuid())) {
							throw new AgileValidationException("Object with the same name already exists. Please change the object's name.");
						}
					}
				} catch (AgileNoResultException e) {
					//no entry with this name
				} catch (AgileException e) {
					throw new AgileValidationException(e);
				}
			}
			if(Enms.VARIABLE_STATIC.equals(entry.getObjType())) {
				try {
					// The count excludes this entry's own UUID, so renaming within the same
					// context clashes only with other entries.
					long count = getEntryMgr().countStaticEntriesWithNameContextAndDiffUuid((StaticEntry) entry);
					if(count > 0) {
						throw new AgileValidationException("Another Entry with the same name exists in the same Context");
					}
				} catch (AgileException e) {
					throw new AgileValidationException(e);
				}
			}
		}
	}

	public void validate(int validateFor, ObjLogEntry logEntry){
		// A log entry must reference an Obj and carry a log type; it chains only to the base
		// AgileEntity checks.
		Assert.isNotNull(logEntry);
		validate(validateFor, (AgileEntity) logEntry);

		Assert.isNotNull(logEntry.getObjReference(), "Object reference should not be null");
		Assert.isLegal(logEntry.getObjReference() instanceof Obj, "Wrong Object Reference instance");
		Assert.isNotNull(logEntry.getLogType(), "Log Type should not be null");
	}

	/**
	 * CountGenerator chains to ListGenerator, which in turn chains to the Obj checks.
	 */
	public void validate(int validateFor, ListGenerator listGenerator) throws AgileValidationException {
		Assert.isNotNull(listGenerator);
		validate(validateFor, (Obj) listGenerator);
	}

	public void validate(int validateFor, CountGenerator counter)
			throws AgileValidationException {
		Assert.isNotNull(counter);
		validate(validateFor, (ListGenerator) counter);
	}

	public void validate(int validateFor, StaticGenerator staticGenerator) throws AgileValidationException {
		Assert.isNotNull(staticGenerator);

		// StaticGenerator does not chain to any parent overload; outside DELETE it needs at least
		// one value.
		if (validateFor != DELETE && staticGenerator.getValues().size() < 1) {
			throw new AgileValidationException("StaticGenerator is empty.");
		}
	}

	public void validate(int validateFor, ResourceSlot slot) throws AgileValidationException {
		Assert.isNotNull(slot);
		validate(validateFor, (AgileEntity) slot);
		int perc = slot.getPercentage();
		// The percentage must lie within 0 to 100 inclusive.
		Assert.isTrue(perc >= 0 && perc <= 100, "Invalid resource slot %. Valid range: [1, 100]");

		// When both task and resource are set, the task's other slots are scanned; another slot,
		// not equal to this one, on the same resource fails.
		if(slot.getTask() != null && slot.getResource() != null){

			Collection<ResourceSlot> taskSlots = slot.getTask().getSlots();
			for(ResourceSlot taskSlot : taskSlots){
				if(taskSlot.getResource().equals(slot.getResource()) && (!slot.equals(taskSlot))){
					throw new AgileValidationException("A task can not be associated more than once to the same resource.");
				}
			}
		}
	}

	public void validate(int validateFor, Key key) throws AgileValidationException {
		Assert.isNotNull(key);
		try{
			// Except on DELETE, key expiry is checked through KeyUtil, and its AgileException is
			// rewrapped as a validation failure.
			if(validateFor != DELETE){
				KeyUtil.validateExpiredKey(key);
			}
		}catch (AgileException e){
			throw new AgileValidationException(e);
		}
	}

	/**
	 * Looks up objects of the given type with the same name on the entity's connection. At most
	 * one match is allowed, and it must equal the entity itself, so re-validating a saved object
	 * passes while a second object with that name fails. No match, or a DAO error during the
	 * lookup, ends the check without failing.
	 */
	protected <T extends Obj> void validateUniqueName(T entity, Class<T> clazz) throws AgileValidationException {
		try{
			IConnection connection = App.getConnectionMgr().getConnection(entity);
			List<T> sameNameObjs = getBaseMgr().findByName(entity.getName(), clazz, connection);
			Assert.isTrue(sameNameObjs.size() <= 1, "Object with the same name already exists. Please change the object's name.");
			Obj sameNameObj = sameNameObjs.get(0);
			if(!sameNameObj.equals(entity)) {
				throw new AgileValidationException("Object with the same name already exists. Please change the object's name.");
			}
		} catch (AgileNoResultException e) {
		} catch (AgileDaoException e) {
		}
	}
	
	/**
	 * Roles and users follow the Obj checks with name uniqueness within their own type.
	 */
	public void validate(int validateFor, Role role) throws AgileValidationException{
		Assert.isNotNull(role);
		validate(validateFor, (Obj)role);
		validateUniqueName(role, Role.class);
	}
	
	public void validate(int validateFor, User user) throws AgileValidationException{
		Assert.isNotNull(user);
		validate(validateFor, (Obj)user);
		validateUniqueName(user, User.class);
	}

	public IEventMgr getEventMgr() {
		return this.eventMgr;
	}

	public void setEventMgr(IEventMgr eventMgr) {
		this.eventMgr = eventMgr;
	}

	public IServiceMgr getServiceMgr() {
		return this.serviceMgr;
	}

	public void setServiceMgr(IServiceMgr serviceMgr) {
		this.serviceMgr = serviceMgr;
	}

	public IExecutionUnitMgr getExecutionUnitMgr() {
		return this.executionUnitMgr;
	}

	public void setExecutionUnitMgr(IExecutionUnitMgr executionUnitMgr) {
		this.executionUnitMgr = executionUnitMgr;
	}

	public void setEntryMgr(IEntryMgr entryMgr) {
		this.entryMgr = entryMgr;
	}

	public IEntryMgr getEntryMgr() {
		return this.entryMgr;
	}

	public void setBaseMgr(IBaseMgr baseMgr) {
		this.baseMgr = baseMgr;
	}

	public IBaseMgr getBaseMgr() {
		return this.baseMgr;
	}

	public IInstanceMgr getInstanceMgr() {
		return this.instanceMgr;
	}

	public void setInstanceMgr(IInstanceMgr instanceMgr) {
		this.instanceMgr = instanceMgr;
	}

	/**
	 * Static helper that throws AgileValidationException with the given message when the value is
	 * null.
	 */
	public static void checkNotNull(Object o, String message) throws AgileValidationException {
		if ( o == null ) throw new AgileValidationException(message);
	}


}
