/*
 * Serves POST actions on one service's resource dependency graph: "get" reloads the service config
 * and online status and builds a JSON graph of resource nodes with levels, screen positions, icons
 * and statuses, while the other actions each run one ResDepCmd shell command with quoted arguments
 * and answer with a JSON result. A "get" request shares instance fields across its methods: doPost
 * resets roots, depnodes, column and maxLevel, getResourceDep sets service and resdep, and
 * findChildNode, isExist and getIcoType then read and grow them. So getResourceDep must run before
 * findChildNode and getIcoType. A "get" answer is cached for 1000 ms in gettext and oldtime, and
 * GET and OPTIONS requests do nothing.
 */
package com.prirolia.ha.http.action;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.cmd.ResDepCmd;
import com.prirolia.ha.entity.monitor.Rsc;
import com.prirolia.ha.entity.monitor.RscNode;
import com.prirolia.ha.entity.other.DepNode;
import com.prirolia.ha.entity.service.App;
import com.prirolia.ha.entity.service.DiskMount;
import com.prirolia.ha.entity.service.IpMirror;
import com.prirolia.ha.entity.service.Nic;
import com.prirolia.ha.entity.service.Resdep;
import com.prirolia.ha.entity.service.ResdepMProp;
import com.prirolia.ha.entity.service.Service;
import com.prirolia.ha.http.core.Request;
import com.prirolia.ha.http.core.Response;
import com.prirolia.ha.http.impl.HttpHandler;
import com.prirolia.ha.util.MD5;
import com.prirolia.ha.web.servlet.HaServicesXml;
import com.prirolia.ha.web.servlet.OnlineStatusXml;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class ResourceDepHandle extends HttpHandler {
	private static Logger logger = Logger.getLogger(ResourceDepHandle.class);
	/**
	 * Scratch slot for the dependency entry being looked at, overwritten on each step of the graph
	 * walk.
	 */
	private ResdepMProp resdepmprop = null;
	/**
	 * First Resdep of the service being drawn; findChildNode recurses over its entries, so it must
	 * be set before the walk starts.
	 */
	private Resdep resdep = null;
	/**
	 * Service being drawn or queried; getIcoType looks up resource kinds in it.
	 */
	private Service service = null;
	/**
	 * Resource names that no dependency entry lists as a child; each one becomes a level-0 node.
	 */
	private List<String> roots;
	/**
	 * Output nodes of the graph, filled in walk order and given their x positions at the end.
	 */
	private List<DepNode> depnodes;
	private List<Service> services;

	private DepNode depnode = null;
	/**
	 * Running counter bumped after each child and each root without dependencies, used for the
	 * provisional x position.
	 */
	private int column = 0;
	private int maxLevel = 0;
	/**
	 * Time in ms of the last rebuilt "get" answer; with gettext it keeps rebuilds at most one per
	 * second.
	 */
	private volatile long oldtime = 0;
	private volatile String gettext = "";

	@Override
	public void doGet(Request request, Response response) {

	}

	@Override
	public void doPost(Request request, Response response) {
		// The graph state is rebuilt on every request so nodes from an earlier graph are not
		// carried over.
		roots = new ArrayList<String>();
		depnodes = new ArrayList<DepNode>();
		services = new ArrayList<Service>();
		column = 0;
		maxLevel = 0;

		String result = "";
		String act = request.getParamter("act");
		// Within 1000 ms of the last rebuild the stored text is returned whatever srvname is asked
		// for; after that the config and status are reloaded before building.
		if (act.equals("get")) {
			Date date = new Date();
			if ((gettext != "") && (oldtime != 0)
					&& ((date.getTime() - oldtime) < 1000)) {
				result = gettext;
			} else {
				oldtime = date.getTime();
				HaServicesXml.reload();
				OnlineStatusXml.set();
				String srvname = request.getParamter("srvname");
				result = getResourceDep(srvname);
				gettext = result;
			}
		} else if (act.equals("link")) {
			String p_node = request.getParamter("p_node");
			String c_node = request.getParamter("c_node");
			result = link(p_node, c_node);
		} else if (act.equals("unlink")) {
			String p_node = request.getParamter("p_node");
			String c_node = request.getParamter("c_node");
			result = unlink(p_node, c_node);
		} else if (act.equals("delRes")) {
			String srv_index = request.getParamter("srv_index");
			String res_name = request.getParamter("res_name");
			result = delRes(srv_index, res_name);
		} else if (act.equals("enable")) {
			String res_name = request.getParamter("res_name");
			result = res_enable(res_name);
		} else if (act.equals("disabled")) {
			String res_name = request.getParamter("res_name");
			result = res_disabled(res_name);
		} else if (act.equals("noncritical")) {
			String res_name = request.getParamter("res_name");
			result = nonCritical(res_name);
		} else if (act.equals("critical")) {
			String res_name = request.getParamter("res_name");
			result = critical(res_name);
		} else if (act.equals("start")) {
			String res_name = request.getParamter("res_name");
			result = start(res_name);
		} else if (act.equals("stop")) {
			String res_name = request.getParamter("res_name");
			result = stop(res_name);
		} else if (act.equals("getchild")) {
			String srvname = request.getParamter("srvname");
			String parent_name = request.getParamter("pnode");
			result = getChild(srvname, parent_name);
		}

		// An unrecognised act writes an empty body.
		response.write(result);
	}

	@Override
	public void doOption(Request request, Response response) {

	}

	/**
	 * Lists every resource of the named service except the first one whose name equals
	 * parent_name, as the text {"childs":[...]}. If no service matches, the lists of a new Service
	 * are read.
	 */
	private String getChild(String srvname, String parent_name) {
		String result = "";
		List<String> childs = new ArrayList<String>();
		List<Service> srvlist = HaServicesXml.services;
		service = new Service();

		for (int i = 0; i < srvlist.size(); i++) {
			if (srvname.equals(srvlist.get(i).getServiceprop().getName())) {
				service = srvlist.get(i);
				break;
			}
		}

		for (int i = 0; i < service.getApps().size(); i++) {
			childs.add(service.getApps().get(i).getName());
		}
		for (int i = 0; i < service.getDiskmounts().size(); i++) {
			childs.add(service.getDiskmounts().get(i).getName());
		}
		for (int i = 0; i < service.getIpmirrors().size(); i++) {
			childs.add(service.getIpmirrors().get(i).getName());
		}
		for (int i = 0; i < service.getNics().size(); i++) {
			childs.add(service.getNics().get(i).getNicprop().getName());
		}

		for (int i = 0; i < childs.size(); i++) {
			if (childs.get(i).equals(parent_name)) {
				childs.remove(i);
				break;
			}
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("childs", childs);

		JSONArray jsonarry = JSONArray.fromObject(map);
		// fromObject wraps the map in a one-element array; cutting the first and last character
		// leaves the object text.
		result = jsonarry.toString().substring(1,
				jsonarry.toString().length() - 1);
		return result;
	}

	/**
	 * Runs the stop command for one resource through bash and logs its exit code, stderr and
	 * stdout. Returns {"result":"true"} when the command succeeds, or
	 * {"result":"false","errmsg":stderr} when it fails.
	 */
	private String stop(String res_name) {
		JSONObject json = new JSONObject();
		String cmd = ResDepCmd.stop + shellQuote(res_name);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());

		if (!cr.isSuccess()) {
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else {
			json.put("result", "true");
		}
		return json.toString();
	}

	/**
	 * Same run-and-report flow as stop, using the start command.
	 */
	private String start(String res_name) {
		JSONObject json = new JSONObject();
		String cmd = ResDepCmd.start + shellQuote(res_name);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (!cr.isSuccess()) {
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else {
			json.put("result", "true");
		}
		return json.toString();
	}

	/**
	 * Same flow, using the critical command.
	 */
	private String critical(String res_name) {
		JSONObject json = new JSONObject();
		String cmd = ResDepCmd.critical + shellQuote(res_name);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (!cr.isSuccess()) {
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else {
			json.put("result", "true");
		}
		return json.toString();
	}

	/**
	 * Same flow, using the noncritical command.
	 */
	private String nonCritical(String res_name) {
		JSONObject json = new JSONObject();
		String cmd = ResDepCmd.noncritical + shellQuote(res_name);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());

		if (!cr.isSuccess()) {
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else {
			json.put("result", "true");
		}
		return json.toString();
	}

	/**
	 * Same flow, using the disabled command.
	 */
	private String res_disabled(String res_name) {
		JSONObject json = new JSONObject();
		String cmd = ResDepCmd.disabled + shellQuote(res_name);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (!cr.isSuccess()) {
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else {
			json.put("result", "true");
		}
		return json.toString();
	}

	/**
	 * Same flow, using the enable command.
	 */
	private String res_enable(String res_name) {
		JSONObject json = new JSONObject();
		String cmd = ResDepCmd.enable + shellQuote(res_name);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());

		if (!cr.isSuccess()) {
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else {
			json.put("result", "true");
		}
		return json.toString();
	}

	/**
	 * Refuses the delete when is_unuse_srv finds the service too small, and otherwise runs the
	 * delete command and reports as stop does.
	 */
	private String delRes(String srv_index, String res_name) {
		JSONObject json = new JSONObject();
		Service service = getmyService(srv_index);

		// The guard looks only at the service's resource counts, not at which resource res_name
		// is; with no such service there is nothing to guard, and nshares answers for res_name.
		if (service != null && !is_unuse_srv(service)) {
			json.put("result", "false");
			json.put("errmsg", "Can't delete the last valid resource");
			return json.toString();
		}

		String cmd = ResDepCmd.del + shellQuote(res_name);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (!cr.isSuccess()) {
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else {
			json.put("result", "true");
		}
		return json.toString();
	}

	/**
	 * Parent and child are quoted one by one and joined by a space, so each reaches the command as
	 * a single argument.
	 */
	private String unlink(String p_node, String c_node) {
		JSONObject json = new JSONObject();
		String cmd = ResDepCmd.unlink + shellQuote(p_node) + " "
				+ shellQuote(c_node);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (!cr.isSuccess()) {
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else {
			json.put("result", "true");
		}
		return json.toString();
	}

	private String link(String p_node, String c_node) {
		JSONObject json = new JSONObject();
		String cmd = ResDepCmd.link + shellQuote(p_node) + " "
				+ shellQuote(c_node);
		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());

		if (!cr.isSuccess()) {
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else {
			json.put("result", "true");
		}
		return json.toString();
	}

	/**
	 * Builds the graph JSON for srvname. Roots are all resources minus any named as a child in the
	 * first Resdep. Each root is walked downward with findChildNode, and each level's nodes are
	 * then spread out horizontally.
	 */
	private String getResourceDep(String srvname) {
		String result = null;
		List<Service> srvlist = HaServicesXml.services;
		List<ResdepMProp> resdepmprops = null;
		List<Resdep> resdeps = null;

		service = new Service();
		for (int i = 0; i < srvlist.size(); i++) {
			if (srvname.equals(srvlist.get(i).getServiceprop().getName())) {
				service = srvlist.get(i);
				resdeps = new ArrayList<Resdep>();
				resdeps = service.getResdeps();
				break;
			}
		}
		// No service is named srvname: it is taken as an empty service, so the graph is empty.
		if (resdeps == null) {
			resdeps = new ArrayList<Resdep>();
			service.setApps(new ArrayList<App>());
			service.setDiskmounts(new ArrayList<DiskMount>());
			service.setIpmirrors(new ArrayList<IpMirror>());
			service.setNics(new ArrayList<Nic>());
		}

		for (int i = 0; i < service.getApps().size(); i++) {
			roots.add(service.getApps().get(i).getName());
		}
		for (int i = 0; i < service.getDiskmounts().size(); i++) {
			roots.add(service.getDiskmounts().get(i).getName());
		}
		for (int i = 0; i < service.getIpmirrors().size(); i++) {
			roots.add(service.getIpmirrors().get(i).getName());
		}
		for (int i = 0; i < service.getNics().size(); i++) {
			roots.add(service.getNics().get(i).getNicprop().getName());
		}

		// Only the first Resdep of the service is used for the edges.
		if (resdeps.size() > 0) {
			resdep = resdeps.get(0);
			resdepmprops = new ArrayList<ResdepMProp>();
			resdepmprops = resdep.getResdepmprops();

			for (int i = 0; i < resdepmprops.size(); i++) {
				resdepmprop = new ResdepMProp();
				resdepmprop = resdepmprops.get(i);
				String child = resdepmprop.getChild();

				for (int j = 0; j < roots.size(); j++) {
					if (roots.get(j).equals(child)) {
						roots.remove(j);
					}
				}
			}
		}

		// Roots are at level 0 and y 100px. Their x is given in the spacing pass below.
		if (roots.size() > 0) {
			for (int i = 0; i < roots.size(); i++) {
				depnode = new DepNode();
				depnode.setLevel("0");
				depnode.setName(roots.get(i));
				depnode.setIco(getIcoType(roots.get(i)));
				depnode.setXposition("px");
				depnode.setYposition("100px");
				depnode.setStatus(getResStatus(srvname, roots.get(i)));
				depnodes.add(depnode);
				// Without dependency entries there are no children to walk, so only the column
				// counter moves.
				if (resdepmprops != null) {
					findChildNode(srvname, resdepmprops,
							roots.get(i), 0);
				} else {
					column += 1;
				}
			}
		}
		// Overwrites each node's x with its place within its own level: 250 + index*130, so three
		// level-1 nodes get 250px, 380px and 510px.
		int x;
		int y = 0;
		for (int i = 0; i <= maxLevel; i++) {
			x = 0;
			for (int j = 0; j < depnodes.size(); j++) {
				if (Integer.parseInt(depnodes.get(j).getLevel()) == y) {
					depnodes.get(j).setXposition((250 + x * 130) + "px");
					x++;
				}
			}
			y++;
		}

		// depprop carries the raw edges, which is null when the service has no Resdep.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("depprop", resdepmprops);
		map.put("depnodes", depnodes);
		map.put("status", OnlineStatusXml.services);
		JSONArray jsonarry = JSONArray.fromObject(map);
		// The hash is taken over the answer before the md5 key is added, then added and the text
		// serialised again, so the hash describes everything else in the answer.
		String md5 = MD5.getMD5ofStr(jsonarry.toString().substring(1,
				jsonarry.toString().length() - 1));
		map.put("md5", md5);

		jsonarry = JSONArray.fromObject(map);
		result = jsonarry.toString().substring(1,
				jsonarry.toString().length() - 1);

		return result;
	}

	/**
	 * Adds a node one level down for each entry whose parent is node, then recurses into that
	 * child. The recursion reads this.resdep's entries, which is the same list getResourceDep
	 * passed in. The y position is 100 + level*100, so level 2 sits at 300px.
	 */
	private void findChildNode(String srvname,
			List<ResdepMProp> resdepmprops, String node, int level) {
		level += 1;
		// Holds the deepest level reached so far.
		maxLevel = Math.max(maxLevel, level);
		for (int i = 0; i < resdepmprops.size(); i++) {
			resdepmprop = resdepmprops.get(i);
			String parent = resdepmprop.getParent();
			String child = resdepmprop.getChild();
			if (parent.equals(node)) {
				depnode = new DepNode();
				depnode.setName(child);
				depnode.setIco(getIcoType(child));
				depnode.setLevel(String.valueOf(level));
				depnode.setXposition((250 + column * 150) + "px");
				depnode.setYposition((100 + level * 100) + "px");
				depnode.setStatus(getResStatus(srvname, child));
				// A resource reached by more than one path ends up only at the deepest level
				// reached.
				if (isExist(child, level)) {
					depnodes.add(depnode);
				}
				findChildNode(srvname, this.resdep.getResdepmprops(), child,
						level);
				column += 1;
			}
		}
	}

	/**
	 * Returns true to add child at this level. If no node has that name it returns true. If the
	 * stored node is shallower, that node is removed and true is returned, so B found at level 1
	 * and again at level 2 moves to level 2. If the stored node is at the same or a deeper level,
	 * it returns false.
	 */
	private boolean isExist(String child, int level) {
		for (int i = 0; i < depnodes.size(); i++) {
			if (child.equals(depnodes.get(i).getName())) {
				if (level > Integer.parseInt(depnodes.get(i).getLevel())) {
					depnodes.remove(i);
					return true;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Finds the monitored service whose srvid equals srvname and the resource named resname. It
	 * folds the status of each of that resource's nodes through sequence. It returns 0 when there
	 * is no status data or no match.
	 */
	private int getResStatus(String srvname, String resname) {
		int combined = 0;

		if ((OnlineStatusXml.services.size() > 0)
				&& (OnlineStatusXml.nodes.size() > 0)) {
			List<com.prirolia.ha.entity.monitor.Service> m_services = OnlineStatusXml.services;
			Rsc rsc = new Rsc();
			List<Rsc> rscs = new ArrayList<Rsc>();

			for (int i = 0; i < m_services.size(); i++) {
				if (srvname
						.equals(m_services.get(i).getServiceprop().getSrvid())) {
					rscs = m_services.get(i).getRscs();
					break;
				}
			}
			for (int i = 0; i < rscs.size(); i++) {
				rsc = rscs.get(i);
				if (rsc.getName().equals(resname)) {
					int status = 0;
					for (int j = 0; j < rsc.getRscnodes().size(); j++) {
						RscNode rscNode = rsc.getRscnodes().get(j);
						status = Integer.parseInt(rscNode.getStatus());
						combined = sequence(combined, status);
					}
				}
			}

			return combined;
		} else {
			return combined;
		}
	}

	// Returns whichever of the two statuses comes first in the priority order;
	// statuses not in the order rank last.
	private int sequence(int current, int status) {
		// Example: current 0 (index 7) against status 4 (index 3) returns 4. If both are unlisted,
		// the indexes tie and status is returned.
		int[] order = { 11, 1, 9, 4, 10, 5, 2, 0 };
		int c = order.length;
		int s = order.length;
		for (int i = 0; i < order.length; i++) {
			if (current == order[i])
				c = i;
		}

		for (int i = 0; i < order.length; i++) {
			if (status == order[i])
				s = i;
		}

		if (c < s) {
			return current;
		} else
			return status;
	}

	/**
	 * Returns "app", "diskmount", "ip" or "nic" from the kind lists of this.service, or "" if the
	 * name is in none of them. The checks run in that order, so a name found in a later list wins.
	 */
	private String getIcoType(String name) {
		String ico = "";
		for (int i = 0; i < service.getApps().size(); i++) {
			if (service.getApps().get(i).getName().equals(name)) {
				ico = "app";
				break;
			}
		}
		for (int i = 0; i < service.getDiskmounts().size(); i++) {
			if (service.getDiskmounts().get(i).getName().equals(name)) {
				ico = "diskmount";
				break;
			}
		}
		for (int i = 0; i < service.getIpmirrors().size(); i++) {
			if (service.getIpmirrors().get(i).getName().equals(name)) {
				ico = "ip";
				break;
			}
		}
		for (int i = 0; i < service.getNics().size(); i++) {
			if (service.getNics().get(i).getNicprop().getName().equals(name)) {
				ico = "nic";
				break;
			}
		}
		return ico;
	}

	/**
	 * Walks the configured services until a name equals srv_name. It returns null when the list
	 * ends with no match, including when the list is empty.
	 */
	private Service getmyService(String srv_name) {
		this.services = HaServicesXml.services;

		Iterator<Service> iterator = this.services.iterator();
		Service s;
		do {
			if (iterator.hasNext())
				;
			else {
				return null;
			}
			s = iterator.next();
		} while (!s.getServiceprop().getName().equals(srv_name));
		return s;
	}

	/**
	 * Returns false, which makes delRes refuse, when the service has at most one IP mirror and
	 * nothing else, or at most one disk mount and nothing else, or at most one disk mount and one
	 * app and no IP mirror. NICs are not counted. For example, a service with a single IP mirror
	 * gives false.
	 */
	private boolean is_unuse_srv(Service service) {
		boolean result = true;

		if (service.getIpmirrors().size() - 1 <= 0
				&& service.getDiskmounts().size() <= 0
				&& service.getApps().size() <= 0)
			result = false;

		if (service.getIpmirrors().size() <= 0
				&& service.getDiskmounts().size() - 1 <= 0
				&& service.getApps().size() <= 0)
			result = false;

		if (service.getIpmirrors().size() <= 0
				&& service.getDiskmounts().size() - 1 <= 0
				&& service.getApps().size() - 1 <= 0)
			result = false;

		return result;
	}

	/**
	 * Wraps arg in single quotes and turns each inner quote into '\'' so bash reads it as literal
	 * text: a'b becomes 'a'\''b'. A null arg becomes 'null'.
	 */
	private static String shellQuote(String arg) {
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}
}
