/*
 * Holds the command prefixes for the nshares resource tool. Each string ends in a space, so a
 * caller appends the resource name and any further arguments directly after it.
 */
package com.prirolia.ha.cmd;

/**
 * 
 *         HA系统所需支持的资源相关指令
 */

public class ResDepCmd {

	public static String add = "nshares -add "; // 资源名

	public static String del = "nshares -delete "; // 资源名

	public static String modify = "nshares -modify "; // 资源名-参数名、参数值

	public static String link = "nshares -link "; // 资源1、资源2

	public static String unlink = "nshares -unlink "; // 资源1、资源2

	public static String start = "nshares -start "; // 资源名、节点名

	public static String stop = "nshares -stop "; // 资源名、节点名

	public static String enable = "nshares -enable "; // 资源名

	/**
	 * The field is named disabled, but the flag it builds is -disable.
	 */
	public static String disabled = "nshares -disable "; // 资源名

	public static String critical = "nshares -critical "; // 资源名

	public static String noncritical = "nshares -noncritical "; // 资源名
}
