/*
 * Holds a protocol string and a list of cSection entries. The constructor starts them as an empty
 * string and an empty list rather than null, so callers can append without a null check.
 */
package com.prirolia.ha.entity.drbd;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         Common 标签中的对象
 */

public class Common {

	String protocol; // 协议

	List<cSection> csections; // 配置段

	public Common() {
		protocol = "";
		csections = new ArrayList<cSection>();

	}

	public List<cSection> getCsections() {
		return csections;
	}

	public void setCsections(List<cSection> csections) {
		this.csections = csections;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
}
