/*
 * Runs the online status command and builds a static list of NodeStatus entries, each with its
 * Mirror list, from the XML output. drbd_status_setEntity creates the node and mirror objects and
 * drbd_status_writemem files them, which requires each node's mirrors to be handled before the
 * node itself.
 */
package com.prirolia.ha.web.servlet;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.cmd.DrbdCmd;
import com.prirolia.ha.entity.drbd.Mirror;
import com.prirolia.ha.entity.drbd.NodeStatus;
import com.prirolia.ha.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class ProcDrbdStatus {

	  public static List<NodeStatus> nodes = new ArrayList<NodeStatus> ();	
      public static NodeStatus node = null;
      public static List<Mirror> mirrors = new ArrayList<Mirror>();
      public static Mirror mirror = null;
	  
	  
	
	  public static void drbd_status_writemem(Element e) {
		
		if(e.getName().equals("node")){
			nodes.add(node);
	      	// After a node is stored, mirrors and node are replaced with new objects, so the
	      	// stored NodeStatus keeps its own list and the next node starts empty.
	      	mirrors =new ArrayList<Mirror> ();
			node= new NodeStatus();
		}
		if(e.getName().equals("mirror")){
			mirrors.add(mirror);
			// The list is set on every mirror, so the current node refers to the growing list from
			// its first mirror on.
			node.setMirrors(mirrors);
		}	
		
	}
	
	
	public static void drbd_status_setEntity(Element e) {
		
		if(e.getName().equals("node")){
			node= new NodeStatus();
			node.setName(e.attributeValue("name"));

		}
		if(e.getName().equals("mirror")){
			mirror=new Mirror();
			mirror.setCstate(e.attributeValue("cstate"));
			mirror.setDstate(e.attributeValue("dstate"));
			mirror.setResource(e.attributeValue("resource"));
			mirror.setRole(e.attributeValue("role"));
		}	
		
	}
	
	public synchronized static void set(){
		
		XmlUtil xu= new XmlUtil();
        Document	document	= null;
       
        CommandResult cr = CommandUtil.getBashCommandResult( DrbdCmd.nshaonlinexml );
        nodes.clear();
        mirrors.clear();
     	String str = cr.getStdOut();
     	if(cr.isSuccess()){
     	document= xu.readstr( str );
     	Element root = xu.getRootElement( document );
     	xu.getDrbdOnlineStatusElement(root);
     	
     	}
     	
     	
	
	}
	
}
