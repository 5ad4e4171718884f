package com.zendenia.core.runtime;

/**
 * Adapter for all those objects that need to become nodes inside the graph of
 * the tree of AgileSuite.
 * 
 */
public abstract class AgileNode implements IAgileNode {/* Contains nothing for now. */

}
