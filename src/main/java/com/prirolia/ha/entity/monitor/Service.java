/*
 * Holds a service's monitor data: one ServiceProp plus lists of Rsc, Srvnode and Instance entries.
 * All four are null until set.
 */
package com.prirolia.ha.entity.monitor;

import java.util.List;

/**
 * 服务信息
 *
 */
public class Service {

	private ServiceProp serviceprop;
	private List<Rsc> rscs;
	private List<Srvnode> srvnodes;
	private List<Instance> instances;
	
	/**
	 * The accessor pair for instances is named getInstance and setInstance, in the singular, yet
	 * it carries the whole list.
	 */
	public List<Instance> getInstance(){
		return instances;
	}
	
	public void setInstance(List<Instance> instances){
		this.instances=instances;
	}
	
	public List<Rsc> getRscs(){
		return rscs;
	}
	
	public void setRscs(List<Rsc> rscs){
		this.rscs=rscs;
	}
	
	public ServiceProp getServiceprop(){
		return serviceprop;
	}
	
	public void setServiceprop(ServiceProp serviceprop){
	   this.serviceprop=serviceprop;	
	}
	
	public List<Srvnode> getSrvnodes() {
		return srvnodes;
	}
	
	public void setSrvnodes(List<Srvnode> srvnodes) {
		this.srvnodes = srvnodes;
	}
	
}
