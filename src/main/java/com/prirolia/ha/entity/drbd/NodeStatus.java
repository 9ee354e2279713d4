/*
 * Pairs a name with a list of Mirror entries. The setter keeps the caller's list reference rather
 * than copying it.
 */
package com.prirolia.ha.entity.drbd;

import java.util.List;

public class NodeStatus {

	private String name;

	private List<Mirror> mirrors;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Mirror> getMirrors() {
		return mirrors;
	}

	public void setMirrors(List<Mirror> mirrors) {
		this.mirrors = mirrors;
	}

}
