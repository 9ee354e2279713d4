/*
 * Holds nic_name, ip, netmask and preFix as strings. netmask and preFix are stored independently,
 * so keeping them consistent with each other is left to whoever sets them.
 */
package com.prirolia.ha.entity.snmp;

public class Sourcetrap {

	private String nic_name;

	private String ip;

	private String netmask;

	private String preFix;

	public String getNic_name() {
		return nic_name;
	}

	public void setNic_name(String nic_name) {
		this.nic_name = nic_name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getPreFix() {
		return preFix;
	}

	public void setPreFix(String preFix) {
		this.preFix = preFix;
	}

}
