/*
 * Records which device belongs to which node name, as two plain String properties.
 */
package com.prirolia.ha.entity.service;

public class MemberProp {

	private String nodename;
	private String device;
	public String getNodename() {
		return nodename;
	}
	public void setNodename(String nodename) {
		this.nodename = nodename;
	}
	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	
}
