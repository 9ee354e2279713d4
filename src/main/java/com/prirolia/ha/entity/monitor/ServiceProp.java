/*
 * Holds a service's properties as strings: srvid, mgmt, auto_run, run_node and control. There are
 * no defaults, so each reads null until set.
 */
package com.prirolia.ha.entity.monitor;

/**
 * 服务属性
 *
 */
public class ServiceProp {
	
	private String srvid;
	private String mgmt;
	private String auto_run;
    private String run_node;
    private String control;
    
	public String getSrvid(){
		return srvid;
	}
	
	public void setSrvid(String srvid){
		 this.srvid=srvid;
	}
	
	public String getMgmt(){
		return mgmt;
	}
	
	public void setMgmt(String mgmt){
		 this.mgmt=mgmt;
	}

	public String getAuto_run() {
		return auto_run;
	}

	public void setAuto_run(String auto_run) {
		this.auto_run = auto_run;
	}

	/**
	 * run_node is stored as given to the setter; nothing here checks that it names a real node.
	 */
	public String getRun_node() {
		return run_node;
	}

	public void setRun_node(String run_node) {
		this.run_node = run_node;
	}

	public String getControl() {
		return control;
	}

	public void setControl(String control) {
		this.control = control;
	}

	
	

}
