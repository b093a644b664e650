/*
 * Declares two interface string constants, firstKey and secondKey, both set to null.
 */
package com.renvezo.radiobox;

public interface StringConstants
{
	String firstKey = null;
	String secondKey = null;
}
