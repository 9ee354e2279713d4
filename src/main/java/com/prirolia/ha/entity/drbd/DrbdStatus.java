/*
 * Carries one status record entirely as strings: minor, name, cs, the paired fields ro1/ro2 and
 * ds1/ds2, ds, resynced_percent and finish. Setters store values as given with no parsing.
 */
package com.prirolia.ha.entity.drbd;

public class DrbdStatus {

	private String minor;

	private String name;

	private String cs;

	private String ro1;

	private String ro2;

	private String ds1;

	private String ds2;

	private String ds;

	/**
	 * Kept as a String, so any numeric formatting is left to whoever fills and reads it, and it is
	 * null until set.
	 */
	private String resynced_percent;

	private String finish;

	public String getMinor() {
		return minor;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCs() {
		return cs;
	}

	public void setCs(String cs) {
		this.cs = cs;
	}

	public String getRo1() {
		return ro1;
	}

	public void setRo1(String ro1) {
		this.ro1 = ro1;
	}

	public String getRo2() {
		return ro2;
	}

	public void setRo2(String ro2) {
		this.ro2 = ro2;
	}

	public String getDs1() {
		return ds1;
	}

	public void setDs1(String ds1) {
		this.ds1 = ds1;
	}

	public String getDs2() {
		return ds2;
	}

	public void setDs2(String ds2) {
		this.ds2 = ds2;
	}

	public String getDs() {
		return ds;
	}

	public void setDs(String ds) {
		this.ds = ds;
	}

	public String getResynced_percent() {
		return resynced_percent;
	}

	public void setResynced_percent(String resynced_percent) {
		this.resynced_percent = resynced_percent;
	}

	public String getFinish() {
		return finish;
	}

	public void setFinish(String finish) {
		this.finish = finish;
	}

}
