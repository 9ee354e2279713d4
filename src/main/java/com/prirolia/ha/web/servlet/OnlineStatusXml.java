/*
 * Loads the local online status XML into static lists of services and cluster nodes, each carrying
 * its child objects, for other code to read. set() reads the status file with cat when it exists
 * and the HA process runs on this host, clears the top-level lists and hands the root element to
 * XmlUtil.getOnsXmlElement. ons_setEntity and ons_writemem share static "current" fields: the
 * first builds an object from an element's attributes, the second files it into a pending child
 * list or its parent. This needs ons_setEntity for an element before its ons_writemem, and each
 * child's ons_writemem before its parent's.
 */
package com.prirolia.ha.web.servlet;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.entity.monitor.Hblink;
import com.prirolia.ha.entity.monitor.Instance;
import com.prirolia.ha.entity.monitor.Link;
import com.prirolia.ha.entity.monitor.Node;
import com.prirolia.ha.entity.monitor.OnlineStuXml;
import com.prirolia.ha.entity.monitor.Rsc;
import com.prirolia.ha.entity.monitor.RscNode;
import com.prirolia.ha.entity.monitor.Service;
import com.prirolia.ha.entity.monitor.ServiceProp;
import com.prirolia.ha.entity.monitor.Srvnode;
import com.prirolia.ha.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class OnlineStatusXml {

	private static final Logger	logger		= Logger.getLogger(OnlineStatusXml.class);
	public static OnlineStuXml	onlinestuxml= new OnlineStuXml();
	public static List<Service> services	= new ArrayList<Service>();
	/**
	 * These lists are pending children: ons_writemem hands the current list to its parent and then
	 * starts a new one, so each parent keeps its own list.
	 */
	public static List<Srvnode>	srvnodes	= new ArrayList<Srvnode>();
    public static List<Instance> instances  =new ArrayList<Instance>();
	public static List<Rsc>		rscs		= new ArrayList<Rsc>();
	public static List<RscNode>	rscnodes	= new ArrayList<RscNode>();
	public static List<Node>	nodes		= new ArrayList<Node>();
	public static List<Hblink>	hblinks		= new ArrayList<Hblink>();
	public static List<Link>	links		= new ArrayList<Link>();
	
	/**
	 * Each field holds the object most recently built by ons_setEntity for its element kind until
	 * ons_writemem files it. serviceprop carries a service's attributes because the Service itself
	 * is only created in ons_writemem.
	 */
	public static Service service= null;
	public static ServiceProp serviceprop= null;
	public static Srvnode	   srvnode= null;
	public static Rsc		   rsc= null;
	public static RscNode      rscnode= null;
	public static Node      node= null;
	public static Link      link= null;
	public static Hblink      hblink= null;
	public static String	   md5= null;
    public static Instance  instance= null;
	
    
    /**
     * For service, rsc and outer node elements, it moves the collected child lists onto the object
     * and replaces them with empty lists. For instance, srvnode, link and hblink elements, it only
     * appends the current object to the pending list.
     */
    public static void ons_writemem(Element e){
    	
    if(e.getName().equals("service")){ 
        service = new Service();
    	service.setServiceprop(serviceprop);
    	service.setRscs(rscs);
    	service.setSrvnodes(srvnodes);
    	service.setInstance(instances);
    	services.add(service);
    	// These are new lists rather than clear(), because the Service just added still refers to
    	// the old ones.
    	rscs=new ArrayList<Rsc>();
    	srvnodes=new ArrayList<Srvnode>();
    	instances=new ArrayList<Instance>();
    } 
    else if(e.getName().equals("rsc")){
    	rsc.setRscnodes(rscnodes);
    	rscs.add(rsc);
    	rscnodes=new ArrayList<RscNode>();
    }
    else if(e.getName().equals("instance")){
    	instances.add(instance);
    }
    else if(e.getName().equals("srvnode")){
    	srvnodes.add(srvnode);
    }
    else if(e.getName().equals("node")){
    	// A node inside rsc is a per-node resource state and goes to rscnodes. Any other node is a
    	// cluster node that takes the pending links and hblinks.
    	if(e.getParent().getName().equals("rsc")){
    		rscnodes.add(rscnode);
    	}else{   		
    	node.setLinks(links);
    	node.setHblinks(hblinks);
    	nodes.add(node);
    	links=new ArrayList<Link>();
    	hblinks=new ArrayList<Hblink>();
    }   	
    }
    else if(e.getName().equals("link")){
    	links.add(link);
    }
    else if(e.getName().equals("hblink")){
    	hblinks.add(hblink);
    }   
    }
    
    /**
     * Element names that are not handled here are ignored. Missing attributes reach the setters as
     * null, since dom4j's attributeValue returns null for them.
     */
    public static void ons_setEntity(Element e){
    	
    	if(e.getName().equals("service")){
    		serviceprop = new ServiceProp();
    		serviceprop.setAuto_run(e.attributeValue("auto_run"));
    		serviceprop.setControl(e.attributeValue("control"));
    		serviceprop.setMgmt(e.attributeValue("mgmt"));
    		serviceprop.setRun_node(e.attributeValue("run_node"));
    		serviceprop.setSrvid(e.attributeValue("srvid"));
    	}
    	
    	else if(e.getName().equals("rsc")){
    		rsc=new Rsc();
    		rsc.setCritical(e.attributeValue("critical"));
    		rsc.setMgmt(e.attributeValue("mgmt"));
    		rsc.setName(e.attributeValue("name"));
    		rsc.setStartorder(e.attributeValue("startorder"));
    		rsc.setType(e.attributeValue("type"));
    	}
    	else if(e.getName().equals("instance")){
    		instance=new Instance();
    		instance.setId(e.attributeValue("id"));
    		instance.setName(e.attributeValue("name"));
    		instance.setNodelist(e.attributeValue("nodelist"));
    	    instance.setRun_node(e.attributeValue("run_node"));
    	}
    	else if(e.getName().equals("srvnode")){
    		srvnode=new Srvnode();
    		srvnode.setFail_rsc(e.attributeValue("fail_rsc"));
    		srvnode.setNodeid(e.attributeValue("nodeid"));
    		srvnode.setResult(e.attributeValue("result"));
    		srvnode.setSrv_dep(e.attributeValue("srv_dep"));
    		srvnode.setStatus(e.attributeValue("status"));
    	}
    	else if(e.getName().equals("node")){
    		// This uses the same parent check as ons_writemem, so the object built here is the one
    		// ons_writemem later files.
    		if(e.getParent().getName().equals("rsc")){
    			rscnode=new RscNode();
    			rscnode.setFail_op(e.attributeValue("fail_op"));
    			rscnode.setNodeid(e.attributeValue("nodeid"));
    			rscnode.setStatus(e.attributeValue("status"));
    		}    		
    		else{    
    		node=new Node();
    		node.setBlockdisk_status(e.attributeValue("blockdisk_status"));
    		node.setName(e.attributeValue("name"));
    		node.setStatus(e.attributeValue("status"));   		
    }
    	}
    	else if(e.getName().equals("link")){
    		link=new Link();
    		link.setDevice(e.attributeValue("device"));
    		link.setLinkid(e.attributeValue("linkid"));
    		link.setNodeid(e.attributeValue("nodeid"));
    		link.setStatus(e.attributeValue("status"));
    	}
    	else if(e.getName().equals("hblink")){
    		hblink=new Hblink();
    		hblink.setName(e.attributeValue("name"));
    		hblink.setStatus(e.attributeValue("status"));
    		hblink.setType(e.attributeValue("type"));
    }
    	
    } 
  
    /**
     * If the file is absent, the HA process is down or cat prints nothing, doc stays null and the
     * top-level lists are only cleared. Readers then see no services or nodes rather than old
     * ones.
     */
    public static void set( ){
        XmlUtil xu= new XmlUtil();
    	Document doc=null;
    	String osxmlfile="/var/newstartha/online_status.xml";
    	if ( CommandUtil.checkFileExist(CommandUtil.getLocalHostName(), osxmlfile) && CommandUtil.isHaProcessExist(CommandUtil.getLocalHostName()) ) {
			String cmd = new StringBuilder( "cat " ).append( osxmlfile ).toString();
			CommandResult cr = CommandUtil.getBashCommandResult( cmd );
			String osxmlstr= cr.getStdOut();
			if (!osxmlstr.equals("")){
				logger.debug( "local online_status.xml is exist" );
				doc=xu.readstr(osxmlstr);
			}

		}
    	if(doc !=null){
    		Element root = xu.getRootElement(doc);
    		// These lists are cleared before parsing so that repeated calls don't append to
    		// earlier results.
    		services.clear();
    		hblinks.clear();
    		links.clear();
    		nodes.clear();
    		xu.getOnsXmlElement(root);
    	    
    	}
    	else{
    		logger.debug("online_status.xml is not exist");
    		services.clear();
            hblinks.clear();
    		links.clear();
    		nodes.clear();
    	}
    }
  
   
}
