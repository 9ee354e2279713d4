/*
 * Holds a single name string; sub_Section keeps one as its option.
 */
package com.prirolia.ha.entity.drbd;

public class Sec_Option {

	String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
