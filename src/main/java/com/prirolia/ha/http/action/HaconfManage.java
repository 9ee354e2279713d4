/*
 * Serves HTTP requests that read and change a cluster heartbeat configuration file by running
 * shell commands through CommandUtil. doGet and doPost pick an action from the "act" parameter and
 * write back JSON or a bare "true"/"false". Most changing actions back up the file first, restore
 * it with RollBack when a command fails, and call HaCf.Reload on success so the shared static
 * HaCf.haconfs matches the file. doPost reloads HaCf before it dispatches, so checkNode/isNode and
 * the lock-disk step of "modify" read fresh state. Request values are single-quoted by quoteArgs
 * or escapeSingleQuotes before they are placed in a command line.
 */
package com.prirolia.ha.http.action;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.cmd.HaconfCmd;
import com.prirolia.ha.entity.other.HaNode;
import com.prirolia.ha.entity.other.Haconf;
import com.prirolia.ha.http.core.Request;
import com.prirolia.ha.http.core.Response;
import com.prirolia.ha.http.impl.HttpHandler;
import com.prirolia.ha.util.GetParam;
import com.prirolia.ha.web.servlet.HaCf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Each handler method builds its whole reply as one string and writes it through the Response it
 * is given.
 */
public class HaconfManage extends HttpHandler {
	private static Logger logger = Logger.getLogger(HaconfManage.class);
	/**
	 * Read once when the handler is built. In "modify" it gates two settings: maximization is sent
	 * only for product codes 2, 3, 5 and 6, and auto_failover only for 3, 5 and 6.
	 */
	int product = CommandUtil.getProduct();
	@Override
	public void doGet(Request request, Response response) {
		String result = "";
		String act = "";
		// GET serves only "load". Any other act leaves result empty, so an empty body is written.
		act = request.getParamter("act");
		if (act.equals("load")) {
			result = load();
		}
		response.write(result);
	}

	@Override
	public void doPost(Request request, Response response) {
		String result = "";
		String act = "";
		// Runs before every POST action so that state read from HaCf.haconfs below reflects the
		// file as it is now.
		HaCf.Reload();
		// Each branch reads its own parameters and hands them to one private method. An act that
		// matches no branch falls through to the final write with an empty result.
		act = request.getParamter("act");
		if (act.equals("load")) {
			result = load();
		} else if (act.equals("deletemcast")) {
			String mcast = request.getParamter("mcast");
			result = deletemcast(mcast);
		} else if (act.equals("delDomain")) {
			String node = request.getParamter("node");
			result = deleteDomain(node);
		} else if (act.equals("delnode")) {
			String node = request.getParamter("node");
			result = delnode(node);
		} else if (act.equals("deleteserial")) {
			String serial = request.getParamter("serial");
			result = deleteserial(serial);
		} else if (act.equals("deleteucast")) {
			String ucast = request.getParamter("ucast");
			result = deleteucast(ucast);
		} else if (act.equals("addmcast")) {
			String mcastNIC = request.getParamter("mcast_nic_add");
			String mcastIpType = request.getParamter("mcast_ip_type");
			result = addmcast(mcastNIC,mcastIpType);
		}else if (act.equals("adducast")) {
			String ucastNIC = request.getParamter("ucast_nic_add");
			String ucastIpType = request.getParamter("ucast_ip_type");
			result = adducast(ucastNIC,ucastIpType);
		}else if (act.equals("checknic")) {
			String nic = request.getParamter("nic");
			result = checknic(nic);
		}else if (act.equals("checkcf")) {
			result = CFIfExist();
		}else if (act.equals("checkdup")) {
			String param = request.getParamter("param");
			result = checkdup(param);
		}else if (act.equals("checkDupDomain")) {
			String param = request.getParamter("param");
			result = checkDupDomain(param);
		}else if (act.equals("diskdev")) {
			String param = request.getParamter("param");
			result = diskdevIfExist(param);
		}else if(act.equals("addserial")){
			String serial_add = request.getParamter("serial_add");
			result = addserial(serial_add);
		}else if(act.equals("checkNode")){
			String node = request.getParamter("node");
			result = checkNode(node);
		}else if(act.equals("addDomain")){
			String domain_node = request.getParamter("domain_node_add");
			String domainLdisk = request.getParamter("domain_node_ldisk_add");
			result = addDomain(domain_node,domainLdisk);
		}else if(act.equals("getNodes")){
			result = getNodes();
		}else if(act.equals("srvDepend")){
			String srvname = request.getParamter("srvname");
			result = srvDepend(srvname);
		}else if (act.equals("modify")) {
			// Empty or absent keepalive, deadtime, maximization, auto_failover and lockdisk are
			// skipped. watchdog, worklink and kernelpanic are written every time and default to
			// "off".
			String clustername = request.getParamter("cluster_name");
			String keepalive = request.getParamter("keepalive");
			String deadtime = request.getParamter("deadtime");
			String worklink = request.getParamter("worklink");
			String lockdisk = request.getParamter("lockdisk");
			String maximization = request.getParamter("maximization");
			String auto_failover = request.getParamter("auto_failover");
			String watchdog = request.getParamter("watchdog");
			String kernelpanic = request.getParamter("kernelpanic");
			JSONObject json = new JSONObject();
			String cmd = "";
			CommandResult cr = null;
			// Picks a path from whether the file exists on the local host. If it is absent, a new
			// config is built and any failure calls DeleteHACF, so no partial file is left behind.
			// If it exists, it is backed up and a failure calls RollBack instead.
			if (!CommandUtil.checkFileExist(CommandUtil.getLocalHostName(),
					"/etc/ha.d/ha.cf")) {
				// The cluster name command runs first. If it fails, no node, domain or setting
				// command is attempted.
				cmd = HaconfCmd.addname + quoteArgs(clustername);
				logger.info(cmd);
				cr = CommandUtil.getBashCommandResult(cmd);
				logger.info("return code: " + cr.getExitValue());
				logger.info("return error: " + cr.getErrorOut());
				logger.info("return output: " + cr.getStdOut());
				if (!cr.isSuccess()) {
					json.put("result", "false");
					json.put("errmsg", cr.getErrorOut());
					result = json.toString();
					CommandUtil.DeleteHACF(GetParam.getPath("hacf"));//这里用上一个工具，如果有错，清除ha.cf
					response.write(result);
					return;
				}
				// Scans node0..node19, each with a matching nodeN_ip. Gaps are allowed: with node0
				// and node2 set and node1 empty, two nodes are added. Indices of 20 or more are
				// never read, and the literal text "null" counts as absent.
				for (int m = 0; m < 20; m++) {
					String node = request.getParamter("node" + m);
					if (node != null && !node.equals("null")
							&& !node.equals("")) {
						String nodeIp = request.getParamter("node"
								+ m + "_ip");
						cmd = HaconfCmd.addnode + quoteArgs(node)
								+ " -ip " + quoteArgs(nodeIp);
						logger.info(cmd);
						cr = CommandUtil.getBashCommandResult(cmd);
						logger.info("return code: " + cr.getExitValue());
						logger.info("return error: " + cr.getErrorOut());
						logger.info("return output: " + cr.getStdOut());
						if (!cr.isSuccess()) {
							json.put("result", "false");
							json.put("errmsg",cr.getErrorOut());
							CommandUtil.DeleteHACF(GetParam
									.getPath("hacf"));//这里用上一个工具，如果有错，清除ha.cf
							result = json.toString();
							response.write(result);
							return;
						}
					}
				}
				// Scans domain0..domain19 in the same way, each with an optional diskN. The domain
				// value is wrapped whole by escapeSingleQuotes, so "a b" stays one argument 'a b',
				// whereas quoteArgs would give 'a' 'b'.
				for (int n = 0; n < 20; n++) {
					String domain_node = request.getParamter("domain"
							+ n);
					if (domain_node != null && !domain_node.equals("null")
							&& !domain_node.equals("")) {
						String ldisk = request
								.getParamter("disk" + n);
						String cmdDomain = HaconfCmd.addDomain + "'"
								+ escapeSingleQuotes(domain_node) + "'";
						// When a lock disk is supplied, it is passed with -format yes on the same
						// add-domain command.
						if (ldisk != null && !ldisk.equals("")) {
							cmdDomain = HaconfCmd.addDomain + "'"
									+ escapeSingleQuotes(domain_node) + "'"
									+ " -lockdisk " + quoteArgs(ldisk)
									+ " -format yes";
						}
						logger.info(cmdDomain);
						CommandResult crDomain = CommandUtil
								.getBashCommandResult(cmdDomain,
										180000);// 添加域指令需要单独定义超时时间
						logger.info("return code: "
								+ crDomain.getExitValue());
						logger.info("return error: "
								+ crDomain.getErrorOut());
						logger.info("return output: "
								+ crDomain.getStdOut());
						if (!crDomain.isSuccess()) {
							json.put("result", "false");
							json.put("errmsg",
									crDomain.getErrorOut());
							CommandUtil.DeleteHACF(GetParam
									.getPath("hacf"));//这里用上一个工具，如果有错，清除ha.cf
							result = json.toString();
							response.write(result);
							return;
						}
					}
				}
				// keepalive and deadtime below are sent only when supplied, so the command's own
				// defaults apply otherwise.
				if (keepalive != null
						&& !keepalive.equals("")) {
					cmd = HaconfCmd.modify + "keepalive "
							+ quoteArgs(keepalive);
					logger.info(cmd);
					cr = CommandUtil.getBashCommandResult(cmd);
					logger.info("return code: " + cr.getExitValue());
					logger.info("return error: " + cr.getErrorOut());
					logger.info("return output: " + cr.getStdOut());
					if (!cr.isSuccess()) {
						json.put("result", "false");
						json.put("errmsg", cr.getErrorOut());
						result = json.toString();
						CommandUtil.DeleteHACF(GetParam.getPath("hacf"));//这里用上一个工具，如果有错，清除ha.cf
						response.write(result);
						return;
					}
				}
				if (deadtime != null
						&& !deadtime.equals("")) {
					cmd = HaconfCmd.modify + "deadtime "
							+ quoteArgs(deadtime);
					logger.info(cmd);
					cr = CommandUtil.getBashCommandResult(cmd);
					logger.info("return code: " + cr.getExitValue());
					logger.info("return error: " + cr.getErrorOut());
					logger.info("return output: " + cr.getStdOut());
					if (!cr.isSuccess()) {
						json.put("result", "false");
						json.put("errmsg", cr.getErrorOut());
						result = json.toString();
						CommandUtil.DeleteHACF(GetParam.getPath("hacf"));//这里用上一个工具，如果有错，清除ha.cf
						response.write(result);
						return;
					}
				}
				// The product code gate is checked before the parameter. A maximization value sent
				// for another product is ignored without error.
				if ((product == 2 || product == 3
						|| product == 5 || product == 6)
						&& maximization != null
						&& !maximization.equals("")) {
					cmd = HaconfCmd.modify + "maximization "
							+ quoteArgs(maximization);
					logger.info(cmd);
					cr = CommandUtil.getBashCommandResult(cmd);
					logger.info("return code: " + cr.getExitValue());
					logger.info("return error: " + cr.getErrorOut());
					logger.info("return output: " + cr.getStdOut());
					if (!cr.isSuccess()) {
						json.put("result", "false");
						json.put("errmsg", cr.getErrorOut());
						result = json.toString();
						CommandUtil.DeleteHACF(GetParam
								.getPath("hacf"));//这里用上一个工具，如果有错，清除ha.cf
						response.write(result);
						return;
					}
				}
				// Because the setting is always written, an absent or empty value turns watchdog
				// off explicitly rather than leaving an earlier value.
				if (watchdog == null
						|| watchdog == ""
						|| watchdog.equals("")) {
					watchdog = "off";
				}
				cmd = HaconfCmd.modify + "watchdog "
						+ quoteArgs(watchdog);
				logger.info(cmd);
				cr = CommandUtil.getBashCommandResult(cmd);
				logger.info("return code: " + cr.getExitValue());
				logger.info("return error: " + cr.getErrorOut());
				logger.info("return output: " + cr.getStdOut());
				if (!cr.isSuccess()) {
					json.put("result", "false");
					json.put("errmsg", cr.getErrorOut());
					result = json.toString();
					CommandUtil.DeleteHACF(GetParam
							.getPath("hacf"));//这里用上一个工具，如果有错，清除ha.cf
					response.write(result);
					return;
				}

				// Same defaulting as watchdog: worklink_hb is always written and falls back to
				// "off".
				if (worklink == null
						|| worklink == ""
						|| worklink.equals("")) {
					worklink = "off";
				}
				cmd = HaconfCmd.modify + "worklink_hb "
						+ quoteArgs(worklink);
				logger.info(cmd);
				cr = CommandUtil.getBashCommandResult(cmd);
				logger.info("return code: " + cr.getExitValue());
				logger.info("return error: " + cr.getErrorOut());
				logger.info("return output: " + cr.getStdOut());
				if (!cr.isSuccess()) {
					json.put("result", "false");
					json.put("errmsg", cr.getErrorOut());
					result = json.toString();
					CommandUtil.DeleteHACF(GetParam
							.getPath("hacf"));//这里用上一个工具，如果有错，清除ha.cf
					response.write(result);
					return;
				}
				// kernel_panic follows the same rule, defaulting to "off" when not supplied.
				if (kernelpanic == null
						|| kernelpanic == ""
						|| kernelpanic.equals("")) {
					kernelpanic = "off";
				}
				cmd = HaconfCmd.modify + "kernel_panic "
						+ quoteArgs(kernelpanic);
				logger.info(cmd);
				cr = CommandUtil.getBashCommandResult(cmd);
				logger.info("return code: " + cr.getExitValue());
				logger.info("return error: " + cr.getErrorOut());
				logger.info("return output: " + cr.getStdOut());
				if (!cr.isSuccess()) {
					json.put("result", "false");
					json.put("errmsg", cr.getErrorOut());
					result = json.toString();
					CommandUtil.DeleteHACF(GetParam
							.getPath("hacf"));//这里用上一个工具，如果有错，清除ha.cf
					response.write(result);
					return;
				}
				//下面的操作可能含有格式化操作
				logger.info("====================="+lockdisk+"=========================");
				// Runs after every other setting has succeeded and is passed a larger timeout
				// value than the plain commands.
				if (lockdisk != null
						&& !lockdisk.equals("")) {
					cmd = HaconfCmd.addlockdisk + quoteArgs(lockdisk)
							+ " -format yes";
					logger.info(cmd);
					cr = CommandUtil.getBashCommandResult(cmd,
							120000);//添加锁盘需要单独定义超时时间
					logger.info("return code: "
							+ cr.getExitValue());
					logger.info("return error: "
							+ cr.getErrorOut());
					logger.info("return output: "
							+ cr.getStdOut());
					if (!cr.isSuccess()) {
						json.put("result", "false");
						json.put("errmsg", cr.getErrorOut());
						result = json.toString();
						CommandUtil.DeleteHACF(GetParam
								.getPath("hacf"));//这里用上一个工具，如果有错，清除ha.cf
						response.write(result);
						return;
					}
				}
				// auto_failover is sent only for product codes 3, 5 and 6 and only when non-empty.
				if ((product == 3 || product == 5 || product == 6)
						&& auto_failover != null
						&& !auto_failover.equals("")) {
					cmd = HaconfCmd.modify + "auto_failover "
							+ quoteArgs(auto_failover);
					logger.info(cmd);
					cr = CommandUtil.getBashCommandResult(cmd);
					logger.info("return code: " + cr.getExitValue());
					logger.info("return error: " + cr.getErrorOut());
					logger.info("return output: " + cr.getStdOut());
					if (!cr.isSuccess()) {
						json.put("result", "false");
						json.put("errmsg", cr.getErrorOut());
						result = json.toString();
						CommandUtil.DeleteHACF(GetParam.getPath("hacf"));//这里用上一个工具，如果有错，清除ha.cf
						response.write(result);
						return;
					}
				}	
				
				//以上代码如果有异常则会退出，所以这里修改成功，希望能返回一个公用的json结构
				json.put("result","true");
				// Reloads so that later requests and the lock-disk lookup on the edit path see the
				// newly created file.
				HaCf.Reload();
				result = json.toString();
				
			} else {
				// Backup taken before any edit. Each failure below calls RollBack on the same path
				// and returns at once with the error JSON.
				CommandUtil.BackUpFile(GetParam.getPath("hacf"));
				// Only this edit path sends a clustername modify. The create path set the name
				// through the add-name command instead.
				if (clustername != null
						&& !clustername.equals("")) {
					cmd = HaconfCmd.modify + "clustername "
							+ quoteArgs(clustername);
					logger.info(cmd);
					cr = CommandUtil.getBashCommandResult(cmd);
					logger.info("return code: " + cr.getExitValue());
					logger.info("return error: " + cr.getErrorOut());
					logger.info("return output: " + cr.getStdOut());
					if (!cr.isSuccess()) {
						json.put("result", "false");
						json.put("errmsg", cr.getErrorOut());
						result = json.toString();
						CommandUtil.RollBack(GetParam.getPath("hacf"));
						response.write(result);
						return;
					}
				}
				if (keepalive != null
						&& !keepalive.equals("")) {
					cmd = HaconfCmd.modify + "keepalive "
							+ quoteArgs(keepalive);
					logger.info(cmd);
					cr = CommandUtil.getBashCommandResult(cmd);
					logger.info("return code: " + cr.getExitValue());
					logger.info("return error: " + cr.getErrorOut());
					logger.info("return output: " + cr.getStdOut());
					if (!cr.isSuccess()) {
						json.put("result", "false");
						json.put("errmsg", cr.getErrorOut());
						result = json.toString();
						CommandUtil.RollBack(GetParam.getPath("hacf"));
						response.write(result);
						return;
					}
				}
				if (deadtime != null
						&& !deadtime.equals("")) {
					cmd = HaconfCmd.modify + "deadtime "
							+ quoteArgs(deadtime);
					logger.info(cmd);
					cr = CommandUtil.getBashCommandResult(cmd);
					logger.info("return code: " + cr.getExitValue());
					logger.info("return error: " + cr.getErrorOut());
					logger.info("return output: " + cr.getStdOut());
					if (!cr.isSuccess()) {
						json.put("result", "false");
						json.put("errmsg", cr.getErrorOut());
						result = json.toString();
						CommandUtil.RollBack(GetParam.getPath("hacf"));
						response.write(result);
						return;
					}
				}

				if ((product == 2 || product == 3
						|| product == 5 || product == 6)
						&& maximization != null
						&& !maximization.equals("")) {
					cmd = HaconfCmd.modify + "maximization "
							+ quoteArgs(maximization);
					logger.info(cmd);
					cr = CommandUtil.getBashCommandResult(cmd);
					logger.info("return code: " + cr.getExitValue());
					logger.info("return error: " + cr.getErrorOut());
					logger.info("return output: " + cr.getStdOut());
					if (!cr.isSuccess()) {
						json.put("result", "false");
						json.put("errmsg", cr.getErrorOut());
						result = json.toString();
						CommandUtil.RollBack(GetParam.getPath("hacf"));
						response.write(result);
						return;
					}
				}
				if (watchdog == null
						|| watchdog == ""
						|| watchdog.equals("")) {
					watchdog = "off";
				}
				cmd = HaconfCmd.modify + "watchdog "
						+ quoteArgs(watchdog);
				logger.info(cmd);
				cr = CommandUtil.getBashCommandResult(cmd);
				logger.info("return code: " + cr.getExitValue());
				logger.info("return error: " + cr.getErrorOut());
				logger.info("return output: " + cr.getStdOut());
				if (!cr.isSuccess()) {
					json.put("result", "false");
					json.put("errmsg", cr.getErrorOut());
					result = json.toString();
					CommandUtil.RollBack(GetParam.getPath("hacf"));
					response.write(result);
					return;
				}
				if (worklink == null
						|| worklink == ""
						|| worklink.equals("")) {
					worklink = "off";
				}
				cmd = HaconfCmd.modify + "worklink_hb "
						+ quoteArgs(worklink);
				logger.info(cmd);
				cr = CommandUtil.getBashCommandResult(cmd);
				logger.info("return code: " + cr.getExitValue());
				logger.info("return error: " + cr.getErrorOut());
				logger.info("return output: " + cr.getStdOut());
				if (!cr.isSuccess()) {
					json.put("result", "false");
					json.put("errmsg", cr.getErrorOut());
					result = json.toString();
					CommandUtil.RollBack(GetParam.getPath("hacf"));
					response.write(result);
					return;
				}
				if (kernelpanic == null
						|| kernelpanic == ""
						|| kernelpanic.equals("")) {
					kernelpanic = "off";
				}
				cmd = HaconfCmd.modify + "kernel_panic "
						+ quoteArgs(kernelpanic);
				logger.info(cmd);
				cr = CommandUtil.getBashCommandResult(cmd);
				logger.info("return code: " + cr.getExitValue());
				logger.info("return error: " + cr.getErrorOut());
				logger.info("return output: " + cr.getStdOut());
				if (!cr.isSuccess()) {
					json.put("result", "false");
					json.put("errmsg", cr.getErrorOut());
					result = json.toString();
					CommandUtil.RollBack(GetParam.getPath("hacf"));
					response.write(result);
					return;
				}
				// Reads the current lock disk from the first entry loaded by the reload at the top
				// of doPost, so HaCf.haconfs must be non-empty here.
				String oldlockdisk = HaCf.haconfs.get(0).getLockDisk();
				logger.info("|||"+oldlockdisk+"||||");
				// Acts only when the requested disk differs from the current one. With old
				// "/dev/sdb" and request "", the old disk is only deleted. With old null and
				// request "/dev/sdc", the new disk is only added. An equal value, or a null
				// parameter, leaves the lock disk untouched.
				if (lockdisk != null
						&& !lockdisk.equals(oldlockdisk)) {
					// The old disk is removed before the new one is added. If the removal fails,
					// the add is never attempted.
					if(oldlockdisk != null){
						cmd = HaconfCmd.dellockdisk + " " + quoteArgs(oldlockdisk);
						logger.info(cmd);
						cr = CommandUtil.getBashCommandResult(cmd,120000);//删除硬盘锁操作可能需要超时
						logger.info("return code: " + cr.getExitValue());
						logger.info("return error: " + cr.getErrorOut());
						logger.info("return output: " + cr.getStdOut());
						if (!cr.isSuccess()) {
							json.put("result", "false");
							json.put("errmsg", cr.getErrorOut());
							result = json.toString();
							CommandUtil.RollBack(GetParam.getPath("hacf"));
							response.write(result);
							return;
						}
					}
					if(!lockdisk.equals("")){
						cmd = HaconfCmd.addlockdisk + quoteArgs(lockdisk) + " -format yes";
						logger.info(cmd);
						cr = CommandUtil.getBashCommandResult(cmd,120000);//添加硬盘锁可能需要超时
						logger.info("return code: " + cr.getExitValue());
						logger.info("return error: " + cr.getErrorOut());
						logger.info("return output: " + cr.getStdOut());
						if (!cr.isSuccess()) {
							json.put("result", "false");
							json.put("errmsg", cr.getErrorOut());
							result = json.toString();
							CommandUtil.RollBack(GetParam.getPath("hacf"));
							response.write(result);
							return;
						}
					}
				}
				if ((product == 3 || product == 5 || product == 6)
						&& auto_failover != null
						&& !auto_failover.equals("")) {
					cmd = HaconfCmd.modify + "auto_failover "
							+ quoteArgs(auto_failover);
					logger.info(cmd);
					cr = CommandUtil.getBashCommandResult(cmd);
					logger.info("return code: " + cr.getExitValue());
					logger.info("return error: " + cr.getErrorOut());
					logger.info("return output: " + cr.getStdOut());
					if (!cr.isSuccess()) {
						json.put("result", "false");
						json.put("errmsg", cr.getErrorOut());
						result = json.toString();
						CommandUtil.RollBack(GetParam.getPath("hacf"));
						response.write(result);
						return;
					}
				}	
				//修改成功
				json.put("result","true");
				// Reloads only after every step has succeeded. Failure paths return earlier
				// without reloading.
				HaCf.Reload();
				result = json.toString();
			}
		}
		// Single write for every branch that did not already write and return.
		response.write(result);
	}

	/**
	 * Requests of this kind get no body written.
	 */
	@Override
	public void doOption(Request request, Response response) {

	}

	// 转义单引号，使参数可以安全地放在单引号包围的shell参数中
	private static String escapeSingleQuotes(String value) {
		// Closes the quote, emits an escaped quote and reopens it: it's becomes it'\''s, which the
		// shell reads as it's inside '...'. String.valueOf turns null into "null".
		return String.valueOf(value).replace("'", "'\\''");
	}

	// 将以空白分隔的各个参数分别用单引号包围
	private static String quoteArgs(String value) {
		// Splits the trimmed value on runs of whitespace and quotes each token on its own, joined
		// by single spaces. For example, " eth0  eth1 " becomes 'eth0' 'eth1', so several words
		// reach the command as separate arguments.
		StringBuilder sb = new StringBuilder();
		for (String token : String.valueOf(value).trim().split("\\s+")) {
			// Splitting an empty string yields one empty token, which is skipped here. Blank input
			// therefore produces an empty string, not ''.
			if (token.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append('\'').append(escapeSingleQuotes(token)).append('\'');
		}
		return sb.toString();
	}

	private String srvDepend(String srvname){
		// grep -w matches the service name only as a whole word in the link listing. The
		// pipeline's exit code is 0 only when at least one line matched.
		String cmd = "nshasrv -disp link |grep -w '"+escapeSingleQuotes(srvname)+"'";
		CommandResult cr = null;
		JSONObject json = new JSONObject();
		cr = CommandUtil.getBashCommandResult(cmd);
		logger.info(cmd);
		logger.info("return code: " + cr.getExitValue());
		if(cr.getExitValue() == 0){
			json.put("result","true");
			return json.toString();
		}
		// Any non-zero exit, whether no match or a command error, gives the same fixed message.
		json.put("result","false");
		json.put("errmsg", "the srvDepend is error");
		return json.toString();
	}

	private String getNodes() {
		String result = "";
		// Only the keys of the node-to-IP map are returned. The IP arrays are dropped, and the
		// order follows the map's key iteration.
		Map<String, String[]> maps = CommandUtil.getHaNodeIpMap();
		String[] nodes = maps.keySet().toArray(new String[0]);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < nodes.length; i++) {
			list.add(nodes[i]);
		}
		JSONObject json = new JSONObject();
		json.put("nodes", list);
		result = json.toString();
		return result;
	}

	private String addDomain(String domain_node, String domainLdisk) {
		String result = "";
		JSONObject json = new JSONObject();
		// The backup happens even when domain_node is empty. In that case nothing runs and an
		// empty string is returned.
		CommandUtil.BackUpFile(GetParam.getPath("hacf"));
		if (domain_node != null && !domain_node.equals("")) {
			String cmd = HaconfCmd.addDomain + "'" + escapeSingleQuotes(domain_node) + "'";
			if (domainLdisk != null && !domainLdisk.equals("")) {
				cmd = cmd+" -lockdisk "+quoteArgs(domainLdisk)+" -format yes";
			}
			logger.info(cmd);
			CommandResult cr = CommandUtil.getBashCommandResult(cmd, 180000);// 添加域指令需要单独定义超时时间
			logger.info("return code: " + cr.getExitValue());
			logger.info("return error: " + cr.getErrorOut());
			logger.info("return output: " + cr.getStdOut());
			//如果添加失败，则尝试先删除再添加,回滚
			if(!cr.isSuccess()){
				String cmdDel = HaconfCmd.delDomain +"'"+ escapeSingleQuotes(domain_node)+"'";
				logger.info(cmdDel);
				CommandResult crDel = CommandUtil.getBashCommandResult(cmdDel);
				logger.info("return code: " + crDel.getExitValue());
				logger.info("return error: " + crDel.getErrorOut());
				logger.info("return output: " + crDel.getStdOut());
				String cmdAdd = HaconfCmd.addDomain + "'" + escapeSingleQuotes(domain_node) + "'";
				if (domainLdisk != null && !domainLdisk.equals("")) {
					cmdAdd = cmdAdd+" -lockdisk "+quoteArgs(domainLdisk)+" -format yes";
				}
				logger.info(cmdAdd);
				CommandResult crAdd = CommandUtil.getBashCommandResult(cmdAdd, 180000);
				logger.info("return code: " + crAdd.getExitValue());
				logger.info("return error: " + crAdd.getErrorOut());
				logger.info("return output: " + crAdd.getStdOut());
				if(!crAdd.isSuccess()){
					json.put("result", "false");
					json.put("errmsg", cr.getErrorOut());
					result = json.toString();
					CommandUtil.RollBack(GetParam.getPath("hacf"));
				}else{
					json.put("result","true");
					HaCf.Reload();
					result = json.toString();
				}
			}
			else {
				//第一次添加成功
				json.put("result","true");
				HaCf.Reload();
				result = json.toString();
			}
		}
		return result;
	}

	private String checkNode(String node) {
		// Splits on single spaces and answers "true" only if every name is a configured node. It
		// stops at the first miss: with "n1 n2" and only n1 configured, the answer is "false".
		String result = "true";
		boolean isNode = true;
		String[] nodes = node.split(" ");
		for (String nodeName : nodes) {
			isNode = isNode(nodeName);
			if (!isNode) {
				result = "false";
				break;
			}
		}
		return result;
	}

	private boolean isNode(String node) {
		// Returns false when the config file is missing on the local host or nothing is loaded.
		// Only the first Haconf's node list is searched, and nodes with a null name are skipped.
		String localNode = CommandUtil.getLocalHostName();
		if(CommandUtil.checkFileExist(localNode,GetParam.getPath("hacf")) 
				&& HaCf.haconfs.size() != 0){
			List<HaNode> haNodes = HaCf.haconfs.get(0).getNodes();
			for(int j=0;j < haNodes.size();j++){
				if(haNodes.get(j).getName() != null){
					if(node.equals(haNodes.get(j).getName())){
						return true;
					}
				}
			}	
		}
		return false;

	}

	/**
	 * Backs up first, then either rolls back with the error or reloads on success. An empty
	 * serial_add returns "" without running anything.
	 */
	private String addserial(String serial_add) {
		JSONObject json = new JSONObject();
		String result = "";
		CommandUtil.BackUpFile(GetParam.getPath("hacf"));
		if (serial_add != null && !serial_add.equals("")) {
			String cmd = HaconfCmd.addhbserial + quoteArgs(serial_add);
			logger.info(cmd);
			CommandResult cr = CommandUtil.getBashCommandResult(cmd);
			logger.info("return code: " + cr.getExitValue());
			logger.info("return error: " + cr.getErrorOut());
			logger.info("return output: " + cr.getStdOut());
			if (!cr.isSuccess()) {
				json.put("result", "false");
				json.put("errmsg", cr.getErrorOut());
				result = json.toString();
				CommandUtil.RollBack(GetParam.getPath("hacf"));
			}else{
				json.put("result","true");
				HaCf.Reload();
				result = json.toString();
			}
		}
		return result;
	}
	/**
	 * ucastIpType picks the IPv4 or IPv6 command prefix. The value is compared against exactly
	 * "ipv4" and "ipv6".
	 */
	private String adducast(String ucastNIC,String ucastIpType) {
		String resule = "";
		JSONObject json = new JSONObject();
		CommandUtil.BackUpFile(GetParam.getPath("hacf"));
		if (ucastNIC != null && !ucastNIC.equals("")) {
			String cmd = null;
			if(ucastIpType.equals("ipv4")){
				cmd = HaconfCmd.addhbunic + quoteArgs(ucastNIC);
			}
			if(ucastIpType.equals("ipv6")){
				cmd = HaconfCmd.addhbunic6 + quoteArgs(ucastNIC);
			}
			logger.info(cmd);
			CommandResult cr = CommandUtil.getBashCommandResult(cmd);
			logger.info("return code: " + cr.getExitValue());
			logger.info("return error: " + cr.getErrorOut());
			logger.info("return output: " + cr.getStdOut());
			if (!cr.isSuccess()) {
				json.put("result", "false");
				json.put("errmsg", cr.getErrorOut());
				resule = json.toString();
				CommandUtil.RollBack(GetParam.getPath("hacf"));
			}else{
				json.put("result","true");
				HaCf.Reload();
				resule = json.toString();
			}
		}
		return resule;
	}
	private String  diskdevIfExist(String param) {
		String result = "";
		// The device must exist on both the local and the remote host. For example, present
		// locally but absent remotely gives "false".
		boolean b1 = CommandUtil.checkBlockExist(CommandUtil.getLocalHostName(), param);
		boolean b2 = CommandUtil.checkBlockExist(CommandUtil.getRemoteHostName(), param);
		logger.info("b1="+b1+"|b2"+b2);
		if(b1 && b2 ){
			result = "true";
		}else{
			result = "false";
		}
		return result;
	}

	private String checkDupDomain(String param) {
		// Counts ha.cf lines containing the value followed by a space and answers "true" when
		// there are at least two. The count is parsed from stdout with Integer.valueOf, so the
		// output must be a bare number.
		String cmd = "cat /etc/ha.d/ha.cf|grep '"+ escapeSingleQuotes(param)+ " ' | wc -l";
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: "+ cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (cr.isSuccess() && Integer.valueOf(cr.getStdOut())>=2) {
			return "true";
		} else {
			return "false";
		}
	}

	private String checkdup(String param) {
		// grep exits non-zero when no line matches, so "true" means the value followed by a space
		// appears at least once. The trailing space keeps "node1" from matching "node10 ".
		String cmd = "cat /etc/ha.d/ha.cf|grep '" + escapeSingleQuotes(param) + " '";
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (cr.isSuccess()) {
			return "true";
		} else {
			return "false";
		}
	}

	private String CFIfExist() {
		String result = "";
		// Checks the fixed path on the local host only.
		if (CommandUtil.checkFileExist(CommandUtil.getLocalHostName(),"/etc/ha.d/ha.cf")) {
			result = "true";
		} else {
			result = "false";
		}
		return result;
	}

	// 添加心跳口，检查网卡是否存在

	private String checknic(String nic) {
		// Each space-separated NIC must show an "inet" line in its ifconfig output. The loop keeps
		// going after a failure, so every NIC is checked and logged, but any single failure makes
		// the result "false".
		String result = "true";
		String[] nics = nic.split(" ");
		for (String n : nics) {
			String cmd = "ifconfig '" + escapeSingleQuotes(n) + "'|grep 'inet'";
			logger.info(cmd);
			CommandResult cr = CommandUtil.getBashCommandResult(cmd);
			logger.info("return code: " + cr.getExitValue());
			logger.info("return error: " + cr.getErrorOut());
			logger.info("return output: " + cr.getStdOut());
			if (!cr.isSuccess()) {
				result = "false";
			}
		}
		return result;
	}

	private String deleteucast(String ucast) {
		JSONObject json = new JSONObject();
		// Tries the IPv4 delete first and falls back to the IPv6 delete only if that fails. No
		// backup is taken, and a failure reports the IPv6 attempt's error output.
		String cmd = HaconfCmd.delhbunic + quoteArgs(ucast);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if(!cr.isSuccess()){
			String cmd6 = HaconfCmd.delhbunic6 + quoteArgs(ucast);
			logger.info(cmd6);
			CommandResult cr6 = CommandUtil.getBashCommandResult(cmd6);
			logger.info("return code: " + cr6.getExitValue());
			logger.info("return error: " + cr6.getErrorOut());
			logger.info("return output: " + cr6.getStdOut());
			if(!cr6.isSuccess()){
				json.put("result", "false");
				json.put("errmsg", cr6.getErrorOut());
				return json.toString();
			}else{
				json.put("result","true");
				HaCf.Reload();
				return json.toString();
			}
		}else{
			json.put("result","true");
			HaCf.Reload();
			return json.toString();
		}
	}

	private String deleteserial(String serial) {
		// Single attempt with no backup. The reload runs only on success.
		String cmd = HaconfCmd.delhbserial + quoteArgs(serial);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		JSONObject json = new JSONObject();
		if (cr.isSuccess()) {
			json.put("result", "true");
			HaCf.Reload();
		} else {
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		}
		return json.toString();
	}

	private String delnode(String node) {
		String result = "";
		String cmd = "";
		CommandResult cr = null;
		JSONObject json = new JSONObject();
		// Rejects a null or empty node before anything runs. On success, the stderr output is
		// still included as errmsg, and HaCf is not reloaded here.
		if (node != null && !node.equals("")) {
			CommandUtil.BackUpFile(GetParam.getPath("hacf"));
			cmd = HaconfCmd.delnode + quoteArgs(node);
			cr = CommandUtil.getBashCommandResult(cmd);
			logger.info("return code: " + cr.getExitValue());
			logger.info("return error: " + cr.getErrorOut());
			logger.info("return output: " + cr.getStdOut());
			if (!cr.isSuccess()) {
				json.put("result", "false");
				json.put("errmsg", cr.getErrorOut());
				result = json.toString();
				CommandUtil.RollBack(GetParam.getPath("hacf"));
			} else {
				json.put("result", "true");
				json.put("errmsg", cr.getErrorOut());
				result = json.toString();
			}
		} else {
			json.put("result", "false");
			json.put("errmsg", "the node id must not null");
			result = json.toString();
		}
		return result;
	}

	private String deleteDomain(String node) {
		String result = "";
		JSONObject json = new JSONObject();
		// The whole value is passed as one quoted argument, matching how addDomain builds its
		// command. No backup is taken before the delete.
		String cmd = HaconfCmd.delDomain + "'" + escapeSingleQuotes(node) + "'";
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (!cr.isSuccess()) {
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
			result = json.toString();
		} else{
			json.put("result","true");
			HaCf.Reload();
			result = json.toString();
		}
		return result;
	}

	private String deletemcast(String mcast) {
		String result = "";
		JSONObject json = new JSONObject();
		// Same IPv4-then-IPv6 fallback as deleteucast, using the multicast command prefixes.
		String cmd = HaconfCmd.delhbmnic + quoteArgs(mcast);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (!cr.isSuccess()) {
			String cmd6 = HaconfCmd.delhbmnic6 + quoteArgs(mcast);
			logger.info(cmd6);
			CommandResult cr6 = CommandUtil.getBashCommandResult(cmd6);
			logger.info("return code: " + cr6.getExitValue());
			logger.info("return error: " + cr6.getErrorOut());
			logger.info("return output: " + cr6.getStdOut());
			if(!cr6.isSuccess()){
				json.put("result", "false");
				json.put("errmsg", cr6.getErrorOut());
				result = json.toString();
			}else{
				json.put("result","true");
				HaCf.Reload();
				result = json.toString();
			}
		} else {
			json.put("result", "true");
			HaCf.Reload();
			result = json.toString();
		}
		return result;
	}
	private String addmcast(String mcastNIC,String mcastIpType) {
		String result = "";
		JSONObject json = new JSONObject();
		// Mirrors adducast with the multicast prefixes: backup, run, then rollback or reload. An
		// empty NIC returns "".
		CommandUtil.BackUpFile(GetParam.getPath("hacf"));
		if (mcastNIC != null && !mcastNIC.equals("")) {
			String cmd = null;
			if(mcastIpType.equals("ipv4")){
				cmd = HaconfCmd.addhbmnic + quoteArgs(mcastNIC);
			}
			if(mcastIpType.equals("ipv6")){
				cmd = HaconfCmd.addhbmnic6 + quoteArgs(mcastNIC);
			}
			logger.info(cmd);
			CommandResult cr = CommandUtil.getBashCommandResult(cmd);
			logger.info("return code: " + cr.getExitValue());
			logger.info("return error: " + cr.getErrorOut());
			logger.info("return output: " + cr.getStdOut());
			if (!cr.isSuccess()) {
				json.put("result", "false");
				json.put("errmsg", cr.getErrorOut());
				result = json.toString();
				CommandUtil.RollBack(GetParam.getPath("hacf"));
			} else {
				json.put("result","true");
				HaCf.Reload();
				result = json.toString();
			}
		}
		return result;

	}
	private String load() {
		// Serialises HaCf.haconfs as a JSON array and strips the outer brackets, so [{"a":1}] is
		// written as {"a":1}. An empty list becomes "" and a null list stays "".
		HaCf.Reload();
		String result = "";
		List<Haconf> list = HaCf.haconfs;
		if (list != null) {
			JSONArray jsonarry = JSONArray.fromObject(list);
			result = jsonarry.toString().substring(1,jsonarry.toString().length() - 1);
		}
		return result;
	}
}
