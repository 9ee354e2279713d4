/*
 * Holds nshasnmp command prefixes for SNMP users, the source IP and trap targets. Each ends in a
 * space so arguments can be appended, while display takes none.
 */
package com.prirolia.ha.cmd;

/**
 * 
 *         HA系统所需支持的snmp相关指令
 */

public class SnmpCmd {

	public static String add = "nshasnmp -add "; // 用户名、密码、加密模式、加密传输、加密传输密码、snmp版本

	public static String addsourceip = "nshasnmp -add -sourceip "; // IP地址

	public static String addtrapip = "nshasnmp -add -trapip "; // 用户名、IP地址、端口、密码

	public static String deltrapip = "nshasnmp -delete -trapip "; // IP地址

	public static String delete = "nshasnmp -delete "; // 清空

	public static String modify = "nshasnmp -modify "; // 用户名、新用户名、密码、加密模式、加密传输、加密传输密码、snmp版本

	public static String display = "nshasnmp -display "; // 空
}
