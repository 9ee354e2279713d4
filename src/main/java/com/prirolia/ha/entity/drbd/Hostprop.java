/*
 * Holds one name string for a hostprop tag, null until set.
 */
package com.prirolia.ha.entity.drbd;

/**
 * 
 *         hostprop标签中的对象
 */

public class Hostprop {

	String name; // 名称 节点名称

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
