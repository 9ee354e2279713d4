/*
 * Serves a service-dependency view and relays service management actions to shell commands. POST
 * dispatches on the "act" parameter: "getsvr" lists service names, and the other actions build a
 * SrvDepCmd prefix plus single-quoted arguments, run it through bash and return JSON holding
 * result and errmsg. GET with act=get builds a dependency tree: it takes all services except
 * NshaService as candidate roots, drops any that is some dependency's child, walks children
 * recursively to assign levels and positions, attaches monitor status, and signs the payload with
 * an MD5. The tree is built in instance fields that doGet resets before each build, and the last
 * GET result is cached for one second.
 */
package com.prirolia.ha.http.action;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.cmd.SrvDepCmd;
import com.prirolia.ha.entity.other.DepNode;
import com.prirolia.ha.entity.service.Service;
import com.prirolia.ha.entity.service.Srvdep;
import com.prirolia.ha.entity.service.SrvdepMProp;
import com.prirolia.ha.http.core.Request;
import com.prirolia.ha.http.core.Response;
import com.prirolia.ha.http.impl.HttpHandler;
import com.prirolia.ha.util.MD5;
import com.prirolia.ha.web.servlet.HaServicesXml;
import com.prirolia.ha.web.servlet.OnlineStatusXml;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class ServiceDepHandler extends HttpHandler
{
	private static Logger logger = org.apache.log4j.Logger
			.getLogger(ServiceDepHandler.class);
	/**
	 * Scratch state shared by getServiceDep, getRootNode, findChildNode and isExist; doGet resets
	 * all of it before a build.
	 */
	private SrvdepMProp srvdepmprop = null;
	private Srvdep srvdep = null;
	private List<String> roots = new ArrayList<String>();
	private List<DepNode> depnodes = new ArrayList<DepNode>();
	private DepNode depnode = null;
	/**
	 * Advances after each child subtree, or once per root when no dependencies exist, and shifts
	 * the next child's X by 150px.
	 */
	private int columnIndex = 0;
	/**
	 * Deepest level reached while walking; it bounds the loop that re-spreads X coordinates.
	 */
	private int maxLevel = 0;
	/**
	 * Time in milliseconds of the last uncached build; gettext holds the JSON that build produced.
	 */
	private volatile long oldtime = 0;
	private volatile String gettext = "";

	@Override
	public void doPost(Request request, Response response)
	{
		String result = "";
		String act = request.getParamter("act");
		// Reloads the service configuration before each action, so getSvr reads the current
		// service list.
		HaServicesXml.reload();
		if (act.equals("getsvr"))
		{// 获取服务列表
			String parent = request.getParamter("parent");
			result = getSvr(parent);
		} else if (act.equals("link"))
		{// 增加依赖关系
			String p_srv = request.getParamter("p_node");
			String c_srv = request.getParamter("c_node");
			// The "relation_type" request value becomes the third command argument and "relation"
			// the fourth, as passed to link.
			String relationship = request.getParamter("relation_type");
			String relation_type = request.getParamter("relation");
			result = link(p_srv, c_srv, relationship, relation_type);
		} else if (act.equals("unlink"))
		{// 删除依赖关系
			String p_srv = request.getParamter("p_node");
			String c_srv = request.getParamter("c_node");
			result = unlink(p_srv, c_srv);
		} else if (act.equals("start"))
		{// 启动服务
			String srvname = request.getParamter("srvname");
			result = startsrv(srvname);
		} else if (act.equals("stop"))
		{// 停止服务
			String srvname = request.getParamter("srvname");
			result = stopsrv(srvname);
		} else if (act.equals("delete"))
		{// 删除服务
			String srvname = request.getParamter("srvname");
			result = deletesrv(srvname);
		} else if (act.equals("enable"))
		{// 启用服务
			String srvname = request.getParamter("srvname");
			result = srv_enable(srvname);
		} else if (act.equals("disabled"))
		{// 禁用服务
			String srvname = request.getParamter("srvname");
			result = srv_disabled(srvname);
		}
		// An unmatched act leaves result empty, so the response body is empty.
		response.write(result);
	}

	@Override
	public void doGet(Request request, Response response)
	{
		String result = "";
		String act = request.getParamter("act");

		HaServicesXml.reload();
		// The fields are reset here because builds append to roots and depnodes; without the
		// reset, a build would include the previous request's nodes.
		srvdepmprop = null;
		srvdep = null;
		roots = new ArrayList<String>();
		depnodes = new ArrayList<DepNode>();
		depnode = null;
		columnIndex = 0;
		maxLevel = 0;

		if (act.equals("get"))
		{// 获取依赖列表
			Date date = new Date();
			// 一秒内的重复请求直接返回上次结果
			if (gettext != "" && oldtime != 0
					&& date.getTime() - oldtime < 1000)
				result = gettext;
			else
			{
				oldtime = date.getTime();
				result = getServiceDep();
				gettext = result;
			}
		}
		response.write(result);
	}

	@Override
	public void doOption(Request request, Response response)
	{
	}

	/** 将参数作为单个 shell 参数引用 */
	private static String shellArg(String arg)
	{
		// Closes the quote, emits an escaped quote and reopens it for each embedded quote: ab'c
		// becomes 'ab'\''c'. A null argument becomes 'null' via String.valueOf.
		return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
	}

	// 禁用服务
	private String srv_disabled(String srvname)
	{
		JSONObject json = new JSONObject();
		// The prefix is joined to the quoted name with no separator, so any spacing must come from
		// the SrvDepCmd constant.
		String cmd = SrvDepCmd.disabled + shellArg(srvname);

		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		// Failure is decided by isSuccess. Stderr goes into errmsg, and result is the string
		// "true" or "false", not a JSON boolean.
		if (!cr.isSuccess())
		{
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else
			json.put("result", "true");
		return json.toString();
	}

	// 使能服务
	private String srv_enable(String srvname)
	{
		JSONObject json = new JSONObject();
		String cmd = SrvDepCmd.enable + shellArg(srvname);

		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (!cr.isSuccess())
		{
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else
			json.put("result", "true");

		return json.toString();
	}

	// 删除服务
	private String deletesrv(String srvname)
	{
		JSONObject json = new JSONObject();
		String cmd = SrvDepCmd.del + shellArg(srvname);

		// Only the exit code and outputs are logged here, not the command itself.
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (!cr.isSuccess())
		{
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else
			json.put("result", "true");

		return json.toString();
	}

	// 启动服务
	private String startsrv(String srvname)
	{
		JSONObject json = new JSONObject();
		String cmd = SrvDepCmd.start + shellArg(srvname);

		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (!cr.isSuccess())
		{
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else
			json.put("result", "true");

		return json.toString();
	}

	// 停止服务
	private String stopsrv(String srvname)
	{
		JSONObject json = new JSONObject();
		String cmd = SrvDepCmd.stop + shellArg(srvname);

		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (!cr.isSuccess())
		{
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else
			json.put("result", "true");

		return json.toString();
	}

	// 解除依赖关系
	private String unlink(String p_srv, String c_srv)
	{
		JSONObject json = new JSONObject();
		// Arguments are parent then child, each quoted separately and separated by a space.
		String cmd = SrvDepCmd.unlink + shellArg(p_srv) + " " + shellArg(c_srv);

		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (!cr.isSuccess())
		{
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else
			json.put("result", "true");

		return json.toString();
	}

	// 添加依赖关系
	private String link(String p_srv, String c_srv, String relationship,
			String relation_type)
	{
		JSONObject json = new JSONObject();
		// Argument order is parent, child, relationship, relation_type.
		String cmd = SrvDepCmd.link + shellArg(p_srv) + " " + shellArg(c_srv)
				+ " " + shellArg(relationship) + " " + shellArg(relation_type);

		logger.info(cmd);
		CommandResult cr = CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if (!cr.isSuccess())
		{
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
		} else
			json.put("result", "true");

		return json.toString();
	}

	/**
	 * Returns the names of all services except NshaService and the given parent, as a
	 * comma-separated list of JSON strings. For example, ["a","b"] becomes "a","b", and an empty
	 * list gives an empty string.
	 */
	private String getSvr(String parent)
	{
		String result = "";

		List<Service> srvlist = HaServicesXml.hasrXml.getServices();
		List<String> srvNames = new ArrayList<String>();

		for (Service sv : srvlist)
		{
			String sname = sv.getServiceprop().getName();

			if (!(sname.equals("NshaService") || (sname
					.equals(parent))))
			{
				srvNames.add(sname);
			}
		}
		JSONArray jsonarry = JSONArray.fromObject(srvNames);
		result = jsonarry.toString().substring(1,
				jsonarry.toString().length() - 1);
		return result;
	}

	/*
	 * Ha服务依赖获取方法
	 */
	private String getServiceDep()
	{
		String result = null;
		List<SrvdepMProp> srvdepmprops = null;
		// Only the first Srvdep entry is used. With none, srvdepmprops stays null and every
		// candidate is treated as an unconnected root.
		List<Srvdep> sdlist = HaServicesXml.hasrXml.getSrvdeps();
		srvdep = new Srvdep();

		List<com.prirolia.ha.entity.service.Service> srvlist = HaServicesXml.hasrXml
				.getServices();

		// Every service except NshaService starts as a candidate root.
		for (int i = 0; i < srvlist.size(); i++)
		{
			if (!srvlist.get(i).getServiceprop().getName()
					.equals("NshaService"))
				roots.add(srvlist.get(i).getServiceprop().getName());
		}

		if (sdlist.size() > 0)
		{
			srvdep = sdlist.get(0);
			srvdepmprops = new ArrayList<SrvdepMProp>();
			srvdepmprops = srvdep.getSrvdepmprops();
		}
		if (srvdepmprops != null)// 服务间已存在依赖关系
		{
			getRootNode(srvdepmprops); // 获取依赖树的根
		}
		if (roots.size() > 0)
		{
			for (int i = 0; i < roots.size(); i++)
			{
				// Roots sit at level 0 and Y 100px. Their X of "px" is a placeholder that the
				// re-spread loop below replaces.
				depnode = new DepNode();
				depnode.setLevel("0");
				depnode.setName(roots.get(i));
				depnode.setXposition("px");
				depnode.setYposition("100px");
				// 获取服务状态
				int srvstatus = getSrvStatus(roots.get(i));
				depnode.setStatus(srvstatus);
				depnodes.add(depnode);
				if (srvdepmprops != null)
					findChildNode(srvdepmprops, roots.get(i), 0);
				else
					columnIndex++;
			}
		}
		int tt = 0;
		// Lays out each level from 0 to maxLevel separately. Nodes at that level get X = 250 +
		// x*130 px in list order, overriding the columnIndex-based X. Example: three level-1 nodes
		// get 250px, 380px and 510px.
		for (int i = 0; i <= maxLevel; i++)
		{
			int x = 0;
			for (int j = 0; j < depnodes.size(); j++)
			{
				if (Integer.parseInt(depnodes.get(j).getLevel()) == tt)
				{
					depnodes.get(j).setXposition(250 + x * 130 + "px"); // 重新设置X坐标
					x++;
				}
			}
			tt++;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("depprop", srvdepmprops);
		map.put("depnodes", depnodes);
		map.put("status", OnlineStatusXml.services);

		// fromObject wraps the map in a one-element array, and the substring strips the brackets
		// to leave the object text. The MD5 is computed without the md5 key, then the map is
		// serialized again with it.
		JSONArray jsonarry = JSONArray.fromObject(map);
		String md5 = MD5.getMD5ofStr(jsonarry.toString().substring(1,
				jsonarry.toString().length() - 1));
		map.put("md5", md5);
		jsonarry = JSONArray.fromObject(map);
		result = jsonarry.toString().substring(1,
				jsonarry.toString().length() - 1);

		return result;
	}

	/** 找根节点 */
	private void getRootNode(List<SrvdepMProp> srvdepmprops)
	{
		srvdepmprop = new SrvdepMProp();

		// Removes every candidate root that appears as the child of any dependency, leaving only
		// the tops of the trees.
		for (int i = 0; i < srvdepmprops.size(); i++)
		{
			srvdepmprop = srvdepmprops.get(i);
			String child = srvdepmprop.getChild();
			for (int j = 0; j < roots.size(); j++)
			{
				if (roots.get(j).equals(child))
					roots.remove(j);
			}
		}
	}

	/** 找服务依赖关系 */
	private void findChildNode(List<SrvdepMProp> srvdepmprops, String node,
			int level)
	{
		// maxLevel rises even for a node with no children, so it can be one past the deepest real
		// node; the re-spread loop then matches nothing at that level.
		level++; // 层次+1
		maxLevel = Math.max(maxLevel, level);

		for (int i = 0; i < srvdepmprops.size(); i++)
		{
			srvdepmprop = srvdepmprops.get(i);
			String parent = srvdepmprop.getParent();
			String child = srvdepmprop.getChild();
			// Each edge whose parent is node yields a child node. Y is 100 + level*100, so level 1
			// gets 200px.
			if (parent.equals(node))
			{
				depnode = new DepNode();
				depnode.setName(child);
				depnode.setLevel(String.valueOf(level));
				depnode.setXposition(250 + columnIndex * 150 + "px"); // 设置X坐标
				depnode.setYposition(100 + level * 100 + "px"); // 设置Y坐标
				// 获取服务状态
				int srvstatus = getSrvStatus(child);
				depnode.setStatus(srvstatus);
				// The recursion below runs whether or not the child was added, so its subtree is
				// walked again each time the child is reached.
				if (isExist(child, level))
				{
					depnodes.add(depnode); // 构建依赖关系

				}
				findChildNode(srvdep.getSrvdepmprops(), child, level);
				columnIndex++;
			}
		}
	}

	/** 是否可以添加子节点 */
	private boolean isExist(String child, int level)
	{
		// Only the first entry with the same name is checked. Example: B already at level 1 and
		// reached again at level 2 means the level-1 entry is removed and true is returned, so the
		// deepest placement wins. At an equal or shallower level it returns false.
		for (int i = 0; i < depnodes.size(); i++)
		{
			if (child.equals(depnodes.get(i).getName())) // 子节点已存在
			{
				if (level > Integer.parseInt(depnodes.get(i).getLevel()))
				{
					depnodes.remove(i);
					return true;
				} else
					return false;
			}
		}
		// A name not yet present may always be added.
		return true;
	}

	/** 获取服务状态 */
	private int getSrvStatus(String srvname)
	{
		// Returns 0 when there are no monitored services, no monitor nodes, or no service whose
		// srvid equals srvname.
		int status = 0;

		if (OnlineStatusXml.services.size() <= 0)
			return status;
		else
		{
			if (OnlineStatusXml.nodes.size() > 0)
			{
				List<com.prirolia.ha.entity.monitor.Service> m_services = OnlineStatusXml.services;
				for (int i = 0; i < m_services.size(); i++)
				{
					if (m_services.get(i).getServiceprop().getSrvid()
							.equals(srvname))
					{
						// Reads only the first two srvnodes, so a matched service needs at least
						// two. The checks run in this order: both "0", or one "0" and one "5",
						// gives 0; any "1" gives 1; any "4" gives 4; both "5" gives 5; anything
						// else gives 2. Example: "1" and "4" gives 1, and "5" and "2" gives 2.
						if (m_services.get(i).getSrvnodes().get(0)
								.getStatus().equals("0")
								&& m_services.get(i).getSrvnodes().get(1)
										.getStatus().equals("0"))
						{
							status = 0;
							return status;
						}
						else if ((m_services.get(i).getSrvnodes().get(0)
								.getStatus().equals("0") && m_services.get(i).getSrvnodes().get(1)
								.getStatus().equals("5"))
								|| (m_services.get(i).getSrvnodes().get(0)
										.getStatus().equals("5") && m_services.get(i).getSrvnodes().get(1)
										.getStatus().equals("0")))
						{
							status = 0;
							return status;
						}

						else if (m_services.get(i).getSrvnodes().get(0)
								.getStatus().equals("1")
								|| m_services.get(i).getSrvnodes().get(1)
										.getStatus().equals("1"))
						{
							status = 1;
							return status;
						} else if (m_services.get(i).getSrvnodes().get(0)
								.getStatus().equals("4")
								|| m_services.get(i).getSrvnodes().get(1)
										.getStatus().equals("4"))
						{
							status = 4;
							return status;
						} 
						else if(m_services.get(i).getSrvnodes().get(0)
								.getStatus().equals("5") && m_services.get(i).getSrvnodes().get(1)
								.getStatus().equals("5"))
						{
							status = 5;
							return status;
						}
						status = 2;
						return status;
					}
				}
			}
			return status;
		}
	}
}
