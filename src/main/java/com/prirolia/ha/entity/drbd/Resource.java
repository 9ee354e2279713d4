/*
 * Groups a name with its Host list and Section list. The setters keep the caller's list
 * references, so later changes to those lists show through the getters.
 */
package com.prirolia.ha.entity.drbd;

import java.util.List;

public class Resource {

	private String name;

	private List<Host> hosts;

	private List<Section> sections;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Host> getHosts() {
		return hosts;
	}

	public void setHosts(List<Host> hosts) {
		this.hosts = hosts;
	}

	public List<Section> getSections() {
		return sections;
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
	}

}
