/*
 * Holds the name, icon, url and target strings of one child entry of a TreeNode. The values are
 * stored and returned unchanged, with no URL checking.
 */
package com.prirolia.ha.entity.other;

public class TreeNodeChildren {

	private String name;

	private String icon;

	private String url;

	private String target;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

}
