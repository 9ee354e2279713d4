/*
 * Holds four strings, family, port, ip and device, with plain accessors. port stays text, so no
 * range check happens here.
 */
package com.prirolia.ha.entity.drbd;

public class G_form {

	private String family;

	private String port;

	private String ip;

	private String device;

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

}
