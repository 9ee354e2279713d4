/*
 * Serves an HA service configuration page over HTTP POST. doPost reads the "act" parameter,
 * reloads HaServicesXml, and dispatches to a helper. Each helper either queries system state or
 * changes the configuration through shell commands, and returns the text that doPost writes back.
 * Every changing action follows one pattern: call CommandUtil.BackUpFile on the "haxml" path, run
 * a chain of nshasrv or nshares commands through shellSrvCommand, and stop at the first failure.
 * On failure it calls RollBack and returns the error JSON; otherwise it returns {"result":"true"}.
 * Every user-supplied value is quoted with shellArg before it is placed in a command.
 */
package com.prirolia.ha.http.action;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.entity.drbd.Resource;
import com.prirolia.ha.entity.service.IpMember;
import com.prirolia.ha.entity.service.IpMirror;
import com.prirolia.ha.entity.service.Service;
import com.prirolia.ha.http.core.Request;
import com.prirolia.ha.http.core.Response;
import com.prirolia.ha.http.impl.HttpHandler;
import com.prirolia.ha.util.GetParam;
import com.prirolia.ha.web.servlet.DrbdXml;
import com.prirolia.ha.web.servlet.HaServicesXml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Each private helper returns the exact string the client receives, so changing a return value
 * changes the page-facing protocol.
 */
public class ServiceConf extends HttpHandler {

	/**
	 * Every command run through this class is logged here with its exit code, stderr and stdout,
	 * so the log is the main record of what was executed.
	 */
	private static Logger logger = Logger.getLogger(ServiceConf.class);
	/**
	 * Reassigned to HaServicesXml.services by getmyService, getConf and testIP before each of them
	 * reads it, so the initial empty list is never consulted.
	 */
	private List<Service> services = new ArrayList<Service>();
	/**
	 * Written only by getConf; holds the matched service, or a fresh empty Service when no name
	 * matched.
	 */
	private Service service = null;
	
	/**
	 * GET requests write nothing; every action is reached through doPost.
	 */
	@Override
	public void doGet(Request request, Response response) {
		
		
	}

	/**
	 * Dispatches on "act" with exact, case-sensitive string comparisons; an unrecognised act
	 * leaves result empty, so an empty body is written.
	 */
	@Override
	public void doPost(Request request, Response response) {
		
		// Stays empty unless a branch assigns it, which is what the final write sends for unknown
		// actions.
		String result="";
			
			 String act=request.getParamter("act");
			 // Reloaded before any branch runs, so the lookups of HaServicesXml.services in
			 // getConf, testIP and editmirrorip below read the data as refreshed for this request.
			 HaServicesXml.reload();
			 if(act.equals("checkdevice")){
				 
				String type=request.getParamter("type");
				String path=request.getParamter("path");
				// Returns "true" or "false" text for disk, lvm and nfs, and an empty string for
				// any other type.
				result=checkdevice(type,path);
				 
			}else if(act.equals("testmultip")){
				 String Ips=request.getParamter("ips");
				 // The ips parameter is a space-separated list; the reply is a JSON array with one
				 // verdict per address.
				 result=testMultIp(Ips);
			}else if(act.equals("testIp")){
				 String Ip = request.getParamter("ip");
				 result =testIP(Ip);
			}else if(act.equals("checkfile")){
				 String filename = request.getParamter("file");
				 result = checkFile(filename);
			
			}else if(act.equals("checkuser")){
				 String user = request.getParamter("user");
				 result = checkUser(user);
				
			
			}else if(act.equals("checkgroup")){
				String group = request.getParamter("group");
				result = checkGroup(group);
				
			
			}else if(act.equals("mountpiont")){
				 String mp = request.getParamter("mp");
				 // Replies "true" only when the path exists as a directory on this host.
				 result = MountPiont(mp);
				
			
			}else if(act.equals("get")){
				String srvname = request.getParamter("srvname");
				// Replies with the named service serialized as a single JSON object.
				result = getConf(srvname);
			}else if(act.equals("delNicRes")){
				String nic_index = request.getParamter("nic_index");
				result = delNicRes(nic_index);
				
			}else if(act.equals("delIpRes")){
				String ip_index = request.getParamter("ip_index");
				result = delIpRes(ip_index);
				
			}else if(act.equals("delDmRes")){
				String dm_index = request.getParamter("dm_index");
				result = delDmRes(dm_index);
				
			}else if(act.equals("drbddisks")){
				// Replies with a JSON array of device names, one per DRBD resource.
				result = getdrbddisks();
				
				
			}else if(act.equals("delAppRes")){
				String app_index = request.getParamter("app_index");
				result = delAppRes(app_index);
			
			}else if(act.equals("serviceData")){
				result = serviceData();
				
				
			}else if(act.equals("addService")){
				String srv_name = request.getParamter("srv_name");
				String start_timeout = request.getParamter("start_timeout");
				String stop_timeout = request.getParamter("stop_timeout");
				String check_interval = request.getParamter("check_interval");
				String check_timeout = request.getParamter("check_timeout");
				String max_err_count = request.getParamter("max_err_count");
				String autostartlist = request.getParamter("autostartlist");	
				String srv_restart = request.getParamter("srv_restart");
				String start_anyway = request.getParamter("start_anyway");
				// The enabled flag arrives under the parameter name srv_mge, not enabled.
				String enabled = request.getParamter("srv_mge");
				String nodelist = request.getParamter("nodelist");
				String preferrednode = request.getParamter("preferrednode");
				String mirrorSource = request.getParamter("mirrorSource");
				String mirror_ins = request.getParamter("mirror_ins");
				
				// Besides the fields editService accepts, adding also takes nodelist and the
				// mirror parameters, which decide whether a mirrored service is created instead of
				// a plain one.
				result = addService(srv_name,start_timeout,stop_timeout,check_interval,check_timeout,max_err_count,autostartlist,srv_restart,start_anyway,enabled,nodelist,preferrednode,mirrorSource,mirror_ins);
				
			}else if(act.equals("editService")){
				String srv_name = request.getParamter("srv_name");
				String start_timeout = request.getParamter("start_timeout");
				String stop_timeout = request.getParamter("stop_timeout");
				String check_interval = request.getParamter("check_interval");
				String check_timeout = request.getParamter("check_timeout");
				String max_err_count = request.getParamter("max_err_count");
				String autostartlist = request.getParamter("autostartlist");	
				String srv_restart = request.getParamter("srv_restart");
				String start_anyway = request.getParamter("start_anyway");
				String enabled = request.getParamter("srv_mge");
				String preferrednode = request.getParamter("preferrednode");
				
				// Editing cannot change nodelist or mirror settings; only the fields listed here
				// are forwarded.
				result = editService(srv_name,start_timeout,stop_timeout,check_interval,check_timeout,max_err_count,autostartlist,srv_restart,start_anyway,enabled,preferrednode);
				
			}else if(act.equals("getallnic")){
				result = getAllNic();
				
			}else if(act.equals("addNic")){
				// The NIC actions are handled inline rather than in a helper, so their failure
				// paths write the error and return directly instead of falling through to the
				// write at the end of doPost.
				result = "";
				String srv_index = request.getParamter("srv_index");
				String nicname = request.getParamter("nicname");
				String pubnic_enable = request.getParamter("pubnic_enable");
				String pubnic_critical = request.getParamter("pubnic_critical");
				String networkhostip = request.getParamter("networkhostip");
				
				String nodeListCount = request.getParamter("node_list_count");
				// A missing or empty count becomes 0 so the per-node loop below is skipped; a
				// non-numeric value makes Integer.parseInt throw NumberFormatException before
				// anything is backed up.
				if(nodeListCount==null || nodeListCount.equals("")){
					nodeListCount="0";
				}
				int Nc = Integer.parseInt(nodeListCount);
				String ret="";
				// The backup is taken before the first command so every failure branch below can
				// roll back to it.
				CommandUtil.BackUpFile(GetParam.getPath("haxml"));
				
				// The resource must be created first because each following -modify call names the
				// resource this call creates.
				ret =  shellSrvCommand("nshares -add  "+shellArg(nicname)+" NIC "+shellArg(srv_index));
				// Any reply other than the literal "true" is the error JSON from shellSrvCommand;
				// it is written as-is after the rollback.
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					result=ret;
					response.write(result);
					return ;
				}
				// enable and critical are sent only when supplied, so an empty field keeps
				// whatever the add produced.
				if(pubnic_enable!=null&&!pubnic_enable.equals("")){
					ret = shellSrvCommand("nshares -modify  "+shellArg(nicname)+" enable "+shellArg(pubnic_enable));
					if(ret.equals("true")){
					}else{
						CommandUtil.RollBack(GetParam.getPath("haxml"));
						result = ret;
						response.write(result);
						return ;
					}
				}
				if(pubnic_critical!=null&&!pubnic_critical.equals("")){
					ret = shellSrvCommand("nshares -modify  "+shellArg(nicname)+" critical "+shellArg(pubnic_critical));
					if(ret.equals("true")){
					}else{
						CommandUtil.RollBack(GetParam.getPath("haxml"));
						result = ret;
						response.write(result);
						return ;
					}
				}
				// Unlike enable and critical, this modify runs whether or not networkhostip was
				// supplied.
				ret = shellSrvCommand("nshares -modify  "+shellArg(nicname)+" networkhostip "+shellArg(networkhostip));
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					result = ret;
					response.write(result);
					return ;
				}
					// One pair of parameters per node index: with node_list_count=2 it reads
					// mname_0, mdevice_0, mname_1 and mdevice_1. The key is the node name plus "
					// device", passed as one quoted argument, for example 'node1 device'.
					for(int i=0;i<Nc;i++){
					String mname=request.getParamter("mname_"+i);
					String mdevice=request.getParamter("mdevice_"+i);
					ret = shellSrvCommand("nshares -modify  "+shellArg(nicname)+" "+shellArg(mname+" device")+" "+shellArg(mdevice));
					if(ret.equals("true")){
					}else{
						CommandUtil.RollBack(GetParam.getPath("haxml"));
						result= ret;
						response.write(result);
						return ;
					}
				}
				// Reached only when every command returned "true".
				JSONObject json =new JSONObject();
				json.put("result", "true");
				result=json.toString();
				
			}else if(act.equals("editNic")){
				// Same command chain as addNic minus the -add step; srv_index is not read. Every
				// field, including networkhostip, is skipped when empty.
				result = "";
				String nicname = request.getParamter("nicname");
				String pubnic_enable = request.getParamter("pubnic_enable");
				String pubnic_critical = request.getParamter("pubnic_critical");
				String networkhostip = request.getParamter("networkhostip");
				
				String nodeListCount = request.getParamter("node_list_count");
				if(nodeListCount==null || nodeListCount.equals("")){
					nodeListCount="0";
				}
				int Nc = Integer.parseInt(nodeListCount);
				String ret="";
				CommandUtil.BackUpFile(GetParam.getPath("haxml"));
				
				if(pubnic_enable!=null&&!pubnic_enable.equals("")){
					ret = shellSrvCommand("nshares -modify  "+shellArg(nicname)+" enable "+shellArg(pubnic_enable));
					if(ret.equals("true")){
					}else{
						CommandUtil.RollBack(GetParam.getPath("haxml"));
						result = ret;
						response.write(result);
						return ;
					}
				}
				if(pubnic_critical!=null&&!pubnic_critical.equals("")){
					ret = shellSrvCommand("nshares -modify  "+shellArg(nicname)+" critical "+shellArg(pubnic_critical));
					if(ret.equals("true")){
					}else{
						CommandUtil.RollBack(GetParam.getPath("haxml"));
						result = ret;
						response.write(result);
						return ;
					}
				}
				if(networkhostip!=null&&!networkhostip.equals("")){
					ret = shellSrvCommand("nshares -modify  "+shellArg(nicname)+" networkhostip "+shellArg(networkhostip));
					if(ret.equals("true")){
					}else{
						CommandUtil.RollBack(GetParam.getPath("haxml"));
						result = ret;
						response.write(result);
						return ;
					}
					
				}
				for(int i=0;i<Nc;i++){
					String mname=request.getParamter("mname_"+i);
					String mdevice=request.getParamter("mdevice_"+i);
					// A node pair is sent only when both the name and the device are non-empty, so
					// blank rows in the form are ignored.
					if(mdevice!=null&&!mdevice.equals("")&&mname!=null&&!mname.equals("")){
						ret = shellSrvCommand("nshares -modify  "+shellArg(nicname)+" "+shellArg(mname+" device")+" "+shellArg(mdevice));
						if(ret.equals("true")){
						}else{
							CommandUtil.RollBack(GetParam.getPath("haxml"));
							result= ret;
							response.write(result);
							return ;
						}
					}
				}
				JSONObject json =new JSONObject();
				json.put("result", "true");
				result=json.toString();
				
			}else if(act.equals("addmirrorip")){
				// Builds an IP mirror resource: add it to the service, then set enable, critical
				// and type, then set the per-node NIC, address and mask.
				String srv_index = request.getParamter("srv_index");
				String ip_mirror_name = request.getParamter("ip_mirror_name");
				String ip_mirror_enable = request.getParamter("ip_mirror_enable");
				String ip_mirror_critical = request.getParamter("ip_mirror_critical");
				String type = request.getParamter("type");
				String nodeListCount = request.getParamter("node_list_count");
				if(nodeListCount==null || nodeListCount.equals("")){
					nodeListCount="0";
				}
				// Same count handling as the NIC branches: missing means 0, non-numeric throws.
				int Nc = Integer.parseInt(nodeListCount);
				String ret="";
				CommandUtil.BackUpFile(GetParam.getPath("haxml"));
				
				// Added under the service given by srv_index with resource kind IP; the later
				// modifies depend on this resource existing.
				ret =  shellSrvCommand("nshares -add  "+shellArg(ip_mirror_name)+" IP "+shellArg(srv_index));
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					result=ret;
					response.write(result);
					return ;
				}
				if(ip_mirror_enable!=null&&!ip_mirror_enable.equals("")){
					ret =  shellSrvCommand("nshares -modify  "+shellArg(ip_mirror_name)+" enable "+shellArg(ip_mirror_enable));
					if(ret.equals("true")){
					}else{
						CommandUtil.RollBack(GetParam.getPath("haxml"));
						result=ret;
						response.write(result);
						return ;
					}
				}
				if(ip_mirror_critical!=null&&!ip_mirror_critical.equals("")){
					ret =  shellSrvCommand("nshares -modify  "+shellArg(ip_mirror_name)+" critical "+shellArg(ip_mirror_critical));
					if(ret.equals("true")){
					}else{
						CommandUtil.RollBack(GetParam.getPath("haxml"));
						result=ret;
						response.write(result);
						return ;
					}
				}
				// The type value also chooses, in the node loop, whether the mask is written as
				// netmask or netprefix.
				if(type!=null&&!type.equals("")){
					ret =  shellSrvCommand("nshares -modify  "+shellArg(ip_mirror_name)+" type "+shellArg(type));
					if(ret.equals("true")){
					}else{
						CommandUtil.RollBack(GetParam.getPath("haxml"));
						result=ret;
						response.write(result);
						return ;
					}
				}
				for(int i=0;i<Nc;i++){
					String nodename=request.getParamter("nodename_"+i);
					String ipaddr=request.getParamter("ipaddr_"+i);
					// The mask parameter has no underscore before the index, so node 0 reads
					// net_m_p0.
					String netmask=request.getParamter("net_m_p"+i);
					String nicname=request.getParamter("nicname_"+i);
					
					
					// The NIC binding is written under the key "<nodename> PubNICResName" only
					// when both the node name and nicname are non-empty.
					if(nodename!=null&&!nodename.equals("")&&nicname!=null&&!nicname.equals("")){
						ret =  shellSrvCommand("nshares -modify  "+shellArg(ip_mirror_name)+" "+shellArg(nodename+" PubNICResName")+" "+shellArg(nicname));
							if(ret.equals("true")){
							}else{
							CommandUtil.RollBack(GetParam.getPath("haxml"));
							result=ret;
							response.write(result);
							return ;
							}
					}
					if(nodename!=null&&!nodename.equals("")&&ipaddr!=null&&!ipaddr.equals("")){
						ret =  shellSrvCommand("nshares -modify  "+shellArg(ip_mirror_name)+" "+shellArg(nodename+" ipaddr")+" "+shellArg(ipaddr));
							if(ret.equals("true")){
							}else{
							CommandUtil.RollBack(GetParam.getPath("haxml"));
							result=ret;
							response.write(result);
							return ;
						}
						
						
						// Nested inside the address branch, so a mask is written only for nodes
						// that also supplied an address.
						if(nodename!=null&&!nodename.equals("")&&netmask!=null&&!netmask.equals("")){
							// "ipv4" writes the value as netmask and "ipv6" writes it as
							// netprefix; any other type, including none, writes no mask.
							if("ipv4".equals(type)){
								ret =  shellSrvCommand("nshares -modify  "+shellArg(ip_mirror_name)+" "+shellArg(nodename+" netmask")+" "+shellArg(netmask));
								if(ret.equals("true")){
								}else{
									CommandUtil.RollBack(GetParam.getPath("haxml"));
									result=ret;
									response.write(result);
									return ;
								}
							}else if("ipv6".equals(type)){
								ret =  shellSrvCommand("nshares -modify  "+shellArg(ip_mirror_name)+" "+shellArg(nodename+" netprefix")+" "+shellArg(netmask));
								if(ret.equals("true")){
								}else{
									CommandUtil.RollBack(GetParam.getPath("haxml"));
									result=ret;
									response.write(result);
									return ;
								}
								
							}
						}
					}
				}
				JSONObject json =new JSONObject();
				json.put("result", "true");
				result=json.toString();
				
			}else if(act.equals("editmirrorip")){
				// Edits an existing IP mirror; srv_index is used as a service name to find the
				// current members, so an unchanged node address can be skipped.
				result = "";	
				String ip_mirror_name = request.getParamter("ip_mirror_name");
				String srv_index = request.getParamter("srv_index");
				String ip_mirror_enable = request.getParamter("ip_mirror_enable");
				String ip_mirror_critical = request.getParamter("ip_mirror_critical");
				String type = request.getParamter("type");
				String nodeListCount = request.getParamter("node_list_count");
				if(nodeListCount==null || nodeListCount.equals("")){
					nodeListCount="0";
				}
				int Nc = Integer.parseInt(nodeListCount);
				// getmyService matches on the service name, so srv_index must carry the name
				// rather than a position.
				Service service = getmyService(srv_index);
				IpMirror oldIp = null;
				// oldIp stays null when the service has no mirrors or none with this name; then
				// every supplied address counts as changed.
				if(service.getIpmirrors()!=null){
					for(IpMirror ipM:service.getIpmirrors()){
						if(ipM.getName().equals(ip_mirror_name)){
							oldIp = ipM;
							break;
						}
					}
				}
				
				
				String ret="";
				CommandUtil.BackUpFile(GetParam.getPath("haxml"));
				
				if(ip_mirror_enable!=null&&!ip_mirror_enable.equals("")){
					ret =  shellSrvCommand("nshares -modify  "+shellArg(ip_mirror_name)+" enable "+shellArg(ip_mirror_enable));
					if(ret.equals("true")){
					}else{
						CommandUtil.RollBack(GetParam.getPath("haxml"));
						result=ret;
						response.write(result);
						return ;
					}
				}
				
				if(ip_mirror_critical!=null&&!ip_mirror_critical.equals("")){
					ret =  shellSrvCommand("nshares -modify  "+shellArg(ip_mirror_name)+" critical "+shellArg(ip_mirror_critical));
					if(ret.equals("true")){
					}else{
						CommandUtil.RollBack(GetParam.getPath("haxml"));
						result=ret;
						response.write(result);
						return ;
					}
				}
				if(type!=null&&!type.equals("")){
					ret =  shellSrvCommand("nshares -modify  "+shellArg(ip_mirror_name)+" type "+shellArg(type));
					if(ret.equals("true")){
					}else{
						CommandUtil.RollBack(GetParam.getPath("haxml"));
						result=ret;
						response.write(result);
						return ;
					}
				}
				for(int i=0;i<Nc;i++){
					String nodename=request.getParamter("nodename_"+i);
					String ipaddr=request.getParamter("ipaddr_"+i);
					String netmask=request.getParamter("net_m_p"+i);
					String nicname=request.getParamter("nicname_"+i);
					boolean isIpModify=true;
					if(oldIp!=null){
						for(IpMember ipMem:oldIp.getIpmembers()){
							if(ipMem.getNodename().equals(nodename)&&ipMem.getIpaddr().equals(ipaddr)){
								isIpModify=false;
							}
						}
					}
					if(nodename!=null&&!nodename.equals("")&&nicname!=null&&!nicname.equals("")){
						ret =  shellSrvCommand("nshares -modify  "+shellArg(ip_mirror_name)+" "+shellArg(nodename+" PubNICResName")+" "+shellArg(nicname));
							if(ret.equals("true")){
							}else{
							CommandUtil.RollBack(GetParam.getPath("haxml"));
							result=ret;
							response.write(result);
							return ;
							}
					}
					// The address is rewritten only when it differs from the stored member; the
					// NIC binding above is always re-sent when given.
					if(nodename!=null&&!nodename.equals("")&&ipaddr!=null&&!ipaddr.equals("")&&isIpModify){
						ret =  shellSrvCommand("nshares -modify  "+shellArg(ip_mirror_name)+" "+shellArg(nodename+" ipaddr")+" "+shellArg(ipaddr));
							if(ret.equals("true")){
							}else{
							CommandUtil.RollBack(GetParam.getPath("haxml"));
							result=ret;
							response.write(result);
							return ;
						}
					}
						// Unlike addmirrorip, this check sits outside the address branch, so a
						// mask is written even when the address itself was unchanged.
						if(nodename!=null&&!nodename.equals("")&&netmask!=null&&!netmask.equals("")){
							if("ipv4".equals(type)){
								ret =  shellSrvCommand("nshares -modify  "+shellArg(ip_mirror_name)+" "+shellArg(nodename+" netmask")+" "+shellArg(netmask));
								if(ret.equals("true")){
								}else{
									CommandUtil.RollBack(GetParam.getPath("haxml"));
									result=ret;
									response.write(result);
									return ;
								}
							}else if("ipv6".equals(type)){
								ret =  shellSrvCommand("nshares -modify  "+shellArg(ip_mirror_name)+" "+shellArg(nodename+" netprefix")+" "+shellArg(netmask));
								if(ret.equals("true")){
								}else{
									CommandUtil.RollBack(GetParam.getPath("haxml"));
									result=ret;
									response.write(result);
									return ;
								}
								
							}
						
					}
					
					

				
				}
				JSONObject json =new JSONObject();
				json.put("result", "true");
				result=json.toString();
				
			}else if(act.equals("addDm")){
				// Disk mount parameters are forwarded field by field; addDm sends only the
				// non-empty ones.
				String srv_index = request.getParamter("srv_index");
				String dm_name = request.getParamter("dm_name");
				String type = request.getParamter("type");
				String device = request.getParamter("device");
				String mountpoint = request.getParamter("mountpoint");
				// StringUtils.trim strips surrounding whitespace and leaves null as null, so the
				// null checks in addDm still hold.
				mountpoint=StringUtils.trim(mountpoint);
				String fstype = request.getParamter("fstype");
				String user = request.getParamter("user");
				String group = request.getParamter("group");
				String mode = request.getParamter("mode");
				String options = request.getParamter("options");
				String limitation = request.getParamter("limitation");
				String dmstopwhenro = request.getParamter("dmstopwhenro");
				String dmenable = request.getParamter("dmenable");
				String dmcritical = request.getParamter("dmcritical");
				String netstorage = request.getParamter("netstorage");
				String fsckopt = request.getParamter("fsckopt");
				result = addDm(srv_index,dm_name,type,device,mountpoint,fstype,user,group,mode,options,limitation,dmstopwhenro,dmenable,dmcritical,netstorage,fsckopt);
				
			}else if(act.equals("editDm")){
				// Same fields as addDm except srv_index, since the mount resource is addressed by
				// dm_name alone.
				String dm_name = request.getParamter("dm_name");
				String type = request.getParamter("type");
				String device = request.getParamter("device");
				String mountpoint = request.getParamter("mountpoint");
				mountpoint=StringUtils.trim(mountpoint);
				String fstype = request.getParamter("fstype");
				String user = request.getParamter("user");
				String group = request.getParamter("group");
				String mode = request.getParamter("mode");
				String options = request.getParamter("options");
				String limitation = request.getParamter("limitation");
				String dmstopwhenro = request.getParamter("dmstopwhenro");
				String dmenable = request.getParamter("dmenable");
				String dmcritical = request.getParamter("dmcritical");
				String netstorage = request.getParamter("netstorage");
				String fsckopt = request.getParamter("fsckopt");
				result = editDm(dm_name,type,device,mountpoint,fstype,user,group,mode,options,limitation,dmstopwhenro,dmenable,dmcritical,netstorage,fsckopt);
				
			}else if(act.equals("addApp")){
				// Application resources are created under srv_index and then configured by name.
				String srv_index = request.getParamter("srv_index");
				String app_name = request.getParamter("app_name");
				String script = request.getParamter("script");
				String app_enable = request.getParamter("app_enable");
				String app_critical = request.getParamter("app_critical");
				String faultonchecktimeouts = request.getParamter("faultonchecktimeouts");
				result = addApp(srv_index,app_name,script,app_enable,app_critical,faultonchecktimeouts);
				
			}else if(act.equals("editApp")){
				// The edit has no srv_index; the application is addressed by app_name only.
				String app_name = request.getParamter("app_name");
				String script = request.getParamter("script");
				String app_enable = request.getParamter("app_enable");
				String app_critical = request.getParamter("app_critical");
				String faultonchecktimeouts = request.getParamter("faultonchecktimeouts");
				result = editApp(app_name,script,app_enable,app_critical,faultonchecktimeouts);
			}
			
			

		// Every branch except the inline NIC and mirror failure paths ends here with a single
		// write of result.
		response.write(result);
	}

	/**
	 * OPTIONS requests get no body.
	 */
	@Override
	public void doOption(Request request, Response response) {

	}
	
	/**
	 * Updates an existing application resource, sending only the non-empty fields in the order
	 * script, enable, critical, faultonchecktimeouts. The first failing command triggers a
	 * rollback and its error JSON is returned; later fields are not attempted.
	 */
	private String editApp(String app_name,String script,String app_enable,String app_critical,String faultonchecktimeouts){
		String ret="";
		// Every failure branch calls RollBack on this same haxml path and then returns.
		CommandUtil.BackUpFile(GetParam.getPath("haxml"));
		if(script!=null&&!script.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(app_name)+" script "+shellArg(script));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}			
		if(app_enable!=null&&!app_enable.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(app_name)+" enable "+shellArg(app_enable));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(app_critical!=null&&!app_critical.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(app_name)+" critical "+shellArg(app_critical));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(faultonchecktimeouts!=null&&!faultonchecktimeouts.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(app_name)+" faultonchecktimeouts "+shellArg(faultonchecktimeouts));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		JSONObject json =new JSONObject();
		json.put("result", "true");
		return json.toString();
	}
	/**
	 * Same field chain as editApp, preceded by an -add that creates the resource as kind
	 * Application under srv_index.
	 */
	private String addApp(String srv_index,String app_name,String script,String app_enable,String app_critical,String faultonchecktimeouts){
		String ret="";
		CommandUtil.BackUpFile(GetParam.getPath("haxml"));
		// If the add fails, nothing else runs and the add's error JSON is returned after the
		// rollback.
		ret = shellSrvCommand("nshares -add  "+shellArg(app_name)+" Application "+shellArg(srv_index));
		
		if(ret.equals("true")){
		}else{
			CommandUtil.RollBack(GetParam.getPath("haxml"));
			return ret;
		}
		
		if(script!=null&&!script.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(app_name)+" script "+shellArg(script));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}			
		if(app_enable!=null&&!app_enable.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(app_name)+" enable "+shellArg(app_enable));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(app_critical!=null&&!app_critical.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(app_name)+" critical "+shellArg(app_critical));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(faultonchecktimeouts!=null&&!faultonchecktimeouts.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(app_name)+" faultonchecktimeouts "+shellArg(faultonchecktimeouts));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		JSONObject json =new JSONObject();
		json.put("result", "true");
		return json.toString();
	}
	/**
	 * Updates a disk mount resource by name. Fields are sent in a fixed order, with enable and
	 * critical last, each only when non-empty; the first failure rolls back and returns its error
	 * JSON.
	 */
	private String editDm(String dm_name,String type,String device,String mountpoint,String fstype,String user,String group,String mode,String options,
			String limitation,String dmstopwhenro,String dmenable,String dmcritical,String netstorage,String fsckopt){
		String ret="";
		// Taken before any modify, so a failure midway through the chain rolls back to the state
		// before this call.
		CommandUtil.BackUpFile(GetParam.getPath("haxml"));
		if(type!=null&&!type.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" type "+shellArg(type));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(device!=null&&!device.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" device "+shellArg(device));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(mountpoint!=null&&!mountpoint.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" mountpoint "+shellArg(mountpoint));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(fstype!=null&&!fstype.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" fstype "+shellArg(fstype));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(user!=null&&!user.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" user "+shellArg(user));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(group!=null&&!group.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" group "+shellArg(group));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(mode!=null&&!mode.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" mode "+shellArg(mode));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(options!=null&&!options.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" options "+shellArg(options));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(limitation!=null&&!limitation.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" limitation "+shellArg(limitation));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(dmstopwhenro!=null&&!dmstopwhenro.equals("")){
			// The form field dmstopwhenro is written under the key stopWhenRO; likewise fsckopt
			// and netstorage map to FsckOpt and NetStorage below.
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" stopWhenRO "+shellArg(dmstopwhenro));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(fsckopt!=null&&!fsckopt.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" FsckOpt "+shellArg(fsckopt));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(netstorage!=null&&!netstorage.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" NetStorage "+shellArg(netstorage));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		// enable and critical are applied after all other attributes have been set.
		if(dmenable!=null&&!dmenable.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" enable "+shellArg(dmenable));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(dmcritical!=null&&!dmcritical.equals("")){
			 ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" critical "+shellArg(dmcritical));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		JSONObject json =new JSONObject();
		json.put("result", "true");
		return json.toString();
	}
	/**
	 * Creates a DiskMount resource under srv_index, then applies the same ordered field chain as
	 * editDm.
	 */
	private String addDm(String srv_index,String dm_name,String type,String device,String mountpoint,String fstype,String user,String group,String mode,String options,
			String limitation,String dmstopwhenro,String dmenable,String dmcritical,String netstorage,String fsckopt){
		String ret="";
		CommandUtil.BackUpFile(GetParam.getPath("haxml"));
		// The resource must exist before the modifies below, so a failed add ends the call at
		// once.
		ret = shellSrvCommand("nshares -add  "+shellArg(dm_name)+" DiskMount "+shellArg(srv_index));
		if(ret.equals("true")){
		}else{
			CommandUtil.RollBack(GetParam.getPath("haxml"));
			return ret;
		}
		if(type!=null&&!type.equals("")){
			 ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" type "+shellArg(type));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(device!=null&&!device.equals("")){
			 ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" device "+shellArg(device));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		
		if(mountpoint!=null&&!mountpoint.equals("")){
			 ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" mountpoint "+shellArg(mountpoint));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(fstype!=null&&!fstype.equals("")){
			 ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" fstype "+shellArg(fstype));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(user!=null&&!user.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" user "+shellArg(user));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(group!=null&&!group.equals("")){
			 ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" group "+shellArg(group));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(mode!=null&&!mode.equals("")){
			 ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" mode "+shellArg(mode));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(options!=null&&!options.equals("")){
			ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" options "+shellArg(options));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(limitation!=null&&!limitation.equals("")){
			 ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" limitation "+shellArg(limitation));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(dmstopwhenro!=null&&!dmstopwhenro.equals("")){
			 ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" stopWhenRO "+shellArg(dmstopwhenro));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(fsckopt!=null&&!fsckopt.equals("")){
			 ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" FsckOpt "+shellArg(fsckopt));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(netstorage!=null&&!netstorage.equals("")){
			 ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" NetStorage "+shellArg(netstorage));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(dmenable!=null&&!dmenable.equals("")){
			 ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" enable "+shellArg(dmenable));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(dmcritical!=null&&!dmcritical.equals("")){
			 ret = shellSrvCommand("nshares -modify  "+shellArg(dm_name)+" critical "+shellArg(dmcritical));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		JSONObject json =new JSONObject();
		json.put("result", "true");
		return json.toString();
	}
	/**
	 * Linear scan returning the first service whose name equals srv_name, or null when none
	 * matches.
	 */
	private Service getmyService(String srv_name) {
		// Re-read on each call so the lookup uses the list as reloaded at the start of doPost.
		services = HaServicesXml.services;
		for(Service s:services){
			if(s.getServiceprop().getName().equals(srv_name)){
				return s;
			}
		}
		return null;
	}

	/**
	 * Produces the object {"nic":[...]} from the names reported by CommandUtil.getAllNic, or an
	 * empty string when that returns null.
	 */
	private String getAllNic() {
		String[] results = CommandUtil.getAllNic();
		if(results != null){
			Map<String,Object> map = new HashMap<String,Object>();
 			map.put("nic", results);
 			JSONArray jsonarry = JSONArray.fromObject(map);
			// JSONArray.fromObject wraps the map as a one-element array; dropping the first and
			// last characters leaves the object. For example, [{"nic":["eth0"]}] becomes
			// {"nic":["eth0"]}.
			String result = jsonarry.toString().substring(1,jsonarry.toString().length()-1);
			return result;
		}		
		return "";
	}

	/**
	 * Changes an existing service through nshasrv -modify, one call per supplied field. The first
	 * failure rolls back and returns its error JSON; success returns {"result":"true"}.
	 */
	private String editService(String srv_name, String start_timeout,
			String stop_timeout, String check_interval, String check_timeout,
			String max_err_count, String autostartlist, String srv_restart,
			String start_anyway, String enabled, String preferrednode) {
		String ret="";
		CommandUtil.BackUpFile(GetParam.getPath("haxml"));
		if(start_timeout!=null&&!start_timeout.equals("")){
			ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" starttimeout "+shellArg(start_timeout));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(enabled!=null&&!enabled.equals("")){
			ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" enabled "+shellArg(enabled));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(stop_timeout!=null&&!stop_timeout.equals("")){
			ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" stoptimeout "+shellArg(stop_timeout));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(check_interval!=null&&!check_interval.equals("")){
			ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" checkinterval "+shellArg(check_interval));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(check_timeout!=null&&!check_timeout.equals("")){
			ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" checktimeout "+shellArg(check_timeout));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(max_err_count!=null&&!max_err_count.equals("")){
			ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" maxerrcount "+shellArg(max_err_count));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(srv_restart!=null&&!srv_restart.equals("")){
			ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" restartaftercheckfail "+shellArg(srv_restart));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(start_anyway!=null&&!start_anyway.equals("")){
			ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" startanyway "+shellArg(start_anyway));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		if(autostartlist!=null&&!autostartlist.equals("")){
			ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" autostartlist "+shellArg(autostartlist));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		// Only null is excluded here, so an empty preferrednode is still sent as the quoted empty
		// string.
		if(preferrednode!=null){
			ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" preferrednode "+shellArg(preferrednode));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
		}
		JSONObject json =new JSONObject();
		json.put("result", "true");
		return json.toString();
	}





	/**
	 * Creates a service in one of two ways. When mirror_ins is "yes", one -addmrrsrv call is made
	 * per comma-separated entry of mirrorSource and no other field is applied. Otherwise the
	 * service is added, then each supplied field is set.
	 */
	private String addService(String srv_name, String start_timeout,
			String stop_timeout, String check_interval, String check_timeout,
			String max_err_count, String autostartlist, String srv_restart,
			String start_anyway, String enabled, String nodelist,
			String preferrednode, String mirrorSource, String mirror_ins) {
		String ret="";
		CommandUtil.BackUpFile(GetParam.getPath("haxml"));
		// mirror_ins must be present: equals is called on it directly.
		if(mirror_ins.equals("yes")){

			// For example, "a,b" gives two -addmrrsrv calls with the same srv_name, one for a and
			// one for b; a failure on either rolls back everything.
			String[] mirrorRes=mirrorSource.split(",");
			for(int m=0;m<mirrorRes.length;m++){
				ret = shellSrvCommand("nshasrv -addmrrsrv "+shellArg(srv_name)+" "+shellArg(mirrorRes[m]));
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					return ret;
				}
			}
		}else{
			// A plain add must succeed before any -modify, because each modify names this service.
			ret = shellSrvCommand("nshasrv -add "+shellArg(srv_name));
			if(ret.equals("true")){
			}else{
				CommandUtil.RollBack(GetParam.getPath("haxml"));
				return ret;
			}
			if(start_timeout!=null&&!start_timeout.equals("")){
				ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" starttimeout "+shellArg(start_timeout));
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					return ret;
				}
			}
				// Runs outside shellSrvCommand: its stdout is only logged and its outcome never
				// causes a rollback or an error reply.
				CommandResult cr=CommandUtil.getBashCommandResult("nshasrv -modify  "+shellArg(srv_name)+" multinstance "+ "no "                );
				logger.info("return output: " + cr.getStdOut());
			if(enabled!=null&&!enabled.equals("")){
				ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" enabled "+shellArg(enabled));
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					return ret;
				}
			}		
			if(nodelist!=null&&!nodelist.equals("")){
				// Sent only when nodelist is non-empty; the value goes in as one quoted argument.
				ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" nodelist "+shellArg(nodelist)+" ");
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					return ret;
				}
			}
			if(stop_timeout!=null&&!stop_timeout.equals("")){
				ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" stoptimeout "+shellArg(stop_timeout));
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					return ret;
				}
			}
			if(check_interval!=null&&!check_interval.equals("")){
				ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" checkinterval "+shellArg(check_interval));
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					return ret;
				}
			}
			if(check_timeout!=null&&!check_timeout.equals("")){
				ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" checktimeout "+shellArg(check_timeout));
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					return ret;
				}
			}
			if(max_err_count!=null&&!max_err_count.equals("")){
				ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" maxerrcount "+shellArg(max_err_count));
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					return ret;
				}
			}
			if(srv_restart!=null&&!srv_restart.equals("")){
				ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" restartaftercheckfail "+shellArg(srv_restart));
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					return ret;
				}
			}
			if(start_anyway!=null&&!start_anyway.equals("")){
				ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" startanyway "+shellArg(start_anyway));
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					return ret;
				}
			}
			if(autostartlist!=null&&!autostartlist.equals("")){
				ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" autostartlist "+shellArg(autostartlist));
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					return ret;
				}
			}	
			// Unlike editService, an empty preferrednode is skipped when adding.
			if(preferrednode!=null&&!preferrednode.equals("")){
				ret = shellSrvCommand("nshasrv -modify  "+shellArg(srv_name)+" preferrednode "+shellArg(preferrednode));
				if(ret.equals("true")){
				}else{
					CommandUtil.RollBack(GetParam.getPath("haxml"));
					return ret;
				}
			}		
		}
		JSONObject json =new JSONObject();
		json.put("result", "true");
		return json.toString();
		
	}

	/**
	 * Returns {"localnode":...,"remotenode":...} using the host names CommandUtil reports.
	 */
	private String serviceData() {
			
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("localnode", CommandUtil.getLocalHostName());
		jsonObject.put("remotenode", CommandUtil.getRemoteHostName());
		return jsonObject.toString();

	}



	/**
	 * Deletes the named resource with nshares -delete, wrapped in the same backup and rollback
	 * pattern; the other two delete helpers below do the same for their resources.
	 */
	private String delAppRes(String app_index) {
		String ret="";
		CommandUtil.BackUpFile(GetParam.getPath("haxml"));
		ret = shellSrvCommand("nshares -delete "+shellArg(app_index));
		if(ret.equals("true")){
		}else{
			CommandUtil.RollBack(GetParam.getPath("haxml"));
			return ret;
		}
		JSONObject json =new JSONObject();
		json.put("result", "true");
		return json.toString();
		
		
		
	}

	/**
	 * Returns a JSON array with the device value of the first host of each DRBD resource, in the
	 * order of DrbdXml.resources.
	 */
	private String getdrbddisks() {
		List<Resource> resources=DrbdXml.resources;
		List<String> drbdDevice=new ArrayList<String>();
		
		for(int i=0;i<resources.size();i++){
			// Only host index 0 is read, so each resource contributes exactly one device name.
			drbdDevice.add(resources.get(i).getHosts().get(0).getDevice().getValue());
		}

		String result="";
		JSONArray jsonarry = JSONArray.fromObject(drbdDevice);
		result = jsonarry.toString();
		return result;

	}

	/**
	 * Same delete pattern as delAppRes, applied to a disk mount resource.
	 */
	private String delDmRes(String dm_index) {
		String ret="";
		CommandUtil.BackUpFile(GetParam.getPath("haxml"));
		ret = shellSrvCommand("nshares -delete  "+shellArg(dm_index));
		if(ret.equals("true")){
		}else{
			CommandUtil.RollBack(GetParam.getPath("haxml"));
			return ret;
		}
		JSONObject json =new JSONObject();
		json.put("result", "true");
		return json.toString();
		
		
	}

	/**
	 * Same delete pattern as delAppRes, applied to an IP resource.
	 */
	private String delIpRes(String ip_index) {
		String ret="";
		CommandUtil.BackUpFile(GetParam.getPath("haxml"));
		ret = shellSrvCommand("nshares -delete  "+shellArg(ip_index));
		if(ret.equals("true")){
		}else{
			CommandUtil.RollBack(GetParam.getPath("haxml"));
			return ret;
		}
		JSONObject json =new JSONObject();
		json.put("result", "true");
		return json.toString();
		
	}

	/**
	 * Same delete pattern as delAppRes, applied to a NIC resource.
	 */
	private String delNicRes(String nic_index) {
		String ret="";
		CommandUtil.BackUpFile(GetParam.getPath("haxml"));
		ret = shellSrvCommand("nshares -delete  "+shellArg(nic_index) );
		if(ret.equals("true")){
		}else{
			CommandUtil.RollBack(GetParam.getPath("haxml"));
			return ret;
		}
		JSONObject json =new JSONObject();
		json.put("result", "true");
		return json.toString();
	}
	/**
	 * Makes any value a single shell word by wrapping it in single quotes.
	 */
	private static String shellArg(String value) {
		// Each embedded quote becomes '\'' (close quote, escaped quote, reopen), so it's becomes
		// 'it'\''s'. String.valueOf turns null into the text null before quoting.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}
	/**
	 * Runs a bash command and returns the literal "true" on success, or
	 * {"result":"false","errmsg":<stderr>} on failure; callers test for "true" and pass any other
	 * string through to the client.
	 */
	private String shellSrvCommand(String cmd) {
		JSONObject json=new JSONObject();
		
		logger.info(cmd);
		CommandResult cr=CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		// Success is judged by CommandResult.isSuccess; stdout is logged but never returned.
		if(!cr.isSuccess()){
			json.put("result", "false");
			json.put("errmsg", cr.getErrorOut());
			logger.info("return false! "+ cmd);
			return json.toString();
		}else{
			return "true";
		}
	}

	/**
	 * Serializes the service with the given name as one JSON object; when no name matches, an
	 * empty Service is serialized instead.
	 */
	private String getConf(String srvname) {
		String result="";
		services=HaServicesXml.services;
		// The fresh Service is the fallback result when the loop finds no match.
		service=new Service();
		for(int i=0;i<services.size();i++){
			if(services.get(i).getServiceprop().getName().equals(srvname)){
				service=services.get(i);
				break;
			}
		}
		logger.info(service);
		JSONArray jsonarry = JSONArray.fromObject(service);	
		// JSONArray.fromObject wraps the bean in a one-element array; stripping the outer brackets
		// leaves just the object text.
		result = jsonarry.toString().substring(1,jsonarry.toString().length()-1);
		
		return result;
	}

	
	/**
	 * Runs test -d on the quoted path and returns "true" when it exits successfully, that is, when
	 * the path is an existing directory.
	 */
	private String MountPiont(String mp) {
		String result="";
		String cmd="test -d "+shellArg(mp);
		logger.info(cmd);
		CommandResult cr=CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if(cr.isSuccess()){
			result="true";
		}else{
			result="false";
		}
		
		return result;
		
	}


	/**
	 * Returns "true" when the name is a group listed in /etc/group.
	 */
	private String checkGroup(String group) {
		String result="";
		// cut keeps the name field before the first colon, and grep -x -q succeeds only on a
		// whole-line match. For example, wheel matches a group named wheel but not one named
		// wheels.
		String cmd="cat /etc/group | cut -f1 -d: | grep -x -q "+shellArg(group);
		logger.info(cmd);
		CommandResult cr=CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if(cr.isSuccess()){
			result="true";
		}else{
			result="false";
		}
		return result;
		
	}

	/**
	 * Returns "true" when the name is an account listed in /etc/passwd, using the same whole-name
	 * match as checkGroup.
	 */
	private String checkUser(String user) {
		String result="";
		// Same cut and grep pipeline as checkGroup, applied to /etc/passwd.
		String cmd="cat /etc/passwd | cut -f1 -d: | grep -x -q "+shellArg(user);
		logger.info(cmd);
		CommandResult cr=CommandUtil.getBashCommandResult(cmd);
		logger.info("return code: " + cr.getExitValue());
		logger.info("return error: " + cr.getErrorOut());
		logger.info("return output: " + cr.getStdOut());
		if(cr.isSuccess()){
			result="true";
		}else{
			result="false";
		}
		return result;
		
	}

	/**
	 * The file must exist on both the local and the remote host; a miss on either gives "false".
	 */
	private String checkFile(String filename) {
		String reslut="";
		if(CommandUtil.checkFileExist(CommandUtil.getLocalHostName(), filename)){
			if(CommandUtil.checkFileExist(CommandUtil.getRemoteHostName(), filename)){
				reslut="true";
			}else{
				reslut="false";
			}
		}else{
			reslut="false";
		}
		return reslut;
		
	}

	/**
	 * Answers "false" when the address is already a member of any configured IP mirror, without
	 * running the probe. Otherwise it returns the result of CommandUtil.testIp as "true" or
	 * "false".
	 */
	private String testIP(String Ip1) {
		String resultStr="";
		
		// Comparison is exact string equality against each member's ipaddr across every service
		// and mirror.
		services=HaServicesXml.services;
		for(Service s:services){
			for(IpMirror ip:s.getIpmirrors()){
					for(int i=0;i<ip.getIpmembers().size();i++){
						if(ip.getIpmembers().get(i).getIpaddr().equals(Ip1)){
							resultStr="false";
							return resultStr;
							
						}
					}
			}
		}
		// Reached only for addresses not already used by the configuration.
		boolean result=CommandUtil.testIp(Ip1);
		if(result){
			resultStr="true";
			
		}else{
			resultStr="false";
		}
		return resultStr;
	}

	private String testMultIp(String Ips) {
		String resultStr="";
		
		// Split on a single space, so two consecutive spaces yield an empty entry that is probed
		// and reported too.
		String[] arrayIps = Ips.split(" ");
		List<Map<String,String>> result=new ArrayList<Map<String,String>>();
		for(String ip:arrayIps){
			Map<String,String> m=new HashMap<String,String>();
			m.put("ip", ip);
			m.put("result", String.valueOf(CommandUtil.testIp(ip)));
			result.add(m);
		}
		JSONArray jsonarry = JSONArray.fromObject(result);
		resultStr = jsonarry.toString();
		return resultStr;
	}

	/**
	 * Chooses the check by device type: disk and lvm ask CommandUtil, nfs always answers "true",
	 * and any other type returns an empty string.
	 */
	private String checkdevice(String type, String path) {
		String result="";
		if(type.equals("disk")){
			result= String.valueOf(CommandUtil.checkdisk(path));
			
		}else if(type.equals("lvm")){
			result= String.valueOf(CommandUtil.checklvm(path));
			
		}else if(type.equals("nfs")){
			// NFS paths are accepted without any check.
			result=String.valueOf(true);
		}
		// Empty when type matched none of the three cases.
		return result;
	}

}
