/*
 * Handles SNMP configuration requests: doPost reads the act parameter, hands the request values to
 * one private method and writes that method's string back as the response. Most actions build a
 * shell command from a SnmpCmd prefix and request values passed through shellQuote. They run it
 * with CommandUtil.getBashCommandResult, log the exit code and both output streams, and reply with
 * JSON whose result is true, or false with the error output as errmsg. source_modify reads the
 * current settings through SnmpUtil and changes only those that differ, stopping at the first
 * failed command. getSnmp returns the stored SNMP entries as JSON instead.
 */
package com.prirolia.ha.http.action;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.cmd.SnmpCmd;
import com.prirolia.ha.entity.snmp.Snmp;
import com.prirolia.ha.http.core.Request;
import com.prirolia.ha.http.core.Response;
import com.prirolia.ha.http.impl.HttpHandler;
import com.prirolia.ha.util.GetParam;
import com.prirolia.ha.util.SnmpUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class SnmpConf extends HttpHandler {
	private static Logger logger = Logger.getLogger(SnmpConf.class);
	@Override
	public void doGet(Request request, Response response) {

	}

	@Override
	public void doPost(Request request, Response response) {
		String result = "";
		String act = request.getParamter("act");
		if(act.equals("modify")){
			String port = request.getParamter("port");
			String nic = request.getParamter("nicname");
			String ip = request.getParamter("ip");
			String netmask = request.getParamter("netmask");
			String rwcom = request.getParamter("rwcom");
			String prefix = request.getParamter("prefix");
			String ip_type = request.getParamter("ip_type");
			result = source_modify(port,nic,ip,netmask,rwcom,prefix,ip_type);
			
		}else if(act.equals("addtrap")){
			String ip = request.getParamter("ip_add");
			String port = request.getParamter("port_add");
			result = addtrap(ip,port);
			
		}else if(act.equals("delete")){
			result = delete();
			
		}else if(act.equals("getSnmp")){
			result = getSnmp();
		}else if (act.equals("deletetrap")) {
			String ip = request.getParamter("key");
			result = deletetrap(ip);
		}
		
		response.write(result);

	}

	@Override
	public void doOption(Request request, Response response) {

	}

	// Wraps a request value in single quotes so the shell treats it as one literal argument
	private static String shellQuote(String value) {
		if (value == null) {
			return null;
		}
		// Each embedded quote closes the quoted run, adds an escaped quote and reopens the run, so
		// O'Brien becomes 'O'\''Brien'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	private String deletetrap(String ip) {
		// The key parameter is the trap address appended to the deltrapip prefix; the JSON reply
		// has the same shape as the ones from delete and addtrap.
		String cmd = SnmpCmd.deltrapip + shellQuote(ip);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		JSONObject json = new JSONObject();
		if(cr.isSuccess()){
			json.put("result", "true");
		}else{
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		}
		return json.toString();
	}
	private String getSnmp() {
		String result = "";
		SnmpUtil su = new SnmpUtil();
		List<Snmp> list = su.getSnmps();
		if (list != null) {
			JSONArray jsonarry = JSONArray.fromObject(list);
			// The first and last characters, the array brackets, are dropped, so two entries give
			// {...},{...} rather than [{...},{...}]. A null list also gives an empty body, and so
			// does an empty list, because [] loses both of its characters.
			result = jsonarry.toString().substring(1,
					jsonarry.toString().length() - 1);
		}
		return result;
	}

	private String delete(){
		String cmd = SnmpCmd.delete;
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		JSONObject json = new JSONObject();
		if(cr.isSuccess()){
			json.put("result", "true");
		}else{
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		}
		return json.toString();
	}

	private String addtrap(String ip, String port) {
		String cmd = "";
		// Port 162, the standard SNMP trap port, adds no -port option; any other value, such as
		// 1162, appends -port '1162' after the quoted address.
		if(port.equals("162")){
			cmd = SnmpCmd.addtrapip + shellQuote(ip) ;
		}else{
			cmd = SnmpCmd.addtrapip + shellQuote(ip) + " -port " + shellQuote(port);
		}
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		JSONObject json = new JSONObject();
		if(cr.isSuccess()){
			json.put("result", "true");
		}else{
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		}
		return json.toString();
	}

	/**
	 * Applies the source IP, the NIC, the netmask or prefix, the source port and the read-write
	 * community in that order. It returns the first failure as JSON, and settings changed before
	 * that failure stay applied.
	 */
	private String source_modify(String port, String nic, String ip,
			String netmask,String rwcom,String prefix,String ip_type) {
		String result = "";
		String node = CommandUtil.getLocalHostName();
		String filename = GetParam.getPath("snmp");

		// If the SNMP config file is missing on this host, SnmpCmd.add creates it and the whole
		// method runs again. If creation fails, the raw error output, not JSON, is returned when
		// it is non-empty; otherwise processing goes on.
		if (!CommandUtil.checkFileExist(node, filename)) {
			String cmd = SnmpCmd.add;
			logger.info(cmd);
			CommandResult cr = CommandUtil.getBashCommandResult(cmd);
			logger.info("return code: " + cr.getExitValue());
			logger.info("return error: " + cr.getErrorOut());
			logger.info("return output: " + cr.getStdOut());
			if(cr.isSuccess()){
				result = source_modify(port,nic,ip,netmask,rwcom,prefix,ip_type);
				return result;
			}
			else {
				result = cr.getErrorOut();
			}
			if (!result.equals("")) {
				return result;
			}
		}
		JSONObject json = new JSONObject();
		String cmd="";
		CommandResult cr = null;
		SnmpUtil su = new SnmpUtil();
		// A null ip skips this step. An existing source IP is deleted first and re-added only for
		// a non-empty ip, so an empty ip clears it; with no source IP stored, an empty ip does
		// nothing.
		if (ip != null) {
			String sourceIP = su.getvalue("SourceIP");
			if (sourceIP == null && !ip.equals("")) {
				cmd = SnmpCmd.addsourceip + shellQuote(ip);
				logger.info(cmd);
				cr = CommandUtil.getBashCommandResult(cmd);
				logger.info("return code: " + cr.getExitValue());
				logger.info("return error: " + cr.getErrorOut());
				logger.info("return output: " + cr.getStdOut());
				if(!cr.isSuccess()){
					json.put("result", "false");
					json.put("errmsg", cr.getErrorOut());
					result = json.toString();
					return result;
				}
			} else if (sourceIP != null) {
				cmd = SnmpCmd.delete + "-sourceip ";
				logger.info(cmd);
				cr = CommandUtil.getBashCommandResult(cmd);
				logger.info("return code: " + cr.getExitValue());
				logger.info("return error: " + cr.getErrorOut());
				logger.info("return output: " + cr.getStdOut());
				if(!cr.isSuccess()){
					json.put("result", "false");
					json.put("errmsg", cr.getErrorOut());
					result = json.toString();
					return result;
				}
				if(!ip.equals("")){
					cmd = SnmpCmd.addsourceip + shellQuote(ip);
					logger.info(cmd);
					cr = CommandUtil.getBashCommandResult(cmd);
					logger.info("return code: " + cr.getExitValue());
					logger.info("return error: " + cr.getErrorOut());
					logger.info("return output: " + cr.getStdOut());
					if(!cr.isSuccess()){
						json.put("result", "false");
						json.put("errmsg", cr.getErrorOut());
						result = json.toString();
						return result;
					}
				}
			}
		}
		if (nic != null&&!nic.equals("")) {
			String sourceNic = su.getvalue("NIC");
			if (sourceNic != null) {
				// The stored value is split on colons. A single part means no value is set, so the
				// new NIC is written. Two parts, as in x:eth0, are rewritten only when the second
				// part differs from nic, and three or more parts leave it unchanged.
				String[] s = sourceNic.split(":");
				if (s.length == 1 || (s.length == 2 && !nic.equals(s[1]))) {
					cmd = SnmpCmd.modify + "NIC " + shellQuote(nic);
					logger.info(cmd);
					cr = CommandUtil.getBashCommandResult(cmd);
					logger.info("return code: " + cr.getExitValue());
					logger.info("return error: " + cr.getErrorOut());
					logger.info("return output: " + cr.getStdOut());
					if(!cr.isSuccess()){
						json.put("result", "false");
						json.put("errmsg", cr.getErrorOut());
						result = json.toString();
						return result;
					}
				}
			}
		}
		
		// Only the netmask is applied for ipv4 and only the prefix for ipv6. Both are skipped when
		// ip is empty, and any other ip_type skips both.
		if(ip_type.equals("ipv4")){
			if (netmask != null&&!netmask.equals("")&&!ip.equals("")) {
				String sourceNetmask = su.getvalue("Netmask");
				if (sourceNetmask != null) {
					String[] s = sourceNetmask.split(":");
					if (s.length == 1 || (s.length == 2 && !netmask.equals(s[1]))) {
						cmd = SnmpCmd.modify + "Netmask " + shellQuote(netmask);
						logger.info(cmd);
						cr = CommandUtil.getBashCommandResult(cmd);
						logger.info("return code: " + cr.getExitValue());
						logger.info("return error: " + cr.getErrorOut());
						logger.info("return output: " + cr.getStdOut());
						if(!cr.isSuccess()){
							json.put("result", "false");
							json.put("errmsg", cr.getErrorOut());
							result = json.toString();
							return result;
						}
					}
				}
			}
		}
		if(ip_type.equals("ipv6")){
			if (prefix != null&&!prefix.equals("")&&!ip.equals("")) {
				String sourceNetmask = su.getvalue("Prefix");
				if (sourceNetmask != null) {
					String[] s = sourceNetmask.split(":");
					// The prefix is compared the same way, against the second colon-separated part
					// of the stored Prefix value.
					if (s.length == 1 || (s.length == 2 && !prefix.equals(s[1]))) {
						cmd = SnmpCmd.modify + "Prefix " + shellQuote(prefix);
						logger.info(cmd);
						cr = CommandUtil.getBashCommandResult(cmd);
						logger.info("return code: " + cr.getExitValue());
						logger.info("return error: " + cr.getErrorOut());
						logger.info("return output: " + cr.getStdOut());
						if(!cr.isSuccess()){
							json.put("result", "false");
							json.put("errmsg", cr.getErrorOut());
							result = json.toString();
							return result;
						}
					}
				}
			}
		}
		
		if(port!=null&&!port.equals("")){
			String sourceport=su.getvalue("SourcePort");
			if(sourceport!=null){
				String [] s=sourceport.split(":");
				// With a stored x:161 and port 161 nothing runs; port 1161 runs modify SourcePort
				// '1161'.
				if( s.length ==1 || (s.length==2 && !port.equals(s[1]))){
					cmd=SnmpCmd.modify+"SourcePort "+shellQuote(port);
					logger.info(cmd);
					cr=CommandUtil.getBashCommandResult(cmd);
					logger.info("return code: " + cr.getExitValue());
					logger.info("return error: " + cr.getErrorOut());
					logger.info("return output: " + cr.getStdOut());
					if(!cr.isSuccess()){
						json.put("result", "false");
						json.put("errmsg", cr.getErrorOut());
						result = json.toString();
						return result;
					}
				}
			}
		}
		if(rwcom!=null&&!rwcom.equals("")){
			String Rwcommunity=su.getvalue("Rwcommunity");
			if(Rwcommunity !=null){
				String [] s=Rwcommunity.split(":");
				// The community string goes through the same comparison, so an unchanged community
				// runs no command and logs nothing.
				if( s.length==1 || (s.length==2 && !rwcom.equals(s[1]))){
					cmd=SnmpCmd.modify+"Rwcommunity "+shellQuote(rwcom);
					// the community string is a secret, keep it out of the log
					logger.info(SnmpCmd.modify+"Rwcommunity ******");
					cr=CommandUtil.getBashCommandResult(cmd);
					logger.info("return code: " + cr.getExitValue());
					logger.info("return error: " + cr.getErrorOut());
					logger.info("return output: " + cr.getStdOut());
					if(!cr.isSuccess()){
						json.put("result", "false");
						json.put("errmsg", cr.getErrorOut());
						result = json.toString();
						return result;
					}
					// A successful community change returns early with the same success reply that
					// the end of the method builds.
					json.put("result", "true");
					json.put("success", "global.msg_ha_submit_succ");
					result = json.toString();
					return result;
				}
			}
		}
		json.put("result", "true");
		json.put("success", "global.msg_ha_submit_succ");
		result = json.toString();
		return result;

	}

}
