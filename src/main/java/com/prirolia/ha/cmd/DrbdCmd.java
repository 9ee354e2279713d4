package com.prirolia.ha.cmd;

/**
 * 
 *         HA系统所需支持的drbd相关指令
 */
public class DrbdCmd {

	/**
	 * Prefixes end in a space so the resource name can be appended directly.
	 */
	public static String dumpxml = "drbdadm dump-xml "; // 资源名 获取资源配置文件数据
														// 原生指令

	public static String mirrorstatus = "nshamirror -display status-xml "; // 资源名
																			// 资源当前运行状态
																			// 每次只查看一个资源

	public static String drbdstatus = "drbdadm status "; // 资源名、-v、-s
															// 查看资源信息，可以指定资源
															// 原生指令

	public static String nshadumpxml = "nshamirror -display dump-xml "; // 资源名

	/**
	 * This one has no trailing space, so any appended argument needs its own leading space.
	 */
	public static String nshaonlinexml = "nshamirror -display online-xml -nonlog"; // 获取drbd在线资源状态
}
