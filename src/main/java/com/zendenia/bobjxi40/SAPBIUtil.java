/*
 * Declares an empty public class with no fields or methods.
 */
package com.zendenia.bobjxi40;

public class SAPBIUtil {
	
}
