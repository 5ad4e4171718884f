/*
 * Holds the fixed wording of error and validation messages as public static final fields, grouped
 * under comments by the area they describe, from transactions and storage to scheduling, licensing
 * and authorization. The class only stores text; it checks nothing and throws nothing, so each
 * rule a message states is enforced elsewhere and must be kept in step with it by hand. Nearly
 * every field is a String literal, a compile-time constant that Java copies into each class
 * reading it, so an edited literal reaches only callers compiled again. One field is built at
 * class initialization from the imported Instance class's name, and four are typed Object.
 */
package com.zendenia.core.messages;

import com.zendenia.core.instance.bo.Instance;

// A collection of messages used in Exceptions, and sometime prompted to the
// user.

/**
 * Messages associated with exception.
 */
public class ExceptionMessages {
	
	// Validation error messages
	
	public static final String OBJECT_VALIDATION_EXCEPTION_NAME = "Object 'Name' field is null.";
	
	// Transactions

	public static final String COMMIT_TRANSACTION_WITHOUT_BEGIN = "Trying to commit non-existing transaction";

	/**
	 * Pairs with COMMIT_TRANSACTION_WITHOUT_BEGIN and ROLLBACK_TRANSACTION_WITHOUT_BEGIN. Together
	 * the three describe a begin, commit and rollback sequence called out of order; this one
	 * covers a second begin issued before the first transaction has ended.
	 */
	public static final String BEGIN_TRANSACTION_INSIDE_EXISTING_TRANSACTION = "Trying to start a transaction when a transaction already exist";

	/**
	 * The text ends with a trailing space, unlike its commit counterpart above. Detail appended
	 * after it, such as an identifier, is therefore already separated from the sentence; printed
	 * alone, the space does not show.
	 */
	public static final String ROLLBACK_TRANSACTION_WITHOUT_BEGIN = "Trying to rollback non-existing transaction ";

	/**
	 * Unlike the commit and rollback messages above, it names no operation, so its text reads
	 * correctly for any step found running with no active transaction.
	 */
	public static final String TRANSACTION_NOT_STARTED = "Transaction is not started.";

	/**
	 * Covers a change attempted while no transaction is open. REPOSITORY_HAS_TRANSACTION_RUNNING
	 * further down covers the opposite state, an action refused because a transaction is still
	 * open.
	 */
	public static final String CANNOT_MODIFY_OUTSIDE_TRANSACTION = "Cannot modify outside of a transaction";

	// Event Logic
	
	public static final String EVENT_ALREADY_PARTICIPATES = "ObjEvent already participates to this ObjEventLogic.";

	/**
	 * Refers to a NOT event logic that already holds a participant. It is the counterpart of
	 * VALIDATION_EVENT_TYPE_LOGIC_NOT further down, which states the at-most-one-participant rule
	 * that a second participant would break.
	 */
	public static final String EVENT_LOGIC_NOT_WITH_PARTICIPANT = "Event logic NOT already has a participant";
	
	// FACTORIES 
	public static final String UNDERLYING_STORAGE_IS_NOT_WRITABLE = "Underlying storage is not writable";
	/**
	 * Together with the URL, username and password messages after it, this gives each piece of
	 * JDBC connection input its own text, so the message alone tells which part of the connection
	 * data was refused.
	 */
	public static final String INCORRECT_DRIVER_PARAMETER = "Incorrect driver parameter";
	public static final String INVALID_JDBC_URL = "Not a valid JDBC URL";
	public static final String INVALID_USERNAME = "Invalid username";
	public static final String INVALID_PASSWORD = "Invalid password";
	public static final String INVALID_NAME = "Name provided is invalid";
	/**
	 * Written in the second person, as is CANNOT_USE_DAO_WITH_THIS_OBJECT_TYPE, so it reads as
	 * advice when shown to a user. REPOSITORY_NOT_CONNECTED two lines down covers the opposite
	 * connection state.
	 */
	public static final String REPOSITORY_ALREADY_CONNECTED = "You are already connected to that repository";
	public static final String CANNOT_USE_DAO_WITH_THIS_OBJECT_TYPE = "You are using the wrong object DAO for this object type";
	public static final String REPOSITORY_NOT_CONNECTED = "Repository is not connected";
	
	/**
	 * The three encryption messages split failure by stage: setting up encryption, then encrypting
	 * or decrypting a string. A setup failure comes before either direction can run, so it has its
	 * own text.
	 */
	public static final String COULD_NOT_ENCRYPT_STRING = "Could not encrypt string";
	public static final String COULD_NOT_INITIALIZE_ENCRYPTION = "Could not initialize encryption";
	public static final String COULD_NOT_DECRYPT_STRING = "Could not decrypt string";
	
	/**
	 * This and the next message describe a repository-level action refused while a transaction is
	 * open: disconnecting here, re-initializing next. SESSION_STILL_OPENED_PLEASE_DISCONNECT_FIRST
	 * further down adds the case of a session still open.
	 */
	public static final String REPOSITORY_HAS_TRANSACTION_RUNNING = "Cannot disconnect because transaction is running";
	public static final String INITIALIZE_WITH_TRANSACTION_RUNNING = "Trying to re-initialize with transaction running";
	
	/**
	 * The angle brackets are literal characters of the text, so a null uuid is reported with a
	 * fixed marker. VALIDATION_UUID_NULL further down gives separate wording for the same field
	 * under validation.
	 */
	public static final String UUID_NULL = "Uuid can't be: <<null>>.";

	public static final String WORKFLOW_INVALID_OBJECT_CLASS = "The object class you've specified is not supported by storage";
	/**
	 * Ends with a period and expects nothing after it, unlike COULD_NOT_CONNECT further down,
	 * whose trailing colon and space are meant for a detail appended after them.
	 */
	public static final String DATABASE_COULD_NOT_CONNECT = "Could not connect to database.";
	
	/**
	 * Marks a read of configuration made before its initialize step has run, which implies an
	 * order of calls: initialize first, then read.
	 */
	public static final String CONFIGURATION_HAS_NOT_BEEN_INITIALIZED_YET = "Trying to access configuration before initialize";
	/**
	 * The null-parameter messages here each name the kind of argument that was null (Obj,
	 * connection, Class), so a check covering several arguments can report which one failed.
	 * REPOSITORY_CANNOT_BE_NULL and COLLECTION_CANNOT_BE_NULL extend the same set.
	 */
	public static final String OBJ_CANNOT_BE_NULL = "Cannot have a null Obj as parameter";
	public static final String CONNECTION_CANNOT_BE_NULL = "Cannot use a null connection parameter";
	
	public static final String CLASS_CANNOT_BE_NULL = "Cannot have a null Class as parameter";
	/**
	 * Reports two outcomes at once: the transaction failed and its rollback succeeded. The text
	 * sends the reader to the 'Caused by:' section that Java prints for a chained exception cause,
	 * where the original failure appears.
	 */
	public static final String ROLLBACK_SUCCESSFUL_AFTER_FAILED_TRANSACTION = "Rollback successful after failed transaction (see 'Caused by:')";
	
	/**
	 * The Main Diagram is single: this message covers defining a second one, and the next covers
	 * deleting the existing one. Both messages therefore guard the same one-per-diagram rule from
	 * two sides.
	 */
	public static final String DIAGRAM_MAIN_ALREADY_DEFINED = "The Main Diagram is already defined.";
	public static final String DIAGRAM_MAIN_NOT_DELETETABLE = "You are not allowed to delete the Main Diagram.";
	public static final String COULD_NOT_CONSTRUCT_OBJECT = "An object could not be constructed, perhaps because some of it's attribute are protected";
	/**
	 * The extension messages from here on separate three stages: no task type found for an id, a
	 * class named by an extension that cannot be found
	 * (COULD_NOT_FIND_CLASS_SPECIFIED_IN_EXTENSION), and a found class that cannot be instantiated
	 * (next line).
	 */
	public static final String NO_TASK_TYPE_WITH_THIS_ID = "No task with this type: perhaps because of missing extension?";
	public static final String COULD_NOT_CREATE_INSTANCE_OF_SPECIFIED_CLASS = "Could not create instance of class from extension point with the specified class attribute";
	public static final String INVALID_FACTORY_TYPE = "The factory type you've specified is invalid!";
	/**
	 * The four storage-error messages from here split by operation (delete, refresh, find, find
	 * all), so the text alone tells which persistence call failed. UNDERLYING_STORAGE_ERROR
	 * further down gives the same failure without naming an operation.
	 */
	public static final String DELETE_FAILED_BECAUSE_OF_UNDERLYING_STORAGE_ERROR = "Could not delete object because of storage error";
	public static final String REFRESH_FAILED_BECAUSE_OF_UNDERLYING_STORAGE_ERROR = "Could not refresh object because of storage error";
	public static final String FIND_FAILED_BECAUSE_OF_UNDERLYING_STORAGE_ERROR = "Could not find object because of storage error";
	public static final String FINDALL_FAILED_BECAUSE_OF_UNDERLYING_STORAGE_ERROR = "Could not find all objects because of storage error";
	public static final String COULD_NOT_FIND_CLASS_SPECIFIED_IN_EXTENSION = "Could not find Class specified by extension";
	/**
	 * Lookup messages differ by key: this one covers a connection identifier with no factory, and
	 * the next covers a name that yields no connection at all.
	 */
	public static final String NO_FACTORY_ASSOCIATED_WITH_CONNECTION_FOUND = "Could not find any factory associated with this connection identifier";
	public static final String NO_CONNECTION_FOUND_FOR_THIS_NAME = "The name searched did not yield any connection";
	public static final String COULD_NOT_INSTANCIATE_QUERY_OBJECT = "Could not instanciate query object";
	/**
	 * A general marker text with no detail. Callers wanting to name the missing operation have to
	 * append it themselves.
	 */
	public static final String NOT_IMPLEMENTED = "Functionnality is not implemented";
	/**
	 * Ends with a space after the sentence that points to the chained cause, so any appended
	 * detail follows without running into it.
	 */
	public static final String VALIDATION_ERROR = "There is an error in the validation process. See the 'Cause by'. ";
	/**
	 * Says instances of this class itself are refused and suggests a subclass. This fits a base
	 * type whose direct instances fail while its subclass instances pass.
	 */
	public static final String CANNOT_USE_INSTANCE_OF_THIS_CLASS = "An instance of this class cannot be used for this operation. Subclass this or use already existing subclasses.";

	// Calendar
	public static final String CALENDAR_NAME_CANNOT_BE_NULL = "Calendar name cannot be null or empty";
	
	// Validations
	
	public static final String VALIDATION_UUID_NULL = "UUID field cannot be null.";
	/**
	 * The generic field checks here (uuid, repository, object type, version, diagram entries)
	 * concern any object. The type-specific checks follow in the sections below.
	 */
	public static final String VALIDATION_REPOSITORY_NULL = "Repository field cannot be null.";
	public static final String VALIDATION_OBJECT_TYPE_MISSING = "Object type is missing.";
	public static final String VALIDATION_VERSION_NULL = "The version for an object cannot be null.";
	/**
	 * The rule is stated as not empty, so a set with zero diagram entries is refused, not just a
	 * missing set. Each object must therefore sit in at least one diagram.
	 */
	public static final String VALIDATION_DIAGRAM_ENTRY_SET_EMPTY = "The Diagram Entry set for an Obj cannot be empty.";

	// Diagram
	
	public static final String VALIDATION_DIAGRAM_TYPE_NULL = "The Diagram type cannot be null.";
	/**
	 * Several sections below pair two messages: one for a missing subtype value, and one for an
	 * object whose type is not the one the section expects. For example, a non-Diagram object
	 * given to the diagram checks gets this text.
	 */
	public static final String VALIDATION_OBJECT_TYPE_DIAGRAM = "The object type must be Diagram.";

	// Event
	
	public static final String VALIDATION_EVENT_TYPE_NULL = "The Event type cannot be null.";
	public static final String VALIDATION_OBJECT_TYPE_EVENT = "The object type must be Event.";
	
	// ExecutionUnit Event 
		
	public static final String VALIDATION_EXECUTION_UNIT_STATUS_NULL = "The status for Event Execution Unit cannot be null.";
	/**
	 * These two are separate rules for an execution unit event. Its event type must be Execution
	 * Unit, and it must be attached to an actual execution unit, so an event can pass the first
	 * rule and still fail the second.
	 */
	public static final String VALIDATION_EVENT_TYPE_EXECUTION_UNIT = "The Event Type must be Execution Unit.";
	public static final String VALIDATION_MISSING_EXECUTION_UNIT = "The Event Execution Unit must be attached to an execution unit.";

	// External Event
	
	public static final String VALIDATION_EVENT_EXTERNAL_RELATION = "Cannot delete event since a task is associated with it. Task name: ";	
	
	// File Event
	
	public static final String VALIDATION_EVENT_TYPE_FILE = "The Event Type must be File.";
	
	// Event Logic
	
	public static final String VALIDATION_OPERAND_NULL = "An operand must be specified for an Event Logic.";
	public static final String VALIDATION_EVENT_TYPE_LOGIC = "The Event Type must be Logic.";
	/**
	 * States an upper bound, not an exact count: zero or one participant passes, while two or more
	 * fail.
	 */
	public static final String VALIDATION_EVENT_TYPE_LOGIC_NOT = "A NOT event can have at most one participant.";
	
	// ObjEvent Time
	
	public static final String VALIDATION_FREQUENCY_NULL = "A frequency must be specified for an Event Time.";
	public static final String VALIDATION_EVENT_TYPE_TIME = "The Event Type must be TIME.";

	// Execution Unit
	
	public static final String VALIDATION_EXECUTION_UNIT_TYPE_NULL = "A Execution Unit type must be specified for an Execution Unit.";
	public static final String VALIDATION_OBJECT_TYPE_EXECUTION_UNIT = "The Object Type must be Execution Unit.";

	// Group
	
	public static final String VALIDATION_EXECUTION_UNIT_TYPE_GROUP = "The Execution Unit type must be Group.";

	// Task
	
	public static final String VALIDATION_TASK_TYPE_ID_NULL = "Task Type ID field cannot be null.";
	public static final String VALIDATION_EXECUTION_UNIT_TYPE_TASK = "The Execution Unit type must be Task.";
	/**
	 * The rule is not empty rather than not null, so an empty command line fails as well as a
	 * missing one.
	 */
	public static final String VALIDATION_COMMAND_LINE_EMPTY = "'Command line' field cannot be empty.";

	// Agent
	
	public static final String VALIDATION_AGENT_TYPE_NULL = "Agent type field cannot be null.";
	public static final String VALIDATION_OBJECT_TYPE_AGENT = "The Object Type must be Agent.";

	// Cluster
	
	public static final String VALIDATION_AGENT_TYPE_CLUSTER = "The Agent Type must be Cluster.";
	/**
	 * Sits under the Cluster heading, yet its text names the agent status field, the same field a
	 * cluster is checked on.
	 */
	public static final String VALIDATION_AGENT_STATUS_NULL = "'Agent status' field cannot be null.";

	// Agent
	
	public static final String VALIDATION_AGENT_TYPE_AGENT = "The Agent Type must be Agent (Runnable).";
	
	// Service

	public static final String VALIDATION_SERVICE_TYPE_NULL = "Service type field cannot be null.";
	/**
	 * Under the Service heading the text asks for object type Module, so service objects are
	 * validated as objects of type Module.
	 */
	public static final String VALIDATION_OBJECT_TYPE_MODULE = "The Object Type must be Module.";

	// Dispatcher Service
	
	public static final String VALIDATION_SERVICE_TYPE_DISPATCHER = "The Service Type must be Dispatcher.";
	
	// Event Service
	
	public static final String VALIDATION_SERVICE_TYPE_EVENT = "The Service Type must be Event.";
	
	// Execution Service
	
	public static final String VALIDATION_SERVICE_TYPE_EXECUTION = "The Service Type must be Execution.";
	
	// File Event Service
	
	public static final String VALIDATION_EVENT_FILE_FILENAME_EMPTY_OR_NULL = "Event File Filename cannot be empty or null";
	
	// Service 
	
	public static final String VALIDATION_AGENT_NAME_NOT_NULL = "Agent name must exist";
	/**
	 * Service and agent sleep times each have two messages: one for a null value and one for a
	 * value that is too small. The lower bound itself is not stored here.
	 * SERVICE_SLEEP_TIME_TOO_SMALL further down gives a longer wording tied to scheduling.
	 */
	public static final String VALIDATION_SERVICE_SLEEP_TIME_TOO_SMALL = "Service sleep time is too small";
	public static final String VALIDATION_SERVICE_SLEEP_TIME_NULL = "Service sleep time is null";
	public static final String VALIDATION_AGENT_SLEEP_TIME_NULL = "Agent sleep time is null";
	public static final String VALIDATION_AGENT_SLEEP_TIME_TOO_SMALL = "Agent sleep time is too small";

	/**
	 * A time restriction needs both ends, the rule of the next message, and an end not smaller
	 * than its start. For example, from 10:00 to 08:00 breaks this rule, while a range with only
	 * one end breaks the next.
	 */
	public static final String VALIDATION_EXECUTION_UNIT_TIME_RESTRICTION_TO_CANNOT_BE_SMALLER_THAN_FROM = "Time restriction cannot have a smaller to than the from";
	public static final String VALIDATION_EXECUTION_UNIT_TIME_RESTRICTION_MUST_SPECIFY_RANGE = "Time restriction range must specify both from and to";

	public static final String VALIDATION_SERVICE_STATUS_CANNOT_BE_NULL = "Service status should not be null";

	// Execution Service
	public static final String VALIDATION_SERVICE_EXECUTION_AT_LEAST_ONE_THREAD = "An execution service should at least allow one thread";
	/**
	 * With the previous message this bounds thread counts: at least one thread, and licensed
	 * threads not above the maximum. For example, a maximum of 4 with 6 licensed fails, and 4 with
	 * 4 passes.
	 */
	public static final String VALIDATION_SERVICE_EXECUTION_FIXED_THREADS = "The number of licensed threads must be lower or equal to the maximum threads";
	/**
	 * Zero is the refused value, so the max duration must be above zero.
	 * ERROR_TASK_CANCELLED_MAX_DURATION_REACHED is the runtime text for when that duration runs
	 * out.
	 */
	public static final String VALIDATION_EXECUTION_UNIT_MUST_HAVE_NON_ZERO_MAX_DURATION_TIME = "Execution unit must have non zero max duration time";

	/**
	 * Two exclusivity rules for time events. Days of month and days of week cannot both be set,
	 * and a cycle count cannot be combined with chosen months of year, so each pair allows at most
	 * one side.
	 */
	public static final String VALIDATION_EVENT_TIME_DAYS_OF_MONTH_AND_WEEK_EXCLUSIVE = "daysOfMonth excludes dayOfWeek and vice-versa";
	public static final String VALIDATION_EVENT_TIME_NUMBER_OF_CYCLE_MONTHS_OF_YEAR_EXCLUSIVE = "numberOfCycle excludes monthsOfYear and vice-versa";

	public static final String VALIDATION_NO_ENTRY_POINT = "No entry point found for this object";
	public static final String VALIDATION_OBJECT_NAME_EMPTY = "Object name should not be empty";
	/**
	 * Start and end dates are each required, with their own message. The message after them asks
	 * for strict order, start before end.
	 */
	public static final String VALIDATION_EVENT_TIME_START_DATE_REQUIRED = "Event time start date required";
	public static final String VALIDATION_EVENT_TIME_END_DATE_REQUIRED = "Event time end date required";
	public static final String VALIDATION_EVENT_TIME_START_DATE_MUST_BE_SMALLER_THAN_END_DATE = "Start date must be before end date";
	public static final String VALIDATION_EVENT_TRIGGER = "Invalid trigger between Execution Unit and Event";
	public static final String VALIDATION_TOP_GROUP_TRIGGERING = "Error while validating Top Group triggering";

	/**
	 * Name and value entries reject both null and blank text, so a name made only of spaces counts
	 * as missing.
	 */
	public static final String VALIDATION_ENTRY_NAME_BLANK = "Name cannot be null nor blank";
	public static final String VALIDATION_ENTRY_VALUE_BLANK = "Value cannot be null nor blank";

	/**
	 * The backslash-escaped quotes put literal double quotes around Every, the label of the
	 * cycle-count field. The next message widens the rule: a cycle count above zero or at least
	 * one selected month is enough.
	 */
	public static final String VALIDATION_EVENT_TIME_NUMBER_OF_CYCLES_POSITIVE = "\"Every\" field must contain a value greater than zero";
	public static final String VALIDATION_CYCLES_AND_SELECTED_MONTHS_ARE_NULL = "\"Every\" field must be greater than zero or select at least one month";
	/**
	 * Days of month are checked in two steps: each listed value must be an integer, and then fall
	 * in 1 to 31 inclusive. For example, '2, 5, x' fails the first step and '2, 40' the second;
	 * CORRECT_FORMAT_FOR_DAYS_OF_MONTH shows a valid input.
	 */
	public static final String VALIDATION_DAYS_OF_MONTH_IS_NOT_AN_INTEGER = "List of days contains invalid values";
	public static final String VALIDATION_DAYS_OF_MONTH_IS_OUT_OF_RANGE = "Only values from 1 to 31 are accepted";
	
	// History Manager
	
	public static final String HISTORY_MANAGER_CANNOT_SET_STATUS_WHEN_OBJECT_HAS_ALREADY_THIS_STATUS = "You are trying to set the status of the object when it has already this status";
	public static final String NO_RESULT_FOUND = "No result found";
	/**
	 * Covers a move to a status not allowed from the current one. The message two lines up covers
	 * setting a status the object already has, and the one two lines down adds the rule that the
	 * parent must be running.
	 */
	public static final String HISTORY_MANAGER_INVALID_STATUS_TRANSITION = "Invalid transition for status";
	public static final String REFLECT_HELPER_COULD_NOT_GET_METHOD = "Could not call method";
	public static final String HISTORY_MANAGER_CANNOT_SET_STATUS_RUNNING_WHEN_PARENT_NOT_RUNNING = "Cannot set status to running when parent is not running";


	public static final String HIBERNATE_DAO_EXCEPTION = "An exception was returned by Hibernate in the DAO";
	
	// ReplicationManager
	public static final String REPLICATION_FAILED_BECAUSE_OF_UNDERLYING_STORAGE_ERROR = "Replication failed because of underlying storage error";
	
	// Enumeration
	
	public static final String ENUMERATION_COULD_NOT_GET_ALL_FIELD_VALUES = "Error while iterating thru the possible constants values of an enumeration";
	
	/**
	 * The escaped quotes produce a literal XML fragment showing how the enumeration user type is
	 * configured: a targetClass parameter nested in a type element. HIBERNATE_NOT_AN_ENUMERATION
	 * next covers a given class that is not the required kind of enumeration.
	 */
	public static final String HIBERNATE_PLEASE_PROVIDE_TARGET_CLASS_FOR_ENUMERATION = "Please provide target class parameter for this enumeration. EXAMPLE: <type name=\"com.zendenia.core.enumeration.hibernate.AgileEnumerationUserType\"><param name=\"targetClass\">util.enum.Result</param></type>";
	public static final String HIBERNATE_NOT_AN_ENUMERATION = "Not an agile enumeration";
	public static final String ENUMERATION_NO_SUCH_FIELD_VALUE = "No such field value";
	/**
	 * Names two kinds of dependency, trigger or parent, that must already have an instance before
	 * an entry can be created for the dependent object.
	 */
	public static final String HISTORY_MANAGER_CANNOT_CREATE_HISTORY_ENTRY_WHEN_DEPENDENCY_HAS_NO_HISTORY = "Instance manager cannot create instance entry when dependency (trigger or parent) has no instance";
	
	public static final String DIAGRAM_OBJECT_ALREADY_IN_DIAGRAM = "Object already in diagram";
	
	// CompareObjs
	
	public static final String COMPARE_OBJS_COULD_NOT_COMPARE_OBJECTS = "Error occured when comparing 2 objects";
	
	/**
	 * Per its wording, keys must be unique across enumerations, not only within one.
	 */
	public static final String ENUMERATION_DUPLICATE_KEY = "Key already exist in another enumeration";
	
	public static final String REFLECTDIFF_HAS_NO_DIFF_FOR_OBJECT = "There is no difference for this object";
	
	/**
	 * Re-initializing requires disconnecting first. This is the session counterpart of
	 * INITIALIZE_WITH_TRANSACTION_RUNNING.
	 */
	public static final String SESSION_STILL_OPENED_PLEASE_DISCONNECT_FIRST = "Session still opened while trying to reinitialize (disconnect first)";
	
	/**
	 * Ties allowed contents to the diagram's type: an object may be valid in general and still be
	 * refused by a diagram of the wrong type.
	 */
	public static final String WRONG_DIAGRAM_FOR_OBJECT_TYPE = "A diagram of the specified type is not allowed to contain such an object";
	// Service 
	public static final String SERVICE_CONFLICTING_DISPATCHER = "Conflicting dispatchers in this system ";
	public static final String DISPATCHER_ALREADY_STARTED = "Dispatcher is already started";
	
	// Plugins
	public static final String CORE_PLUGIN_NO_RELATIONSHIP_TYPE_FOUND = "Plugin could not find any relationship type to load from extension";
	
	// DAO
	
	public static final String DAO_REPOSITORY_ERROR_COULD_NOT_COMPLETE_SEARCH = "Error with underlying repository, could not find uuid";
	
	// Business Logic
	
	public static final String INVALID_WINDOW_RANGE = "From date must be smaller than To date";
	
	public static final String CONNECTION_OBJECT_WAS_FOUND_BUT_COULD_NOT_BE_REMOVED = "Connection object was found but could not be removed";
	
	/**
	 * The APP messages follow the steps of resolving a dependency: find the implementation for an
	 * interface, instantiate it, then invoke a setter to inject it. Each failure point has its own
	 * text.
	 */
	public static final String APP_NO_IMPLEMENTATION_CLASS_FOR_INTERFACE = "No implementation associated to this interface";
	public static final String APP_COULD_NOT_INSTANTIATE_IMPLEMENTATION = "Could not instantiate implementation";
	public static final String APP_COULD_NOT_SET_DEPENDENCY = "Could not invoke method to set dependency";
	/**
	 * A factory name of length zero is refused, so an empty string counts as missing even though
	 * it is not null.
	 */
	public static final String APP_FACTORY_SETTER_SHOULD_CONTAIN_FACTORY_NAME = "Cannot have zero-length factory name";
	public static final String APP_NO_FACTORY_FOUND = "No factory found";
	
	/**
	 * The DAO and observer registries report the same two failures: nothing found in the
	 * extensions, or a class found there that cannot be instantiated.
	 * DAO_REGISTRY_NO_EXTENSION_DEFINED adds the case of a class with no extension at all.
	 */
	public static final String DAO_REGISTRY_NO_DAO_PROVIDER_FOUND = "Plugin could not find any DAO to load from extension";
	public static final String DAO_REGISTRY_COULD_NOT_INSTANTIATE_DAO_PROVIDER = "Could not instantiate DAO class obtained from extension";
	public static final String DAO_REGISTRY_NO_EXTENSION_DEFINED = "There is no extension defined for this particular class in the DAO registry";
	public static final String OBSERVER_REGISTRY_NO_EXPOSED_OBSERVER_FOUND = "Plugin could not find any Observer to load from extension";
	public static final String OBSERVER_REGISTRY_COULD_NOT_INSTANTIATE_OBSERVER = "Could not instantiate Observer class obtained from extension";
	
	public static final String MESSAGING_ERROR_SENDING_MESSAGE = "An error occurred while trying to send an error message";
	
	public static final String BASE_DAO_CANNOT_FIND_DAO_FOR_NULL_ENTITY = "Cannot find DAO for null entity";
	
	public static final String EXECUTION_UNIT_MGR_OBJECT_IS_CORRUPTED = "Object is corrupted";
	
	/**
	 * Worded for an object being created. OBJ_CONNECTION_CANNOT_BE_NULL further down states the
	 * same rule for an object being associated, differing only in the word created.
	 */
	public static final String OBJ_FACTORY_CONNECTION_CANNOT_BE_NULL = "Connection cannot be null; need to associate created object to a connection";

	public static final String NO_CREDENTIAL_FOUND = "No Credential found";
	
	public static final String AGENT_MGR_AGENT_REQUIRED = "Agent is required for this operation";
	public static final String AGENT_MGR_EVENT_REQUIRED = "Event is required for this operations";
	
	// Utilities
	
	public static final String BUSINESS_LOGIC_JOB_REQUIRES_BUSINESSLOGIC = "Event job of this type requires access to business logic; please inject it";
	public static final String EVENT_TIME_JOB_START_DATE_MISSING = "Event time job requires start date information";
	public static final String EVENT_TIME_JOB_END_DATE_MISSING = "Event time job requires end date information";
	
	/**
	 * Covers a null object from which a transaction was requested.
	 * CONNECTION_MGR_CANNOT_GET_TRANSACTION_FROM_NULL_CONNECTION further down is the wording for
	 * the case where that object is the connection itself.
	 */
	public static final String CONNECTION_MGR_CANNOT_GET_TRANSACTION_FROM_NULL = "Cannot get transaction from null object";
	
	public static final String HIBERNATE_BAD_QUERY = "The query has returned an unexpected result";
	/**
	 * Persisting is allowed once only, so a second persist of the same object is refused.
	 * CALENDAR_MGR_OBJECT_MUST_NOT_BE_ALREADY_PERSISTED states the same rule for calendars.
	 */
	public static final String BASE_MGR_OBJECT_MUST_NOT_BE_ALREADY_PERSISTED = "Cannot persist an object that is already persisted";
	
	public static final String ERROR_IN_PARSING_STRING_TO_DATE = "Error in parsing String to Date";

	/**
	 * Null and empty collections have separate messages, so a check can tell a missing collection
	 * from one with no elements.
	 */
	public static final String COLLECTION_CANNOT_BE_NULL = "Collection cannot be NULL";
	public static final String COLLECTION_CANNOT_BE_EMPTY = "Collection cannot be empty";
	
	public static final String TYPE_OF_AGENT_NOT_HANDLED = "Type of agent you've specified is not handled here!";
	public static final String WRONG_OBJECT_INSTANCE = "Wrong object instance";
	public static final String HISTORY_MANAGER_ENTRY_EXIST_WHILE_ENTITY_HAS_NO_LAST_REFERENCE = "Entry exist but entity has no last reference; corrupted repository?";
	
	public static final String CONNECTION_MGR_CANNOT_GET_TRANSACTION_FROM_NULL_CONNECTION = "Connection object provided is null";
	
	/**
	 * Reports a task stopped because it ran past its maximum duration. It is the runtime side of
	 * VALIDATION_EXECUTION_UNIT_MUST_HAVE_NON_ZERO_MAX_DURATION_TIME.
	 */
	public static final String ERROR_TASK_CANCELLED_MAX_DURATION_REACHED = "Max duration was reached before task could finish. Task aborted.";
	
	public static final String SERVICE_STATUS_IS_NULL = "Service Status is null";
	/**
	 * The service and agent state messages come in opposing pairs (started and not started, alive
	 * and not alive), so the text can name whichever state blocked an operation.
	 */
	public static final String SERVICE_STATUS_IS_STARTED = "Service Status is Started";
	public static final String SERVICE_STATUS_IS_NOT_STARTED = "Service status is not Started";
	public static final String SERVICE_STATUS_IS_NOT_STOPPED = "Service status is not Stopped";
	public static final String AGENT_IS_ALIVE = "Agent is still alive";
	public static final String AGENT_NOT_ALIVE = "Agent is not alive";
	public static final String AGENT_STATUS_IS_NULL = "Agent Status is null";
	public static final String AGENT_STATUS_NOT_STOPPED = "Agent status is not Stopped";
	public static final String AGENT_STATUS_NOT_STARTED = "Agent status is not Started";
	public static final String AGENT_ALREADY_STOPPED = "Agent is already stopped";
	/**
	 * Says a request is present, that is, not null. AGENT_ACTION_REQUEST_SHOULD_NOT_BE_PRESENT
	 * further down words the same condition as a rule.
	 */
	public static final String AGENT_ACTION_REQUEST_NOT_NULL = "Agent Action Request is not null";
	
	/**
	 * The text warns that the schema may be left inconsistent. This follows when statements
	 * earlier in the script have already run before the failing one.
	 */
	public static final String COULD_NOT_EXECUTE_STATEMENT_IN_SCRIPT = "Could not execute SQL statement in script. The database schema might be in an inconsistent state.";
	
	public static final String VALIDATION_TASK_MUST_HAVE_PARENT = "A task definition must have a parent";
	
	public static final String OBJ_NOT_PERSISTED = "Object is not persisted";
	
	/**
	 * Three trigger rules for generated events apply. A unit cannot be triggered by a generated
	 * event from outside its group, nor by one of its own generated events, and a Top Group cannot
	 * be triggered by any generated event.
	 */
	public static final String EXECUTION_UNIT_TRIGGERED_BY_GENERATED_EVENT_OUTSIDE_GROUP = "The Execution Unit cannot be triggered by this generated event.";

	public static final String EXECUTION_UNIT_TRIGGERED_BY_ITS_OWN_GENERATED_EVENT = "The Execution Unit cannot be triggered by one of its own generated events.";
	public static final String TOP_GROUP_TRIGGERED_BY_GENERATED_EVENT = "A Top Group cannot be triggered by a Generated Event";
	/**
	 * Applies to a group that still has children when delete runs without cascade.
	 */
	public static final String EXECUTION_UNIT_GROUP_HAS_CHILDREN = "Cannot delete without cascade because the group contains tasks.";
	
	public static final String JOB_INSTANCE_REGISTRY_COULD_NOT_INSTANTIATE_JOB = "JobInstance registry could not instantiate the Job";
	public static final String JOB_INSTANCE_REGISTRY_CANNOT_INITIALIZE = "JobInstance registry could not initialize";
	
	public static final String JOB_REQUIRES_BUSINESS_LOGIC = "Job requires access to business logic; please inject it";
	/**
	 * Reports a process that exited with a non-zero code. By operating system convention an exit
	 * code of 0 means success, so any other value, for example 1, counts as failure.
	 */
	public static final String TASK_INSTANCE_OS_NON_ZERO_ERROR_CODE = "Non-zero operating system error code returned";
	
	// Instance
	
	public static final String MISSING_DEPENDENCY = "A dependency on which this object rely on is missing";
	/**
	 * Gives the call that works: use setExecutionAgent, not setStatus, to move an instance to
	 * DISPATCHED, because that status needs an agent.
	 */
	public static final String VALIDATION_EXECUTION_UNIT_INSTANCE_NEED_AGENT = "Need agent to set status DISPATCHED; use setExecutionAgent instead of setStatus";

	/**
	 * Unlike the literals, this value is built once when the class initializes, so it is not a
	 * compile-time constant and is not copied into callers. It reads 'You should not try to
	 * instantiate and persist com.zendenia.core.instance.bo.Instance directly', and it follows
	 * Instance if that class is renamed or moved.
	 */
	public static final String VALIDATION_INSTANCE_SHOULD_NOT_INSTANTIATE_INSTANCE_DIRECTLY = new StringBuilder("You should not try to instantiate and persist ").append(Instance.class.getCanonicalName()).append(" directly").toString();
	/**
	 * At most one: zero last definitions passes, while two or more fail.
	 */
	public static final String VALIDATION_INSTANCE_SHOULD_HAVE_AT_MOST_ONE_LAST_DEFINITION = "There should be at most one last definition";
	public static final String WHEN_HISTORY_EXISTS_FOR_INSTANCE_STATUS_CANNOT_BE_NULL = "When exists a History entry for an Instance, the persisted status of this History entry cannot be null";
	
	/**
	 * The observable manager needs two non-null inputs before notifying: a message identifier and
	 * the object to notify. Each has its own text.
	 */
	public static final String OBSERVABLE_MGR_MESSAGE_CANNOT_BE_NULL = "Observable manager requires a non-null message string identifier";
	public static final String OBSERVABLE_MGR_OBSERVABLE_OBJECT_CANNOT_BE_NULL = "Observable manager requires a non-null object to notify";
	
	/**
	 * Typed Object rather than String, like the next two fields and INVALID_ROOT_TRIGGERING. The
	 * value is still a String, so concatenation gives its text, but a String variable needs a cast
	 * or toString. As a non-constant, it is not copied into callers at compile time.
	 */
	static final public Object INSTANCE_LISTENER_INSTANCE_REQUIRED = "Instance listener requires instance for this message";
	static final public Object INSTANCE_LISTENER_STATUS_PARAMETER_REQUIRED = "Instance listener requires parameter for this message";
	static final public Object INSTANCE_LISTENER_OBJECT_DEFINITION_REFERENCE_IN_INSTANCE_REQUIRED = "Instance listener requires object definition reference in instance for this message";

	/**
	 * The registry needs both an entity and an instance, and the two messages tell which of the
	 * pair was null.
	 */
	public static final String JOB_INSTANCE_REGISTRY_REQUIRES_NON_NULL_ENTITY = "Job instance registry requires non-null entity";
	public static final String JOB_INSTANCE_REGISTRY_REQUIRES_NON_NULL_INSTANCE = "Job instance registry requires non-null instance";
	
	// StateManager
	
	public static final String STATE_MGR_OBJECT_NOT_HANDLED = "State manager object not handled";

	// FSM
	
	public static final String FSM_NO_TRANSITION_FOR_TRANSITION_CONDITION = "FSM no transition for transition condition";
	/**
	 * The FSM messages split failures by where they occur: building the machine (a transition
	 * added twice), looking up a transition (none for a condition, none from the start state), or
	 * an object the machine does not support.
	 */
	public static final String FSM_TRYING_TO_ADD_DUPLICATE_TRANSITION = "FSM trying to add duplicate transition";
	public static final String FSM_OBJECT_NOT_SUPPORTED = "FSM object not supported";
	public static final String FSM_NO_TRANSITIONS_FOR_START_STATE = "FSM no transitions for start state";
	
	
	public static final String REFLECT_HELPER_WRITE_METHOD_NOT_FOUND = "Write method not found - property cannot be written";
	
	public static final String INSTANCE_CANNOT_BE_NULL_IN_JOB = "The Instance in Job should not be null";
	/**
	 * States a precondition: by this point the instance must already have a History.
	 * HISTORY_DOES_NOT_EXIST_FOR_THIS_STATUS further down is the narrower case of a history with
	 * no entry for a given status.
	 */
	public static final String INSTANCE_MUST_HAVE_HISTORY_HERE = "The Instance must have an associated History at this point";
	public static final String INSTANCE_MGR_CAN_ONLY_INITIALIZE_EXECUTION_CONTEXT_FOR_TOP_GROUP = "Can only initialize execution context for top group";
	/**
	 * Describes a status read after an update that differs from the requested one.
	 */
	public static final String INSTANCE_STATUS_HAS_NOT_BEEN_UPDATED = "Instance has not the desired status after update";

	// Job
	public static final String EVENT_FALSE_BYPASSED = "Event is false; execution unit will be bypassed";
	
	
	public static final String AGENT_MGR_DO_NOT_ASSOCIATE_EVENT_EXECUTION_UNIT_TO_AGENT = "Do not control an Event Execution Unit with an Agent because is not executed by Event Service";
	/**
	 * Starts with a space and has no subject, so it reads correctly only when appended to another
	 * string. For example, 'TaskX' + this gives 'TaskX does not have an associated Job'.
	 */
	public static final String CLASS_DOES_NOT_HAVE_ASSOCIATED_JOB = " does not have an associated Job";
	
	public static final String EVENT_STATUS_CANNOT_BE_DETERMINED_NO_INPUT = "Event cannot be evaluated because no input";
	public static final String EVENT_MGR_INSTANCE_STATUS_UNKNOWN_FOR_PARTICIPANT = "Instance for participant exists but has status unknown";
	public static final String EVENT_MGR_INSTANCE_SHOULD_NOT_BE_NULL = "Instance should not be null";
	
	public static final String CLASS_FOR_OBJ_TYPE_REGISTRY_CANNOT_INITIALIZE = "ClassForObjType registry could not initialize";
	public static final String NO_CLASS_FOUND_FOR_THIS_TYPE_OF_OBJECT = "No class found for this type of object";

	/**
	 * History lookups can fail at two levels: no entry for the status (this message), or an entry
	 * with no date (two lines down).
	 */
	public static final String HISTORY_DOES_NOT_EXIST_FOR_THIS_STATUS = "Does not exist a history entry for this status";
	public static final String SERVICE_START_DATE_NULL = "Service start date should not be null when getting instances for execution";
	public static final String HISTORY_DOES_NOT_HAVE_DATE_FOR_THIS_STATUS = "Does not exist an associated date for this history entry";
	
	/**
	 * Names the two event kinds that have no associated agent, execution unit events and external
	 * events. The text therefore applies to any other event found without one.
	 */
	public static final String EVENT_HAS_NO_ASSOCIATED_AGENT = "Event does not have associated agent. Only Execution Unit Events and External Events do not have an associated agent";
                                                                  
	
	public static final String CALENDAR_MGR_OBJECT_MUST_NOT_BE_ALREADY_PERSISTED = "Cannot persist a calendar that is already persisted";
	public static final String VALIDATION_DATE_CALENDAR_DATE_CANNOT_BE_NULL = "Date Calendar date should not be null";
	public static final String VALIDATION_OBJECT_TYPE_DATE_CALENDAR = "The Object Type must be Date Calendar";
	public static final String OBJ_CONNECTION_CANNOT_BE_NULL = "Connection cannot be null; need to associate object to a connection";
	public static final String OBJECT_SHOULD_BE_CALENDAR = "This object should be a Calendar";
	/**
	 * Append and Overwrite must differ, meaning exactly one of them is true. For example, append
	 * true with overwrite false passes, while both true or both false fails.
	 */
	public static final String APPEND_OVERWRITE_CALENDAR_BOTH_ERROR = "For a Calendar Append and Overwrite cannot be both false or both true";
	/**
	 * The file import has two failure points: reading the file, reported for an IOException, and
	 * parsing a string into a date, whose expected form the next message gives.
	 */
	public static final String CALENDAR_MGR_ERROR_GETTING_DATES_FROM_FILE = "IOException while getting dates from file";
	public static final String CALENDAR_MGR_ERROR_PARSING_DATE_FROM_STRING = "Error while parsing date from string in Calendar import. Format should be YYYY-mm-dd";
	/**
	 * At least one: a database with no Base Calendar breaks the rule, while one or more passes.
	 */
	public static final String BASE_CALENDAR_SHOULD_EXIST = "Database should contain at least the Base Calendar";
	public static final String OBJECT_SHOULD_BE_IN_ITS_MAIN_DIAGRAM = "The object should be present in its corresponding Main Diagram";
	public static final String UNDERLYING_STORAGE_ERROR = "Underlying storage error";
	
	/**
	 * Every execution unit that is not itself a Top Group needs a Top Group somewhere among its
	 * parents. A Top Group is exempt.
	 */
	public static final String ANY_EXECUTION_UNIT_MUST_HAVE_A_TOP_GROUP = "Any Execution Unit must have a Top Group between its parent if it is not itself a Top Group";
	
	// Top Group  
	
	public static final String TOP_GROUP_SHOULD_HAVE_FINAL_STATUS_TO_FORCE_STATUS = "A Top Group should have a final status in order to force the execution of one of its children";
	
	// Tasks 
	
	public static final String INVALID_DUPLICATION_ARGUMENT = "Cannot duplicate argument. Invalid type.";
	
	public static final String ERROR_TASK_OS_STREAM_READER = "Error in Task OS Stream Reader";
	
	// ModuleLayoutSynchronizer
	
	public static final String NO_LOG_DETAILS = "Log details don't contain object's properties";
	public static final String NO_CONFIGURATION_IN_LOG_DETAILS = "Log details don't contain the configuration associated with this object";
	public static final String NO_PROMPT_IN_LOG_DETAILS = "Log details don't contain the prompt associated with this object";
	public static final String ERROR_CLEARING_ENTRY_DETAILS = "Error clearing entry details";
	/**
	 * Ends with a colon and a space so it can serve as a prefix. For example, 'Error: ' + 'disk
	 * full' reads 'Error: disk full'.
	 */
	public static final String ERROR = "Error: ";
	
	public static final String EXECUTION_UNIT_ALREADY_FORCED = "This Object is already in Forced Execution";
	/**
	 * The units forced to execute must all lie among the current Top Group's children.
	 * TOP_GROUP_SHOULD_HAVE_FINAL_STATUS_TO_FORCE_STATUS adds that the Top Group must first be in
	 * a final status.
	 */
	public static final String INCLUDED_IN_FORCE_SHOULD_CONTAIN_TO_EXECUTE = "Execution Units forced to execute should be between the current Top Group children";
	public static final String ERROR_CLEARING_FORCED_EXECUTION_QUEUE = "Error clearing Forced Execution Queue";
	/**
	 * Covers waiting for the agent and for its services together, so the text does not say which
	 * of them failed to stop in time.
	 */
	public static final String TIMEOUT_STOP_AGENT_AND_SERVICES = "Timeout while waiting for agent and its services to stop";
	public static final String AGENT_INITIAL_STATE_SHOULD_BE_STARTED = "Agent initial statte should be STARTED";
	public static final String AGENT_ACTION_REQUEST_SHOULD_NOT_BE_PRESENT = "Agent Action Request should not be present";
	public static final String ERROR_WHILE_STARTING_SERVICE = "Error while starting service";
	public static final String AGENT_INVALID_REPOSITORY_CONFIGURATION = "Invalid repository name";
	public static final String AGENT_INVALID_DEFINITION = "Missing agent definition from the Database";
	
	public static final String NO_CONFIGURATION_ASSOCIATED = "Need a configuration associated with this object";
	
	/**
	 * Shows the accepted input form: a comma-separated list of integers, each expected in the 1 to
	 * 31 range named by VALIDATION_DAYS_OF_MONTH_IS_OUT_OF_RANGE.
	 */
	public static final String CORRECT_FORMAT_FOR_DAYS_OF_MONTH = "Make sure that your input is similar to this: 2, 5, 24";
	
	public static final String SHOULD_DEFINE_STATUS = "Should request Execution Units with a Status: please specify Status";
	
	// Ant initialization params 
	
	public static final String ENVIRONMENT_VARIABLE_MISSING = "Missing environment variable. Please set: ";
	/**
	 * Both environment-variable messages end with a colon and a space, ready for the variable's
	 * name to be appended after them.
	 */
	public static final String ENVIRONMENT_VARIABLE_INVALID = "Invalid environment variable. Please check: ";
	public static final String MISSING_HIBERNATE_PROPERTIES_FILE = "Missing hibernate.properties file";
	public static final String INVALID_HIBERNATE_PROPERTIES_FILE = "Invalid hibernate.properties file";
	public static final String MISSING_LOG_DIRECTORY = "Missing logs directory";
	public static final String MISSING_CONNECTIONS_CONFIG_FILE = "Missing connections configuration file";
	public static final String CANNOT_CREATE_DIRECTORY = "Cannot create directory";
	
	// Utilities
	
	public static final String INVALID_SCHEMA = "Schema appears to be invalid";
	/**
	 * The XML messages come as two pairs: 'Unable to' and 'Error' wordings exist for both import
	 * and export.
	 */
	public static final String CLONING_ERROR = "Error while cloning object";
	public static final String COLLECTIONS_SAME_SIZE = "Collections should have same size";
	public static final String UNABLE_TO_EXPORT_TO_XML = "Unable to export to XML";
	public static final String UNABLE_TO_IMPORT_FROM_XML = "Unable to import from XML";
	public static final String ERROR_IMPORTING_FROM_XML = "Error importing from XML";
	public static final String ERROR_EXPORTING_TO_XML = "Error exporting to XML";
	
	// AppFileBrowser
	
	public static final String INVALID_DIRECTORY = "Invalid directory:";
	/**
	 * Like INVALID_DIRECTORY above, it ends in a colon with no space, so an appended path starts
	 * directly after the colon unless the caller adds a space.
	 */
	public static final String INVALID_FILE = "Invalid file:";
	
	// Add Object wizard
	
	public static final String OTHER_OBJECT_WITH_SAME_NAME_ALREDY_EXISTS = "Object with the same name already exists. Please change the object's name.";
	public static final String CONNECTION_TIMED_OUT = "Connection attempt timed out.";
	public static final String CONNECTION_ERROR = "Connection error";
	public static final String EXCEPTION_WHILE_CONNECTING = "Interrupted while attempting to connect";
	
	// Import Wizard
	
	public static final String FILE_NOT_FOUND = "File not found: ";
	public static final String COMBO_ONE_SELECTION = "Only one selection is accepted";
	
	// Import Export 
	public static final String ERROR_FINDING_PATH = "Error identifying path";
	
	/**
	 * The three range messages give inclusive bounds in interval notation: priority 0 to 99, retry
	 * 0 to 999, resource slot 1 to 100. For example, priority 100 or retry -1 is out of range. The
	 * bounds live only in this text, so a check enforcing them must be changed together with it.
	 */
	public static final String INVALID_PRIORITY = "Invalid priority. Valid range: [0, 99].";
	public static final String INVALID_RETRY = "Invalid retry. Valid range: [0, 999]";
	public static final String INVALID_RESOURCE_SLOT = "Invalid resource slot %. Valid range: [1, 100]";
	// GUI -- Task and Group page
	public static final String TASK_ALREADY_ASSOCIATED_TO_RESOURCE = "A task can not be associated more than once to the same resource.";
	/**
	 * Ends with a colon and a space so the status that could not be recovered from can be
	 * appended.
	 */
	public static final String UNABLE_TO_RECOVER_FROM_STATUS = "Unable to recover from status: ";
	
	// Visitors
	
	public static final String NO_SUCH_OBJECT_VISITOR = "No such object in visitor";
	public static final String EXECUTION_UNIT_VISITOR_ERROR = "Visitor for Execution Unit error";
	public static final String GROUP_VISITOR_ERROR = "Visitor for Group error";
	public static final String EVENT_VISITOR_ERROR = "Visitor for event error";
	
	// Others
	
	public static final String TIME_VALUE_CAN_NOT_BE_NEGATIVE = "Time value can not be negative.";
	/**
	 * Shares its rule with VALIDATION_EVENT_TIME_START_DATE_MUST_BE_SMALLER_THAN_END_DATE and
	 * INVALID_WINDOW_RANGE, which word it for time events and windows.
	 */
	public static final String START_DATE_SHOULD_BE_BEFORE_END_DATE = "Start date should be before end date.";

	// UILicense
	
	public static final String TOO_MANY_LICENSE_KEYS = "Too many license keys.";
	public static final String MISSING_LICENSE_KEY = "Missing license key. Please enter it in the repository.";
	public static final String LICENSE_KEY_INACTIVE = "License key is inactive.";
	public static final String LICENSE_KEY_EXPIRED = "License key is expired.";
	public static final String LICENSE_KEY_INVALID = "Invalid license key";
	/**
	 * The expected length is written into the text as a literal, not taken from any constant, so a
	 * change to the length check must be copied here by hand.
	 */
	public static final String LICENSE_KEY_INVALID_LENGTH = "Invalid license key length. Expected 252 characters.";
	/**
	 * Refers to two UUIDs, one inside the key's payload and one for the key itself. The key is
	 * refused when they differ.
	 */
	public static final String LICENSE_KEY_INVALID_UUID = "Invalid license key: the payload UUID does not match the Key UUID";
	
	/**
	 * The triggering and participation messages here restrict events to the current group. An
	 * event may not trigger inside or outside its group in the cases these messages name, nor
	 * participate in another group.
	 */
	public static final String INVALID_INSIDE_TRIGGERING = "Event should not trigger inside a group";
	public static final String INVALID_OUTSIDE_TRIGGERING = "Event should not trigger outside of its group";
	public static final String EVENT_TRIGGERS_OUTSIDE_CURRENT_GROUP = "Event should not trigger outside current group";
	public static final String VALIDATION_EVENT_PARTICIPATE = "Event participates outside group";
	public static final String EVENT_PARTICIPATES_OUTSIDE_CURRENT_GROUP = "Event should not participate outside current group";
	public static final String EVENT_EXTERNAL_IN_GROUP_HAS_TO_BE_INITIALIZED = "Event external in a group has to be initialized before changing its status.";
	/**
	 * Toggling needs a current value of True or False. Any other state, such as an uninitialized
	 * external event in a group (previous message), cannot be toggled.
	 */
	public static final String EVENT_EXTERNAL_TOGGLE_ERROR = "In order to toggle an external event, it has to be either True or False already.";
	
	//File_Selection_Page
	
	public static final String ERROR_WRITING_CONTENT = "Error writing content to file";
	
	/**
	 * Exactly one, so both zero and two or more Info objects break the rule. ONLY_ONE_KEY_IN_DB
	 * words a similar one-only rule for license keys.
	 */
	public static final String SHOULD_HAVE_EXACTLY_ONE_INFO_OBJECT = "Exactly one Info is allowed in repository";
	
	public static final String DRIVER_NOT_AVAILABLE = "Specified driver is not available";
	public static final String UNABLE_TO_LOAD_DRIVER = "Unable to load JDBC driver";
	public static final String SQL_ERROR = "SQL Error";
	
	// User Admin
	public static final String CANNOT_MODIFY_ADMIN_USER = "Cannot delete or modify this admin user";
	/**
	 * Pairs with the admin-user message above: this admin role, like that user, can be neither
	 * modified nor deleted.
	 */
	public static final String CANNOT_MODIFY_ADMIN_ROLE = "Cannot delete or modify this admin role";
	
	/**
	 * This and the next message end with a colon and a space, so the class name or connection
	 * detail is appended after them.
	 */
	public static final String CLASS_NOT_FOUND = "Class was not found: ";
	public static final String COULD_NOT_CONNECT = "Could not connect: ";

	// PropertySMTP
	
	public static final String ERROR_TESTING_SMTP_CONFIGURATION = "Exception while testing SMTP configuration";
	/**
	 * Ends with a colon and a space so the objects still using the configuration can be listed
	 * after it. The configuration is refused for deletion while any user remains.
	 */
	public static final String CANNOT_DELETE_USED_CONFIGURATION = "Specified configuration cannot be deleted because is used by: ";
	public static final String SERVER_ADDRESS_REQUIRED = "Server Address is required";
	public static final String SERVER_PORT_INVALID = "Server Port is invalid";
	public static final String MISSING_SMTP_PASSWORD = "Missing password for the SMTP configuration";
	public static final String SECURITY_TYPE_INVALID = "Security Type is invalid";
	/**
	 * The password is decrypted before validation, so a failure there has its own text rather than
	 * the generic COULD_NOT_DECRYPT_STRING.
	 */
	public static final String ERROR_DECRYPTING_PASSWORD_FOR_VALIDATION = "Error decrypting password for validation";
	
	// DB Admin 
	
	public static final String ONLY_ONE_KEY_IN_DB = "Only one License Key should be present in Database";
	
	// Watch Dog Service
	
	public static final String ERROR_SENDING_UDP_AGENT_MESSAGE = "Exception while sending UDP Agent message";
	/**
	 * Covers both waiting for and receiving a UDP message, so a wait failure and a read failure
	 * share this text.
	 */
	public static final String ERROR_RECEIVING_UDP_AGENT_MESSAGE = "Exception while waiting for or receiving UDP Agent message";
	
	/**
	 * A rerun needs a previous execution, and the next message adds that the Top Group must be in
	 * a final status. The same final-status rule applies to forcing a child.
	 */
	public static final String RERUN_INVALID_WITHOUT_PREVIOUS_EXECUTION = "Cannot rerun object without previous execution";
	public static final String TOP_GROUP_SHOULD_HAVE_FINAL_STATUS_TO_RERUN = "Cannot rerun while Top Group is not in final status";
	
	/**
	 * Ends with a space so further detail, such as the limit reached, can follow the sentence.
	 */
	public static final String FIXED_THREADS_LIMIT_ATTENDED = "You reached the Threads limit allowed by your Licence. ";
	
	// Authorization
	
	public static final String NO_ADMIN_PERMISSION = "You do not have admin permissions";
	
	public static final String AUTH_NO_WITHOUT_REPOSITORY = "Cannot authorize operation for object without associated repository";
	/**
	 * This and the next two messages end with a space so the user, type or object name can be
	 * appended, for example AUTH_CURR_USER_NO_RIGHT_TO_CREATE + 'Calendar'.
	 */
	public static final String AUTH_CURR_USER_NO_RIGHT_TO_CHANGE_USER = "Current user is not allowed to change the properties of user ";
	public static final String AUTH_CURR_USER_NO_RIGHT_TO_CREATE = "Current user is not allowed to create ";
	public static final String AUTH_CURR_USER_NO_RIGHT_TO = "Current user has no permissions for operations on object ";
	/**
	 * Import and export are limited to the Admin Role, and the next message limits status changes
	 * to the Administrator.
	 */
	public static final String AUTH_ONLY_ADMIN_IMPORT_EXPORT  = "Only the Admin Role is allowed for Import/Export operation";
	public static final String AUTH_ONLY_ADMIN_SET_STATUS = "Only the Administrator is allowed to change the status of an object";
	public static final String REPOSITORY_CANNOT_BE_NULL = "Cannot have a null Repository for object parameter";
	public static final String WRONG_PERM_TO_CHECK_FOR = "Wrong permission to check for";

	public static final String ERROR_RETIEVING_AGENT_HOST = "Error retrieving hostname for Agent";
	public static final String KEY_DECODING_ERROR = "Error decoding License Key";
	public static final String COULD_NOT_CLOSE_EDITORS = "Could not close editors";
	public static final String DELAY_DEADLOCKED_TRANSACTION = "Delayed deadlocked transaction";
	/**
	 * Ends with a space so the parent Group's status can be appended, completing a sentence such
	 * as 'Cannot save object while its Group parent is' followed by a status name.
	 */
	public static final String CANNOT_SAVE_WHILE_PARENT_GROUP_WITH_STATUS = "Cannot save object while its Group parent is ";
	public static final String ERROR_CHECKING_PARENT_GROUP_STATUS = "Error while checking for parent Group status";
	public static final String EXCEPTION_IDENTIFYING_CHILDREN = "Exception while identifying children of group";
	/**
	 * Describes a cycle in the group hierarchy: the chosen parent is also among the object's
	 * children, for example A placed under B while B is under A.
	 */
	public static final String INVALID_PARENT_IS_CHILD = "Invalid parent, that is at the same time its child";
	public static final String ERROR_MERGING_WORKFLOW = "Error merging workflow";
	public static final String COULD_NOT_FIND_OBJECT = "Could not find object";
	public static final String COULD_REATTACH_UNMARSHALL = "Could not reattach object during unmarshall";
	public static final String SERVICE_SLEEP_TIME_TOO_SMALL = "ServiceInstantiable sleep time is too small to be correctly scheduled";
	public static final String ERROR_FINDING_EXEC_UNITS = "Error retrieving Execution Units";

	/**
	 * Variable lookup can fail in two ways: no variable for a given context, or variables present
	 * but none with a suitable context. INVALID_CONTEXT_EVALUATING_ENTRY ends with a colon and a
	 * space for the context to be appended.
	 */
	public static final String NO_VARIABLE_FOR_CONTEXT = "No variable found for specified context";
	public static final String NO_VARIABLE_WITH_SUITABLE_CONTEXT = "No variable found with suitable context";
	public static final String INVALID_CONTEXT_EVALUATING_ENTRY = "Invalid Context for evaluating a Variable Entry: ";
	/**
	 * Entry names must be unique within one context, while the same name in a different context
	 * does not clash.
	 */
	public static final String OTHER_ENTRY_WITH_SAME_NAME_ALREDY_EXISTS_IN_CONTEXT = "Another Entry with the same name exists in the same Context";

	/**
	 * Padded with a space on both sides so it joins two values. For example, 'x' + FOR_CONTEXT +
	 * 'y' reads 'x for context y'.
	 */
	public static final String FOR_CONTEXT = " for context ";
	
	public static final String INVALID_PARTICIPATION = "Event should not participate in a different group than the current one";
	/**
	 * Holds the same literal as TOP_GROUP_TRIGGERED_BY_GENERATED_EVENT. Java interns equal string
	 * literals, so both fields refer to one String object, but this field is typed Object and
	 * needs toString or a cast where a String is required.
	 */
	public static final Object INVALID_ROOT_TRIGGERING = "A Top Group cannot be triggered by a Generated Event";
	public static final String ERROR_SORTING_FOR_IMPORT = "Error sorting object for import";
	/**
	 * Names must be unique within a repository for agents and clusters, for users and for
	 * calendars. Per this first message, agents and clusters share one name space.
	 */
	public static final String AGENT_CLUSTER_UNIQUE_BY_NAME = "An Agent or Cluster name is unique in a repository";
	public static final String USER_NAME_UNIQUE_IN_REPOSITORY = "A User name is unique in a repository";
	public static final String CALENDAR_UNIQUE_BY_NAME = "A Calendar name is unique in a repository";
	public static final String GROUP_MUST_BE_SPECIFIED = "A Group must be specified";
	public static final String COULD_NOT_READ_FILE = "Could not read file";
}
