/*
 * Handles user account requests: doPost dispatches on the act parameter to one private method and
 * writes its string reply, while doGet writes an empty body. Every action goes through the single
 * Auth instance held in the auth field. add, update and checkpasswd hash the given password with
 * SecurityUtil.MD5 before passing it to Auth or comparing it. The file named by the passfile
 * setting is synced with CommandUtil.SyncConfig after a successful add or update and after every
 * delete attempt.
 */
package com.prirolia.ha.http.action;

import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.entity.other.User;
import com.prirolia.ha.http.core.Request;
import com.prirolia.ha.http.core.Response;
import com.prirolia.ha.http.impl.HttpHandler;
import com.prirolia.ha.util.Auth;
import com.prirolia.ha.util.GetParam;
import com.prirolia.ha.web.servlet.OSType;
import com.ralravo.util.SecurityUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class UserManage extends HttpHandler {
	/**
	 * One Auth per handler instance, used by every action method below.
	 */
	Auth auth=new Auth();
	@Override
	public void doGet(Request request, Response response) {
		String result="";
		response.write(result);
	}

	@Override
	public void doPost(Request request, Response response) {
		String result="";
		String act = request.getParamter("act");
		if(act.equals("getusers")){
			result=getusers();
		}else if(act.equals("login")){
			String uname=request.getParamter("username");
			String passwd=request.getParamter("password");
			result=login(uname,passwd);
		}else if(act.equals("update")){
			String uname=request.getParamter("username");
			String newpasswd=request.getParamter("newpwd");
			result=update(uname,newpasswd);
		}else if(act.equals("add")){
			String uname=request.getParamter("user_name");
			String passwd=request.getParamter("passwd");
			String role=request.getParamter("userlevel");
			result=add(uname,passwd,role);
		}
		else if(act.equals("checkpasswd")){
			String passwd=request.getParamter("oldpwd");
			String username=request.getParamter("username");
			result=checkpasswd(passwd,username);
		}
		else if(act.equals("checkname")){
			String username=request.getParamter("user_name");
			result=checkname(username);
		}else if (act.equals("delete")) {
			String uname = request.getParamter("username");
			result = delete(uname);
		}
		response.write(result);
	}

	
	@Override
	public void doOption(Request request, Response response) {

	}
	private String delete(String uname) {
		// The reply starts as true and switches to false only if delUser throws a
		// RuntimeException; the password file is synced in either case.
		JSONObject json = new JSONObject();
		json.put("result", "true");
		try {
			auth.delUser(uname);
		} catch (RuntimeException e) {
			e.printStackTrace();
			json.put("result", "false");
		}
		CommandUtil.SyncConfig(GetParam.getPath("passfile"));
		return json.toString();
	}
	private String checkname(String username) {
		// Replies with bare true or false text rather than JSON, as checkpasswd does.
		if(auth.checkname(username)){
			return "true";
		}else{
			return "false";
		}
	}

	private String checkpasswd(String passwd, String username) {
		// The supplied password is hashed and compared with the stored hash for username.
		if(SecurityUtil.MD5(passwd).equals(auth.getMd5pwd(username))){
			return "true";
		}else{
			return "false";
		}
	}

	private String add(String uname, String passwd,String role) {
		JSONObject json=new JSONObject();
		boolean flag=auth.addUser(uname, SecurityUtil.MD5(passwd),role);
		// The password file is synced only when addUser reports success.
		if(flag){
			CommandUtil.SyncConfig(GetParam.getPath("passfile"));
			json.put("result", "true");
		}else{
			json.put("result", "false");
		}
		return json.toString();
	}

	private String update(String uname, String newpasswd) {
		JSONObject json = new JSONObject();
		json.put("result", "true");
		try {
			auth.updateUser(uname, SecurityUtil.MD5(newpasswd));
			// The sync runs only if updateUser did not throw, and a RuntimeException from either
			// call turns the reply to false.
			CommandUtil.SyncConfig(GetParam.getPath("passfile"));
		} catch (RuntimeException e) {
			e.printStackTrace();
			json.put("result", "false");
		}
		return json.toString();
	}

	private String getusers() {
		List<User> users = auth.getUsers();
		// Each User becomes one JSON object built from its bean properties.
		JSONArray jsonarray = JSONArray.fromObject(users);
		return jsonarray.toString();
	}
	
	private String  login(String uname, String passwd) {
		String result=auth.login(uname, passwd);
		JSONObject json=new JSONObject();
		// auth.login returns the user's role. A null or the literal text null means the login
		// failed, and on success the reply also carries the product from OSType.
		if(result!=null&&!result.equals("null")){
			json.put("result", "true");
			json.put("username", uname);
			json.put("role", result);
			json.put("product", OSType.getProduct());
		}else{
			json.put("result", "false");
		}
		return json.toString();
	}

}
