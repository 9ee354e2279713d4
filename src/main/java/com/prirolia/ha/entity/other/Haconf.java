/*
 * Holds a cluster's settings in one object: the node list, cluster name, log file, timing and
 * watchdog values, lock disk, and other switches as strings. Each heartbeat channel kind (mcast,
 * ucast, mcast6, ucast6, serial) has its own string list, and domain_node is another list. No
 * field has a default and the class creates no lists, so a caller must set a list before adding to
 * it. Getters hand back the stored list itself, so changes made through it show in this object.
 */
package com.prirolia.ha.entity.other;

import java.util.List;

/**
 * 
 *         HA信息
 */
public class Haconf {

	private List<HaNode> nodes;
	private String clustername;
	private String logfile;
	/**
	 * keepalive, deadtime and watchdog are plain strings, so their units and numeric range are not
	 * checked here.
	 */
	private String keepalive;
	private String deadtime;
	private String watchdog;
	private String lockdisk;
	/**
	 * Each channel list keeps one string per configured channel, in the order the setter's list
	 * gives; no format is enforced.
	 */
	private List<String> mcast;
	private List<String> ucast;
	private List<String> mcast6;
	private List<String> ucast6;
	private List<String> serial;
	private String worklink;
	private String kernelpanic;
	private String maximization; // 最大化
	private String auto_failover;
	private String fence;
	private List<String> domain_node;

	public List<String> getDomain_node() {
		return domain_node;
	}

	public void setDomain_node(List<String> domain_node) {
		this.domain_node = domain_node;
	}

	/**
	 * The fence accessors are named getfence and setfence in lower case, unlike the other pairs,
	 * so code that calls getFence will not find them.
	 */
	public String getfence() {
		return fence;
	}

	public void setfence(String fence) {
		this.fence = fence;
	}

	public String getAuto_failover() {
		return auto_failover;
	}

	public void setAuto_failover(String auto_failover) {
		this.auto_failover = auto_failover;
	}

	public String getMaximization() {
		return maximization;
	}

	public void setMaximization(String maximization) {
		this.maximization = maximization;
	}

	public String getLogfile() {
		return logfile;
	}

	public void setLogfile(String logfile) {
		this.logfile = logfile;
	}

	public String getKeepalive() {
		return keepalive;
	}

	public void setKeepalive(String keepalive) {
		this.keepalive = keepalive;
	}

	public String getDeadtime() {
		return deadtime;
	}

	public void setDeadtime(String deadtime) {
		this.deadtime = deadtime;
	}

	public String getWatchdog() {
		return watchdog;
	}

	public void setWatchdog(String watchdog) {
		this.watchdog = watchdog;
	}

	public String getWorklink() {
		return worklink;
	}

	public void setWorklink(String worklink) {
		this.worklink = worklink;
	}

	public String getKernelpanic() {
		return kernelpanic;
	}

	public void setKernelpanic(String kernelpanic) {
		this.kernelpanic = kernelpanic;
	}

	public List<HaNode> getNodes() {
		return nodes;
	}

	public void setNodes(List<HaNode> nodes) {
		this.nodes = nodes;
	}

	public List<String> getMcast() {
		return mcast;
	}

	/**
	 * The mcast6 and ucast6 pairs sit between the mcast getter and setter; each pair reads and
	 * writes only its own field.
	 */
	public List<String> getMcast6() {
		return mcast6;
	}

	public void setMcast6(List<String> mcast6) {
		this.mcast6 = mcast6;
	}

	public List<String> getUcast6() {
		return ucast6;
	}

	public void setUcast6(List<String> ucast6) {
		this.ucast6 = ucast6;
	}

	public void setMcast(List<String> mcast) {
		this.mcast = mcast;
	}

	public List<String> getSerial() {
		return serial;
	}

	public void setSerial(List<String> serial) {
		this.serial = serial;
	}

	public List<String> getUcast() {
		return ucast;
	}

	public void setUcast(List<String> ucast) {
		this.ucast = ucast;
	}

	/**
	 * The lockdisk accessors are getLockDisk and setLockDisk, so bean-style property mapping sees
	 * "lockDisk", not the field's lower-case name.
	 */
	public String getLockDisk() {
		return lockdisk;
	}

	public void setLockDisk(String lockdisk) {
		this.lockdisk = lockdisk;
	}

	public String getClustername() {
		return clustername;
	}

	public void setClustername(String clustername) {
		this.clustername = clustername;
	}
}
