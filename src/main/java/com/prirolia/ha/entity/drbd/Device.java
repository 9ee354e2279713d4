/*
 * Holds two strings for a device tag, the minor value and the device name, both null until set.
 */
package com.prirolia.ha.entity.drbd;

/**
 * 
 *         device标签中对象
 */

public class Device {

	String minor; // minor

	String value; // dev名称

	public String getMinor() {
		return minor;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
