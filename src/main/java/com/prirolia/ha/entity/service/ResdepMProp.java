/*
 * A parent/child pair of strings naming one dependency link, each stored exactly as given.
 */
package com.prirolia.ha.entity.service;

public class ResdepMProp {

	private String parent;

	private String child;

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getChild() {
		return child;
	}

	public void setChild(String child) {
		this.child = child;
	}

}
