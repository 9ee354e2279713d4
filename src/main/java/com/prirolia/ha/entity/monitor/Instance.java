/*
 * Describes one entry by id, name, nodelist and run_node, all as strings. nodelist is a single
 * string, so any splitting into separate names is left to callers.
 */
package com.prirolia.ha.entity.monitor;

public class Instance {

	private String id;

	private String name;

	private String nodelist;

	private String run_node;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNodelist() {
		return nodelist;
	}

	public void setNodelist(String nodelist) {
		this.nodelist = nodelist;
	}

	public String getRun_node() {
		return run_node;
	}

	public void setRun_node(String run_node) {
		this.run_node = run_node;
	}

}
