/*
 * Holds the integer type codes that select which Obj the factory builds; 4, 8 and 9 are not
 * assigned. ObjFactory implements this interface so its switch can use these names unqualified.
 */
package com.zendenia.core.factory;

public interface IObjFactoryTypes {
    public static final int GROUP = 1;
    public static final int TASK_DEFINITION = 2;
    public static final int USER = 3;
    public static final int LOGIC_EVENT = 5;
    public static final int TIME_EVENT = 6;
    public static final int FILE_EVENT = 7;
    public static final int AGENT = 10;
    public static final int AGENT_CLUSTER = 11;
    public static final int GENERATED_EVENT = 12;
    public static final int OBJ = 13;
    public static final int CALENDAR = 14;
    public static final int DATE_CALENDAR = 15;
    public static final int EXTERNAL_EVENT = 16;
}
