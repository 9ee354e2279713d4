/*
 * Gathers one service: a ServiceProp plus lists of App, DiskMount, IpMirror, Nic and Resdep
 * entries. Each list is a separate field stored by reference, and any of them stays null until
 * set, so readers should check before iterating a resource kind that may be absent.
 */
package com.prirolia.ha.entity.service;

import java.util.List;

public class Service {

	private ServiceProp serviceprop;

	private List<App> apps;

	private List<DiskMount> diskmounts;

	private List<IpMirror> ipmirrors;

	private List<Nic> nics;

	private List<Resdep> resdeps;

	public ServiceProp getServiceprop() {
		return serviceprop;
	}

	public void setServiceprop(ServiceProp serviceprop) {
		this.serviceprop = serviceprop;
	}

	public List<App> getApps() {
		return apps;
	}

	public void setApps(List<App> apps) {
		this.apps = apps;
	}

	public List<DiskMount> getDiskmounts() {
		return diskmounts;
	}

	public void setDiskmounts(List<DiskMount> diskmounts) {
		this.diskmounts = diskmounts;
	}

	public List<IpMirror> getIpmirrors() {
		return ipmirrors;
	}

	public void setIpmirrors(List<IpMirror> ipmirrors) {
		this.ipmirrors = ipmirrors;
	}

	public List<Nic> getNics() {
		return nics;
	}

	public void setNics(List<Nic> nics) {
		this.nics = nics;
	}

	public List<Resdep> getResdeps() {
		return resdeps;
	}

	public void setResdeps(List<Resdep> resdeps) {
		this.resdeps = resdeps;
	}

}
