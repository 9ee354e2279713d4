/*
 * Answers a POST with act checkpath by asking CommandUtil whether the given block device path
 * exists on the given node. It writes the literal text true or false rather than JSON, and any
 * other act writes an empty body.
 */
package com.prirolia.ha.http.action;

import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.http.core.Request;
import com.prirolia.ha.http.core.Response;
import com.prirolia.ha.http.impl.HttpHandler;

/**
 * 检查节点上块设备路径的处理类
 */
public class MisconfManage extends HttpHandler {

	public void doGet(Request request, Response response) {
	}

	public void doPost(Request request, Response response) {
		String result = "";
		String act = request.getParamter("act");
		if (act.equals("checkpath")) {
			String node = request.getParamter("node");
			// The path is trimmed before the check, so the parameter must be present.
			String path = request.getParamter("path").trim();
			result = checkpath(node, path);
		} 
		response.write(result);
	}

	public void doOption(Request request, Response response) {
	}

	private String checkpath(String node, String path){
		String result = "";
    	
    	boolean b1 = CommandUtil.checkBlockExist(node, path);
    	if(b1){
    		result = "true";
    	}else{
    		result = "false";
    	}
		
		return result;
	}

}
