/*
 * Holds the three service status values as shared constants, each built from its own nested
 * subclass that passes a key and display name to AgileEnumeration; keys are IDBASE plus 1, 2 and
 * 3, so 3801 for Started through 3803 for Stopped.
 */
package com.zendenia.core.enumeration;

import java.io.Serializable;

/**
 *  EnmServiceStatus
 *  This class represents all of the values of the ServiceStatus enumeration.
 */
public class EnmServiceStatus extends AgileEnumeration implements Serializable {
    private static final long serialVersionUID = -249175501389910991L;
    public static final int IDBASE = 3800;

    public static final EnmServiceStatus STARTED = new Started();
    public static final EnmServiceStatus PAUSED = new Paused();
    public static final EnmServiceStatus STOPPED = new Stopped();

    /**
     * Passes no key or name, unlike the private constructor that every nested subclass reaches
     * through super(key, name).
     */
    public EnmServiceStatus() {
    }

    private EnmServiceStatus(int key, String name) {
        super(key, name);
    }

    public static class Started extends EnmServiceStatus {
        private static final long serialVersionUID = -2530479368951282760L;
        public Started() {
            super(IDBASE + 1, "Started");
        }
    }

    public static class Paused extends EnmServiceStatus {
        private static final long serialVersionUID = -1208472325879170084L;
        public Paused() {
            super(IDBASE + 2, "Paused");
        }
    }

    public static class Stopped extends EnmServiceStatus {
        private static final long serialVersionUID = 648070749662126964L;
        public Stopped() {
            super(IDBASE + 3, "Stopped");
        }
    }
}
