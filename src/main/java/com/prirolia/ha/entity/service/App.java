/*
 * Holds one application entry as six String fields with plain getters and setters. No value is
 * parsed or checked here, so flag-like fields such as enable, critical and faultonchecktimeouts
 * keep whatever text the caller sets, and each field is null until its setter is called.
 */
package com.prirolia.ha.entity.service;

public class App {
	private String name;
	private String displayname;
	private String script;
	private String critical;
	private String enable;
	private String faultonchecktimeouts;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDisplayname() {
		return displayname;
	}
	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}
	public String getScript() {
		return script;
	}
	public void setScript(String script) {
		this.script = script;
	}
	public String getCritical() {
		return critical;
	}
	public void setCritical(String critical) {
		this.critical = critical;
	}
	public String getEnable() {
		return enable;
	}
	public void setEnable(String enable) {
		this.enable = enable;
	}
	public String getFaultonchecktimeouts() {
		return faultonchecktimeouts;
	}
	public void setFaultonchecktimeouts(String faultonchecktimeouts) {
		this.faultonchecktimeouts = faultonchecktimeouts;
	}
}
