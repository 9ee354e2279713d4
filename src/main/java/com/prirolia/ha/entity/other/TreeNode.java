/*
 * Holds name, icon, open and a list of TreeNodeChildren. open is kept as text rather than a
 * boolean, so whatever value is set passes on unchanged. The child list is stored by reference.
 */
package com.prirolia.ha.entity.other;

import java.util.List;

public class TreeNode {

	private String name;

	private String icon;

	private String open;

	private List<TreeNodeChildren> children;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public List<TreeNodeChildren> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNodeChildren> children) {
		this.children = children;
	}

}
