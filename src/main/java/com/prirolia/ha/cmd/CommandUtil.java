/*
 * Runs shell commands through CommandExecutor and builds the command lines that reach the other
 * cluster nodes listed in HaCf.nodes. getLocalHostName caches the local hostname, and
 * getHaNodeIpMap turns the node list into name-to-addresses pairs. runOnNode and SyncConfig
 * compare the two to decide which nodes need tclient. The helpers that assemble command lines pass
 * paths, addresses and commands through quote. logged writes each command and its result at info
 * level, while runOnNode logs them at debug level.
 */
package com.prirolia.ha.cmd;

import com.prirolia.ha.entity.other.HaNode;
import com.prirolia.ha.web.servlet.HaCf;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 执行系统命令及集群节点相关操作的工具类
 */
public class CommandUtil {

	private static Logger logger = Logger.getLogger(CommandUtil.class);

	/**
	 * Set only by a successful hostname call, so a failed lookup is tried again on the next call.
	 */
	private static String localHostName = null;

	public static CommandResult getBashCommandResult(String cmd) {
		return CommandExecutor.executeBashCommand(cmd);
	}

	public static CommandResult getBashCommandResult(String cmd, int timeout) {
		return CommandExecutor.executeBashCommand(cmd, timeout);
	}

	/**
	 * 本机主机名（hostname 的输出），首次取得后缓存
	 */
	public static String getLocalHostName() {
		if (localHostName == null) {
			CommandResult cr = getBashCommandResult("hostname");
			if (cr.isSuccess()) {
				// trim drops the trailing newline that hostname prints.
				localHostName = cr.getStdOut().trim();
			} else {
				// On failure "" is returned without caching, so runOnNode then treats every
				// non-empty node name as remote.
				logger.info("return code: " + cr.getExitValue());
				logger.info("return error: " + cr.getErrorOut());
				return "";
			}
		}
		return localHostName;
	}

	/**
	 * ha.cf 中各 node 行：节点名 -> 该节点的地址，按 ha.cf 中的顺序
	 */
	public static Map<String, String[]> getHaNodeIpMap() {
		// Insertion order keeps the ha.cf order, which getRemoteHostName relies on. A repeated
		// name replaces the addresses but keeps its first position.
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		// Iterates a new list built from HaCf.nodes rather than the shared list itself.
		for (HaNode node : new ArrayList<HaNode>(HaCf.nodes)) {
			String prop = node.getProp() == null ? "" : node.getProp().trim();
			// Example: prop " a  b " gives ["a","b"], and a null or blank prop gives an empty
			// array.
			map.put(node.getName(), prop.equals("") ? new String[0] : prop.split("\\s+"));
		}
		return map;
	}

	/**
	 * ha.cf 中第一个不是本机的节点名，没有时为 ""
	 */
	public static String getRemoteHostName() {
		String local = getLocalHostName();
		for (String name : getHaNodeIpMap().keySet()) {
			if (!name.equals(local)) {
				return name;
			}
		}
		return "";
	}

	private static String quote(String s) {
		// Single-quotes the value for bash, turning each ' into '\'' so the quote closes, escapes
		// and reopens: it's becomes 'it'\''s', and null becomes 'null'.
		return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
	}

	private static String joinIps(String[] ips) {
		StringBuilder sb = new StringBuilder();
		if (ips != null) {
			for (String ip : ips) {
				// Comma-joined, so ["a","b"] gives "a,b", and a null or empty array gives "".
				sb.append(sb.length() > 0 ? "," : "").append(ip);
			}
		}
		return sb.toString();
	}

	/**
	 * 通过节点客户端 tclient 在给定地址的节点上执行命令
	 */
	public static String getTClientCmd(String cmd, String[] ips) {
		// Nested quoting example: cmd test -e '/x' with ips ["a","b"] gives tclient -ip 'a,b' -cmd
		// 'test -e '\''/x'\'''.
		return "tclient -ip " + quote(joinIps(ips)) + " -cmd " + quote(cmd);
	}

	/**
	 * 通过节点客户端 tclient 在远端站点的地址上执行命令
	 */
	public static String getTClientRcsCmd(String cmd, String ip) {
		return "tclient -rcs " + quote(ip) + " -cmd " + quote(cmd);
	}

	/**
	 * 在节点上执行命令：本机直接执行，其他节点经 tclient 执行
	 */
	private static CommandResult runOnNode(String node, String cmd) {
		if (!getLocalHostName().equals(node)) {
			// A node name missing from ha.cf gets null addresses, which joinIps turns into -ip ''.
			cmd = getTClientCmd(cmd, getHaNodeIpMap().get(node));
		}
		CommandResult cr = getBashCommandResult(cmd);
		logger.debug(cmd);
		logger.debug("return code: " + cr.getExitValue());
		logger.debug("return error: " + cr.getErrorOut());
		logger.debug("return output: " + cr.getStdOut());
		return cr;
	}

	public static boolean checkFileExist(String node, String path) {
		return runOnNode(node, "test -e " + quote(path)).isSuccess();
	}

	public static boolean checkBlockExist(String node, String path) {
		return runOnNode(node, "test -b " + quote(path)).isSuccess();
	}

	/**
	 * HA 进程状态：newstartha -s 返回 0 为运行，3 为停止
	 */
	public static boolean isHaProcessExist(String node) {
		// Any result that isSuccess rejects, not only exit 3, reads as not running.
		return runOnNode(node, "newstartha -s").isSuccess();
	}

	private static CommandResult logged(String cmd) {
		CommandResult cr = getBashCommandResult(cmd);
		logger.info(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		return cr;
	}

	/**
	 * Overwrites any earlier path.bak. RollBack copies that file back, so it restores only after a
	 * BackUpFile.
	 */
	public static boolean BackUpFile(String path) {
		return logged("cp -f " + quote(path) + " " + quote(path + ".bak")).isSuccess();
	}

	public static boolean RollBack(String path) {
		return logged("cp -f " + quote(path + ".bak") + " " + quote(path)).isSuccess();
	}

	public static boolean DeleteHACF(String path) {
		// rm -f exits 0 when the file is already absent, so a missing file still counts as
		// success.
		return logged("rm -f " + quote(path)).isSuccess();
	}

	/**
	 * 将文件经 tclient 发送到 ha.cf 中的其他节点，全部成功（或没有其他节点）时为 true
	 */
	public static boolean SyncConfig(String path) {
		boolean ret = true;
		String local = getLocalHostName();
		for (Map.Entry<String, String[]> e : getHaNodeIpMap().entrySet()) {
			if (!e.getKey().equals(local)) {
				String cmd = "tclient -ip " + quote(joinIps(e.getValue())) + " -put " + quote(path);
				// logged is evaluated before && ret so that every remote node is tried even after
				// a failure. With ret first, short-circuiting would skip the remaining nodes.
				ret = logged(cmd).isSuccess() && ret;
			}
		}
		return ret;
	}

	private static String display(String item, String failed) {
		CommandResult cr = logged("nshacluster -display " + item);
		// Returns the trimmed stdout on success, otherwise the caller's fallback.
		return cr.isSuccess() ? cr.getStdOut().trim() : failed;
	}

	public static int getProduct() {
		try {
			// Output "1\n" trims to 1. Failed or non-numeric output gives 0.
			return Integer.parseInt(display("product", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getHAVersion() {
		return display("version", "");
	}

	public static String getSN() {
		return display("sn", "");
	}

	public static String getLicenseDay() {
		return display("license", "0");
	}

	/**
	 * HA 日志文件（ha.cf 的 logfile）中含有 searchtext 的行，为空时返回全部行
	 */
	public static String[] getNeedLogs(String searchtext) {
		List<String> lines = new ArrayList<String>();
		String logfile = HaCf.haconf.getLogfile();
		// With no logfile set, an empty array is returned without touching the disk.
		if (logfile == null) {
			return new String[0];
		}
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(logfile), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// null and "" both match every line, since any line contains "".
				if (searchtext == null || line.contains(searchtext)) {
					lines.add(line);
				}
			}
			br.close();
		} catch (Exception e) {
			// A read error is logged, and the lines read before it are still returned.
			logger.info("read log file " + logfile + " failed: " + e.getMessage());
		}
		return lines.toArray(new String[0]);
	}

	/**
	 * 本机网卡名称
	 */
	public static String[] getAllNic() {
		CommandResult cr = getBashCommandResult("ls /sys/class/net");
		if (!cr.isSuccess()) {
			return null;
		}
		// ls prints one name per entry. An empty listing yields a one-element array holding "".
		return cr.getStdOut().trim().split("\\s+");
	}

	/**
	 * 地址是否空闲（ping 一次无应答）
	 */
	public static boolean testIp(String ip) {
		// ping -c 1 -W 1 sends one probe and waits about a second. Any failing exit reads as free,
		// so true means no reply was seen.
		return !getBashCommandResult("ping -c 1 -W 1 " + quote(ip)).isSuccess();
	}

	public static boolean checkdisk(String path) {
		// Runs the same test -b as checkBlockExist, but always on this machine and without
		// tclient.
		return getBashCommandResult("test -b " + quote(path)).isSuccess();
	}

	public static boolean checklvm(String path) {
		// Relies only on the exit result of lvs; its output is discarded.
		return getBashCommandResult("lvs " + quote(path)).isSuccess();
	}
}
