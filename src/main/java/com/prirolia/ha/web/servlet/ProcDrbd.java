/*
 * Runs the DRBD mirror status command and turns each resource element of its XML output into a
 * DrbdStatus in the static dss list. drbd_status_setEntity fills the shared ds field from a
 * resource's attributes and drbd_status_writemem appends it, so each element needs them in that
 * order.
 */
package com.prirolia.ha.web.servlet;

import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.cmd.DrbdCmd;
import com.prirolia.ha.entity.drbd.DrbdStatus;
import com.prirolia.ha.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class ProcDrbd {
	
	
     public static ProcDrbd pd = new ProcDrbd();
     public static List<DrbdStatus> dss = new ArrayList<DrbdStatus>();
	public static DrbdStatus ds = null;
	
    public static void drbd_status_writemem(Element e) {
		
		if(e.getName().equals("resource")){
			dss.add(ds);
		}
		
		
	}
	
	
	public static void drbd_status_setEntity(Element e) {
		
		if(e.getName().equals("resource")){
			ds= new DrbdStatus();
			ds.setMinor(e.attributeValue("minor"));
			ds.setName(e.attributeValue("name"));	
			ds.setCs(e.attributeValue("cs"));
			ds.setRo1(e.attributeValue("ro1"));
			ds.setRo2(e.attributeValue("ro2"));
			ds.setDs1(e.attributeValue("ds1"));
			ds.setDs2(e.attributeValue("ds2"));
			ds.setResynced_percent(e.attributeValue("resynced_percent"));
			ds.setFinish(e.attributeValue("finish"));	
		}
		
		
	}
	
	public synchronized static void set(){
		
		XmlUtil xu= new XmlUtil();
        Document	document	= null;
        CommandResult cr = CommandUtil.getBashCommandResult( DrbdCmd.mirrorstatus );
        // dss is cleared before the result is checked, so a failed command leaves it empty rather
        // than holding old entries.
        dss.clear();
        if ( cr.isSuccess() ){          	
     	    String str = cr.getStdOut();
     	    // Parsing runs only on non-null output that isn't a single space and contains
     	    // "resource" after its first character. For example, "<drbd><resource .../>" finds it
     	    // at index 6.
     	    if ( str != null && !str.equals(" ") && str.indexOf("resource")>0){     	    	
     	    	document= xu.readstr( str );
     	    	Element root = xu.getRootElement( document );
     	    	xu.getDrbdStatusElement(root);
     	    }
    }
	
	}

}
