/*
 * Loads, walks and writes the XML files of an HA cluster setup with dom4j. Both read and readstr
 * build their parser with newReader, and both return null on a parse failure; the fence and
 * lock-disk readers check for that null before use. The recursive walkers hand each element of a
 * parsed tree to static hooks of web-layer classes, one call before its children are visited and
 * one after. writeToDoc goes the other way, building a document from the service and dependency
 * lists held statically in HaServicesXml. Fence settings go both ways: writeFenceXml turns a flat
 * key map into a two-node file and syncs it, and getFencelist reads such a file back into per-node
 * maps carrying a JSON string of fence agents.
 */
package com.prirolia.ha.util;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.entity.other.HaNode;
import com.prirolia.ha.entity.other.LockDisk;
import com.prirolia.ha.entity.service.App;
import com.prirolia.ha.entity.service.DiskMount;
import com.prirolia.ha.entity.service.IpMirror;
import com.prirolia.ha.entity.service.MemberProp;
import com.prirolia.ha.entity.service.Nic;
import com.prirolia.ha.entity.service.NicProp;
import com.prirolia.ha.entity.service.Resdep;
import com.prirolia.ha.entity.service.ResdepMProp;
import com.prirolia.ha.entity.service.Service;
import com.prirolia.ha.entity.service.ServiceProp;
import com.prirolia.ha.entity.service.Srvdep;
import com.prirolia.ha.entity.service.SrvdepMProp;
import com.prirolia.ha.web.servlet.DrbdXml;
import com.prirolia.ha.web.servlet.HaServicesXml;
import com.prirolia.ha.web.servlet.OnlineStatusXml;
import com.prirolia.ha.web.servlet.ProcDrbd;
import com.prirolia.ha.web.servlet.ProcDrbdStatus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class XmlUtil {
	
	/**
	 * Resolved once when the class loads, from the "haxml" key of GetParam; only the
	 * single-argument write uses it, so every call of that method replaces the same file.
	 */
	private static String haXmlfile = GetParam.getPath("haxml");
	
	/**
	 * Used only by writeFenceXml, to log the rollback command and its results.
	 */
	private static Logger logger = Logger.getLogger(XmlUtil.class);


	/**
	 * 创建不解析外部实体的 SAXReader
	 */
	private static SAXReader newReader() {
		SAXReader reader = new SAXReader();
		try {
			// Both features are switched off before any read, so the content of external general
			// and parameter entities is not pulled into the parsed document.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// If the underlying parser rejects a feature, the stack trace is printed and the
			// reader is still returned with its default settings.
			e.printStackTrace();
		}
		return reader;
	}

	/**
	 *  读取XML配置文件
	 * @param  fileName XML文件路径
	 * @return Document
	 */
	public Document read(String fileName) {
		SAXReader reader = newReader();
		Document document = null;
		try {
			// Any DocumentException, including one for a missing or unreadable file, is printed
			// and null is returned; getFencelist and getXmlNode depend on that null.
			document = reader.read(fileName);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return document;
	}

	/**
	 * 解析XML字符串
	 * @param str XML内容
	 * @return Document，字符串为空时返回null
	 */
	public Document readstr(String str) {
		Document document = null;
		try {
			// A null or empty string skips parsing and returns null, the same result as malformed
			// XML, so callers cannot tell the two cases apart.
			if (str != null && !str.isEmpty())
			document = newReader().read(new StringReader(str));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return document;
	}

	/**
	 *  更新 HA XML配置文件
	 * @param document
	 */
     public void write(Document document) {
 		try {
 			// Pretty printing puts each element on its own indented line.
 			OutputFormat format = OutputFormat.createPrettyPrint();
 			// The configured HA file is overwritten completely, in the format's encoding (UTF-8).
 			XMLWriter writer = new XMLWriter(new FileOutputStream(haXmlfile), format);
 			try {
 				writer.write(document);
 			} finally {
 				// Closing in finally releases the file even when writing fails; an IOException
 				// from either step is printed and not rethrown, so callers get no failure signal.
 				writer.close();
 			}
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
     }

     /**
      * Unlike the single-argument form, this writes to the given path and lets IOException
      * propagate; writeFenceXml relies on that to turn a failed write into false.
      */
     public void write(Document document,String path) throws IOException {
			OutputFormat format = OutputFormat.createPrettyPrint();
			XMLWriter writer = new XMLWriter(new FileOutputStream(path), format);
			try {
				writer.write(document);
			} finally {
				writer.close();
			}
    }


	/*****************以下是有关读取XML*****************/

    /**获得根节点
    * @param  doc  XML配置文件
    *
    * @return  root 根节点
    */
    public Element getRootElement(Document doc){
  		// Requires a non-null document, so a failed read must not be passed in.
  		return doc.getRootElement();
     }

    /**
     * Depth-first walk over every descendant of e: for each child, has_setEntity runs before that
     * child's own children are visited and has_writemem runs after, so the pair brackets the
     * child's subtree. The root e itself is passed to neither hook.
     */
    public void getHasXmlElement(Element e) {
        for (Iterator iter = e.elementIterator(); iter.hasNext();) {
             Element element = (Element) iter.next();
             HaServicesXml.has_setEntity(element);
             getHasXmlElement(element);
             HaServicesXml.has_writemem(element);
         }
     }

    /**
     * Same bracketed depth-first order as getHasXmlElement, using the OnlineStatusXml hooks; e
     * itself is not passed to them.
     */
    public void getOnsXmlElement(Element e) {
        for (Iterator iter = e.elementIterator(); iter.hasNext();){
             Element element = (Element) iter.next();
             OnlineStatusXml.ons_setEntity(element);
             getOnsXmlElement(element);
             OnlineStatusXml.ons_writemem(element);
         }
     }

/**
 * 动态生成xml
 * @return
 */
    public Document writeToDoc() {
 		// Builds a new tree from the static lists, so only the fields read below appear in the
 		// output; HaServicesXml.services and HaServicesXml.srvdeps must both be non-null.
 		Document doc = DocumentHelper.createDocument();// 创建文档
 		Element root = doc.addElement("haservices");// 添加根节点
 		
 		List<Service> services = HaServicesXml.services;
 		// Each Service becomes one service element under the root, in list order; its ServiceProp
 		// must be non-null.
 		for (int i=0;i<services.size();i++) {
 			Element e_service = root.addElement("service");
 			Service service = services.get(i);
 			ServiceProp sprop = service.getServiceprop();
 			e_service.addAttribute("checkinterval", sprop.getCheckinterval());
 			e_service.addAttribute("checktimeout", sprop.getChecktimeout());
 			e_service.addAttribute("enabled", sprop.getEnabled());
 			e_service.addAttribute("maxerrcount", sprop.getMaxerrcount());
 			e_service.addAttribute("name", sprop.getName());
 			e_service.addAttribute("preferrednode", sprop.getPreferrednode());
 			e_service.addAttribute("restartaftercheckfail", sprop.getRestartaftercheckfail());
 			e_service.addAttribute("startanyway", sprop.getStartanyway());
 			e_service.addAttribute("starttimeout", sprop.getStarttimeout());
 			e_service.addAttribute("stoptimeout", sprop.getStoptimeout());
 			
 			List<App> apps = service.getApps();
 			// A null resource list is skipped and leaves the service without that kind of child,
 			// the same as an empty list.
 			if (apps != null) {
 				for (int j=0;j<apps.size();j++) {
 					Element e_app = e_service.addElement("Application");
 					App app = apps.get(j);
 					e_app.addAttribute("critical", app.getCritical());
 					e_app.addAttribute("displayname", app.getDisplayname());
 					e_app.addAttribute("enable", app.getEnable());
 					e_app.addAttribute("name", app.getName());
 					e_app.addAttribute("script", app.getScript());
 					e_app.addAttribute("faultonchecktimeouts", app.getFaultonchecktimeouts());
 				}
 			 }
 			List<DiskMount> dms = service.getDiskmounts();
 			if (dms != null) {
 				for (int j=0;j<dms.size();j++) {
 				Element e_dm = e_service.addElement("DiskMount");
 				DiskMount dm = dms.get(j);
 				e_dm.addAttribute("critical", dm.getCritical());
 				e_dm.addAttribute("device", dm.getDevice());
 				e_dm.addAttribute("displayname", dm.getDisplayname());
 				e_dm.addAttribute("enable", dm.getEnable());
 				e_dm.addAttribute("FsckOpt", dm.getFsckOpt()); 
 				e_dm.addAttribute("fstype", dm.getFstype());
 				e_dm.addAttribute("group", dm.getGroup());
 				e_dm.addAttribute("limitation", dm.getLimitation());
 				e_dm.addAttribute("mode", dm.getMode());
 				e_dm.addAttribute("mountpoint", dm.getMountpoint());
 				e_dm.addAttribute("name", dm.getName());
 				e_dm.addAttribute("NetStorage", dm.getNetStorage());
 				e_dm.addAttribute("options", dm.getOptions());
 				e_dm.addAttribute("stopWhenRO", dm.getStopWhenRO());
 				e_dm.addAttribute("type", dm.getType());
 				e_dm.addAttribute("user", dm.getUser());
 				}
 			}
 			List<IpMirror> ipms = service.getIpmirrors();
 			if (ipms != null) {
 				for (int j=0;j<ipms.size();j++) {
 					Element e_ipm = e_service.addElement("IP");
 					IpMirror ipm = ipms.get(j);
 					e_ipm.addAttribute("critical", ipm.getCritical());
 					e_ipm.addAttribute("displayname", ipm.getDisplayname());
 					e_ipm.addAttribute("enable", ipm.getEnable());
 					e_ipm.addAttribute("name", ipm.getName());
 					e_ipm.addAttribute("type", ipm.getType());
 					
 					// Exactly two member elements are written, from the first two entries of
 					// getIpmembers, so that list needs at least two entries; any later entries are
 					// not written.
 					for (int k=0;k<2;k++) {
 						Element e_ipm_m = e_ipm.addElement("member");
 						e_ipm_m.addAttribute("nodename", ipm.getIpmembers().get(k).getNodename());
 						e_ipm_m.addAttribute("PubNICResName", ipm.getIpmembers().get(k).getPubNICResName());
 						e_ipm_m.addAttribute("ipaddr", ipm.getIpmembers().get(k).getIpaddr());
 						// Only the exact type "ipv4" writes netmask; any other value, such as
 						// "ipv6", writes netprefix instead, and a null type throws
 						// NullPointerException.
 						if (ipm.getType().equals("ipv4")) 
 							e_ipm_m.addAttribute("netmask", ipm.getIpmembers().get(k).getNetmask());
 						else
 							e_ipm_m.addAttribute("netprefix", ipm.getIpmembers().get(k).getNetprefix());
 					}
 				}
 			}
 			List<Nic> nics = service.getNics();
 			if (nics != null ) {
 				for (int j=0;j<nics.size();j++) {
 					Element e_nic = e_service.addElement("PubNIC");
 					Nic nic = nics.get(j);
 					NicProp nicprop = nic.getNicprop();
 					e_nic.addAttribute("critical", nicprop.getCritical());
 					e_nic.addAttribute("displayname", nicprop.getDisplayname());
 					e_nic.addAttribute("enable", nicprop.getEnable());
 					e_nic.addAttribute("name", nicprop.getName());
 					e_nic.addAttribute("networkhostip", nicprop.getNetworkhostip());
 					e_nic.addAttribute("type", nicprop.getType());
 					
 					List<MemberProp> members = nic.getMemberprops();
 					// Each member becomes a member child carrying its device and node name, in
 					// list order; a null list leaves the PubNIC with no members.
 					if (members != null) {
 						for (int k=0;k<members.size();k++) {
 							Element e_nic_m = e_nic.addElement("member");
 							MemberProp mp = members.get(k);
 							e_nic_m.addAttribute("device", mp.getDevice());
 							e_nic_m.addAttribute("nodename", mp.getNodename());
 						}
 					}
 				}
 			}
 			List<Resdep> resdeps = service.getResdeps();
 			if (resdeps != null) {
 				for (int j=0;j<resdeps.size();j++) {
 					Element e_resdep = e_service.addElement("resdep");
 					Resdep resdep = resdeps.get(j);
 					// Unlike the service's own lists, each resdep's member list is not
 					// null-checked, so it must be non-null.
 					List<ResdepMProp> rms = resdep.getResdepmprops();
 					for (int k=0;k<rms.size();k++) {
 						Element e_resdep_m = e_resdep.addElement("member");
 						ResdepMProp rm = rms.get(k);
 						e_resdep_m.addAttribute("child", rm.getChild());
 						e_resdep_m.addAttribute("parent", rm.getParent());
 					}
 				}
 			}
 		}
 		List<Srvdep> srvdeps = HaServicesXml.srvdeps;
 		// Service dependencies come after all service elements, as siblings under the root; each
 		// one's member list must be non-null.
 		for (int i=0;i<srvdeps.size();i++) {
 			Element e_srvdep = root.addElement("srvdep");
 			Srvdep srvdep = srvdeps.get(i);
 			List<SrvdepMProp> smps = srvdep.getSrvdepmprops();
 			for (int j=0;j<smps.size();j++) {
 				Element e_srvdep_m = e_srvdep.addElement("member");
 				SrvdepMProp smp = smps.get(j);
 				e_srvdep_m.addAttribute("child", smp.getChild());
 				// The getter getDependency_type feeds the hyphenated attribute name
 				// dependency-type.
 				e_srvdep_m.addAttribute("dependency-type", smp.getDependency_type());
 				e_srvdep_m.addAttribute("parent", smp.getParent());
 				e_srvdep_m.addAttribute("relationship", smp.getRelationship());
 			}
 		}
 		return doc;
 	}
     
    public void getLockDiskXmlElement(Element e) {
        for (Iterator iter = e.elementIterator(); iter.hasNext();) {
             Element element = (Element) iter.next();
             getLockDiskXmlElement(element);
         }
     }
    
    /**
     * Same bracketed depth-first order as getHasXmlElement, feeding the DrbdXml hooks.
     */
    public void getDrbdXmlElement(Element e) {
        for (Iterator iter = e.elementIterator(); iter.hasNext();) {
             Element element = (Element) iter.next();
             DrbdXml.drbd_setEntity(element);
             getDrbdXmlElement(element);
             DrbdXml.drbd_writemem(element);
         }
     }
    
    /**
     * Same bracketed depth-first order, feeding the ProcDrbd status hooks.
     */
    public void getDrbdStatusElement(Element e) {
        for (Iterator iter = e.elementIterator(); iter.hasNext();) {
             Element element = (Element) iter.next();
             ProcDrbd.drbd_status_setEntity(element);
             getDrbdStatusElement(element);
             ProcDrbd.drbd_status_writemem(element);
         }
     }
    
    /**
     * Same bracketed depth-first order, feeding the ProcDrbdStatus hooks.
     */
    public void getDrbdOnlineStatusElement(Element e) {
        for (Iterator iter = e.elementIterator(); iter.hasNext();) {
             Element element = (Element) iter.next();
             ProcDrbdStatus.drbd_status_setEntity(element);
             getDrbdOnlineStatusElement(element);
             ProcDrbdStatus.drbd_status_writemem(element);
         }
     }

    /**
     * Expects the keys cluster_name, type, l_node and r_node, plus the l_ and r_ ipaddr, user_name
     * and pwd keys for ipmilan or the scsi key for scsi; type must be present, or the equals calls
     * throw. Returns true only when the file is written and the sync call reports success.
     */
    public boolean writeFenceXml(Map<String, String> m) { 	
 		Document document = DocumentHelper.createDocument();
 		Element cluster = document.addElement("cluster");
 		cluster.addAttribute("name", m.get("cluster_name"));
 		Element clusterNodes = cluster.addElement("clusternodes");
 		Element clusterNode = clusterNodes.addElement("clusternode");
 		clusterNode.addAttribute("name", m.get("l_node"));
 		Element fence = clusterNode.addElement("fence");
 		
 		Element agentpara = fence.addElement("agentpara");
 		// For ipmilan the agent takes the local node's address and credentials, with auth fixed to
 		// none and lanplus to yes. For scsi both nodes get the same device from the scsi key. Any
 		// other type leaves agentpara with no attributes.
 		if (m.get("type").equals("ipmilan")) {
 			agentpara.addAttribute("type", m.get("type"));
 			agentpara.addAttribute("ipaddr", m.get("l_ipaddr"));
 			agentpara.addAttribute("login", m.get("l_user_name"));
 			agentpara.addAttribute("passwd", m.get("l_pwd"));
 			agentpara.addAttribute("auth", "none");
 			agentpara.addAttribute("lanplus", "yes");
 		}else if(m.get("type").equals("scsi")) {
 			agentpara.addAttribute("type", m.get("type"));
 			agentpara.addAttribute("device", m.get("scsi"));
 		}
 		
  		// The second clusternode mirrors the first but reads the r_ keys.
  		Element clusterNode_r = clusterNodes.addElement("clusternode");
 		clusterNode_r.addAttribute("name", m.get("r_node"));
 		Element fence_r = clusterNode_r.addElement("fence");
 		Element agentpara_r = fence_r.addElement("agentpara");
 		if (m.get("type").equals("ipmilan")) {
 			agentpara_r.addAttribute("type", m.get("type"));
 			agentpara_r.addAttribute("ipaddr", m.get("r_ipaddr"));
 			agentpara_r.addAttribute("login", m.get("r_user_name"));
 			agentpara_r.addAttribute("passwd", m.get("r_pwd"));
 			agentpara_r.addAttribute("auth", "none");
 			agentpara_r.addAttribute("lanplus", "yes");
 		}else if(m.get("type").equals("scsi")){
 			agentpara_r.addAttribute("type", m.get("type"));
 			agentpara_r.addAttribute("device", m.get("scsi"));
 		}
 		
 		Element fencedevices = cluster.addElement("fencedevices");
 		Element fencedevice = fencedevices.addElement("fencedevice");
 		fencedevice.addAttribute("type", m.get("type"));
 		String agent_type = "";
 		// The agent name follows the type: scsi gives fence_scsi, ipmilan gives fence_ipmi, and
 		// anything else leaves agent as an empty string.
 		if (m.get("type").equals("scsi")) {
 			agent_type = "fence_scsi";
 		}else if(m.get("type").equals("ipmilan")) {
 			agent_type = "fence_ipmi";
 		}
 		
 		fencedevice.addAttribute("agent", agent_type);
 		boolean ret = false;
 		try{
 			// The file goes to the fencecf path, the same one getFencelist reads, and the sync
 			// call gets that path only after the write has finished.
 			write(document, GetParam.getPath("fencecf"));
 			boolean sync_ret = CommandUtil.SyncConfig(GetParam.getPath("fencecf"));
 			if (sync_ret) {
 				ret = true;
 			}else {
 				// When the sync reports failure, a fence-delete command runs through bash as a
 				// rollback; its exit value, error output and standard output are only logged, and
 				// false is returned whatever they show.
 				String cmd = "cli fence-delete y";
 				logger.info("sync fence.xml false RollBack fence!  "+cmd);
 				CommandResult cr = CommandUtil.getBashCommandResult(cmd);
 				logger.info("return code: " + cr.getExitValue());
 				logger.info("return error: " + cr.getErrorOut());
 				logger.info("return output: " + cr.getStdOut());
 				ret = false;
 			}
 		}catch(IOException e) {
 			// A failed write skips both the sync and the rollback.
 			ret = false;
 		}
 		return ret;
 	}
    
    
    /**
     * Reads the fence file back into one map per clusternode: key name holds the node name, and
     * key fences holds a JSON array string with one object per agent child of the node's first
     * child element. For a file that writeFenceXml wrote with type scsi, each node's fences is an
     * array of one object holding type and device.
     */
    public List<Map<String, String>> getFencelist(){

    	XmlUtil xu = new XmlUtil();
    	Document doc = xu.read(GetParam.getPath("fencecf"));
		Iterator it;
		List<Map<String, String>> Flist = new ArrayList<Map<String,String>>();
		if (doc == null) {// 没有可读的 fence 配置
			return Flist;
		}
		
		// The //clusternode path matches such elements at any depth, in document order.
		it = doc.selectNodes("//clusternode").iterator();
		
		while(it.hasNext()){          
			Element clusternode = (Element)it.next();

			Map<String , String> m = new HashMap<String, String>(); 

			m.put("name", clusternode.attributeValue("name"));
			
			// Only the first child element is examined, which in files from writeFenceXml is the
			// fence element; a clusternode with no child elements throws
			// IndexOutOfBoundsException.
			Element et = (Element)clusternode.elements().get(0);
			Iterator fe;
			List<Map<String , String>> listF = new ArrayList<Map<String,String>>();
			String jsonString = "";
			Map<String, String> fenceNode;
			
			fe=et.elementIterator();
			while(fe.hasNext()){
				Element fence = (Element)fe.next();
				
				fenceNode= new HashMap<String, String>();

				// Each agent child needs a type attribute. ipmilan keeps type, ipaddr, login and
				// passwd, scsi keeps type and device, and any other type still adds an empty
				// object to the array.
				if(fence.attributeValue("type").equals("ipmilan")){
					fenceNode.put("type", fence.attributeValue("type"));
					fenceNode.put("ipaddr", fence.attributeValue("ipaddr"));
					fenceNode.put("login", fence.attributeValue("login"));
					fenceNode.put("passwd", fence.attributeValue("passwd"));
				}else if(fence.attributeValue("type").equals("scsi")){
					fenceNode.put("type", fence.attributeValue("type"));
					fenceNode.put("device", fence.attributeValue("device"));
				}
				listF.add(fenceNode);
			}
			// The agents are flattened into one JSON string so the result stays a list of
			// String-to-String maps.
			JSONArray jsonarry = JSONArray.fromObject(listF);
			jsonString = jsonarry.toString();
		    m.put("fences",jsonString);
			Flist.add(m);
		}
		return Flist;
    }
    
    /**
     * 读取XML配置文件
     * @return
     */
    public List<LockDisk> getLockDisklist(){
	    XmlUtil xu = new XmlUtil();
	    // The path is fixed here rather than taken from GetParam; the returned list always holds
	    // exactly one LockDisk, even when the file cannot be read.
	    Document doc = xu.read("/var/newstartha/lockdisk.xml");
	    List<LockDisk> qlists = new ArrayList<LockDisk>();
	    qlists.add(getXmlNode(doc));
	    return qlists;
    }
    
    private LockDisk getXmlNode(Document doc){
    	LockDisk lockdisk = new LockDisk();
    	List<HaNode> qlist = new ArrayList<HaNode>();
    	if (doc == null) {// lockdisk.xml 不存在或无法解析：没有节点
    		lockdisk.setNodes(qlist);
    		return lockdisk;
    	}

	    // Only name elements that sit directly under node under the root lockdisk are read, and
	    // each one's trimmed text becomes a HaNode name.
	    for (Iterator iter = doc.selectNodes("/lockdisk/node/name").iterator(); iter.hasNext();) {
	    	HaNode node = new HaNode();
		     Element element = (Element) iter.next();
		     node.setName(element.getTextTrim()); 
		     
		     // setProp is called once per attribute of the name element, in attribute order, each
		     // time with that attribute's value; a name element without attributes never calls it.
		     for(int i = 0;i<element.attributeCount();i++){  
                     node.setProp(element.attribute(i).getValue());  
		     } 
		     qlist.add(node);
	     }
	    lockdisk.setNodes(qlist);
	    return lockdisk;
    }
	
	public static void main(String[] args) {
		XmlUtil xu = new XmlUtil();
		// Manual entry point: reads a fixed local file, passes its root to the DRBD walk and
		// prints the root element's name.
		Document doc = xu.read("D:\\Project\\drbd.xml");
		Element e = xu.getRootElement(doc);
		xu.getDrbdXmlElement(e);
        System.out.println("根节点："+e.getName());
	}
}
