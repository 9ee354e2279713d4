/*
 * Records, in static fields, which library directory the installed newstartha package uses and the
 * product number from CommandUtil.
 */
package com.prirolia.ha.web.servlet;

import com.prirolia.ha.cmd.CommandExecutor;
import com.prirolia.ha.cmd.CommandResult;
import com.prirolia.ha.cmd.CommandUtil;

public class OSType {
    private static String hacmdpath;
    private static int product;

	public static void set() {
		
		String cmd="rpm -ql newstartha|grep '/usr/lib64/newstartha'";	    	
		CommandResult cr=CommandExecutor.executeBashCommand(cmd);
		// grep succeeds only when a file listed for the package lies under the lib64 directory;
		// otherwise the lib path is assumed.
		if(cr.isSuccess()){
			OSType.setHacmdpath("/usr/lib64/newstartha");
		}else {
			OSType.setHacmdpath("/usr/lib/newstartha");
		}
		cmd="rpm -ql drbd";
		cr=CommandExecutor.executeBashCommand(cmd);
		setProduct(CommandUtil.getProduct());
		
		
	}
	public static String getHacmdpath() {
		return hacmdpath;
	}
	public static void setHacmdpath(String hacmdpath) {
		OSType.hacmdpath = hacmdpath;
	}
	public static int getProduct() {
		return product;
	}
	public static void setProduct(int product) {
		OSType.product = product;
	}

}
