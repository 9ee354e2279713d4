/*
 * Collects fixed command lines as public constants, so callers can run cluster, service, resource,
 * hostname and DRBD operations without repeating the strings. The class has no state and no
 * methods.
 */
package com.prirolia.ha.entity.service;

public class HACtrlCmd {
	
	public static final String HA_START = "cli cluster-start";
	public static final String HA_STOP  = "cli cluster-stop";
	public static final String SRV_ENABLE  = "cli service-enable";
	public static final String SRV_DISABLE = "cli service-disable";
	
   // 服务管理
	public static final String SRV_START     = "cli service-start";
	public static final String SRV_STOP      = "cli service-stop";
	public static final String SRV_MIGRATE   = "cli service-migrate";
	public static final String SRV_CLEAR_FAULT = "cli clear-fault";
	
	//HA重启，修改主机名
	public static final String HA_RESTART_ONLY = "cli cluster-restart-only";
	public static final String HOSTNAME_MODIFY = "cli hostname-modify";
   
	//资源管理
	public static final String START_RSC = "cli resource-start";
	public static final String STOP_RSC =  "cli resource-stop";
	public static final String MGE_RSC  =  "cli resource-enable";
	
	/**
	 * Unlike the cli entries above, these two call the drbd init script by its absolute path.
	 */
	public static final String DRBD_START = "/etc/init.d/drbd start";
	public static final String DRBD_STOP  = "/etc/init.d/drbd stop";
}
