package com.prirolia.ha.cmd;

/**
 * 
 *         HA系统所需支持的服务相关指令
 */

public class SrvDepCmd {

	/**
	 * Prefixes end in a space; the service name comes first, then any further arguments.
	 */
	public static String add = "nshasrv -add "; // 服务名

	public static String del = "nshasrv -delete "; // 服务名

	public static String modify = "nshasrv -modify "; // 服务名 参数名 参数值

	public static String link = "nshasrv -link "; // 服务名1 服务名2

	public static String unlink = "nshasrv -unlink "; // 服务名1 服务名2

	/**
	 * Order matters: the current running node comes before the target node.
	 */
	public static String migrate = "nshasrv -migrate "; // 服务名 运行节点 迁移节点

	public static String start = "nshasrv -start "; // 服务名 节点名

	public static String stop = "nshasrv -stop "; // 服务名 节点名

	public static String enable = "nshasrv -enable "; // 服务名

	public static String disabled = "nshasrv -disable "; // 服务名

	public static String clear = "nshasrv -clear "; // 服务名 节点名
}
