package com.prirolia.ha.cmd;

/**
 *         HA系统所需支持的集群相关指令
 */

public class HaconfCmd {

	/**
	 * Every command here is a prefix ending in a space; callers append the arguments listed beside
	 * it.
	 */
	public static String addname = "nshacluster -add "; // 集群名称

	public static String addhbmnic = "nshacluster -add -hb -mcast "; // 添加集群组播通道
																// 网卡名、组播地址、vlanid

	public static String addhbunic = "nshacluster -add -hb -ucast "; // 添加集群单播IP组

	public static String addhbmnic6 = "nshacluster -add -hb -mcast6 "; // 添加集群组播通道 网卡名
																// vlanid

	public static String addhbunic6 = "nshacluster -add -hb -ucast6 "; // 添加集群单播IP组
																// IP地址1
																// IP地址2

	public static String addhbserial = "nshacluster -add -hb -serial "; // 添加串口通道
																		// 通道名称
																		// 波特率、默认一位停止位。

	public static String addnode = "nshacluster -add -node "; // 添加集群节点 IP地址、节点顺序

	public static String addlockdisk = "nshacluster -add -lockdisk "; // 添加仲裁盘

	/**
	 * The delete commands take the channel's sequence number, not its address or name.
	 */
	public static String delhbmnic = "nshacluster -delete -hb -mcast "; // 删除集群组播通道
																	// 序号

	public static String delhbunic = "nshacluster -delete -hb -ucast "; // 删除单播IP组
																	// 序号

	public static String delhbmnic6 = "nshacluster -delete -hb -mcast6 "; // 删除集群组播通道
																		// 序号

	public static String delhbunic6 = "nshacluster -delete -hb -ucast6 "; // 删除单播IP组
																		// 序号

	public static String delhbserial = "nshacluster -delete -hb -serial "; // 删除串口通道
																		// 序号

	public static String delnode = "nshacluster -delete -node "; // 删除节点 是否同步删除节点上的数据

	public static String dellockdisk = "nshacluster -delete -lockdisk "; // 删除仲裁盘

	/**
	 * Takes the hb sequence number, then one of the parameter names listed, then the value.
	 */
	public static String modify = "nshacluster -modify "; // hb序号 hb参数 内容
															// hb参数
															// log_debug、syslog_level、debug、debug_flag、debug_level、deadtime、initdeadtime、warntime、interval、udpport、bcast、keepalive
															// 、watchdog、worklink、kernelpanic

	public static String addDomain = "nshacluster -add-domain "; // 添加域 域名、是否自动返切
	
	public static String delDomain = "nshacluster -del-domain "; // 删除域
}
