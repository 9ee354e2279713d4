/*
 * Serves the HA cluster monitor page over HTTP. A GET with act=get returns a JSON snapshot of
 * services, nodes, lock disks and mirror state, and attaches an MD5 of that snapshot. Other
 * actions start or stop HA nodes, services and resources, or run mirror checks. Each action builds
 * a bash command, quoting the arguments with shellArg, runs it through CommandUtil with a timeout,
 * and maps the exit status to a small JSON reply. The fields oldtime, retflag and gettext are
 * shared across requests and cache the snapshot so that parallel polls do not rebuild it.
 */
package com.prirolia.ha.http.action;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.cmd.DrbdCmd;
import com.prirolia.ha.cmd.ResDepCmd;
import com.prirolia.ha.cmd.SrvDepCmd;
import com.prirolia.ha.entity.drbd.DrbdStatus;
import com.prirolia.ha.entity.drbd.NodeStatus;
import com.prirolia.ha.entity.drbd.Resource;
import com.prirolia.ha.entity.monitor.Node;
import com.prirolia.ha.entity.monitor.Service;
import com.prirolia.ha.entity.other.HaNode;
import com.prirolia.ha.entity.other.Haconf;
import com.prirolia.ha.entity.other.LockDisk;
import com.prirolia.ha.http.core.Request;
import com.prirolia.ha.http.core.Response;
import com.prirolia.ha.http.impl.HttpHandler;
import com.prirolia.ha.util.MD5;
import com.prirolia.ha.util.XmlUtil;
import com.prirolia.ha.web.servlet.DrbdXml;
import com.prirolia.ha.web.servlet.HaCf;
import com.prirolia.ha.web.servlet.OSType;
import com.prirolia.ha.web.servlet.OnlineStatusXml;
import com.prirolia.ha.web.servlet.ProcDrbd;
import com.prirolia.ha.web.servlet.ProcDrbdStatus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * One instance handles every request, so its fields are read and written by concurrent threads
 * without locking; only volatile visibility is relied on.
 */
public class MonitorHandler extends HttpHandler {
	private static Logger logger = Logger.getLogger(MonitorHandler.class);
	/**
	 * Read once at construction; doPost refreshes it, but doGet and getXmlParm use whatever value
	 * was last stored.
	 */
	private int product = OSType.getProduct();
	/**
	 * Time in epoch milliseconds when the most recent snapshot build started, or 0 before the
	 * first build.
	 */
	private volatile long oldtime = 0;
	/**
	 * Set to false while a snapshot build is running, so other GET requests return the cached text
	 * instead of starting another build.
	 */
	private volatile boolean retflag = true;
	/**
	 * Last snapshot returned by getXmlParm; "" until the first build finishes.
	 */
	private volatile String gettext = "";

	@Override
	public void doGet(Request request, Response response) {
		String result = "";
		// act must be present, because equals is called on it directly.
		String act = request.getParamter("act");
		/** 获取资源信息 **/
		HaCf.Reload();
		if (act.equals("get")) {
			Date date = new Date();
			// A rebuild is needed when there is no cache or at least 1500 ms have passed. For
			// example, with a last build at 10000 ms, a request at 11200 gets the cache and a
			// request at 11600 rebuilds.
			if (gettext == "" || oldtime == 0
					|| date.getTime() - oldtime >= 1500) {
				// retflag is true when no other build is in progress, so this request claims the
				// build.
				if (retflag) {
					retflag = false;
					// The timestamp is set before the slow build, so requests arriving during the
					// build fall into the cached branch.
					oldtime = date.getTime();
					result = getXmlParm();
					retflag = true;
					gettext = result;
				} else if ((date.getTime() - oldtime) > (1000 * 10)) {
					retflag = false;
					oldtime = date.getTime();
					result = getXmlParm();
					retflag = true;
					gettext = result;
				} else {
					// A build started under 10 s ago is still running, so the previous snapshot is
					// served.
					result = gettext;
				}
			} else {
				result = gettext;
			}
		} else if (act.equals("disabled")) {
			String name = request.getParamter("name");
			result = Disabled(name);
		}
		// An unknown act writes an empty body.
		response.write(result);
	}

	@Override
	public void doPost(Request request, Response response) {
		String result = "";
		String act = request.getParamter("act");
		HaCf.Reload();
		// Refreshed on each POST, so the product checks in getProcessByMirror see the current
		// value.
		product = OSType.getProduct();
		/** 操作主机 **/
		if (act.equals("start")) {
			/** 启动主机 **/
			String node = request.getParamter("node");
			// A missing node becomes ""; for stop, StopHA treats "" as every configured node.
			if (node == null)
				node = "";
			result = StartHA(node);
		} else if (act.equals("stop")) {
			String node = request.getParamter("node");
			if (node == null)
				node = "";
			result = StopHA(node);
		}
		/** 操作资源 **/
		else if (act.equals("srvstart")) {
			/** 启动资源 **/
			String name = request.getParamter("name");
			String node = request.getParamter("node");
			result = SrvStart(node, name);
		} else if (act.equals("srvstop")) {
			/** 关闭资源 **/
			String name = request.getParamter("name");
			result = SrvStop(name);
		} else if (act.equals("resstart")) {
			/** 启动资源 **/
			String name = request.getParamter("name");
			result = ResStart(name);
		} else if (act.equals("resstop")) {
			/** 关闭资源 **/
			String name = request.getParamter("name");
			result = ResStop(name);
		} else if (act.equals("migrate")) {
			/** 资源迁移 **/
			String name = request.getParamter("name");
			String node = request.getParamter("node");
			result = Migrate(node, name);
		} else if (act.equals("enable")) {
			/** 保持资源 **/
			String name = request.getParamter("name");
			result = Enable(name);
		} else if (act.equals("disabled")) {
			/** 释放资源 **/
			String name = request.getParamter("name");
			result = Disabled(name);
		} else if (act.equals("clear")) {
			/** 清除资源 **/
			String srvname = request.getParamter("name");
			String node = request.getParamter("node");
			result = Clear(srvname, node);
		}
		/** 高级选项 **/
		else if (act.equals("Verify-Data-Consistency")) {
			/** 数据一致性验证 **/
			String name = request.getParamter("name");
			String node = request.getParamter("node");
			result = VerifyDataConsistency(node, name);
		} else if (act.equals("Break-Data-Heal")) {
			/** 脑裂数据恢复 **/
			String name = request.getParamter("name");
			String node = request.getParamter("node");
			result = BreakDataHeal(node, name);
		} else if (act.equals("checkBlock")) {
			String name = request.getParamter("name");
			result = checkBlock(name);
		} else if (act.equals("stopHaPro")) {
			String startNode = request.getParamter("startNode");
			result = stopHaPro(startNode);
		} else if (act.equals("getProcessByMirror")) {
			String pNode = request.getParamter("pNode");
			result = getProcessByMirror(pNode);
		}
		response.write(result);
	}

	/** Quotes a value for bash unless it only holds safe characters; a missing value gives "". */
	private static String shellArg(String value) {
		if (value == null) {
			return "";
		}
		if (value.matches("[A-Za-z0-9_.:@%+=,/-]*")) {
			return value;
		}
		return "'" + value.replace("'", "'\\''") + "'";
	}

	private String Clear(String srvname, String node) {
		JSONObject json = new JSONObject();
		String cmd = "";
		// The SrvDepCmd and ResDepCmd prefixes are joined to the name with no space, so each
		// constant has to provide its own separator.
		cmd = SrvDepCmd.clear + shellArg(srvname) + " " + shellArg(node);
		logger.info(cmd);
		// The timeout is 1000*60*3 = 180000 ms, which is three minutes. On failure the command's
		// stderr becomes msg in the reply.
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 1000 * 60 * 3);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (cr.isSuccess()) {
			json.put("result", "success");
		} else {
			json.put("result", "failed");
			json.put("msg", cr.getErrorOut());
		}
		return json.toString();
	}

	/**
	 * Runs SrvDepCmd.disabled for the named service and replies with success, or with failed plus
	 * stderr.
	 */
	private String Disabled(String name) {
		JSONObject json = new JSONObject();
		String cmd = SrvDepCmd.disabled + shellArg(name);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 1000 * 60 * 3);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (cr.isSuccess()) {
			json.put("result", "success");
		} else {
			json.put("result", "failed");
			json.put("msg", cr.getErrorOut());
		}
		return json.toString();
	}

	/**
	 * Runs SrvDepCmd.enable for the named service and maps the exit status the same way as
	 * Disabled.
	 */
	private String Enable(String name) {
		JSONObject json = new JSONObject();
		String cmd = SrvDepCmd.enable + shellArg(name);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 1000 * 60 * 3);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (cr.isSuccess()) {
			json.put("result", "success");
		} else {
			json.put("result", "failed");
			json.put("msg", cr.getErrorOut());
		}
		return json.toString();
	}

	/**
	 * Migrates a service to a node. An instance suffix is passed to the command as its own
	 * argument.
	 */
	private String Migrate(String node, String name) {
		JSONObject json = new JSONObject();
		String mid = "";
		// indexOf > 0 only matches a suffix after the first character. For web:1, mid is "1" and
		// name becomes web, so the command is migrate web 1 node.
		if (name.indexOf(":0") > 0 || name.indexOf(":1") > 0) {
			mid = name.substring(name.length() - 1, name.length());
			// replace removes every occurrence of :0 and :1 in the name, not just a trailing one.
			name = name.replace(":1", "");
			name = name.replace(":0", "");
		}
		String cmd = SrvDepCmd.migrate + shellArg(name) + " ";
		// mid is only appended when the suffix branch ran and set it.
		if (mid != "") {
			cmd += shellArg(mid) + " ";
		}
		cmd += shellArg(node);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 1000 * 60 * 3);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (cr.isSuccess()) {
			json.put("result", "success");
		} else {
			json.put("result", "failed");
			json.put("msg", cr.getErrorOut());
		}
		return json.toString();
	}

	/**
	 * Stops a resource through ResDepCmd.stop with a three-minute limit.
	 */
	private String ResStop(String name) {
		JSONObject json = new JSONObject();
		String cmd = ResDepCmd.stop + shellArg(name);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 1000 * 60 * 3);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (cr.isSuccess()) {
			json.put("result", "success");
		} else {
			json.put("result", "failed");
			json.put("msg", cr.getErrorOut());
		}
		return json.toString();
	}

	/**
	 * Starts a resource through ResDepCmd.start, with the same reply format.
	 */
	private String ResStart(String name) {
		JSONObject json = new JSONObject();
		String cmd = ResDepCmd.start + shellArg(name);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 1000 * 60 * 3);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (cr.isSuccess()) {
			json.put("result", "success");
		} else {
			json.put("result", "failed");
			json.put("msg", cr.getErrorOut());
		}
		return json.toString();
	}

	/**
	 * Stops a service through SrvDepCmd.stop, with the name as the only argument.
	 */
	private String SrvStop(String name) {
		JSONObject json = new JSONObject();
		String cmd = SrvDepCmd.stop + shellArg(name);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 1000 * 60 * 3);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (cr.isSuccess()) {
			json.put("result", "success");
		} else {
			json.put("result", "failed");
			json.put("msg", cr.getErrorOut());
		}
		return json.toString();
	}

	/**
	 * Starts a service, passing the name before the node. A null node quotes to "", which leaves
	 * only the name.
	 */
	private String SrvStart(String node, String name) {
		JSONObject json = new JSONObject();
		String cmd = SrvDepCmd.start + shellArg(name) + " " + shellArg(node);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 1000 * 60 * 3);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (cr.isSuccess()) {
			json.put("result", "success");
		} else {
			json.put("result", "failed");
			json.put("msg", cr.getErrorOut());
		}
		return json.toString();
	}

	/**
	 * Reports what fraction of the nodes have their HA process stopped, and returns the nodes
	 * still running so the caller can pass them back as startNode on the next poll.
	 */
	private String stopHaPro(String startNode) {
		JSONObject json = new JSONObject();
		String node = "";
		HaCf.Reload();
		List<Haconf> list = HaCf.haconfs;
		// node的个数
		int nodeSize = list.get(0).getNodes().size();
		// 结果=(nodeSize-processNode)/nodeSize;
		double process = 0;
		List<String> listNode = new ArrayList<String>();
		// startNode为""或null时
		if (startNode == null || startNode.equals("")) {
			// 所有节点都在运行
			for (int i = 0; i < nodeSize; i++) {
				listNode.add(list.get(0).getNodes().get(i).getName());
			}
		} else {
			// A comma-separated list limits the checks to those nodes, while the denominator stays
			// the configured node count.
			String[] startNodes = startNode.split(",");
			// listNode接收正在运行进程的节点
			for (int j = 0; j < startNodes.length; j++) {
				listNode.add(startNodes[j]);
			}
		}
		for (int m = 0; m < listNode.size(); m++) {
			String cmd = "/usr/lib64/newstartha/newstartha -s";
			node = listNode.get(m);
			// getTClientCmd wraps the command so that it runs on the node whose address
			// getHaNodeIpMap returns for that name.
			cmd = CommandUtil.getTClientCmd(cmd, CommandUtil.getHaNodeIpMap()
					.get(node));
			CommandResult cr = CommandUtil.getBashCommandResult(cmd);
			logger.info(cmd);
			logger.info(cr.getExitValue());
			// node节点没有启动，从List中删除此节点
			if (cr.getExitValue() == 3) {
				// After a removal the next node moves into index m, so m is decremented to avoid
				// skipping it.
				listNode.remove(m);
				m--;
			}
		}
		// 计算结果
		process = (double) (nodeSize - listNode.size()) / nodeSize;
		// 得到正在运行进程节点的字符串
		StringBuffer newNodeStr = new StringBuffer();
		for (int k = 0; k < listNode.size(); k++) {
			newNodeStr.append(",");
			newNodeStr.append(listNode.get(k));
		}
		// The pattern gives exactly three decimals, for example 1/3 becomes 0.333.
		json.put("result", new DecimalFormat("######0.000").format(process));
		// newNodeStr不为空时
		if (newNodeStr.length() != 0) {
			json.put("newNodeStr",
					newNodeStr.toString().substring(1,
							newNodeStr.toString().length()));
		} else {
			json.put("newNodeStr", "");
		}
		return json.toString();
	}

	/**
	 * Stops HA either on one node or on every node of the first haconf entry.
	 */
	private String StopHA(String node) {
		JSONObject json = new JSONObject();
		String cmd = "";
		if (node.equals("")) {
			HaCf.Reload();
			List<Haconf> list = HaCf.haconfs;
			CommandResult cr = null;
			// Each node is stopped remotely with a three-minute limit, and the loop stops at the
			// first failure.
			for (int m = 0; m < list.get(0).getNodes().size(); m++) {
				node = list.get(0).getNodes().get(m).getName();
				// These node names come from configuration and are not passed through shellArg.
				cmd = "nshastop " + node;
				cmd = CommandUtil.getTClientCmd(cmd, CommandUtil
						.getHaNodeIpMap().get(node));
				cr = CommandUtil.getBashCommandResult(cmd, 1000 * 60 * 3);
				logger.info(cmd);
				logger.info("return code: " + cr.getExitValue());
				logger.info("return error: " + cr.getErrorOut());
				logger.info("return output: " + cr.getStdOut());
				if (!cr.isSuccess())
					break;
			}
			// cr holds the last command that ran, which is either the one that failed or the one
			// for the final node.
			if (cr.isSuccess()) {
				json.put("result", "success");
			} else {
				json.put("result", "failed");
				json.put("msg", cr.getErrorOut());
			}
		} else {
			// A single named node is stopped with the local command and a 30-minute limit (1800000
			// ms).
			cmd = "nshastop " + shellArg(node);
			logger.info(cmd);
			CommandResult cr = CommandUtil.getBashCommandResult(cmd,
					1000 * 60 * 30);
			logger.info("return code: " + cr.getExitValue());
			logger.info("return error: " + cr.getErrorOut());
			logger.info("return output: " + cr.getStdOut());
			if (cr.isSuccess()) {
				json.put("result", "success");
			} else {
				json.put("result", "failed");
				json.put("msg", cr.getErrorOut());
			}
		}
		return json.toString();
	}

	/**
	 * Starts HA on a node. An empty node leaves the command with no argument after nshastart.
	 */
	private String StartHA(String node) {
		JSONObject json = new JSONObject();
		String cmd = "";
		cmd = "nshastart " + shellArg(node);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 1000 * 60 * 3);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (cr.isSuccess()) {
			json.put("result", "success");
		} else {
			json.put("result", "failed");
			json.put("msg", cr.getErrorOut());
		}
		return json.toString();
	}

	/**
	 * 获取镜像页面数据
	 */
	private String getProcessByMirror(String primaryNode) {
		Map<String, Object> map = new HashMap<String, Object>();
		String result = "";
		boolean isHacfExist = CommandUtil.checkFileExist(primaryNode,
				"/etc/ha.d/ha.cf");
		boolean isHalicExist = CommandUtil.checkFileExist(primaryNode,
				"/etc/ha.d/lic/newstartha.lic");
		boolean isDrbdExist = CommandUtil.checkFileExist(primaryNode,
				"/proc/drbd");
		// The grep finds an ro: line in /proc/drbd, and its exit value 0 is one of the conditions
		// for reading mirror status.
		String catCmd = CommandUtil.getTClientCmd(
				"cat /proc/drbd  |grep ro: >/dev/null 2>&1",
				CommandUtil.getHaNodeIpMap().get(primaryNode));
		CommandResult catCr = CommandUtil.getBashCommandResult(catCmd);
		List<DrbdStatus> dss = new ArrayList<DrbdStatus>();
		if ((product == 2 || product == 3 || product == 5) && isHacfExist
				&& isHalicExist && isDrbdExist && catCr.getExitValue() == 0) {
			XmlUtil xu = new XmlUtil();
			Document doc = null;
			String cmdDrbdStatus = CommandUtil.getTClientCmd(
					DrbdCmd.mirrorstatus,
					CommandUtil.getHaNodeIpMap().get(primaryNode));
			CommandResult cr = CommandUtil.getBashCommandResult(cmdDrbdStatus);
			logger.info("return code: " + cr.getExitValue());
			logger.info("return error: " + cr.getErrorOut());
			logger.info("return output: " + cr.getStdOut());
			// ProcDrbd.dss is a shared static list. Clearing it first means a failed command or
			// empty output gives an empty mirror list.
			ProcDrbd.dss.clear();// 清空内存
			if (cr.isSuccess()) {
				String str = cr.getStdOut();
				// indexOf > 0 needs resource to appear after the first character of the output.
				// Only then is the text parsed as XML, and getDrbdStatusElement fills
				// ProcDrbd.dss.
				if (str != null && !str.equals(" ") && str.indexOf("resource") > 0) {
					doc = xu.readstr(str);
					Element root = xu.getRootElement(doc);
					xu.getDrbdStatusElement(root);
				}
			}
			// dss refers to the shared static list rather than a copy.
			dss=ProcDrbd.dss;
		}
		map.put("mirror", dss);
		// fromObject wraps the map as [{...}], and substring removes the brackets. The MD5 is
		// taken over the snapshot without an md5 key, then added, and the map is serialized again.
		JSONArray jsonarry = JSONArray.fromObject(map);
		String md5 = MD5.getMD5ofStr(jsonarry.toString().substring(1,
				jsonarry.toString().length() - 1));
		map.put("md5", md5);
		jsonarry = JSONArray.fromObject(map);
		result = jsonarry.toString().substring(1,
				jsonarry.toString().length() - 1);
		return result;
	}

	/**
	 * Reads the DRBD disk state of a device. The drbdsetup argument order depends on which drbdadm
	 * version grep finds.
	 */
	private String VerifyDataConsistency(String node, String devname) {
		JSONObject json = new JSONObject();
		String cmd = "";
		cmd = "drbdadm --version |grep DRBDADM_VERSION=8.3";
		CommandResult cr = CommandUtil.getBashCommandResult(cmd,
				1000 * 60 * 2);
		if(cr.isSuccess()){
			// When the 8.3 version string is found, the device goes before dstate; otherwise it
			// goes after.
			cmd = "drbdsetup " + shellArg(devname) + " dstate";
		}else{
			cmd = "drbdsetup " + " dstate " + shellArg(devname);
		}
		logger.info(cmd);
		cr = CommandUtil.getBashCommandResult(cmd, 1000 * 60 * 3);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		logger.info(cr.getStdOut());
		String Output = cr.getStdOut();
		Output = Output.trim();
		if (cr.isSuccess()) {
			// Only the exact trimmed text UpToDate/UpToDate gives isUpToDate; any other successful
			// output gives notUpToDate.
			if (Output.equals("UpToDate/UpToDate")) {
				json.put("result", "isUpToDate");
			} else {
				json.put("result", "notUpToDate");
			}
		} else {
			json.put("result", "failed");
			json.put("msg", cr.getErrorOut());
		}
		return json.toString();
	}

	/**
	 * Runs split-brain recovery for a device on a node. Exit 100 gives blocked and exit 0 gives
	 * succeed, which is spelled differently from the success used elsewhere.
	 */
	private String BreakDataHeal(String node, String devname) {
		JSONObject json = new JSONObject();
		String cmd = "";
		cmd = "nshamirror -splitbrain-recovery " + shellArg(devname) + " " + shellArg(node);
		// No timeout argument is passed here, unlike the three-minute actions.
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		logger.info(cr.getStdOut());
		String Output = cr.getStdOut();
		Output.trim();
		// 如果链接中断
		if (cr.getExitValue() == 100) {
			json.put("result", "blocked");

		} else {
			// 链接正常
			if (cr.getExitValue() == 0) {
				json.put("result", "succeed");
			} else {
				json.put("result", "failed");
				json.put("msg", cr.getErrorOut());
			}
		}
		return json.toString();
	}

	/**
	 * Checks a mirror link. Exit values map to blocked, succeed or failed in the same way as
	 * BreakDataHeal.
	 */
	private String checkBlock(String devname) {
		JSONObject json = new JSONObject();
		String cmd = "";
		cmd = "nshamirror -check-link " + shellArg(devname);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		logger.info(cr.getStdOut());
		String Output = cr.getStdOut();
		Output.trim();
		// 如果链接中断
		if (cr.getExitValue() == 100) {
			json.put("result", "blocked");
		} else {
			// 链接正常
			if (cr.getExitValue() == 0) {
				json.put("result", "succeed");
			} else {
				json.put("result", "failed");
				json.put("msg", cr.getErrorOut());
			}
		}
		return json.toString();

	}

	/**
	 * 获取主页数据
	 */
	private String getXmlParm() {
		String result = "";
		String RNode = "";
		String mirrorCmd1 = "";
		String mirrorCmd2 = "";
		// set fills the static services and nodes lists before they are read.
		OnlineStatusXml.set();
		List<Service> services = OnlineStatusXml.services;
		List<Node> nodes = OnlineStatusXml.nodes;
		List<HaNode> haNodes = new ArrayList<HaNode>();
		// 将haconf list赋值
		List<Haconf> list = HaCf.haconfs;
		// With no haconf entry, haNodes stays an empty list.
		if (HaCf.haconfs.size() != 0) {
			haNodes = list.get(0).getNodes();
		}
		boolean localprocess = CommandUtil.isHaProcessExist(CommandUtil
				.getLocalHostName());
		List<LockDisk> lockdisks = new ArrayList<LockDisk>();
		// Lock disks are read only when the local lock disk file exists.
		if (CommandUtil.checkFileExist(CommandUtil.getLocalHostName(),
				"/var/newstartha/lockdisk.xml")) {
			XmlUtil xu = new XmlUtil();
			lockdisks = xu.getLockDisklist();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("services", services);
		map.put("nodes", nodes);
		map.put("haNodes", haNodes);
		map.put("localprocess", localprocess);

		// 远端节点进程是否在线,随着onlinestatus.xml来获取
		if (product == 1 || product == 2
				|| product == 3 || product == 5) {
			RNode = CommandUtil.getRemoteHostName();
			boolean romoteprocess = false;
			if (!romoteprocess) {
				for (int i = 0; i < nodes.size(); i++) {
					Node TNode = nodes.get(i);
					if (RNode.equals(TNode.getName())
							&& (TNode.getStatus().equals("2") || TNode
									.getStatus().equals("1"))) {
						romoteprocess = true;
					}
				}
			}
			map.put("romoteprocess", romoteprocess);
		}
		map.put("lockdisk", lockdisks);
		boolean isHacfExist = CommandUtil.checkFileExist(
				CommandUtil.getLocalHostName(), "/etc/ha.d/ha.cf");
		boolean isHalicExist = CommandUtil.checkFileExist(
				CommandUtil.getLocalHostName(), "/etc/ha.d/lic/newstartha.lic");
		boolean isHakeyExist = CommandUtil.checkFileExist(
				CommandUtil.getLocalHostName(), "/etc/ha.d/lic/newstartha.key");
		boolean isDrbdExist = CommandUtil.checkFileExist(
				CommandUtil.getLocalHostName(), "/proc/drbd");
		CommandResult catCr = CommandUtil
				.getBashCommandResult("cat /proc/drbd  |grep ro: >/dev/null 2>&1");
		List<Resource> resources = new ArrayList<Resource>();
		// 判断drbd安装状态
		if (isHacfExist && isHalicExist && isDrbdExist
				&& catCr.getExitValue() == 0) {
			resources = DrbdXml.resources;
		}
		// Mirror data is added only when the config, licence and key files all exist. Product 5
		// uses per-node status, while products 2 and 3 use the ProcDrbd list.
		if (isHacfExist && isHalicExist && isHakeyExist) {
			if (product == 5 && isDrbdExist
					&& catCr.getExitValue() == 0) {
				List<NodeStatus> nodeStatus = new ArrayList<NodeStatus>();
				ProcDrbdStatus.set();
				nodeStatus = ProcDrbdStatus.nodes;
				map.put("mirror", nodeStatus);
			} else {
				List<DrbdStatus> dss = new ArrayList<DrbdStatus>();
				if ((product == 2 || product == 3)
						&& isHacfExist && isHalicExist && isDrbdExist
						&& catCr.getExitValue() == 0) {
					// 判断drbd安装状态，并对其进行判断drbd进程是否已经启动

					ProcDrbd.set();
					dss = ProcDrbd.dss;
					// For product 2 with a local HA process, each resource is queried once for
					// each of the first two configured nodes, so the first haconf entry must list
					// at least two nodes.
					if (localprocess && product == 2) {
						for (int i = 0; i < dss.size(); i++) {
							String mirrorState = "nshamirror -state "
									+ dss.get(i).getName();
							CommandResult crMirrorState = CommandUtil
									.getBashCommandResult(mirrorState);
							logger.info(mirrorState);
							if (crMirrorState.getExitValue() == 0) {
								mirrorCmd1 = "nshamirror -state "
										+ dss.get(i).getName()
										+ " xmlonline "
										+ list.get(0).getNodes().get(0).getName();
								logger.info(mirrorCmd1);
								CommandResult cr1 = CommandUtil
										.getBashCommandResult(mirrorCmd1);
								if (cr1.isSuccess()) {
									String[] stdOut = cr1.getStdOut().split(
											"\n");
									String role = stdOut[2].replace("role: ",
											" ");
									String[] roles = role.split("/");
									dss.get(i).setRo1(roles[0].trim());
									dss.get(i).setDs(
											stdOut[0].replace("cstate:", " ")
													.trim());
								}
								mirrorCmd2 = "nshamirror -state "
										+ dss.get(i).getName()
										+ " xmlonline "
										+ list.get(0).getNodes().get(1).getName();
								logger.info(mirrorCmd2);
								CommandResult cr2 = CommandUtil
										.getBashCommandResult(mirrorCmd2);
								if (cr2.isSuccess()) {
									String[] stdOut = cr2.getStdOut().split(
											"\n");
									String role = stdOut[2].replace("role: ", " ");
									String[] roles = role.split("/");
									dss.get(i).setRo2(roles[0].trim());
									// The second node's query also sets ds, so its connection
									// state replaces the one from the first query.
									dss.get(i).setDs(
											stdOut[0].replace("cstate:", " ")
													.trim());
								}
							}
						}
					}
				}
				map.put("mirror", dss);
			}
		}
		// This uses the same condition as the earlier DrbdXml read, so when it holds, resources is
		// the list as it stands after setAll.
		if (isHacfExist && isHalicExist && isDrbdExist
				&& catCr.getExitValue() == 0) {
			DrbdXml.setAll();
			resources = DrbdXml.resources;
		}
		map.put("mirres", resources);
		// The checksum is built the same way as in getProcessByMirror, so identical snapshots
		// produce identical md5 values.
		JSONArray jsonarry = JSONArray.fromObject(map);
		String md5 = MD5.getMD5ofStr(jsonarry.toString().substring(1,
				jsonarry.toString().length() - 1));
		map.put("md5", md5);
		jsonarry = JSONArray.fromObject(map);
		result = jsonarry.toString().substring(1,
				jsonarry.toString().length() - 1);
		return result;
	}

	/**
	 * OPTIONS requests get no body.
	 */
	@Override
	public void doOption(Request request, Response response) {
	}
}
