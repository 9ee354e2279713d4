/*
 * Holds the Service list and the Srvdep list as two separate lists. The setters keep the caller's
 * references rather than copying them.
 */
package com.prirolia.ha.entity.service;

import java.util.List;

public class HaSrvXml {

	private List<Service> services;

	private List<Srvdep> srvdeps;

	public List<Service> getServices() {
		return services;
	}

	public void setServices(List<Service> services) {
		this.services = services;
	}

	public List<Srvdep> getSrvdeps() {
		return srvdeps;
	}

	public void setSrvdeps(List<Srvdep> srvdeps) {
		this.srvdeps = srvdeps;
	}

}
