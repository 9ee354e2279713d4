/*
 * Builds the left-hand navigation tree for the web console, plus a few header values, chosen by
 * the act parameter of a POST. leftpage and srvdep first reload the services file and rebuild the
 * DRBD resource list, so the tree children reflect the current configuration; leftpage also
 * reloads HaCf. Each *_node method fills a TreeNode with TreeNodeChildren whose url targets
 * mainFrame, and the result is serialized with JSONArray. Whether the hacf file exists on the
 * local host decides between the full menu and a single setup entry, and the product code picks
 * which pages are offered.
 */
package com.prirolia.ha.http.action;

import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.entity.drbd.Resource;
import com.prirolia.ha.entity.other.TreeNode;
import com.prirolia.ha.entity.other.TreeNodeChildren;
import com.prirolia.ha.entity.service.Service;
import com.prirolia.ha.http.core.Request;
import com.prirolia.ha.http.core.Response;
import com.prirolia.ha.http.httpserver.MyHttpServer;
import com.prirolia.ha.http.impl.HttpHandler;
import com.prirolia.ha.util.GetParam;
import com.prirolia.ha.web.servlet.DrbdXml;
import com.prirolia.ha.web.servlet.HaCf;
import com.prirolia.ha.web.servlet.HaServicesXml;
import com.prirolia.ha.web.servlet.OSType;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 左侧树结构菜单处理类
 */
public class Manage extends HttpHandler {
	/**
	 * These are scratch slots shared by the node builders. Each builder assigns fresh objects
	 * before filling them, so a node that was already returned is not changed when the next
	 * builder runs.
	 */
	private List<TreeNodeChildren> list = null;
	private TreeNodeChildren tnc = null;
	private TreeNodeChildren tnf = null;
	private TreeNode tn = null;

	public void doGet(Request request, Response response) {
		String result = "";

		response.write(result);
	}

	public void doPost(Request request, Response response) {
		String result = "";
		String act = request.getParamter("act");
		
		// act is compared with equals, so it must be supplied. An act that matches no branch
		// writes an empty body.
		if (act.equals("leftpage")) {
			//刷新配置文件
			HaServicesXml.reload();
			//重新加载资源配置文件
			DrbdXml.resources.clear();
			DrbdXml.set();
			
			result = setLeftPage();
		} else if (act.equals("srvdep")) {
			//刷新配置文件
			HaServicesXml.reload();
			//重新加载资源配置文件
			DrbdXml.resources.clear();
			DrbdXml.set();
			result = setSrvdep();
		} else if (act.equals("lefttext")) {
			result = setLefttext();
		} else if (act.equals("maintext")) {
			result = setMaintext();
		} else if (act.equals("frameUrl")) {
			result = setframeUrl();
		}
		response.write(result);
	}

	public void doOption(Request request, Response response) {
	}
	
	/**
	 * 获取版本号
	 */
	public String setLefttext() {
		String result = "";
		JSONObject jsonObject = new JSONObject();
		// Returns {"HAVersion": ...} read from MyHttpServer; no file is reloaded for this act.
		jsonObject.put("HAVersion",MyHttpServer.HAVersion);
		result = jsonObject.toString();
		return result;
	}
	
	/**
	 * 获取许可时间及序列号
	 */
	public String setMaintext() {
		String result = "";
		// The licence days come from CommandUtil and the serial number from MyHttpServer.sn,
		// combined into one object with the keys licenseDay and sn.
		String licenseDay = CommandUtil.getLicenseDay();
		String sn = MyHttpServer.sn;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("licenseDay", licenseDay);
		jsonObject.put("sn", sn);
		result = jsonObject.toString();
		return result;
	}
	
	/**
	 * 刷新页面跳转分支
	 */
	public String setframeUrl() {
		String result = "";
		String jumpurl = "";
		
		//获取产品标识
		int product = OSType.getProduct();
		
		// Without the hacf file on the local host the page goes to first-time setup. With it,
		// product 4 leads to cluster, products 3, 5 and 6 lead to rcs, and any other product leads
		// to basic; for example, product 5 yields {"jumpurl":"./rcs/monitor.html"}.
		if(CommandUtil.checkFileExist(CommandUtil.getLocalHostName(), GetParam.getPath("hacf"))) {
			if(product == 4) {
				jumpurl = "./cluster/monitor.html";
			} else if(product == 3||product ==  5) {
				jumpurl = "./rcs/monitor.html";
			}else if(product == 6) {
				jumpurl = "./rcs/monitor.html";
			}else {
				jumpurl = "./basic/monitor.html";
			}
		} else {
			jumpurl = "./basicconf/addbasic.html";
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("jumpurl",jumpurl);
		result = jsonObject.toString();
		
		return result;
	}
	
	private String setSrvdep(){
		String result = "";
		// This method uses a local tn, and serializes it as a one-element JSON array.
		TreeNode tn = srvdep_node();
		JSONArray jsonarry = JSONArray.fromObject(tn);
		result = jsonarry.toString();
		
		return result;
	}
	
	private String setLeftPage() {
		String result = "";
		
		//产品标识
		int product = OSType.getProduct();
		//初始化
		HaCf.Reload();
		//树菜单里内容的集合
		List<TreeNode> list = new ArrayList<TreeNode>();
		
		// The full menu order is monitor, basic, mirror, service, srvdep, resdep, log, other, and
		// mirror appears only for products 2, 3, 5 and 6. Without hacf only the setup node is
		// sent.
		if(CommandUtil.checkFileExist(CommandUtil.getLocalHostName(), GetParam.getPath("hacf"))) {
			list.add(monitor_node());
			list.add(basic_node());
			if( product == 2||product == 3 ||product==5||product==6){
				list.add(mirror_node());
			}
			list.add(service_node());
			list.add(srvdep_node());
			list.add(resdep_node());
			list.add(log_node());
			list.add(other_node());
			
		} else{
			list.add(only_basic());
		}

		JSONArray jsonarry = JSONArray.fromObject(list);
		result = jsonarry.toString();

		return result;
	}
	
	private TreeNode monitor_node() {
		tnc = new TreeNodeChildren();
		tn = new TreeNode();
		
		tn.setIcon("images/tree/monitor.png");
		tn.setName("monitor");
		tn.setOpen("false");
		list = new ArrayList<TreeNodeChildren>();
		
		tnc.setIcon("images/tree/monitor.png");
		tnc.setName("monitor_service");
		tnc.setTarget("mainFrame");
		
		// CommandUtil.getProduct is called up to four times. The pages chosen here match
		// setframeUrl, although that method reads OSType.getProduct instead.
		if(CommandUtil.getProduct() == 4 ) {	//4产品标识为集群版
			tnc.setUrl("cluster/monitor.html");
		} else if(CommandUtil.getProduct() == 3 || CommandUtil.getProduct() == 5 || CommandUtil.getProduct() ==6 ) {
			tnc.setUrl("rcs/monitor.html");
		} else {
			tnc.setUrl("basic/monitor.html");
		}

		list.add(tnc);
		
		tn.setChildren(list);
		return tn;
	}
	
	private TreeNode basic_node() {
		tnc = new TreeNodeChildren();
		tn = new TreeNode();
		//节点
		tn.setIcon("images/tree/apacheconf.png");
		tn.setName("basic");
		tn.setOpen("false");
		list = new ArrayList<TreeNodeChildren>();
		
		//基本配置
		tnc.setIcon("images/tree/basic.png");
		tnc.setName("basic_cfg");
		tnc.setTarget("mainFrame");
		tnc.setUrl("basic/conf.html");
		list.add(tnc);
		
		//SNMP 配置
		tnc = new TreeNodeChildren(); 
		tnc.setIcon("images/tree/snmp.png");
		tnc.setName("basic_snmp");
		tnc.setTarget("mainFrame");
		tnc.setUrl("basic/snmp.html");
		list.add(tnc);
		
		// The fence child is added only when OSType reports product 1, and it comes after the
		// basic and SNMP entries.
		if(OSType.getProduct() == 1 ) {
			tnf = new TreeNodeChildren();
			//fence
			tnf.setIcon("images/tree/xml.png");
			tnf.setName("fence");
			tnf.setTarget("mainFrame");
			tnf.setUrl("fence/fence.html");
			list.add(tnf);
		}
		//加载tn菜单
		tn.setChildren(list);
		return tn;
	}
	
	/**
	 * Used when no hacf file exists: a single node marked open, whose only child points to the
	 * setup page instead of basic/conf.html.
	 */
	private TreeNode only_basic() {
		tn = new TreeNode();
		//节点
		tn.setIcon("images/tree/apacheconf.png");
		tn.setName("basic");
		tn.setOpen("true");
		list = new ArrayList<TreeNodeChildren>();
		
		//基本配置
		tnc = new TreeNodeChildren(); 
		tnc.setIcon("images/tree/basic.png");
		tnc.setName("basic_cfg");
		tnc.setTarget("mainFrame");
		tnc.setUrl("basicconf/addbasic.html");
		list.add(tnc);
		tn.setChildren(list);
		return tn;
	}
	
	private TreeNode service_node() {
		tn = new TreeNode();
		//节点
		tn.setIcon("images/tree/g_config.png");
		tn.setName("service");
		tn.setOpen("false");
		list = new ArrayList<TreeNodeChildren>();
		
		List<Service> services = new ArrayList<Service>();
		
		//在xml中获取业务数据
		services = HaServicesXml.hasrXml.getServices();
		
		// Services come from HaServicesXml.hasrXml, which doPost has already reloaded, and a null
		// list yields a service node with no children. Entries whose name is null or NshaService
		// are left out, and the name goes into the URL query as it is, so web1 gives
		// basic/service.html?srvname=web1.
		if(services != null){
			for(int i = 0;i< services.size();i++){
				String sname = services.get(i).getServiceprop().getName();
				if( sname != null && !sname.equals("NshaService")){
					tnc = new TreeNodeChildren(); 
					tnc.setIcon("images/tree/service.png");
					tnc.setName(sname);
					tnc.setTarget("mainFrame");
					tnc.setUrl("basic/service.html?srvname="+services.get(i).getServiceprop().getName());
					list.add(tnc);
				}
			}
		}
		
		tn.setChildren(list);
		
		return tn;
	}
	
	/**
	 * A fixed single child that links to the dependency page; it reads no configuration.
	 */
	private TreeNode srvdep_node(){
		list = new ArrayList<TreeNodeChildren>();
		tn = new TreeNode();
		tn.setIcon("images/tree/srvdep.png");
		tn.setName("srvdep");
		tn.setOpen("false");
		
		tnc = new TreeNodeChildren();
		tnc.setIcon("images/tree/deptree.png");
		tnc.setName("srvdep");
		tnc.setTarget("mainFrame");
		tnc.setUrl("basic/srv_depend.html");
		list.add(tnc);
		tn.setChildren(list);
		
		return tn;
	}
	
	private TreeNode resdep_node(){
		tnc = new TreeNodeChildren();
		tn = new TreeNode();
		tn.setIcon("images/tree/resdep.png");
		tn.setName("resdep");
		tn.setOpen("false");
		
		list = new ArrayList<TreeNodeChildren>();
		
		List<Service> services = new ArrayList<Service>();
		
		//在xml中获取业务数据
		services = HaServicesXml.hasrXml.getServices();
		
		//资源依赖
		if(services != null){
			for(int i = 0;i< services.size();i++){
				if( !services.get(i).getServiceprop().getName().equals("NshaService")){
					tnc = new TreeNodeChildren();// 创建子节点
					tnc.setIcon("images/tree/deptree.png");
					tnc.setName(services.get(i).getServiceprop().getName());
					tnc.setTarget("mainFrame");
					tnc.setUrl("basic/res_depend.html?srvname="+services.get(i).getServiceprop().getName());
					list.add(tnc);
				}
			}
		}
		
		tn.setChildren(list);
		return tn;
	}

	private TreeNode log_node() {
		tn = new TreeNode();
		tn.setIcon("images/tree/log.png");
		tn.setName("log");
		tn.setOpen("false");
		list = new ArrayList<TreeNodeChildren>();

		// 日志查看
		tnc = new TreeNodeChildren();
		tnc.setIcon("images/tree/look.png");
		tnc.setName("log_view");
		tnc.setTarget("mainFrame");
		tnc.setUrl("./basic/logsScan.html");
		list.add(tnc);
		
		tn.setChildren(list);
		return tn;
	}
	
	private TreeNode other_node(){
		tnc = new TreeNodeChildren();
		tn = new TreeNode();
		
		tn.setIcon("images/tree/other.png");
		tn.setName("other");
		tn.setOpen("false");
		
		// A local list is used here, so the list field keeps whatever the previous builder left in
		// it.
		List<TreeNodeChildren> list = new ArrayList<TreeNodeChildren>();
		
		//用户管理
		tnc =  new TreeNodeChildren();
		tnc.setIcon("images/tree/user.png");
		tnc.setName("user");
		tnc.setTarget("mainFrame");
		tnc.setUrl("other/UserAdmin.html");
		list.add(tnc);
		
		tn.setChildren(list);
		return tn;
	}
	
	private TreeNode mirror_node(){
		tnc = new TreeNodeChildren();
		tn = new TreeNode();
		tn.setIcon("images/tree/mirror.png");
		tn.setName("mirror");
		tn.setOpen("false");
		
		list = new ArrayList<TreeNodeChildren>();
		
		// One child is made per DRBD resource, named after the resource and linked through the
		// resno query. DrbdXml.resources is read directly, so it holds whatever the last
		// DrbdXml.set() loaded.
		List<Resource> resources = DrbdXml.resources;
		
		if(resources != null){
			for(int i =0;i<resources.size();i++){
				tnc = new TreeNodeChildren();
				tnc.setIcon("images/tree/mirrorcfg.png");
				tnc.setName(resources.get(i).getName());
				tnc.setTarget("mainFrame");
				tnc.setUrl("mirror/conf.html?resno="+resources.get(i).getName());
				list.add(tnc);
			}
		}
		tn.setChildren(list);
		
		return tn;
	}

}
