package com.zendenia.core.runtime;

/**
 * All Objects that needs to be presented on gui (tree) should implement this
 * interface.
 * 
 */
public interface IAgileNode {
	// Empty interface only for identification purpose
}
