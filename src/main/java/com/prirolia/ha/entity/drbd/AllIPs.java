/*
 * Holds one plain string value; Host keeps one as its allIPs member.
 */
package com.prirolia.ha.entity.drbd;

/**
 * 
 *         ip对象
 */

public class AllIPs {

	String value; // 值

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
