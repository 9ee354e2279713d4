/*
 * Wraps the list of SrvdepMProp entries that make up the service dependencies; the list is stored
 * and returned as given.
 */
package com.prirolia.ha.entity.service;

import java.util.List;

/**
 * 服务依赖关系
 */
public class Srvdep {
	private List<SrvdepMProp> srvdepmprops;

	public List<SrvdepMProp> getSrvdepmprops() {
		return srvdepmprops;
	}

	public void setSrvdepmprops(List<SrvdepMProp> srvdepmprops) {
		this.srvdepmprops = srvdepmprops;
	}
	
	
	
}
