/*
 * Names a section and holds its Option list. The list reference is stored as given, not copied.
 */
package com.prirolia.ha.entity.drbd;

import java.util.List;

public class cSection {

	private String name;

	private List<Option> options;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Option> getOptions() {
		return options;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}

}
