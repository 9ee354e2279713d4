/*
 * Holds a name and one Sec_Option; the constructor creates the option so getOption returns an
 * object from the start.
 */
package com.prirolia.ha.entity.drbd;

public class sub_Section {

	String name;

	Sec_Option option;

	public sub_Section() {

		option = new Sec_Option();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Sec_Option getOption() {
		return option;
	}

	public void setOption(Sec_Option option) {
		this.option = option;
	}
}
