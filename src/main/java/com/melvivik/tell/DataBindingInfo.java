/*
 * Declares an empty public class with no fields or methods.
 */
package com.melvivik.tell;

public class DataBindingInfo {
}
