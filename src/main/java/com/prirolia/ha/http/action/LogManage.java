/*
 * Answers log requests posted with an act parameter. getlogdown builds a report archive and
 * returns its name as {"file": ...}, and getLogs returns the matching log lines as {"logs":
 * [...]}. doPost writes whatever string the chosen path produced, or an empty body for any other
 * act. The three volatile fields form a one-entry cache for getLogs that is shared across requests
 * to the same handler instance; doGet and doOption write nothing.
 */
package com.prirolia.ha.http.action;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.http.core.Request;
import com.prirolia.ha.http.core.Response;
import com.prirolia.ha.http.impl.HttpHandler;
import com.prirolia.ha.web.servlet.HaCf;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class LogManage extends HttpHandler {
	private static final Logger logger = Logger.getLogger(LogManage.class);
	/**
	 * These hold the time in milliseconds of the last uncached getLogs call, with its JSON result
	 * and its search text. A time of 0 and an empty text mean nothing is cached yet.
	 */
	private volatile long oldtime = 0;
	private volatile String gettext = "";
	private volatile String getsearch = "";

	public void doGet(Request request, Response response) {
	}

	public void doPost(Request request, Response response) {
		String result = "";
		String act = request.getParamter("act");

		if (act.equals("getlogdown")) {
			result = getDownfile();
		} else if (act.equals("getLogs")) {
			Date date = new Date();
			String searchtext = request.getParamter("searchtext");
			// The cached JSON is reused only when the same search text comes again within 2000 ms
			// of the last fresh read. For example, a read at t=10000 serves repeats until t=11999,
			// while a request at t=12000 or with another text reads the logs again. String.valueOf
			// turns a missing search text into "null" on both sides, so absent searches still
			// match each other.
			if (gettext != "" && oldtime != 0
					&& date.getTime() - oldtime < 2000 && String.valueOf(searchtext).equals(getsearch)) {
				result = gettext;
			} else {
				oldtime = date.getTime();
				result = getLogs(searchtext);
				gettext = result;
				getsearch = String.valueOf(searchtext);
			}
		}
		response.write(result);
	}

	public void doOption(Request request, Response response) {
	}

	private String getDownfile() {
		String result = "";

		String logFilePath = HaCf.haconfs.get(0).getLogfile();
		logFilePath = logFilePath.substring(0, logFilePath.lastIndexOf("/"));
		
		//获取产品日志打包名称
		String cmd = "hareport |grep '/var/log/' | awk '{print $5}'";
		// Asks hareport for the report and keeps the fifth field of its output line that mentions
		// /var/log/, which is then used as the archive path.
		CommandResult cr = CommandUtil.getBashCommandResult(cmd, 1000*120);
		logger.info(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		
		String filePath = "";
		if(cr.isSuccess()){
			//拷贝到web目录下
		    cmd = "cp " + cr.getStdOut().trim() + " /opt/NewStartHA/web/nginx/html/web/";
			// The trimmed output of the first command is the copy source, and the copy runs only
			// if hareport succeeded.
			CommandResult cr1 = CommandUtil.getBashCommandResult(cmd);
			logger.info(cmd);
			logger.info("return code: " + cr1.getExitValue());
			logger.info("return error: " + cr1.getErrorOut());
			logger.info("return output: " + cr1.getStdOut());
				
			if(cr1.isSuccess()){
				// The name is the text after /log/, so output such as /var/log/rep.tgz yields
				// rep.tgz. The output must contain /log/, otherwise index 1 does not exist. The
				// value stays empty if either command fails.
				filePath = cr.getStdOut().split("/log/")[1].trim();
			}
		}
		
		logger.info("file is " + filePath);
		JSONObject json = new JSONObject();
		json.put("file", filePath);
		result = json.toString();
		return result;
	}

	private String getLogs(String searchtext) {
		String result = "";
		// Each entry returned by CommandUtil.getNeedLogs is copied, in order, into a list so that
		// the JSON holds the entries as an array.
		String[] logs = CommandUtil.getNeedLogs(searchtext);
		List<String> list = new ArrayList<String>();
		String file = null;
		for (int j = 0; j < logs.length; j++) {
			file = logs[j];
			list.add(file);
		}

		JSONObject json = new JSONObject();
		json.put("logs", list);
		result = json.toString();
		return result;
	}

}
