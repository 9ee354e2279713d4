/*
 * Ties a service name to its list of ResdepMProp entries. Both are stored and returned exactly as
 * set, with no filtering or copying.
 */
package com.prirolia.ha.entity.service;

import java.util.List;

/**
 * 资源依赖关系
 */
public class Resdep {
	private String srvname;
	
	private List<ResdepMProp> resdepmprops;

	public List<ResdepMProp> getResdepmprops() {
		return resdepmprops;
	}

	public void setResdepmprops(List<ResdepMProp> resdepmprops) {
		this.resdepmprops = resdepmprops;
	}

	public String getSrvname() {
		return srvname;
	}

	public void setSrvname(String srvname) {
		this.srvname = srvname;
	}
	
	
	
}
