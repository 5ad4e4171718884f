/*
 * Serves as the type enumeration whose base constants split the key space into ranges that Enms
 * adds small offsets to, for example AGENT_BASE plus 1 gives 101; JAXB binds it through its
 * properties, and the biRelated flag stays false unless the three-argument constructor sets it.
 */
package com.zendenia.core.enumeration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 *  EnmType
 *  This class represents all of the values of the Type enumeration.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class EnmType extends AgileEnumeration {
    /**
     * Has a getter but no setter, so only the three-argument constructor changes it.
     */
    private boolean biRelated = false;

    public static final int IDBASE = 0;
    public static final int AGENT_BASE = 100;
    public static final int SERVICE_BASE = 150;
    public static final int RESOURCE_BASE = 200;
    public static final int ENTRY_BASE = 300;
    public static final int UNIT_BASE = 1000;
    public static final int EVENT_BASE = 2000;
    public static final int CONFIG_BASE = 3000;
    public static final int LIST_GENERATOR_BASE = 4000;
    public static final int PROMPTS_BASE = 5000;
    public static final int GLOBAL_VAR = 6000;
    public static final int SECURITY_BASE = 6350;
    public static final int CATEGORY_BASE = 6400;

    public EnmType() {
    }

    public EnmType(int key, String name) {
        super(key, name);
    }

    public EnmType(int key, String name, boolean biRelated) {
        this(key, name);
        this.biRelated = biRelated;
    }

    public boolean isBiRelated() {
        return biRelated;
    }




}
