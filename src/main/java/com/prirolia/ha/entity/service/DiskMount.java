/*
 * Carries the settings of one mount entry as sixteen String fields with plain getters and setters.
 * Every value, including critical, enable and stopWhenRO, is kept as raw text, so no parsing or
 * validation happens here and unset fields are null.
 */
package com.prirolia.ha.entity.service;

public class DiskMount {

	private String name;

	private String displayname;

	private String critical;

	private String device;

	private String enable;

	/**
	 * Starts with a capital letter, unlike most fields here. The accessor pair
	 * getFsckOpt/setFsckOpt matches it, so anything that maps by field name must use this exact
	 * spelling.
	 */
	private String FsckOpt;

	private String fstype;

	private String group;

	private String limitation;

	private String mode;

	private String mountpoint;

	/**
	 * Also capitalized, with getNetStorage/setNetStorage as its accessor pair, so name-based
	 * mapping has to use NetStorage rather than netStorage.
	 */
	private String NetStorage;

	private String options;

	private String stopWhenRO;

	private String type;

	private String user;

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

	public String getCritical() {
		return critical;
	}

	public void setCritical(String critical) {
		this.critical = critical;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getFsckOpt() {
		return FsckOpt;
	}

	public void setFsckOpt(String FsckOpt) {
		this.FsckOpt = FsckOpt;
	}

	public String getFstype() {
		return fstype;
	}

	public void setFstype(String fstype) {
		this.fstype = fstype;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getLimitation() {
		return limitation;
	}

	public void setLimitation(String limitation) {
		this.limitation = limitation;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getMountpoint() {
		return mountpoint;
	}

	public void setMountpoint(String mountpoint) {
		this.mountpoint = mountpoint;
	}

	public String getNetStorage() {
		return NetStorage;
	}

	public void setNetStorage(String NetStorage) {
		this.NetStorage = NetStorage;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getStopWhenRO() {
		return stopWhenRO;
	}

	public void setStopWhenRO(String stopWhenRO) {
		this.stopWhenRO = stopWhenRO;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

}
