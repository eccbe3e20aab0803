/*
 * Holds one boxed Boolean switch, set to false.
 */
package com.melvivik.tell.utils;

public class TellTestUtils {

	public static final Boolean ENABLE_ITEM_2093 = false;
}
