/*
 * Holds five strings: nodeid, status, result, fail_rsc and srv_dep. The accessors store and return
 * them unchanged. fail_rsc and srv_dep are single strings, so nothing here splits or checks them.
 */
package com.prirolia.ha.entity.monitor;

public class Srvnode {

	private String nodeid;

	private String status;

	private String result;

	private String fail_rsc;

	private String srv_dep;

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

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getFail_rsc() {
		return fail_rsc;
	}

	public void setFail_rsc(String fail_rsc) {
		this.fail_rsc = fail_rsc;
	}

	public String getSrv_dep() {
		return srv_dep;
	}

	public void setSrv_dep(String srv_dep) {
		this.srv_dep = srv_dep;
	}

}
