/*
 * Holds one dependency record as four strings: parent, child, dependency_type and relationship.
 * Compared with ResdepMProp it adds the type and the relationship, both kept as raw text and not
 * matched against any set of allowed values.
 */
package com.prirolia.ha.entity.service;

public class SrvdepMProp {

	private String parent;

	private String child;

	private String dependency_type;

	private String relationship;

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

	public String getDependency_type() {
		return dependency_type;
	}

	public void setDependency_type(String dependency_type) {
		this.dependency_type = dependency_type;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

}
