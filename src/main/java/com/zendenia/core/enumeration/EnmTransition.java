/*
 * Defines the transition values as shared constants, each given a key offset from IDBASE and a
 * display name through the private constructor, so keyed values can only be declared inside this
 * class.
 */
package com.zendenia.core.enumeration;

/**
 *  EnmTransition
 *  This class represents all of the values of the Transition enumeration.
 */
public class EnmTransition extends AgileEnumeration {
    public static final int IDBASE = 3700;

    public static final EnmTransition CREATE = new EnmTransition(IDBASE + 1, "Create");
    public static final EnmTransition BYPASS = new EnmTransition(IDBASE + 2, "Bypass");
    public static final EnmTransition CANCEL = new EnmTransition(IDBASE + 3, "Cancel");
    /**
     * Declared out of key order: Wait takes offset 13, key 3713, after Rerun's 3712, so offsets 1
     * through 13 are all used and a new value would start at 14 to keep keys distinct.
     */
    public static final EnmTransition WAIT = new EnmTransition(IDBASE + 13, "Wait");
    public static final EnmTransition QUEUE = new EnmTransition(IDBASE + 4, "Queue");
    public static final EnmTransition START = new EnmTransition(IDBASE + 5, "Start");
    public static final EnmTransition COMPLETE_OK = new EnmTransition(IDBASE + 6, "Completed Ok");
    public static final EnmTransition COMPLETE_EXCEPTION = new EnmTransition(IDBASE + 7, "Completed with exception");
    public static final EnmTransition ABORT = new EnmTransition(IDBASE + 8, "Abort");
    public static final EnmTransition TRIGGERED = new EnmTransition(IDBASE + 9, "Triggered");
    public static final EnmTransition UNTRIGGERED = new EnmTransition(IDBASE + 10, "Untriggered");
    public static final EnmTransition RECOVER = new EnmTransition(IDBASE + 11, "Recover");
    public static final EnmTransition RERUN = new EnmTransition(IDBASE + 12, "Rerun");

    public EnmTransition() {
    }

    private EnmTransition(int key, String name) {
        super(key, name);
    }
}
