/*
 * Holds one resource's monitor data: name, type, mgmt, critical and startorder as strings, plus a
 * list of RscNode entries.
 */
package com.prirolia.ha.entity.monitor;

import java.util.List;

/**
 * 资源信息
 *
 */
public class Rsc {
	
	private String name;
	private String type;
	private String mgmt;
	private String critical;
	private String startorder;
	/**
	 * No constructor creates this list, so getRscnodes returns null until setRscnodes runs, and
	 * callers must check before iterating.
	 */
	private List<RscNode> rscnodes;
	
	public String getName(){
		return name;
	}
	
	public void setName(String name){
		this.name=name;
	}
	
	public String getType(){
		return type;
	}
	
	public void setType(String type){
		this.type=type;
	}
	
	public String getMgmt(){
		return mgmt;
	}
	
	public void setMgmt(String mgmt){
		this.mgmt=mgmt;
	}

	public String getCritical() {
		return critical;
	}

	public void setCritical(String critical) {
		this.critical = critical;
	}

	/**
	 * startorder is kept as text, so any numeric ordering must parse it first.
	 */
	public String getStartorder() {
		return startorder;
	}

	public void setStartorder(String startorder) {
		this.startorder = startorder;
	}

	public List<RscNode> getRscnodes() {
		return rscnodes;
	}

	public void setRscnodes(List<RscNode> rscnodes) {
		this.rscnodes = rscnodes;
	}

	
}
