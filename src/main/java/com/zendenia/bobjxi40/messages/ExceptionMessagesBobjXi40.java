/*
 * Holds the message texts for the exceptions and validation errors of the com.zendenia.bobjxi40
 * plugin as public string constants. The class has no state and no methods. The constants cover
 * task validation, InfoStore lookup, scheduling, session handling, configuration, prompts and
 * export. Editing a constant's text changes every message built from that constant, but not
 * messages that repeat the same words as an inline literal.
 */
package com.zendenia.bobjxi40.messages;

/**
 * The exception messages for the com.zendenia.bobjxi40 plugin.
 * 
 */
public class ExceptionMessagesBobjXi40 {

	/**
	 * Covers a path that is absent. VALIDATION_EXPECTED_PATH_EMPTY covers a path that is present
	 * but empty, so the two cases produce different texts.
	 */
	public static final String VALIDATION_EXPECTED_PATH_NULL = "Expected path for a TaskBobjXi40 should not be null";
	public static final String FAKE_EXCEPTION = "TaskBobjXi40 fake exception; please ignore";
	public static final String VALIDATION_EXPECTED_FORMAT_NULL = "Expected format value should not be null";
	/**
	 * Zero is an accepted sleep time under this wording; only values below zero get this text.
	 */
	public static final String VALIDATION_EXPECTED_TIME_TO_SLEEP_NEGATIVE = "Time to sleep value should not be negative";
	public static final String ERROR_STORE_FIND = "Error while trying to find object in InfoStore";
	/**
	 * Applies when every element of the path resolves to a folder; a path must end in at least one
	 * non-folder document.
	 */
	public static final String PATH_SHOULD_HAVE_NON_FOLDER_ELEMENTS = "Found only folders in path. Path should contain a document that is not folder";
	public static final String ERROR_GETTING_PARENT_INFORMATION = "Error while getting parent information";
	/**
	 * The accepted range is zero and above: an ID of 0 passes and -1 gets this text.
	 * PARENT_ID_SHOUL_BE_POSITIVE states the same range for parent IDs.
	 */
	public static final String DOC_ID_SHOUL_BE_POSITIVE = "Document ID should be zero or positive";
	/**
	 * Its wording requires exactly one match, so it covers both a missing child name and a
	 * duplicated child name under the same parent.
	 */
	public static final String PARENT_SHOULD_HAVE_ONLY_ONE_CHILD = "Parent folder should have one and only one child with this name";
	public static final String CANNOT_SCHEDULE_NON_SCHEDULABLE = "Cannot schedule a non-schedulable document";
	public static final String COULD_NOT_SCHEDULE = "Could not schedule document";
	public static final String ERROR_GETTING_OBJECT_INFORMATION = "Error while getting object information";
	public static final String BOBJ_XI_40_ERROR = "BOBJ XI 40 specific error while executing command";
	public static final String DAO_ERROR = "DAO error while executing command";
	public static final String CANNOT_SCHEDULE_TASK_WITHOUT_INSTANCE = "Cannot schedule a SAP Business Objects XI 40 Task without an instance";
	public static final String ERROR_CREATING_SESSION = "Error creating SAP Business Objects XI 40 session";
	public static final String ERROR_OPENING_SESSION = "Error opening SAP Business Objects XI 40 session.";
	public static final String ERROR_CLOSING_SESSION = "Error closing SAP Business Objects XI 40 session";
	public static final String CONFIGURATION_TYPE_INVALID = "Configuration type is invalid";
	public static final String ERROR_GETTING_INFO_STORE = "Error getting Info Store";
	public static final String BOBJ_XI_40_FAILURE = "Failure executing SAP Business Objects XI 40 Task";
	public static final String USERNAME_REQUIRED = "Username required";
	public static final String PASSWORD_REQUIRED = "Password required";
	public static final String ERROR_DECRYPTING_PASSWORD_FOR_VALIDATION = "Error decrypting password for validation";
	public static final String ERROR_INSTANTIATING_DATA_ENCRYPTER = "Error instantiating Data Encrypter";
	public static final String NO_CONFIGURATION_ASSOCIATED = "Need a configuration associated with this object";
	public static final String VALIDATION_EXPECTED_PATH_EMPTY = "The path for a TaskBobjXi40 should not be empty";
	public static final String EXPECTED_PATH_INEXISTANT = "Invalid path: target does not exist";
	public static final String PARENT_ID_SHOUL_BE_POSITIVE = "Parent ID should be zero or positive";
	public static final String CMS_REQUIRED = "CMS required";
	public static final String CURRENT_HAVE_NO_CHILDREN = "Current object have no children";
	public static final String COULD_NOT_INTERRUPT_TASK = "Could not interrupt SAP Business Objects XI 40 scheduled document";
	/**
	 * Precondition text: the server properties must already be filled before the operation that
	 * reports it is called.
	 */
	public static final String SERVER_PROPERTIES_DOES_NOT_CONTAIN_INFORMATION = "Server properties does not contain information. Properties should contain necessary information prior to this operation.";
	public static final String NO_SERVER_OR_CMS = "No servers or CMS found";
	public static final String ERROR_GETTING_SERVER_CURRENT_TIME = "Error while getting server current time";
	/**
	 * Only the PENDING and RUNNING schedule states may be interrupted; any other state gets this
	 * text.
	 */
	public static final String SHOULD_NOT_INTERRUPT_TASK_NOT_PENDING_AND_NOT_RUNNING = "Should not interrupt a document that is not PENDING or RUNNING";
	public static final String ERROR_SAVING_INSTANCE = "Error while saving instance";
	/**
	 * Conditional rule: the PDF path must be non-empty only while the PDF export flag is true. The
	 * XLS constant below states the same rule for XLS.
	 */
	public static final String VALIDATION_EXPECTED_PDF_PATH_EMPTY = "The path for a TaskBobjXi40 PDF export should not be empty if corrensponding flag is true";
	public static final String VALIDATION_EXPECTED_XLS_PATH_EMPTY = "The path for a TaskBobjXi40 XLS export should not be empty if corresponding flag is true";
	/**
	 * Names three exclusive schedule choices (original document, PDF or XLS); setting two or more
	 * of these flags gets this text.
	 */
	public static final String VALIDATION_ONLY_ONE_SCHEDULE_ALLOWED = "Only one schedule flag is allowed for a SAP Business Objects XI 40 task: as original document, as PDF OR as XLS";
	public static final String ERROR_TRYING_TO_SET_OUTPUT_FORMAT = "Error trying to set output format";
	public static final String UNSUPPORTED_SOURCE_DOCUMENT_TYPE = "Unsupported source document type";
	public static final String ERROR_GETTING_PROMPTS = "Error while getting prompts";
	public static final String ERROR_WHILE_RETRIEVING_PROMPTS = "Error while retrieving prompts";
	/**
	 * Ends in a colon and a space, so it is a prefix that has the prompt values appended, not a
	 * complete message.
	 */
	public static final String PROMPTS = "Prompts: ";
	public static final String ERROR_RETRIEVING_CONTENT = "Error while retrieving content from stream";
	/**
	 * Crystal Reports range prompts and multi-column prompts (MULTI_COLUMN_PROMPTS_NOT_SUPPORTED)
	 * are refused rather than partly applied.
	 */
	public static final String CRYSTAL_REPORTS_RANGE_PROMPTS_NOT_SUPPORTED = "Range Prompts for Crystal Reports are not supported";
	/**
	 * The processor's applyPrompts throws a BobjXi40Exception whose text matches this one, written
	 * there as an inline literal, so editing this constant leaves that message unchanged.
	 */
	public static final String UNKNOWN_TYPE_PROMPTS_NOT_SUPPORTED = "Unknown type of document. Prompts are not supported.";
	public static final String ERROR_SELECTING_PROMPTS = "Error while selecting prompts";
	public static final String MULTI_COLUMN_PROMPTS_NOT_SUPPORTED = "Multi-column prompts are not supported";
	public static final String ERROR_APPLYING_PROMPTS = "Error while applying prompts";
	public static final String ERROR_GETTING_LAST_INSTANCE = "Could not get instance for scheduled document";
	public static final String ERROR_EXPORTING_TO_FORMAT = "Error while exporting Original Document to format";
	/**
	 * Covers a schedule format and an export path that disagree, for example a PDF schedule with
	 * only an XLS path set.
	 */
	public static final String VALIDATION_OUTPUT_AND_PATH_NOT_CONSISTENT = "The schedule format and the required export format path are not consistent (PDF/XLS)";
	public static final String SERVER_UNAVAILABLE = "Business Objects server unavailable";
	public static final String PROMPTS_UNAVAILABLE = "Prompts are unavailable. Server may be down.";
	public static final String MISSING_EXPORT_FORMAT = "Missing export format";
	public static final String FORMAT_NOT_ALLOWED_SCHEDULE = "Format not allowed for scheduling";
	/**
	 * Lists the two accepted kinds, Webi and Crystal Reports. DOCUMENT_KIND_EXCEPTION has the same
	 * opening words but omits the list.
	 */
	public static final String VALIDATION_FORMAT_ON_BOBJ_INVALID = "This format on SAP Business Objects server is not valid. Should be Webi or Crystal Reports";
	public static final String ERROR_GETTING_KIND_INFORMATION = "Error while getting object kind information";
	public static final String ERROR_GETTING_CHILDREN = "Error getting children of object";
	public static final String ERROR_GETTING_LAST_UPDATE_TIME = "Error getting last update time of object";
	public static final String DOCUMENT_KIND_EXCEPTION = "This format on SAP Business Objects server is not valid";
}
