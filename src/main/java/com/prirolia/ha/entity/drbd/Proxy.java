/*
 * Holds a proxy's hostname and two G_form values, inside and outside.
 */
package com.prirolia.ha.entity.drbd;

public class Proxy {

	String hostname;

	G_form inside;

	G_form outside;

	/**
	 * Creates both G_form objects so neither starts as null; hostname stays null until set.
	 */
	public Proxy() {
		inside = new G_form();
		outside = new G_form();
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public G_form getInside() {
		return inside;
	}

	public void setInside(G_form inside) {
		this.inside = inside;
	}

	public G_form getOutside() {
		return outside;
	}

	public void setOutside(G_form outside) {
		this.outside = outside;
	}
}
