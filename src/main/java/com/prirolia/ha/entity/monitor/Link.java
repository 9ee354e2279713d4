/*
 * Holds linkid, nodeid, device and status as strings with plain accessors. The ids stay text and
 * nothing here checks their format, so unset fields read as null.
 */
package com.prirolia.ha.entity.monitor;

public class Link {

	private String linkid;

	private String nodeid;

	private String device;

	private String status;

	public String getLinkid() {
		return linkid;
	}

	public void setLinkid(String linkid) {
		this.linkid = linkid;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
