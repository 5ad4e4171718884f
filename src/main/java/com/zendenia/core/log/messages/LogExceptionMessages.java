/*
 * Holds fixed message texts as public string constants for failed validation of a log entry's
 * UUID, version, repository, object reference and log type, and for the checks made when a log is
 * created by observing an instance. Because these are compile-time constants, Java copies them
 * into the classes that use them, so those classes must be recompiled to pick up an edited text.
 */
package com.zendenia.core.log.messages;

/**********************************************************************************
 * Messages for exception raised by BO. ********************************************************************************/

public class LogExceptionMessages {

    /**
     * Most fields come in pairs: a NULL message for a missing value and a second message for a
     * value of the wrong kind; version has only the null form.
     */
    public static final String VALIDATION_UUID_NULL = "UUID should not be NULL";

    public static final String VALIDATION_UUID_STRING = "UUID should be a string";

    public static final String VALIDATION_VERSION_NULL = "Version should not be null";

    public static final String VALIDATION_REPOSITORY_NULL = "Repository should not be null";

    public static final String VALIDATION_REPOSITORY_INSTANCE = "Wrong Repository instance";

    public static final String VALIDATION_OBJ_REF_NULL = "Object reference should not be null";

    public static final String VALIDATION_OBJ_REF_INSTANCE = "Wrong Object Reference instance";

    public static final String VALIDATION_LOG_TYPE_NULL = "Log Type should not be null";

    public static final String VALIDATION_LOG_TYPE_INSTANCE = "Wrong Log Type instance";

    
    /**
     * When observing to create log, instance is required.
     */
    public static final String LOG_OBSERVER_INSTANCE_REQUIRED = "When observing to create log, instance is required";

    /**
     * When observing to create log, instance must have valid event definition reference.
     */
    public static final String LOG_OBSERVER_DEFINITION_REQUIRED =
            "When observing to create log, instance must have valid event definition reference";

}
