/*
 * Holds a section name, an Option and a nested sub_Section.
 */
package com.prirolia.ha.entity.drbd;

public class Section {

	String name;// 名字

	Option option;// 选项

	sub_Section sub_section;

	/**
	 * Creates the Option and sub_Section up front so callers can fill them through the getters
	 * without null checks; name stays null.
	 */
	public Section() {
		option = new Option();
		sub_section = new sub_Section();
	}

	public Option getOption() {
		return option;
	}

	public void setOption(Option option) {
		this.option = option;
	}

	public sub_Section getSub_section() {
		return sub_section;
	}

	public void setSub_section(sub_Section sub_section) {
		this.sub_section = sub_section;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
