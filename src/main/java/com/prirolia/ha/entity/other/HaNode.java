/*
 * A name plus a prop string. CommandUtil.getHaNodeIpMap splits prop on whitespace into that node's
 * addresses.
 */
package com.prirolia.ha.entity.other;

public class HaNode {

	private String name;

	private String prop;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProp() {
		return prop;
	}

	public void setProp(String prop) {
		this.prop = prop;
	}

}
