/*
 * Groups one NicProp with the list of per-node MemberProp entries that share it; the list is
 * stored and returned as given.
 */
package com.prirolia.ha.entity.service;

import java.util.List;

public class Nic {
	
	private NicProp nicprop;
	
	private List<MemberProp> memberprops;

	public NicProp getNicprop() {
		return nicprop;
	}

	public void setNicprop(NicProp nicprop) {
		this.nicprop = nicprop;
	}

	public List<MemberProp> getMemberprops() {
		return memberprops;
	}

	public void setMemberprops(List<MemberProp> memberprops) {
		this.memberprops = memberprops;
	}
	 
}
