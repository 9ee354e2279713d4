/*
 * Serves the HTTP actions of a mirrored-disk (DRBD) setup page. doPost reads the "act" parameter
 * and hands it to a private helper. Most helpers build shell commands for nshamirror, drbdadm,
 * drbdsetup or the drbd init scripts, run them here, and often repeat them on the peer node
 * through a tclient wrapper. Each helper then returns a small JSON object or a bare "true"/"false"
 * that becomes the response body. Two instance fields carry state between requests: startFlag
 * links the addres_again1 and addres_again11 actions, and fpFlag limits promotion and formatting
 * inside one addres_again2 request.
 */
package com.prirolia.ha.http.action;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.cmd.HaconfCmd;
import com.prirolia.ha.entity.drbd.AllIPs;
import com.prirolia.ha.entity.drbd.DrbdStatus;
import com.prirolia.ha.entity.drbd.Resource;
import com.prirolia.ha.entity.other.HaNode;
import com.prirolia.ha.entity.service.DiskMount;
import com.prirolia.ha.entity.service.Service;
import com.prirolia.ha.http.core.Request;
import com.prirolia.ha.http.core.Response;
import com.prirolia.ha.http.impl.HttpHandler;
import com.prirolia.ha.util.GetParam;
import com.prirolia.ha.web.servlet.DrbdXml;
import com.prirolia.ha.web.servlet.HaCf;
import com.prirolia.ha.web.servlet.HaServicesXml;
import com.prirolia.ha.web.servlet.OSType;
import com.prirolia.ha.web.servlet.ProcDrbd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * One handler per instance keeps startFlag and fpFlag. A value written by one request is seen by
 * later requests only when they reach the same MirrorConf object.
 */
public class MirrorConf extends HttpHandler {
	private static Logger logger = Logger.getLogger(MirrorConf.class);
	boolean startFlag = false;// set when nshamirror -start succeeds
	boolean fpFlag = true;// the primary is promoted and formatted only once per addres_again2 request

	/**
	 * GET does no work and always answers with an empty body; every action goes through POST.
	 */
	@Override
	public void doGet(Request request, Response response) {
		String result = "";
		response.write(result);
	}

	/**
	 * Dispatches on "act". Each branch leaves its answer in result, which is written once at the
	 * end. An act that matches no branch gets an empty body. act must be present, because equals
	 * is called on it directly.
	 */
	@Override
	public void doPost(Request request, Response response) {
		String result = "";

		// Reloads the HA configuration first, so helpers that read HaCf.haconfs.get(0) see the
		// current file and not a state from an earlier request.
		HaCf.Reload();
		String act = request.getParamter("act");
		if (act.equals("hanotrun")) {
			result = HANotRun();
		} else if (act.equals("lcheckdup")) {
			// The disk path is trimmed here, so a stray space from the form does not make
			// checkDupDevice miss an existing resource.
			String disk = request.getParamter("param").trim();
			result = checkDupDevice("local", disk);
		} else if (act.equals("rcheckdup")) {
			String disk = request.getParamter("param").trim();
			result = checkDupDevice("remote", disk);
		} else if (act.equals("mirrorData")) {
			String resno = request.getParamter("resno");
			result = mirrorData(resno);
		} else if (act.equals("stopMirror")) {
			result = stopMirror();
		} else if (act.equals("getResAll")) {
			result = getResAll();
		} else if (act.equals("isRemoteRcsIP")) {
			String ips = request.getParamter("ip");
			String nodeName = request.getParamter("node");
			result = isRemoteRcsIP(ips, nodeName);
		} else if (act.equals("islocalip")) {
			String ips = request.getParamter("ip");
			result = isLocalIP(ips);
		} else if (act.equals("isremoteip")) {
			String ips = request.getParamter("ip");
			result = isRemoteIP(ips);
		} else if (act.equals("isRemoteRcsDisk")) {
			String disk = request.getParamter("disk");
			String nodeName = request.getParamter("node");
			result = remoteRcsDisk(disk, nodeName);
		} else if (act.equals("processisoff")) {
			result = processIsOff();
		} else if (act.equals("closedrbdall")) {
			result = closeDrbdAll();
		} else if (act.equals("execddcmd")) {
			String l_disk = request.getParamter("l_disk");
			String r_disk = request.getParamter("r_disk");
			result = exec_dd(l_disk, r_disk);
		} else if (act.equals("createmetadata")) {
			String resname = request.getParamter("resname");
			result = createDrbdMetadata(resname);
		} else if (act.equals("stopdrbdproxy")) {
			result = stopDrbdProxy();
		} else if (act.equals("stopdrbd")) {
			result = stopDrbd();
		} else if (act.equals("startdrbdproxy")) {
			result = startDrbdProxy();
		} else if (act.equals("startdrbd")) {
			result = startDrbd();
		} else if (act.equals("checkfileexist")) {
			result = checkFileExist();
		} else if (act.equals("setsyncrate")) {
			String no = request.getParamter("no");
			result = setSyncRate(no);
		} else if (act.equals("sync")) {
			String no = request.getParamter("no");
			result = Sync(no);
		} else if (act.equals("synccheck")) {
			String resname = request.getParamter("resname");
			result = SyncCheck(resname);
		} else if (act.equals("modifymax")) {
			result = modifymMax();
		} else if (act.equals("adjust")) {
			String resname = request.getParamter("resname");
			result = Adjust(resname);
		} else if (act.equals("delete")) {
			String resname = request.getParamter("resname");
			result = delete(resname);
		} else if (act.equals("getres")) {
			result = getRes();
		} else if (act.equals("addres")) {
			// Adds a new resource. It first registers every non-empty node with nshamirror -add.
			// On most products it then sets memlimit and plugin. Finally it validates the
			// generated .res file per node or per node pair. Only the first error message written
			// to map survives, apart from later overwrites. map gets result "true" only when
			// nothing wrote a result.
			Map<String, Object> map = new HashMap<String, Object>();
			// checkDrbdProcess returns true only when no drbdproxy process runs and /proc/drbd
			// cannot be read. Adding is refused otherwise.
			if (checkDrbdProcess()){
				String mg = request.getParamter("MG");
				// memlimit is the numeric field joined with the unit field. For example "512" and
				// "M" give "512M".
				String memlimit = request.getParamter("memlimit") + mg;
				String plugin = request.getParamter("plugin");
				try {
					String cmd = "";
					CommandResult cr = null;
					String resname = request.getParamter("resname");
					String primaryNode = request.getParamter("isPrimary");
					boolean crFlag = true;
					boolean validFlag = true;
					// Form fields are indexed by two digits, i and j, such as node01 or address10.
					// Up to four node entries are read, and empty ones are skipped.
					for (int i = 0; i < 2; i++) {
						// The inner loop's break only leaves the j loop. This check stops the
						// outer loop once one add command has failed.
						if (!crFlag) {
							map.put("result", "false");
							map.put("errmsg", "nshamirror add res error");
							break;
						}
						for (int j = 0; j < 2; j++) {
							String node = request.getParamter("node" + i + j);
							if (node == null || node.equals("")){
								continue;
							}
							String ipaddr = request.getParamter("address" + i + j);
							// drop duplicate addresses, keeping the last occurrence of each
							String[] arrayStr = ipaddr.split(" ");
							if (arrayStr.length > 1){
								boolean ipequals = false;
								ipaddr = "";
								for (int k = 0; k < arrayStr.length; k++){
									for (int l = k + 1; l < arrayStr.length; l++){
										if (arrayStr[k].equals(arrayStr[l])){
											ipequals = true;
											break;
										}
									}
									if (!ipequals){
										ipaddr += " " + arrayStr[k];
									} else{
										ipequals = false;
									}
								}
							}
							ipaddr = ipaddr.trim();
							String port = request.getParamter("port" + i + j);
							String disk = request.getParamter("disk" + i + j);
							String meta = request.getParamter("meta" + i + j);
							// Every user value is wrapped by shellQuote, so spaces and quotes in
							// names, addresses or paths reach nshamirror as single arguments.
							cmd = "nshamirror -add -res " + shellQuote(resname) + " -node " + shellQuote(node) + " -ip " + shellQuote(ipaddr) + " -port " + shellQuote(port) + " -disk " + shellQuote(disk);
							if (meta != null && !meta.equals("")){
								cmd += " -metadisk " + shellQuote(meta);
							}
							// A timeout of ten minutes (600000 ms) is used for each add command.
							cr = CommandUtil.getBashCommandResult(cmd, 600000);
							logger.info(cmd);
							logger.info("cr.isSuccess():" + cr.isSuccess());
							if (!cr.isSuccess()) {
								crFlag = false;
								map.put("result", "false");
								map.put("errmsg", "nshamirror add res error");
								break;
							}
						}
					}
					CommandResult crModify = null;
					CommandResult crPlugin = null;
					// Product 2 skips the memlimit and plugin changes. So crModify and crPlugin
					// stay null there, and also whenever an add failed.
					if (crFlag && (OSType.getProduct() != 2)){
						String cmdModify = "nshamirror -modify -res " + shellQuote(resname) + " memlimit " + shellQuote(memlimit);
						crModify = CommandUtil.getBashCommandResult(cmdModify, 30000);
						logger.info(cmdModify);
						logger.info("return code: " + crModify.getExitValue());
						logger.info("return error: " + crModify.getErrorOut());
						logger.info("return output: " + crModify.getStdOut());
						if (!crModify.isSuccess()){
							map.put("result", "false");
							map.put("errmsg", "nshamirror crModify res error");
						}
						String cmdPlugin = null;
						if (plugin != null && !plugin.equals("")){
							// Only the first word of the plugin field is passed on. For example
							// "zlib extra" becomes plugin 'zlib'.
							String[] plugins = plugin.split(" ");
							cmdPlugin = "nshamirror -modify -res " + shellQuote(resname) + " plugin " + shellQuote(plugins[0]);
						} else {
							// An empty plugin field is sent as an explicit empty argument ''. This
							// makes nshamirror clear the setting rather than see a missing value.
							cmdPlugin = "nshamirror -modify -res " + shellQuote(resname) + " plugin " + "''";
						}
						crPlugin = CommandUtil.getBashCommandResult(cmdPlugin, 30000);
						logger.info(cmdPlugin);
						logger.info("return code: " + crPlugin.getExitValue());
						logger.info("return error: " + crPlugin.getErrorOut());
						logger.info("return output: " + crPlugin.getStdOut());
						if (!crPlugin.isSuccess()){
							map.put("result", "false");
							map.put("errmsg", "nshamirror crPlugin res error");
						}
					}
					// On product 2, every non-empty node is validated in turn. Each validation is
					// preceded by CommandUtil.SyncConfig on drbdPath plus resname plus ".res". The
					// break only ends the j loop, so nodes of the next i pair are still tried.
					if (OSType.getProduct() == 2) {
						for (int i = 0; i < 2; i++) {
							for (int j = 0; j < 2; j++) {
								String node = request.getParamter("node" + i + j);
								if (node == null || node.equals("")) {
									continue;
								}
								boolean isDeviceOk = CommandUtil.SyncConfig(GetParam.getPath("drbdPath") + resname + ".res");
								if (!isDeviceOk) {
									validFlag = false;
									map.put("result", "false");
									map.put("errmsg", "crvalid.fail");
									break;
								}
								String cmdValid = "nshamirror -valid " + shellQuote(resname) + " -node " + shellQuote(node);
								logger.info(cmdValid);
								CommandResult crValid = CommandUtil.getBashCommandResult(cmdValid, 480000);
								logger.info("return code: " + crValid.getExitValue());
								logger.info("return error: " + crValid.getErrorOut());
								logger.info("return output: " + crValid.getStdOut());
								if (!crValid.isSuccess()) {
									validFlag = false;
									map.put("result", "false");
									map.put("errmsg", "crvalid.fail");
									break;
								}
							}
						}
					} else {
						// crFlag is tested first. This matters because crModify and crPlugin are
						// null exactly when crFlag is false, and the short-circuit keeps them from
						// being used.
						if (crFlag && crModify.isSuccess() && crPlugin.isSuccess()) {
							// For each i pair, one node is validated. It is the primary node if
							// that pair holds it, otherwise the pair's node{i}0 entry. Example:
							// node00 is "b", node01 is "a" and isPrimary is "a". The first entry
							// stores "b", the second sets nodeFlg, and tmpNode ends as "a".
							for (int i = 0; i < 2; i++) {
								boolean nodeFlg = false;
								String tmpNode = null;
								for (int j = 0; j < 2; j++) {
									String node = request.getParamter("node" + i + j);
									if (node == null || node.equals("")) {
										continue;
									}
									if (!node.equals(primaryNode)) {
										tmpNode = node;
										if (nodeFlg) {
											break;
										}
									} else {
										nodeFlg = true;
									}
									if (nodeFlg) {
										tmpNode = primaryNode;
										break;
									}
								}
								if (!nodeFlg) {
									tmpNode = request.getParamter("node" + i + 0);
								}
								boolean isDeviceOk = CommandUtil.SyncConfig(GetParam.getPath("drbdPath") + resname + ".res");
								if (!isDeviceOk) {
									validFlag = false;
									map.put("result", "false");
									map.put("errmsg", "crvalid.fail");
									break;
								}
								String cmdValid = "nshamirror -valid " + shellQuote(resname) + " -node " + shellQuote(tmpNode);
								logger.info(cmdValid);
								CommandResult crValid = CommandUtil.getBashCommandResult(cmdValid, 480000);
								logger.info("return code: " + crValid.getExitValue());
								logger.info("return error: " + crValid.getErrorOut());
								logger.info("return output: " + crValid.getStdOut());
								if (!crValid.isSuccess()) {
									validFlag = false;
									map.put("result", "false");
									map.put("errmsg", "crvalid.fail");
									break;
								}
							}
						}
					}
					// Any failure above has already put result "false" into map, so "true" is
					// added only to a map without a result key.
					if (validFlag && !map.containsKey("result")) {
						map.put("result", "true");
					}
					JSONArray jsonarry = JSONArray.fromObject(map);
					// JSONArray.fromObject wraps the map in a one-element array. Cutting the first
					// and last characters turns [{"result":"true"}] into {"result":"true"}. Every
					// JSON reply in this class is built this way.
					result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
				} catch (Exception e) {
					e.printStackTrace();
					map.put("result", "false");
					map.put("errmsg", "drbd.jar.savefile.fail");
					JSONArray jsonarry = JSONArray.fromObject(map);
					result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
				}
			} else {
				map.put("result", "false");
				map.put("errmsg", "please stop Mirror first!");
				JSONArray jsonarry = JSONArray.fromObject(map);
				result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
			}
		} else if (act.equals("addres_again1")){
			startFlag = false;
			Map<String, Object> map = new HashMap<String, Object>();
			result = "";
			String crStartStr = "nshamirror -start";
			logger.info(crStartStr);
			CommandResult crStart = CommandUtil.getBashCommandResult(crStartStr, 600000);
			logger.info("return code: " + crStart.getExitValue());
			logger.info("return error: " + crStart.getErrorOut());
			logger.info("return output: " + crStart.getStdOut());
			if (crStart.isSuccess()){
				startFlag = true;
				map.put("result", "true");
			} else{
				map.put("result", "crStart_false");
				map.put("errmsg", "crStart is false!");
			}
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else if (act.equals("addres_again11")){
			Map<String, Object> map = new HashMap<String, Object>();
			result = "";
			if (startFlag){
				map.put("result", "true");
			}else{
				map.put("result", "crStart_false");
				map.put("errmsg", "crStart is false!");
			}
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else if (act.equals("addres_again2")){
			// fpFlag is reset on every request. Within the loop it makes sure the two i pairs
			// promote and format at most once, even if both pairs name the primary.
			fpFlag = true;
			Map<String, Object> map = new HashMap<String, Object>();
			result = "";
			String resname = request.getParamter("resname");
			String primaryNode = request.getParamter("isPrimary");
			String fileSystem = request.getParamter("fileSystem");
			// Picks tmpNode per pair in the same way as the validation step of addres. A pair
			// whose nodes are both empty is skipped. A pair without the primary leads to no
			// command.
			for (int i = 0; i < 2; i++) {
				boolean nodeFlg = false;
				String tmpNode = null;
				for (int j = 0; j < 2; j++) {
					String node = request.getParamter("node" + i + j);
					if (node == null || node.equals("")) {
						continue;
					}
					if (!node.equals(primaryNode)) {
						tmpNode = node;
						if (nodeFlg) {
							break;
						}
					} else {
						nodeFlg = true;
					}
					if (nodeFlg) {
						tmpNode = primaryNode;
						break;
					}
				}
				if (tmpNode == null){
					continue;
				}
				if (tmpNode.equals(primaryNode)){
					if (fpFlag){
						fpFlag = false;
						boolean primaryFlag = false;
						String cmdPrimary = "nshamirror -set " + shellQuote(resname) + " -primary " + "-force";
						cmdPrimary = CommandUtil.getTClientCmd(cmdPrimary, CommandUtil.getHaNodeIpMap().get(primaryNode));
						logger.info(cmdPrimary);
						CommandResult crPrimary = CommandUtil.getBashCommandResult(cmdPrimary, 120000);
						logger.info("crPrimary.isSuccess()" + crPrimary.isSuccess());
						logger.info("return code: " + crPrimary.getExitValue());
						logger.info("return error: " + crPrimary.getErrorOut());
						logger.info("return output: " + crPrimary.getStdOut());
						if (crPrimary.isSuccess()){
							primaryFlag = true;
							map.put("result", "true");
						}else{
							map.put("result", "primary_false");
							map.put("errmsg", "crStart is false!");
						}
						// Formatting runs only after a successful promotion and only when a file
						// system name was sent. A format failure overwrites the "true" written by
						// the promotion.
						if (((!"".equals(fileSystem)) && primaryFlag)){
							String cmdFormat = "nshamirror -format " + shellQuote(fileSystem) + " -res " + shellQuote(resname);
							cmdFormat = CommandUtil.getTClientCmd(cmdFormat, CommandUtil.getHaNodeIpMap().get(primaryNode));
							CommandResult crFormat = CommandUtil.getBashCommandResult(cmdFormat, 120000);
							logger.info(cmdFormat);
							logger.info("return code: " + crFormat.getExitValue());
							logger.info("return error: " + crFormat.getErrorOut());
							logger.info("return output: " + crFormat.getStdOut());
							if (crFormat.isSuccess()){
								map.put("result", "true");
							}else{
								map.put("result", "format_false");
								map.put("errmsg", "crFormat is false!");
							}
						}
					}
				}
			}
			// When the primary appears in no pair, map stays empty and the reply is {}.
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}else if (act.equals("editRes")) {
			Map<String, Object> map = new HashMap<String, Object>();
			result = "";

			if (checkDrbdProcess()){
				String resname = request.getParamter("resname");
				String mg = request.getParamter("MG");
				String memlimit = request.getParamter("memlimit") + mg;
				String plugin = request.getParamter("plugin");
				CommandResult crMemlimit = null;
				CommandResult crPlugin = null;
				String cmdMemlimit = null;
				String cmdPlugin = null;
				String cmd = "";
				CommandResult cr = null;
				for (int j = 0; j < 4; j++) {
					String node = request.getParamter("node" + j);
					if (node == null || node.equals("")) {
						continue;
					}
					String ipaddr = request.getParamter("address" + j);
					ipaddr = ipaddr.trim();
					// Runs of whitespace are folded to one space before the split. For example "a
					// b" splits into two addresses rather than three with an empty one.
					Pattern p = Pattern.compile("\\s+");
					Matcher m = p.matcher(ipaddr);
					ipaddr = m.replaceAll(" ");// 合并连续空白
					String[] ipaddrs = ipaddr.split(" ");
					if (ipaddrs.length == 1) {
						cmd = "nshamirror -modify -res " + shellQuote(resname) + " " + shellQuote(node + " IP") + " " + shellQuote(ipaddrs[0]);
						cr = CommandUtil.getBashCommandResult(cmd, 600000);
						logger.info(cmd);
						logger.info("cr.isSuccess():" + cr.isSuccess());
						if (!cr.isSuccess()) {
							map.put("result", "false");
							map.put("errmsg", "nshamirror add res error");
							break;
						}
					} else {
						//第一个IP作modify,之后用add-link的方式添加IP
						cmd = "nshamirror -modify -res " + shellQuote(resname) + " " + shellQuote(node + " IP") + " " + shellQuote(ipaddrs[0]);
						cr = CommandUtil.getBashCommandResult(cmd, 600000);
						logger.info(cmd);
						logger.info("cr.isSuccess():" + cr.isSuccess());
						if (!cr.isSuccess()) {
							map.put("result", "false");
							map.put("errmsg", "nshamirror add res error");
							break;
						}
						boolean addLinkFlag = false;
						// Index 0 is skipped in this loop because that address was already applied
						// with -modify just above.
						for (int i = 0; i < ipaddrs.length; i++) {
							if (i != 0) {
								String addLink = "nshamirror -add-link " + shellQuote(resname) + " -node " + shellQuote(node) + " -ip " + shellQuote(ipaddrs[i]);
								CommandResult addCr = CommandUtil.getBashCommandResult(addLink, 600000);
								logger.info(addLink);
								logger.info("addCr.isSuccess():" + addCr.isSuccess());
								if (!addCr.isSuccess()) {
									map.put("result", "false");
									map.put("errmsg", "nshamirror add res error");
									addLinkFlag = true;
									break;
								}
							}
						}
						String addLink = "nshamirror -add-link " + shellQuote(resname) + " -node " + shellQuote(node) + " -ip " + shellQuote(ipaddrs[0]);
						CommandResult addCr = CommandUtil.getBashCommandResult(addLink, 600000);
						logger.info(addLink);
						logger.info("addCr.isSuccess():" + addCr.isSuccess());
						if (!addCr.isSuccess()) {
							addLinkFlag = true;
						}
						// A failed -add-link, for an extra address or the first one, ends the node
						// loop with the add error.
						if (addLinkFlag) {
							map.put("result", "false");
							map.put("errmsg", "nshamirror add res error");
							break;
						}
					}
				}
				// Only port0 is sent. The port is treated as one value per resource, no matter how
				// many node fields were filled.
				String cmdPort = "nshamirror -modify -res " + shellQuote(resname) + " port " + shellQuote(request.getParamter("port0"));
				CommandResult crPort = CommandUtil.getBashCommandResult(cmdPort, 30000);
				logger.info(cmdPort);
				logger.info("return code: " + crPort.getExitValue());
				logger.info("return error: " + crPort.getErrorOut());
				logger.info("return output: " + crPort.getStdOut());
				if (!crPort.isSuccess()){
					map.put("result", "false");
					map.put("errmsg", "nshamirror crPort res error");
				}
				// memlimit and plugin are applied even when an address step failed. Their own
				// error messages then replace the earlier one in map.
				cmdMemlimit = "nshamirror -modify -res " + shellQuote(resname) + " memlimit " + shellQuote(memlimit);
				crMemlimit = CommandUtil.getBashCommandResult(cmdMemlimit, 30000);
				logger.info(cmdMemlimit);
				logger.info("return code: " + crMemlimit.getExitValue());
				logger.info("return error: " + crMemlimit.getErrorOut());
				logger.info("return output: " + crMemlimit.getStdOut());
				if (!crMemlimit.isSuccess()){
					map.put("result", "false");
					map.put("errmsg", "nshamirror crMemlimit res error");
				}
				if (plugin != null && !plugin.equals("")){
					String[] plugins = plugin.split(" ");
					cmdPlugin = "nshamirror -modify -res " + shellQuote(resname) + " plugin " + shellQuote(plugins[0]);
				} else {
					cmdPlugin = "nshamirror -modify -res " + shellQuote(resname) + " plugin " + "''";
				}
				crPlugin = CommandUtil.getBashCommandResult(cmdPlugin, 30000);
				logger.info(cmdPlugin);
				logger.info("return code: " + crPlugin.getExitValue());
				logger.info("return error: " + crPlugin.getErrorOut());
				logger.info("return output: " + crPlugin.getStdOut());
				if (!crPlugin.isSuccess()){
					map.put("result", "false");
					map.put("errmsg", "nshamirror crPlugin res error");
				}
				JSONArray jsonarry = JSONArray.fromObject(map);
				result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
				// No step wrote anything, so the empty object {} is replaced by {"result":"true"}.
				if (result.equals("{}") || map.size() == 0) {
					map.put("result", "true");
					jsonarry = JSONArray.fromObject(map);
					result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
				}

			} else {
				map.put("result", "false");
				map.put("errmsg", "please stop Mirror first!");
				JSONArray jsonarry = JSONArray.fromObject(map);
				result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
			}
		}
		response.write(result);
	}

	@Override
	public void doOption(Request request, Response response) {

	}

	/**
	 * Lists the resources that DrbdXml.set() loads, with their common section and the maximization
	 * value from the first HA config. It fills each host's AllIPs from the .res file and from
	 * nshamirror -display. It returns an empty string when DrbdXml.commons is null.
	 */
	private String getRes() {
		String result = "";
		DrbdXml.set();
		String maximz = HaCf.haconfs.get(0).getMaximization();
		if (DrbdXml.commons != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("commons", DrbdXml.commons);
			for (int i = 0; i < DrbdXml.resources.size(); i++) {
				String resName = DrbdXml.resources.get(i).getName();
				// The grep, cut and awk steps turn each line such as "address A:7789;" into "A".
				// The line is cut at the colon, and the second blank-separated field is kept.
				String cmdAddr = "cat /etc/drbd.d/" + resName + ".res |grep 'address' |cut -d: -f 1 | awk 'BEGIN {FS=\" \";} {print $2;}'";
				String cmdOut = "cat /etc/drbd.d/" + resName + ".res |grep 'outside' |cut -d: -f 1 | awk 'BEGIN {FS=\" \";} {print $2;}'";
				// Lists the node names of the resource in display order, one per line. That order
				// decides which slice of addresses each host gets below.
				String cmdNode = "nshamirror -display " + resName + " -nonlog |grep node | awk 'BEGIN {FS=\": \"} {print $2;}'";
				CommandResult crAddr = CommandUtil.getBashCommandResult(cmdAddr);
				CommandResult crOut = CommandUtil.getBashCommandResult(cmdOut);

				CommandResult crNode = CommandUtil.getBashCommandResult(cmdNode);
				String[] stdOut = null;
				String[] stdNodeOut = crNode.getStdOut().split("\n");
				// prefer the 'outside' addresses when the resource has any
				if (crOut.getStdOut().length() == 0){
					stdOut = crAddr.getStdOut().split("\n");
				}else{
					stdOut = crOut.getStdOut().split("\n");
				}
				// The address lines are split evenly between the nodes. For example, 4 addresses
				// and 2 nodes give 2 each: node 0 gets entries 0 and 1, node 1 gets entries 2 and
				// 3. The division is integer division, so an uneven count drops the remainder.
				int nodeAddrLength = stdOut.length / stdNodeOut.length;
				for (int j = 0; j < stdNodeOut.length; j++){
					for (int m = 0; m < DrbdXml.resources.get(i).getHosts().size(); m ++){
						if (stdNodeOut[j].equals(DrbdXml.resources.get(i).getHosts().get(m).getName())){
							AllIPs allIPs = new AllIPs();
							String allIp = "";
							for (int n = 0; n < nodeAddrLength; n ++){
								// Each address is prefixed with a space, so the stored value
								// starts with a space, as in " A B".
								allIp += " " + stdOut[j * nodeAddrLength + n];
							}
							allIPs.setValue(allIp);
							DrbdXml.resources.get(i).getHosts().get(m).setAllIPs(allIPs);
						}
					}
				}
			}

			map.put("resources", DrbdXml.resources);
			map.put("maximz", maximz);
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}

	/**
	 * Refuses to delete a resource whose device, taken from its first host, is mounted by any HA
	 * service. It replies jar_res_used and names the device. Otherwise it stops the whole mirror,
	 * deletes the resource locally and then on the peer, and reloads DrbdXml.
	 */
	private String delete(String resname) {
		String result = "";
		List<Resource> resources = DrbdXml.resources;
		List<Service> services = HaServicesXml.services;
		String device = "";
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < resources.size(); i++) {
			if (resname.equals(resources.get(i).getName())) {
				// Only the first host's device is compared with the services' disk mounts. A
				// resource name that matches no entry skips this check entirely.
				device = resources.get(i).getHosts().get(0).getDevice().getValue();
				List<DiskMount> diskmounts = new ArrayList<DiskMount>();
				for (int j = 0; j < services.size(); j++) {
					diskmounts = services.get(j).getDiskmounts();
					for (int k = 0; k < diskmounts.size(); k++) {
						if (diskmounts.get(k).getDevice().equals(device)) {
							map.put("result", "false");
							map.put("errmsg", "jar_res_used");
							map.put("device", device);
							JSONArray jsonarry = JSONArray.fromObject(map);
							result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
							return result;
						}
					}
				}
			}
		}
		String cmd = "";
		String crStopStr = "nshamirror -stop";
		// Deletion waits for nshamirror -stop, with a timeout of up to twenty minutes. When the
		// stop fails, its error output becomes errmsg and nothing is deleted.
		CommandResult crStopRes = CommandUtil.getBashCommandResult(crStopStr, 1200000);
		logger.info(crStopStr);
		if (crStopRes.isSuccess()){
			cmd = "nshamirror -delete " + shellQuote(resname);
			logger.info(cmd);
			CommandResult cr = CommandUtil.getBashCommandResult(cmd);
			if (cr.isSuccess()) {
				// The peer runs the same delete command only after the local delete succeeded. The
				// two error keys tell which side failed: fail2 means local, fail1 means remote.
				cmd = CommandUtil.getTClientCmd(cmd, CommandUtil.getHaNodeIpMap().get(CommandUtil.getRemoteHostName()));
				logger.info(cmd);
				cr = CommandUtil.getBashCommandResult(cmd);
				if (cr.isSuccess()) {
					map.put("result", "true");
					DrbdXml.set();
					JSONArray jsonarry = JSONArray.fromObject(map);
					result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
				} else {
					map.put("result", "false");
					map.put("errmsg", "jar_del_res_fail1" + resname);
					JSONArray jsonarry = JSONArray.fromObject(map);
					result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
				}
			} else {
				map.put("result", "false");
				map.put("errmsg", "jar_del_res_fail2" + resname);
				JSONArray jsonarry = JSONArray.fromObject(map);
				result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
			}
		} else {
			map.put("result", "false");
			map.put("errmsg", crStopRes.getErrorOut());
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}

	/**
	 * Reports whether /proc/drbd exists on this node, judged by whether stat succeeds. On failure
	 * stat's error text becomes errmsg.
	 */
	private String checkFileExist() {
		String result = "";
		String cmd = "stat -c %Y " + "/proc/drbd";
		Map<String, Object> map = new HashMap<String, Object>();
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		if (cr.isSuccess()) {
			map.put("result", "true");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else {
			map.put("result", "false");
			map.put("errmsg", cr.getErrorOut());
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}

	/**
	 * Returns the resync percentage of one resource as {"perc":...}. If the resource is not in
	 * ProcDrbd.dss, the reply is {}.
	 */
	private String SyncCheck(String resname) {
		String result = "";
		Map<String, Object> map = new HashMap<String, Object>();
		boolean isHacfExist = CommandUtil.checkFileExist(CommandUtil.getLocalHostName(), "/etc/ha.d/ha.cf");
		boolean isHalicExist = CommandUtil.checkFileExist(CommandUtil.getLocalHostName(), "/etc/ha.d/lic/newstartha.lic");
		boolean isDrbdExist = CommandUtil.checkFileExist(CommandUtil.getLocalHostName(), "/proc/drbd");
		CommandResult catCr = CommandUtil.getBashCommandResult("cat /proc/drbd  |grep ro: >/dev/null 2>&1");
		// ProcDrbd is re-read only on products 2, 3 and 5, and only when ha.cf, the licence file
		// and /proc/drbd exist and /proc/drbd shows a "ro:" line. Otherwise the list parsed by an
		// earlier call is used as it stands.
		if (OSType.getProduct() == 2 || OSType.getProduct() == 3 || OSType.getProduct() == 5){
			if (isHacfExist && isHalicExist && isDrbdExist && catCr.getExitValue() == 0){
				ProcDrbd.set();
			}
		}
		List<DrbdStatus> dss = ProcDrbd.dss;
		for (int i = 0; i < dss.size(); i++) {
			DrbdStatus ds = dss.get(i);
			if (resname.equals(ds.getName())) {
				map.put("perc", ds.getResynced_percent());
				break;
			}
		}
		JSONArray jsonarry = JSONArray.fromObject(map);
		result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		return result;
	}

	/**
	 * Writes the maximization value from the first loaded HA config back through the
	 * HaconfCmd.modify command prefix. The reply tells whether that command succeeded.
	 */
	private String modifymMax() {
		String result = "";
		String maximz = HaCf.haconfs.get(0).getMaximization();
		Map<String, Object> map = new HashMap<String, Object>();
		String cmd = HaconfCmd.modify + "maximization " + maximz;
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		if (cr.isSuccess()) {
			map.put("result", "true");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else {
			map.put("result", "false");
			map.put("errmsg", "drbd.jar.modify.max.fail");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}

	/**
	 * Runs drbdadm adjust locally, then on the peer. The peer is tried only after local success,
	 * and the error key tells which side failed.
	 */
	private String Adjust(String resname) {
		String result = "";
		Map<String, Object> map = new HashMap<String, Object>();
		String cmd = "drbdadm adjust " + shellQuote(resname);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 120000);
		if (cr.isSuccess()) {
			cmd = CommandUtil.getTClientCmd(cmd, CommandUtil.getHaNodeIpMap().get(CommandUtil.getRemoteHostName()));
			logger.info(cmd);
			cr = CommandUtil.getBashCommandResult(cmd, 120000);
			if (cr.isSuccess()) {
				map.put("result", "true");
				JSONArray jsonarry = JSONArray.fromObject(map);
				result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
			} else {
				map.put("result", "false");
				map.put("errmsg", "drbd.jar.remote.adjust.fail");
				JSONArray jsonarry = JSONArray.fromObject(map);
				result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
			}
		} else {
			map.put("result", "false");
			map.put("errmsg", "drbd.jar.local.adjust.fail");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}

	/**
	 * Sets a resync rate of 500M on /dev/drbd plus no, locally and then on the peer. For example
	 * no "2" gives '/dev/drbd2'. The peer is only reached after local success.
	 */
	private String setSyncRate(String no) {
		String result = "";
		Map<String, Object> map = new HashMap<String, Object>();
		// The grep succeeds only for drbdadm 8.3. That version takes the older "syncer -r" form,
		// and any other version gets "disk-options --resync-rate".
		String cmd = "drbdadm --version |grep DRBDADM_VERSION=8.3";
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 120000);
		if (cr.isSuccess()) {
			cmd = "drbdsetup " + shellQuote("/dev/drbd" + no) + " syncer -r 500M";
		} else {
			cmd = "drbdsetup disk-options " + shellQuote("/dev/drbd" + no) + " --resync-rate=500M";
		}
		logger.info(cmd);
		cr = CommandUtil.getBashCommandResult(cmd, 120000);
		if (cr.isSuccess()) {
			cmd = CommandUtil.getTClientCmd(cmd, CommandUtil.getHaNodeIpMap().get(CommandUtil.getRemoteHostName()));
			logger.info(cmd);
			cr = CommandUtil.getBashCommandResult(cmd, 120000);
			if (cr.isSuccess()) {
				map.put("result", "true");
				JSONArray jsonarry = JSONArray.fromObject(map);
				result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
			} else {
				map.put("result", "false");
				map.put("errmsg", "drbd.jar.setsyncrate.fail");
				JSONArray jsonarry = JSONArray.fromObject(map);
				result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
			}
		} else {
			map.put("result", "false");
			map.put("errmsg", "drbd.jar.setsyncrate.fail");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}

	/**
	 * Forces /dev/drbd plus no to primary on this node only, with the 8.3 or the newer syntax as
	 * in setSyncRate. No peer command is sent.
	 */
	private String Sync(String no) {
		String result = "";
		Map<String, Object> map = new HashMap<String, Object>();
		String cmd = "drbdadm --version |grep DRBDADM_VERSION=8.3";
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 120000);
		if (cr.isSuccess()) {
			cmd = "drbdsetup " + shellQuote("/dev/drbd" + no) + " primary -o";
		} else {
			cmd = "drbdsetup primary " + shellQuote("/dev/drbd" + no) + " --force=yes";
		}
		logger.info(cmd);
		cr = CommandUtil.getBashCommandResult(cmd);
		if (cr.isSuccess()) {
			map.put("result", "true");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else {
			map.put("result", "false");
			map.put("errmsg", "drbd.jar.sync.fail");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}

	/**
	 * Starts drbd-proxy locally and on the peer, and runs both commands even if the first fails.
	 * When both fail, the local failure is the one reported.
	 */
	private String startDrbdProxy() {
		String result = "";
		Map<String, Object> map = new HashMap<String, Object>();
		String cmd1 = "/etc/init.d/drbd-proxy start";
		logger.info(cmd1);
		CommandResult cr1 = CommandUtil.getBashCommandResult(cmd1, 120000);
		String cmd2 = CommandUtil.getTClientCmd(cmd1, CommandUtil.getHaNodeIpMap().get(CommandUtil.getRemoteHostName()));
		logger.info(cmd2);
		CommandResult cr2 = CommandUtil.getBashCommandResult(cmd2, 120000);
		if (cr1.isSuccess() && cr2.isSuccess()) {
			map.put("result", "true");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else if (!cr1.isSuccess()) {
			map.put("result", "false");
			map.put("errmsg", "drbd.jar.local.proxy.startfail");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else if (!cr2.isSuccess()) {
			map.put("result", "false");
			map.put("errmsg", "drbd.jar.remote.proxy.startfail");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}

	/**
	 * Starts the drbd service on both nodes. Both commands always run, and a local failure is
	 * reported before a remote one.
	 */
	private String startDrbd() {
		String result = "";
		Map<String, Object> map = new HashMap<String, Object>();
		String cmd1 = "/etc/init.d/drbd start";
		logger.info(cmd1);
		CommandResult cr1 = CommandUtil.getBashCommandResult(cmd1, 120000);
		String cmd2 = CommandUtil.getTClientCmd(cmd1, CommandUtil.getHaNodeIpMap().get(CommandUtil.getRemoteHostName()));
		logger.info(cmd2);
		CommandResult cr2 = CommandUtil.getBashCommandResult(cmd2, 120000);
		if (cr1.isSuccess() && cr2.isSuccess()) {
			map.put("result", "true");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else if (!cr1.isSuccess()) {
			map.put("result", "false");
			map.put("errmsg", "drbd.jar.local.drbd.startfail");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else if (!cr2.isSuccess()) {
			map.put("result", "false");
			map.put("errmsg", "drbd.jar.remote.drbd.startfail");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}

	/**
	 * Stops the drbd service on both nodes. Both commands always run, and a local failure is
	 * reported before a remote one.
	 */
	private String stopDrbd() {
		String result = "";
		Map<String, Object> map = new HashMap<String, Object>();
		String cmd1 = "/etc/init.d/drbd stop";
		logger.info(cmd1);
		CommandResult cr1 = CommandUtil.getBashCommandResult(cmd1, 120000);
		String cmd2 = CommandUtil.getTClientCmd(cmd1, CommandUtil.getHaNodeIpMap().get(CommandUtil.getRemoteHostName()));
		logger.info(cmd2);
		CommandResult cr2 = CommandUtil.getBashCommandResult(cmd2, 120000);
		if (cr1.isSuccess() && cr2.isSuccess()) {
			map.put("result", "true");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else if (!cr1.isSuccess()) {
			map.put("result", "false");
			map.put("errmsg", "drbd.jar.local.drbd.stopfail");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else if (!cr2.isSuccess()) {
			map.put("result", "false");
			map.put("errmsg", "drbd.jar.remote.drbd.stopfail");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}

	/**
	 * Stops drbd-proxy on both nodes. Both commands always run, and a local failure is reported
	 * before a remote one.
	 */
	private String stopDrbdProxy() {
		String result = "";
		Map<String, Object> map = new HashMap<String, Object>();
		String cmd1 = "/etc/init.d/drbd-proxy stop";
		logger.info(cmd1);
		CommandResult cr1 = CommandUtil.getBashCommandResult(cmd1, 120000);
		String cmd2 = CommandUtil.getTClientCmd(cmd1, CommandUtil.getHaNodeIpMap().get(CommandUtil.getRemoteHostName()));
		logger.info(cmd2);
		CommandResult cr2 = CommandUtil.getBashCommandResult(cmd2, 120000);
		if (cr1.isSuccess() && cr2.isSuccess()) {
			map.put("result", "true");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else if (!cr1.isSuccess()) {
			map.put("result", "false");
			map.put("errmsg", "drbd.jar.local.proxy.stopfail");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else if (!cr2.isSuccess()) {
			map.put("result", "false");
			map.put("errmsg", "drbd.jar.remote.proxy.stopfail");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}

	/**
	 * Creates DRBD metadata for the resource on both nodes. Both commands run, but here a remote
	 * failure (failed2) is checked before a local one (failed1). The resource name is added to the
	 * error key.
	 */
	private String createDrbdMetadata(String resname) {
		String result = "";
		Map<String, Object> map = new HashMap<String, Object>();
		String cmd1 = "drbdadm -- DRBDMETA-OPTION -f create-md " + shellQuote(resname);
		String cmd2 = CommandUtil.getTClientCmd(cmd1, CommandUtil.getHaNodeIpMap().get(CommandUtil.getRemoteHostName()));
		logger.info(cmd1);
		CommandResult cr1 = CommandUtil.getBashCommandResult(cmd1, 120000);
		logger.info(cmd2);
		CommandResult cr2 = CommandUtil.getBashCommandResult(cmd2, 120000);
		if (cr1.isSuccess() && cr2.isSuccess()) {
			map.put("result", "true");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else if (!cr2.isSuccess()) {
			map.put("result", "false");
			map.put("errmsg", new StringBuilder("drbd.jar.init.failed2").append(resname).toString());
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else if (!cr1.isSuccess()) {
			map.put("result", "false");
			map.put("errmsg", new StringBuilder("drbd.jar.init.failed1").append(resname).toString());
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}

	/**
	 * Zeroes the first 128 MiB (bs=1M times count=128) of the local disk and then of the peer's
	 * disk. The peer is touched only if the local write succeeded, and the failing disk path is
	 * added to the error key.
	 */
	private String exec_dd(String l_disk, String r_disk) {
		String result = "";
		Map<String, Object> map = new HashMap<String, Object>();
		String cmd = "dd if=/dev/zero " + shellQuote("of=" + l_disk) + " bs=1M count=128";
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 60000);
		if (cr.isSuccess()) {
			String r_cmd = "dd if=/dev/zero " + shellQuote("of=" + r_disk) + " bs=1M count=128";
			cmd = CommandUtil.getTClientCmd(r_cmd, CommandUtil.getHaNodeIpMap().get(CommandUtil.getRemoteHostName()));
			logger.info(cmd);
			cr = CommandUtil.getBashCommandResult(cmd, 60000);
			if (cr.isSuccess()) {
				map.put("result", "true");
				JSONArray jsonarry = JSONArray.fromObject(map);
				result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
			} else {
				map.put("result", "false");
				map.put("errmsg", new StringBuilder("drbd.jar.init.failed2").append(r_disk).toString());
				JSONArray jsonarry = JSONArray.fromObject(map);
				result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
			}
		} else {
			map.put("result", "false");
			map.put("errmsg", new StringBuilder("drbd.jar.init.failed1").append(l_disk).toString());
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}
	
	/**
	 * Wraps a value in single quotes for bash and turns each embedded quote into '\''. For example
	 * ab'c becomes 'ab'\''c'. A null becomes 'null' through String.valueOf.
	 */
	private static String shellQuote(String s) {
		return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
	}

	/**
	 * Returns true only when no drbdproxy process shows in ps and /proc/drbd cannot be read.
	 * Callers treat true as permission to change resources.
	 */
	private boolean checkDrbdProcess(){
		String cmd = "ps -A | grep drbdproxy | grep -v grep";
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		if (cr.isSuccess()) return false;
		cmd = "cat /proc/drbd";
		cr = CommandUtil.getBashCommandResult(cmd);
		if (cr.isSuccess()) return false;
		return true;
	}
	
	/**
	 * Answers "true" or "false" from CommandUtil.checkBlockExist for the given node and disk.
	 */
	private String remoteRcsDisk(String disk, String nodeName) {
		boolean isSuccess = true;
		boolean bDisk = CommandUtil.checkBlockExist(nodeName,disk) ;
		if (bDisk )
			isSuccess = true;
		else
			isSuccess = false;
		if (isSuccess) {
			return "true";
		} else{
			return "false";
		}
	}

	/**
	 * Checks the space-separated addresses one by one against ifconfig output on the peer. It
	 * stops at the first address that grep does not find, and answers "true" only if every address
	 * was found.
	 */
	private String isRemoteIP(String ips) {
		boolean isSuccess = true;
		String[] ipsStr = ips.split(" ");
		for (int i = 0; i < ipsStr.length; i++){
			String cmd = new StringBuilder("ifconfig|grep ").append(shellQuote(ipsStr[i])).toString();// 在集群中（远端）就加入tclient远程方法
			cmd = CommandUtil.getTClientCmd(cmd, CommandUtil.getHaNodeIpMap().get(CommandUtil.getRemoteHostName()));
			logger.info(cmd);
			CommandResult cr = CommandUtil.getBashCommandResult(cmd);
			if (!cr.isSuccess()){
				isSuccess = false;
				break;
			}
		}
		if (isSuccess) {
			return "true";
		} else{
			return "false";
		}
	}

	/**
	 * Same check as isRemoteIP, but ifconfig runs on this node. The first missing address ends the
	 * loop with "false".
	 */
	private String isLocalIP(String ips) {
		boolean isSuccess = true;
		String[] ipsStr = ips.split(" ");
		for (int i = 0; i < ipsStr.length; i++){
			String cmd = new StringBuilder("ifconfig|grep ").append(shellQuote(ipsStr[i])).toString();
			logger.info(cmd);
			CommandResult cr = CommandUtil.getBashCommandResult(cmd);
			if (!cr.isSuccess()){
				isSuccess = false;
				break;
			}
		}
		if (isSuccess) {
			return "true";
		} else{
			return "false";
		}
	}
	
	/**
	 * For each address, runs hostname on that address through getTClientRcsCmd, with a 500 ms
	 * timeout. Each reply must equal nodeName exactly, with no trimming, or the answer is "false".
	 */
	private String isRemoteRcsIP(String ips, String nodeName) {
		boolean isSuccess = true;
		String[] ipsStr = ips.split(" ");
		for (int i = 0; i < ipsStr.length; i++){
			String cmd = "hostname";
			cmd = CommandUtil.getTClientRcsCmd(cmd, ipsStr[i]);
			logger.info(cmd);
			CommandResult cr = CommandUtil.getBashCommandResult(cmd, 500);
			if (!nodeName.equals(cr.getStdOut())) {
				isSuccess = false;
				break;
			}
		}
		if (isSuccess) {
			return "true";
		} else{
			return "false";
		}
	}
	
	/**
	 * Works like getRes, but loads resources with DrbdXml.setAll. It takes each host's addresses
	 * from the "<node> IP" lines of nshamirror -display instead of the .res file.
	 */
	private String getResAll() {
		String result = "";
		DrbdXml.setAll();
		String maximz = HaCf.haconfs.get(0).getMaximization();
		if (DrbdXml.commons != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("commons", DrbdXml.commons);
			for (int i = 0; i < DrbdXml.resources.size(); i++) {
				String resName = DrbdXml.resources.get(i).getName();
				String cmdNode = "nshamirror -display " + resName + " -nonlog |grep node | awk 'BEGIN {FS=\": \"} {print $2;}'";
				CommandResult crNode = CommandUtil.getBashCommandResult(cmdNode);
				String[] stdNodeOut = crNode.getStdOut().split("\n");
				for (int j = 0; j < stdNodeOut.length; j++){
					for (int m = 0; m < DrbdXml.resources.get(i).getHosts().size(); m ++){
						if (stdNodeOut[j].equals(DrbdXml.resources.get(i).getHosts().get(m).getName())){
							AllIPs allIPs = new AllIPs();
							String allIp = "";
							// Keeps the third space-separated field of every matching "<node> IP"
							// line, so a node with several links gets several addresses joined
							// with spaces.
							String cmdOut = "nshamirror -display " + resName + " |grep '" + stdNodeOut[j] + " IP' |cut -d' ' -f 3";
							CommandResult crOut = CommandUtil.getBashCommandResult(cmdOut);
							String[] stdOut = null;
							stdOut = crOut.getStdOut().split("\n");
							for (int n = 0; n < stdOut.length; n ++){
								allIp += " " + stdOut[n];
							}
							allIPs.setValue(allIp);
							DrbdXml.resources.get(i).getHosts().get(m).setAllIPs(allIPs);
						}
					}
				}
			}

			map.put("resources", DrbdXml.resources);
			map.put("maximz", maximz);
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}
	
	/**
	 * Stops the mirror with a three-minute timeout. On failure the command's error output is sent
	 * back as errmsg.
	 */
	private String stopMirror() {
		String result = "";
		String cmd = "nshamirror -stop";
		Map<String, Object> map = new HashMap<String, Object>();
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 180000);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (cr.isSuccess()) {
			map.put("result", "true");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else {
			map.put("result", "false");
			map.put("errmsg", cr.getErrorOut());
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}
	
	/**
	 * Suggests the number, name and port for a new resource when resno is empty, and echoes an
	 * existing name otherwise. For example, if the last resource's first host has minor "3", no
	 * becomes "4", resno "r4" and resPort "7793". With no resources the values are r0 and 7789.
	 * The minor must parse as an integer.
	 */
	private String mirrorData(String resno) {
		boolean isadd = true;
		String no = "";
		String resPort = "";
		if(resno.equals("")){
			int n = DrbdXml.resources.size();
			if(n>0){
			   no = DrbdXml.resources.get(n-1).getHosts().get(0).getDevice().getMinor();
			   no = String.valueOf(Integer.parseInt(no)+1);
			}else{
			   no = "0";
			}
			resno = "r" + no;
			resPort = String.valueOf(Integer.parseInt(no)+7789);
		}else{
			// For an existing resource, no and resPort stay empty strings, and isadd false tells
			// the page it is editing rather than adding.
			isadd = false;
		}
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("resno" , resno );
		jsonObject.put("isadd", isadd);
		jsonObject.put("no", no);
		jsonObject.put("resPort", resPort);
		jsonObject.put("localnode", CommandUtil.getLocalHostName());
		jsonObject.put("remotenode", CommandUtil.getRemoteHostName());
		
		return jsonObject.toString();
	}
	
	/**
	 * Answers "false" when the disk cannot be stat'ed on the chosen side. Otherwise it answers
	 * "true" only if some resource's first host already uses that disk path.
	 */
	private String checkDupDevice(String node, String disk) {
		String result = "false";
		String cmd = "stat " + shellQuote(disk);
		if (node.equals("local")) {
			logger.info(cmd);
			CommandResult cr = CommandUtil.getBashCommandResult(cmd);
			if (!cr.isSuccess()) return "false";
		} else {
			cmd = CommandUtil.getTClientCmd(new StringBuilder("stat ").append(shellQuote(disk)).toString(),CommandUtil.getHaNodeIpMap().get(CommandUtil.getRemoteHostName()));
			logger.info(cmd);
			CommandResult cr = CommandUtil.getBashCommandResult(cmd);
			if (!cr.isSuccess()) return "false";
		}
		List<Resource> resources = DrbdXml.resources;
		for (int i = 0; i < resources.size(); i++) {
			logger.info(resources.get(i).getHosts().get(0).getDisk().getValue());
			if (disk.equals(resources.get(i).getHosts().get(0).getDisk().getValue())) {
				result = "true";
				break;
			}
		}
		return result;
	}
	
	/**
	 * Answers "false" only when the HA process runs on both the local and the remote node, and
	 * "true" when either one lacks it.
	 */
	private String HANotRun() {
		String result = "";
		boolean lb = CommandUtil.isHaProcessExist(CommandUtil.getLocalHostName());
		boolean rb = CommandUtil.isHaProcessExist(CommandUtil.getRemoteHostName());
		Map<String, Object> map = new HashMap<String, Object>();
		if (lb && rb) {
			map.put("result", "false");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else {
			map.put("result", "true");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}
	
	/**
	 * Answers "false" as soon as any node listed in the first HA config can read /proc/drbd
	 * through tclient, with a 20-second timeout per node. Without an ha.cf file or loaded config,
	 * no node is checked and the answer is "true".
	 */
	private String processIsOff(){
		String result = "";
		boolean isOff = true;
		Map<String, Object> map = new HashMap<String, Object>();
		String localNode = CommandUtil.getLocalHostName();
		if (CommandUtil.checkFileExist(localNode, GetParam.getPath("hacf")) && HaCf.haconfs.size() != 0){
			List<HaNode> nodes = HaCf.haconfs.get(0).getNodes();
			for (int i = 0; i < nodes.size(); i++){
				String nodename = nodes.get(i).getName();
				String cmd = "cat /proc/drbd";
				cmd = CommandUtil.getTClientCmd(cmd, CommandUtil.getHaNodeIpMap().get(nodename));
				logger.info(cmd);
				CommandResult cr = CommandUtil.getBashCommandResult(cmd, 20000);
				if (cr.getExitValue() == 0){
					isOff = false;
					break;
				}
			}
		}
		
		if (!isOff) {
			map.put("result", "false");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		} else {
			map.put("result", "true");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}
	
	/**
	 * Stops drbd-proxy on both nodes first. The drbd service is stopped on both nodes only if both
	 * proxy stops succeeded, so a proxy failure returns without touching drbd.
	 */
	private String closeDrbdAll() {
		String result = "";
		Map<String, Object> map = new HashMap<String, Object>();
		String cmd1 = "/etc/init.d/drbd-proxy stop";
		logger.info(cmd1);
		CommandResult cr1 = CommandUtil.getBashCommandResult(cmd1);
		String cmd2 = CommandUtil.getTClientCmd(cmd1, CommandUtil.getHaNodeIpMap().get(CommandUtil.getRemoteHostName()));
		logger.info(cmd2);
		CommandResult cr2 = CommandUtil.getBashCommandResult(cmd2);
		if (cr1.isSuccess() && cr2.isSuccess()) {
			cmd1 = "/etc/init.d/drbd stop";
			logger.info(cmd1);
			cr1 = CommandUtil.getBashCommandResult(cmd1);
			cmd2 = CommandUtil.getTClientCmd(cmd1, CommandUtil.getHaNodeIpMap().get(CommandUtil.getRemoteHostName()));
			logger.info(cmd2);
			cr2 = CommandUtil.getBashCommandResult(cmd2);
			if (cr1.isSuccess() && cr2.isSuccess()) {
				map.put("result", "true");
				JSONArray jsonarry = JSONArray.fromObject(map);
				result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
			}else{
				map.put("result", "false");
				map.put("errmsg", "drbd.jar.drbdstop.failed");
				JSONArray jsonarry = JSONArray.fromObject(map);
				result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
			}
		}else{
			map.put("result", "false");
			map.put("errmsg", "drbd.jar.drbdproxystop.failed");
			JSONArray jsonarry = JSONArray.fromObject(map);
			result = jsonarry.toString().substring(1, jsonarry.toString().length() - 1);
		}
		return result;
	}

}
