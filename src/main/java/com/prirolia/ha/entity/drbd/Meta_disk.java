/*
 * Holds the single string value of a meta-disk tag, null until set.
 */
package com.prirolia.ha.entity.drbd;

/**
 * 
 *         meta-disk标签中的对象
 */

public class Meta_disk {

	String value; // 值

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
