/*
 * Defines the fixed set of log types as shared constants of an AgileEnumeration subclass, each
 * built from a persistent value (IDBASE plus an offset) and a display name. JAXB reads and writes
 * it through its properties. The public no-argument constructor serves tools such as JAXB that
 * need one.
 */
package com.zendenia.core.log.enumeration;

import com.zendenia.core.enumeration.AgileEnumeration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**********************************************************************************
 * Enumerated list of constants class that represents log type. ********************************************************************************/

@XmlAccessorType(XmlAccessType.PROPERTY)
public class EnmLogType extends AgileEnumeration {

    /**
     * The object document id base.
     */
    public static final int IDBASE = 5500;

    //------------------ 
    // Attrs 
    //------------------ 
    public static final EnmLogType EXECUTION_UNIT = new EnmLogType(IDBASE + 1, "Execution Unit");

    /**
     * Persistent values run consecutively from IDBASE + 1 (5501) to IDBASE + 8 (5508); a new type
     * should take the next offset so that no two types share a value.
     */
    public static final EnmLogType EVENT = new EnmLogType(IDBASE + 2, "Event");
    
    public static final EnmLogType AGENT = new EnmLogType(IDBASE + 3, "Agent");
    
    public static final EnmLogType SERVICE = new EnmLogType(IDBASE + 4, "Service");

    public static final EnmLogType ERROR = new EnmLogType(IDBASE + 5, "Error");
        
    public static final EnmLogType INFO = new EnmLogType(IDBASE + 6, "Info");
    
    public static final EnmLogType WARNING = new EnmLogType(IDBASE + 7, "Warning");
    
    public static final EnmLogType STDOUTPUT = new EnmLogType(IDBASE + 8, "Standard Output");
    
    /**
     * Default constructor for enum.
     */
    public EnmLogType() {
        super();
    }

    /**
     * Private, so only the constants declared above carry a persistent value and name.
     */
    private EnmLogType(int pPersistentValue, String pName) {
        super(pPersistentValue, pName);
    }

   
}
