package com.zendenia.core.log.provider;

import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.StringUtil;

import java.util.Collection;
import java.util.MissingResourceException;

import org.apache.log4j.Logger;

/**********************************************************************************
 * Implements the log provider writer.
 * 
 * ********************************************************************************/
public class LogProvider implements ILogProvider {

    /**
     * The log4j logger.
     */
    private Logger logger;
    
    /**
     * Message logged.
     */
    private StringBuffer logged = new StringBuffer("");

    /**
     * Beginning of log message for begin method.
     */
    private static final String BEGIN_METHOD = "Begin method ";

    /**
     * Middle of log message for begin method.
     */
    private static final String WITH_PARAMS = " with parameters: ";

    /**
     * Text shown on log file to separate param values.
     */
    private static final String PARAM_SEPARATOR = "*";

    /**
     * Text shown on log file when the param value is null.
     */
    private static final String NULL = "null";

    /**
     * Beginning of log message for return value.
     */
    private static final String RETURN_VALUE = "Return value in ";

    /**
     * Middle of log message for return value.
     */
    private static final String OF = " of: ";

    /**
     * Beginning of log message for end method.
     */
    private static final String END_METHOD = "End method ";

    /**
     * Beginning of log message for exception.
     */
    private static final String EXCEPTION = "Exception: ";

    /**
     * Beginning of log message for error.
     */
    private static final String ERROR = "Error: ";

    /**
     * Beginning of log message for object creation.
     */
    private static final String IN = "In: ";

    /**
     * Middle of log message for object creation.
     */
    private static final String CREATED_OBJECT = " created object ";

    /**
     * Beginning of log message for informative log.
     */
    private static final String INFO = "Info: ";

    /**
     * Beginning of log message for warning log.
     */
    private static final String WARN = "Warn: ";

    /**
     * Constructor.
     * 
     * @param pClass the class that creates this log provider.
     */
    public LogProvider(Class<?> pClass) {
        // The logger is named after the owning class, so log4j level settings for that class
        // control the output.
        logger = Logger.getLogger(pClass);
    }

    /**
     * {@inheritDoc}
     */
    public void logBeginMethod(Object... pParams) {

        // Returns early when trace is off to avoid the cost of building a Throwable and formatting
        // parameters.
        if (!logger.isTraceEnabled()) {
            return;
        }

        // elements[0] is this method and elements[1] the caller, so this must be called directly
        // from the method being logged; a wrapper would report the wrong frame.
        StackTraceElement[] elements = new Throwable().getStackTrace();

        String logString = new StringBuilder(BEGIN_METHOD).append(elements[1]).append(WITH_PARAMS).toString();

        logString = addObjectLogToMessage(logString, pParams);

        logger.trace(logString);
    }

    /**
     * {@inheritDoc}
     */
    public void logReturnValue(Object... pReturnValues) {

        if (!logger.isTraceEnabled()) {
            return;
        }

        StackTraceElement[] elements = new Throwable().getStackTrace();

        String logString = new StringBuilder(RETURN_VALUE).append(elements[1]).append(OF).toString();

        logString = addObjectLogToMessage(logString, pReturnValues);

        logger.trace(logString);
    }

    /**
     * {@inheritDoc}
     */
    public void logEndMethod() {

        if (!logger.isTraceEnabled()) {
            return;
        }

        StackTraceElement[] elements = new Throwable().getStackTrace();

        logger.trace(new StringBuilder(END_METHOD).append(elements[1]).toString());
    }

    /**
     * {@inheritDoc}
     */
    public void logCheckedException(Exception e) {

        if (!logger.isTraceEnabled()) {
            return;
        }

        StackTraceElement[] elements = new Throwable().getStackTrace();
        try {
            // Falls back to logging only the message if rendering the exception raises
            // MissingResourceException.
            logger.trace(new StringBuilder(EXCEPTION).append(elements[1]).append(": ").toString(), e);
        } catch (MissingResourceException pae) {
            logger.trace(new StringBuilder(EXCEPTION).append(elements[1]).append(": ").append(e.getMessage())
                    .toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void logError(Throwable e) {

        // Unlike the trace methods, errors are always built and logged, regardless of level.
        StackTraceElement[] elements = new Throwable().getStackTrace();
        try {
            logger.error(new StringBuilder(ERROR).append(elements[1]).append(": ").toString(), e);
        } catch (MissingResourceException pae) {
            logger.error(new StringBuilder(ERROR).append(elements[1]).append(": ").append(e.getMessage()).toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void logError(String pMessage) {
        try {
            // Uses the "Warn: " prefix although it logs at error level; only this method appends
            // to the logged buffer, with no separator between messages.
            String warning = new StringBuilder(WARN).append(pMessage).toString();
            logger.error(warning);
            logged.append(warning);
        } catch (MissingResourceException mre) {
            logger.error(new StringBuilder(ERROR).append(pMessage).append(": ").append(mre.getMessage()).toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void logWarning(String pMessage) {
        try {
            logger.warn(new StringBuilder(WARN).append(pMessage).toString());
        } catch (MissingResourceException mre) {
            logger.error(new StringBuilder(ERROR).append(pMessage).append(": ").append(mre.getMessage()).toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void logInfo(String pMessage) {
        try {
            logger.info(new StringBuilder(INFO).append(pMessage).toString());
        } catch (MissingResourceException mre) {
            logger.error(new StringBuilder(ERROR).append(pMessage).append(": ").append(mre.getMessage()).toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void logObjectCreation(Object pObject) {

        if (!logger.isTraceEnabled()) {
            return;
        }

        StackTraceElement[] elements = new Throwable().getStackTrace();

        String logString = new StringBuilder(IN).append(elements[1]).append(CREATED_OBJECT).toString();

        logString = addObjectLogToMessage(logString, pObject);

        logger.trace(logString);
    }

    /**
     * Appends a parameter log to the message.
     * 
     * @param pLogString the message that should include the parameters.
     * @param pParams the parameters to log.
     * @return the message with the parameters appended.
     */
    private static String addObjectLogToMessage(String pLogString, Object... pParams) {
        // A null varargs array (a lone null argument to logBeginMethod) throws
        // NullPointerException here, outside the per-item catch.
        final int param_len = pParams.length;

        for (int cont = 0; cont < param_len; cont++) {

            try {
                if (pParams[cont] instanceof AgileEntity) {
                    pLogString = pLogString + toLogObjectShortContent((AgileEntity)pParams[cont]) + PARAM_SEPARATOR;
                } else if (pParams[cont] instanceof Collection) {
                    pLogString += "[";
                    for (Object param : (Collection<?>)pParams[cont]) {
                        if (param instanceof AgileEntity) {
                            pLogString += toLogObjectShortContent((AgileEntity)param);
                        } else {
                            // A null element inside a collection throws NullPointerException, and
                            // the catch then appends "null*" after the partial "[" content.
                            pLogString += param.toString();
                        }
                    }
                    pLogString += "]";
                    // The text always ends with "]" at this point, so this check never matches;
                    // collections also get no PARAM_SEPARATOR after them.
                    if (pLogString.substring(pLogString.length() - 1).equals(",")) {
                        pLogString = pLogString.substring(0, pLogString.length() - 2);
                    }
                } else {
                    pLogString = pLogString + pParams[cont].toString() + PARAM_SEPARATOR;
                }
            } catch (NullPointerException e) {
                pLogString += NULL + PARAM_SEPARATOR;
            }
        }
        return pLogString;
    }

    /**
     * Provides a way to generate one liner for a log.
     * 
     * @param agileEntity the entity to log.
     * @return a string that represents the object in one liner form.
     */
    private static String toLogObjectShortContent(AgileEntity agileEntity) {
       // Only the UUID is logged, in brackets, to keep entity output to one line, e.g. "[1234]".
       String returnValue = "";
       returnValue += "[";
       returnValue += agileEntity.getUuid();
       returnValue += "]";
       
       return returnValue;
    }
    

    /**
     * {@inheritDoc}
     */
    public void trace(Object... pParams) {
        if (!logger.isTraceEnabled()) {
            return;
        }
        // Parameters are joined with single spaces by StringUtil.makeString.
        logger.trace(StringUtil.makeString(" ", pParams));
    }

    /**
     * {@inheritDoc}
     */
    public void info(Object... pParams) {
        if (!logger.isInfoEnabled()) {
            return;
        }
        logger.info(StringUtil.makeString(" ", pParams));
    }

    /**
     * {@inheritDoc}
     */
    public void debug(Object... pParams) {
        if (!logger.isDebugEnabled()) {
            return;
        }
        logger.debug(StringUtil.makeString(" ", pParams));
    }

	/**
     * {@inheritDoc}
     */
    @Override
	public StringBuffer getLogged() {
		// Returns the live buffer, not a copy; callers see and can change later appends.
		return logged;
	}   
    
}
