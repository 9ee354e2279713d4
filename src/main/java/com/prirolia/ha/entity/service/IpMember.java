/*
 * Pairs a node name with a public NIC resource name and an address whose network is given both as
 * prefix text and as mask text. All values are Strings, and nothing checks that netprefix and
 * netmask agree.
 */
package com.prirolia.ha.entity.service;

public class IpMember {
	private String nodename;
	private String PubNICResName;
	private String ipaddr;
	private String netprefix;
	private String netmask;
	public String getNodename() {
		return nodename;
	}
	public void setNodename(String nodename) {
		this.nodename = nodename;
	}
	public String getPubNICResName() {
		return PubNICResName;
	}
	public void setPubNICResName(String pubNICResName) {
		// The parameter starts lowercase while the field starts uppercase, so plain assignment
		// reaches the field without this.
		PubNICResName = pubNICResName;
	}
	public String getIpaddr() {
		return ipaddr;
	}
	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}
	public String getNetprefix() {
		return netprefix;
	}
	public void setNetprefix(String netprefix) {
		this.netprefix = netprefix;
	}
	public String getNetmask() {
		return netmask;
	}
	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}
	
}
