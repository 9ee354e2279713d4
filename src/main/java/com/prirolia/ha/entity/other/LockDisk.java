/*
 * Holds a public HaNode list that can be read directly or through its accessors, null until set.
 */
package com.prirolia.ha.entity.other;

import java.util.List;

/**
 * 
 *         仲裁盘
 */

public class LockDisk {

	public List<HaNode> nodes;

	public List<HaNode> getNodes() {
		return nodes;
	}

	public void setNodes(List<HaNode> nodes) {
		this.nodes = nodes;
	}
}
