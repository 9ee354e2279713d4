/*
 * Holds ip, ispublic and port as strings. port stays text and ispublic is not a boolean, so both
 * pass through without parsing.
 */
package com.prirolia.ha.entity.snmp;

public class Trap2sink {

	private String ip;

	private String ispublic;

	private String port;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIspublic() {
		return ispublic;
	}

	public void setIspublic(String ispublic) {
		this.ispublic = ispublic;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

}
