/*
 * Holds a configuration as two lists, Common and Resource entries, with plain accessors that
 * neither copy nor validate the lists.
 */
package com.prirolia.ha.entity.drbd;

import java.util.List;

public class Config {

	private List<Common> commons;

	private List<Resource> resources;

	public List<Common> getCommons() {
		return commons;
	}

	public void setCommons(List<Common> commons) {
		this.commons = commons;
	}

	public List<Resource> getResources() {
		return resources;
	}

	public void setResources(List<Resource> resources) {
		this.resources = resources;
	}

}
