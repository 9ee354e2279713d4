/*
 * Declares an empty class with no fields or methods.
 */
package com.prirolia.ha.util;

public class ListUtil {
}
