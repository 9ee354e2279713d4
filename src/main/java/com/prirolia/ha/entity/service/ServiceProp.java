/*
 * Holds a service's settings as plain strings, from start and stop timeouts to check interval,
 * error limit and node lists. Numbers and flags are kept as text, so any parsing and range
 * checking falls to whoever reads them, and every field is null until its setter is called.
 */
package com.prirolia.ha.entity.service;

/**
 * 业务属性
 */
public class ServiceProp {
	private String name;               //业务名字
	private String enabled;            //是否开机启动
	private String preferrednode;      //首选运行节点
	private String starttimeout;       //拉起超时时间
	private String stoptimeout;        //停止超时时间
	private String checkinterval;      //业务监测间隔
	private String checktimeout;        //单次监测超时时间
	private String maxerrcount;        //最大错误次数
	private String restartaftercheckfail;//失败后自动恢复
	/**
	 * Stored and returned like the other flags, as raw text with no default.
	 */
	private String startanyway;
	/**
	 * nodelist and autostartlist each hold a whole node collection as one String rather than a
	 * List, so splitting it is up to the reader.
	 */
	private String nodelist;             //node集合
	private String autostartlist;        //node集合
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEnabled() {
		return enabled;
	}
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	public String getPreferrednode() {
		return preferrednode;
	}
	public void setPreferrednode(String preferrednode) {
		this.preferrednode = preferrednode;
	}
	public String getStarttimeout() {
		return starttimeout;
	}
	public void setStarttimeout(String starttimeout) {
		this.starttimeout = starttimeout;
	}
	public String getStoptimeout() {
		return stoptimeout;
	}
	public void setStoptimeout(String stoptimeout) {
		this.stoptimeout = stoptimeout;
	}
	public String getCheckinterval() {
		return checkinterval;
	}
	public void setCheckinterval(String checkinterval) {
		this.checkinterval = checkinterval;
	}
	public String getChecktimeout() {
		return checktimeout;
	}
	public void setChecktimeout(String checktimeout) {
		this.checktimeout = checktimeout;
	}
	public String getMaxerrcount() {
		return maxerrcount;
	}
	public void setMaxerrcount(String maxerrcount) {
		this.maxerrcount = maxerrcount;
	}
	public String getRestartaftercheckfail() {
		return restartaftercheckfail;
	}
	public void setRestartaftercheckfail(String restartaftercheckfail) {
		this.restartaftercheckfail = restartaftercheckfail;
	}
	public String getStartanyway() {
		return startanyway;
	}
	public void setStartanyway(String startanyway) {
		this.startanyway = startanyway;
	}
	public String getNodelist() {
		return nodelist;
	}
	public void setNodelist(String nodelist) {
		this.nodelist = nodelist;
	}
	public String getAutostartlist() {
		return autostartlist;
	}
	public void setAutostartlist(String autostartlist) {
		this.autostartlist = autostartlist;
	}
}
