/*
 * Holds a single disk path string, like the sample in the class, null until set.
 */
package com.prirolia.ha.entity.drbd;

public class Disk {

	// <disk>/dev/mapper/nas_vg-data_vol</disk>

	String value; // 磁盘名称

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
