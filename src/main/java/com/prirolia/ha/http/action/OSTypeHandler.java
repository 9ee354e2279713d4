/*
 * Reports the product code from OSType over GET: act=product writes {"product": n}, any other act
 * writes an empty body, and POST and OPTIONS write nothing.
 */
package com.prirolia.ha.http.action;

import com.prirolia.ha.http.core.Request;
import com.prirolia.ha.http.core.Response;
import com.prirolia.ha.http.impl.HttpHandler;
import com.prirolia.ha.web.servlet.OSType;

import net.sf.json.JSONObject;

public class OSTypeHandler extends HttpHandler {

	public void doGet(Request request, Response response) {
		String result = "";
		
		String act = "";
		act = request.getParamter("act");
		
		// act is compared with equals, so it must be supplied.
		if (act.equals("product")) {
			result = product();
		}
		response.write(result);
	}

	public void doPost(Request request, Response response) {
	}

	public void doOption(Request request, Response response) {
	}
	
	  //查看当前产品标识  
	  private String product() {
	    JSONObject jsonObject = new JSONObject();
	    jsonObject.put("product",OSType.getProduct());
	    return jsonObject.toString();
	  }
}
