/*
 * Holds one resource's mirror state as four strings: resource, cstate, dstate and role. No
 * constructor sets defaults, so each field is null until its setter runs.
 */
package com.prirolia.ha.entity.drbd;

/**
 * 
 *         镜像
 */
public class Mirror {

	String resource;

	String cstate;

	String dstate;

	String role;

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getCstate() {
		return cstate;
	}

	public void setCstate(String cstate) {
		this.cstate = cstate;
	}

	public String getDstate() {
		return dstate;
	}

	public void setDstate(String dstate) {
		this.dstate = dstate;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
