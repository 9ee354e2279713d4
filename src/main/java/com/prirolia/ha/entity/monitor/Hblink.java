/*
 * Holds the name, type and status of one entry as strings. Nothing is checked, so status is
 * whatever text was set.
 */
package com.prirolia.ha.entity.monitor;

public class Hblink {

	private String name;

	private String type;

	private String status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
