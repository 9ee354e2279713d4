/*
 * Holds a named entry with ico, level, an int status and x/y positions. status is the only int
 * field and reads 0 until setStatus is called. level and both positions are strings, so any
 * arithmetic on them needs parsing by the reader.
 */
package com.prirolia.ha.entity.other;

public class DepNode {

	private String name;

	private String ico;

	private String level;

	private int status;

	private String xposition;

	private String yposition;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getXposition() {
		return xposition;
	}

	public void setXposition(String xposition) {
		this.xposition = xposition;
	}

	public String getYposition() {
		return yposition;
	}

	public void setYposition(String yposition) {
		this.yposition = yposition;
	}

}
