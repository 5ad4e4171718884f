package com.zendenia.core.log.provider;

/**********************************************************************************
 * Log provider interface. ********************************************************************************/
public interface ILogProvider {

    /**
     * Logs at trace level the beginning of the method and its parameters. To be called in the first line of any method.
     * 
     * @param pParams the parameter list of the method.
     */
    public void logBeginMethod(Object... pParams);

    /**
     * Logs at trace level the end of a method. To be called in any of the last lines of a method.
     */
    public void logEndMethod();

    /**
     * Logs at trace level an output value. To be called prior to return a value.
     * 
     * @param pReturnValues the return value.
     */
    public void logReturnValue(Object... pReturnValues);

    /**
     * Logs at trace level a checked exceptions. To be called in the catch block when the exception is not re-thrown.
     * 
     * @param e the exception to log.
     */
    public void logCheckedException(Exception e);

    /**
     * Logs any exception at error level.
     * 
     * @param e the exception.
     */
    public void logError(Throwable e);

    /**
     * Logs an informative message to the log file.
     * 
     * @param pMessage the message to log.
     */
    public void logInfo(String pMessage);

    /**
     * Logs at trace level the creation of an object. To be called in any of the last lines of a method previous to a
     * return statement, in methods that create any kind of object.
     * 
     * @param pObject the created object.
     */
    public void logObjectCreation(Object pObject);

    /**
     * Logs a message at trace level.
     * 
     * @param pParams the parameter list of the method.
     */
    public void trace(Object... pParams);

    /**
     * Logs a message at info level.
     * 
     * @param pParams the parameter list of the method.
     */
    public void info(Object... pParams);

    /**
     * Logs a message at debug level.
     * 
     * @param pParams the parameter list of the method.
     */
    public void debug(Object... pParams);

    /**
     * Logs a warning message to the log file.
     * 
     * @param pMessage the warning message to log.
     */
    public void logWarning(String pMessage);

    /**
     * Logs an error message to the log file.
     * 
     * @param pMessage the error message to log.
     */
    public void logError(String pMessage);

    /**
     * Obtains a StringBuffer with the logged messages.
     * 
     * @return Any messages logged by the provider in a StringBuffer.
     */
    StringBuffer getLogged();
}
