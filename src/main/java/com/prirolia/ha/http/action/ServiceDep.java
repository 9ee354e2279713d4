/*
 * Handles POST requests whose act is "delete" by running the SrvDepCmd delete command on the
 * quoted service name through bash. It answers with a JSON result; any other act gets an empty
 * body, and GET and OPTIONS do nothing.
 */
package com.prirolia.ha.http.action;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.cmd.SrvDepCmd;
import com.prirolia.ha.http.core.Request;
import com.prirolia.ha.http.core.Response;
import com.prirolia.ha.http.impl.HttpHandler;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class ServiceDep extends HttpHandler {
	private static Logger logger = Logger.getLogger(ServiceDep.class);
	@Override
	public void doGet(Request request, Response response) {

	}

	@Override
	public void doPost(Request request, Response response) {
		String result = "";
		String act = request.getParamter("act");
		
		if (act.equals("delete")) {
			String srvname = request.getParamter("srvname");
			result = deletesrv(srvname);
		} 
		response.write(result);
	}

	@Override
	public void doOption(Request request, Response response) {

	}

	/**
	 * Logs the command's exit code, stderr and stdout. Returns {"result":"true"} on success, or
	 * {"result":"false","errmsg":stderr} on failure.
	 */
	private String deletesrv(String srvname) {
		JSONObject json = new JSONObject();
		String cmd = SrvDepCmd.del + shellQuote(srvname);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (!cr.isSuccess()) {
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
			return json.toString();
		} else {
			json.put("result", "true");
			return json.toString();
		}
	}

	/**
	 * Quotes the name for bash as one literal argument, turning each inner single quote into '\''.
	 */
	private static String shellQuote(String arg) {
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

}
