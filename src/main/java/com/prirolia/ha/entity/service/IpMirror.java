/*
 * Describes one entry by name, displayname, critical, enable and type, all strings, plus a list of
 * IpMember entries. The scalar values are kept as raw text and the member list is stored by
 * reference, so an entry whose members were never set reads null from getIpmembers.
 */
package com.prirolia.ha.entity.service;

import java.util.List;

public class IpMirror {

	private String name;

	private String displayname;

	private String critical;

	private String enable;

	private String type;

	private List<IpMember> ipmembers;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getCritical() {
		return critical;
	}

	public void setCritical(String critical) {
		this.critical = critical;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<IpMember> getIpmembers() {
		return ipmembers;
	}

	public void setIpmembers(List<IpMember> ipmembers) {
		this.ipmembers = ipmembers;
	}

}
