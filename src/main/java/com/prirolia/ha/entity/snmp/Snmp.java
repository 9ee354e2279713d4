/*
 * Carries SNMP settings: the rw community, client address and port as text, one Sourcetrap and a
 * list of Trap2sink entries. It only stores and returns these values and checks none of them.
 */
package com.prirolia.ha.entity.snmp;

import java.util.List;

public class Snmp {

	private String rwcommunity;
	private String clientaddr;
	/**
	 * snmp源端属性
	 */
	private Sourcetrap sourcetrap;

	/**
	 * IP团集合
	 */
	private List<Trap2sink> trap2sinks;

	/**
	 * The port is kept as text like the other scalars, so it is not checked to be numeric here.
	 */
	private String port;

	public Sourcetrap getSourcetrap() {
		return sourcetrap;
	}

	public void setSourcetrap(Sourcetrap sourcetrap) {
		this.sourcetrap = sourcetrap;
	}

	public List<Trap2sink> getTrap2sinks() {
		return trap2sinks;
	}

	public void setTrap2sinks(List<Trap2sink> trap2sinks) {
		this.trap2sinks = trap2sinks;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getRwcommunity() {
		return rwcommunity;
	}

	public void setRwcommunity(String rwcommunity) {
		this.rwcommunity = rwcommunity;
	}

	public String getClientaddr() {
		return clientaddr;
	}

	public void setClientaddr(String clientaddr) {
		this.clientaddr = clientaddr;
	}

}
