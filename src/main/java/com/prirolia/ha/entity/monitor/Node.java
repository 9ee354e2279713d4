/*
 * Describes one node by name, status and blockdisk_status, plus its Link and Hblink lists. All
 * scalar fields are strings. Both lists are stored by reference and stay null until set, so
 * readers must handle a node whose lists were never filled.
 */
package com.prirolia.ha.entity.monitor;

import java.util.List;

public class Node {

	private String name;

	private String status;

	private String blockdisk_status;

	private List<Link> links;

	private List<Hblink> hblinks;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBlockdisk_status() {
		return blockdisk_status;
	}

	public void setBlockdisk_status(String blockdisk_status) {
		this.blockdisk_status = blockdisk_status;
	}

	public List<Link> getLinks() {
		return links;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}

	public List<Hblink> getHblinks() {
		return hblinks;
	}

	public void setHblinks(List<Hblink> hblinks) {
		this.hblinks = hblinks;
	}

}
