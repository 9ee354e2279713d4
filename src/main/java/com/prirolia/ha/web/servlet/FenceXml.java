/*
 * Exposes a static set() hook whose body performs no work.
 */
package com.prirolia.ha.web.servlet;

public class FenceXml {

	public static void set() {
	}
}
