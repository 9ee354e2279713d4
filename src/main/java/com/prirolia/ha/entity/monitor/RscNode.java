/*
 * Holds nodeid, status and fail_op for one entry as strings. The values pass through the accessors
 * unchanged and stay null until set.
 */
package com.prirolia.ha.entity.monitor;

public class RscNode {

	private String nodeid;

	private String status;

	private String fail_op;

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFail_op() {
		return fail_op;
	}

	public void setFail_op(String fail_op) {
		this.fail_op = fail_op;
	}

}
