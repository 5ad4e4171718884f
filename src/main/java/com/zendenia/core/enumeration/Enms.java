/*
 * Declares the shared EnmType constants for each kind of entity, each key built as a range base
 * from EnmType plus a small offset, for example SERVICE_BASE 150 plus 3 giving 153 for Service
 * Dispatcher; none pass the biRelated flag, so each reports false.
 */
package com.zendenia.core.enumeration;

/**
 * This "constants" class holds public constants that refer to the various "types" of
 * entities in the system (for example, the type of AGENT is CLUSTER, etc.)
 */
public class Enms {
    /**
     * These three use literal keys 1 to 3, inside the range starting at IDBASE 0 and below
     * AGENT_BASE.
     */
    public static final EnmType CALENDAR = new EnmType(1, "Calendar");
    public static final EnmType DATE_CALENDAR = new EnmType(2, "Date Calendar");
    public static final EnmType CONNECTION = new EnmType(3, "Connection");

    public static final EnmType VARIABLE_STATIC = new EnmType(EnmType.ENTRY_BASE + 1, "Static Variable");
    public static final EnmType VARIABLE_DYNAMIC = new EnmType(EnmType.ENTRY_BASE + 2, "Dynamic Variable");

    /**
     * Generator keys are 4001 and 4002.
     */
    public static final EnmType COUNT_GENERATOR = new EnmType(EnmType.LIST_GENERATOR_BASE + 1, "Count Generator");
    public static final EnmType STATIC_GENERATOR = new EnmType(EnmType.LIST_GENERATOR_BASE + 2, "Static Generator");

    public static final EnmType AGENT = new EnmType(EnmType.AGENT_BASE + 1, "Agent");
    public static final EnmType CLUSTER = new EnmType(EnmType.AGENT_BASE + 2, "Cluster");

    public static final EnmType SERVICE_EVENT = new EnmType(EnmType.SERVICE_BASE + 1, "Service Event");
    public static final EnmType SERVICE_EXECUTION = new EnmType(EnmType.SERVICE_BASE + 2, "Service Execution");
    public static final EnmType SERVICE_DISPATCHER = new EnmType(EnmType.SERVICE_BASE + 3, "Service Dispatcher");
    public static final EnmType SERVICE_REPORT = new EnmType(EnmType.SERVICE_BASE + 4, "Service Report");

    public static final EnmType RESOURCE = new EnmType(EnmType.RESOURCE_BASE + 1, "Resource");

    /**
     * Event keys run from 2001 to 2005.
     */
    public static final EnmType EVENT_EXECUTION = new EnmType(EnmType.EVENT_BASE + 1, "Event Execution");
    public static final EnmType EVENT_EXTERNAL = new EnmType(EnmType.EVENT_BASE + 2, "Event External");
    public static final EnmType EVENT_LOGIC = new EnmType(EnmType.EVENT_BASE + 3, "Event Logic");
    public static final EnmType EVENT_TIME = new EnmType(EnmType.EVENT_BASE + 4, "Event Time");
    public static final EnmType EVENT_USER_DEFINED = new EnmType(EnmType.EVENT_BASE + 5, "Event User Defined");


    public static final EnmType USER = new EnmType(EnmType.SECURITY_BASE + 1, "User");
    public static final EnmType ROLE = new EnmType(EnmType.SECURITY_BASE + 2, "Role");

    /**
     * Group sits in the unit range with key 1001, not in the security range beside User 6351 and
     * Role 6352.
     */
    public static final EnmType GROUP = new EnmType(EnmType.UNIT_BASE + 1, "Group");

    /**
     * Key 6401; its display name matches GROUP's, so only the key tells the two apart.
     */
    public static final EnmType CATEGORY = new EnmType(EnmType.CATEGORY_BASE + 1, "Group");


}
