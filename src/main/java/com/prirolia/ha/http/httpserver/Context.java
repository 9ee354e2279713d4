/*
 * Reads context.properties from the classpath, creates an instance of the class named by each
 * value, and stores that instance under the URL key prefixed with contextPath. MyHttpHandler looks
 * up handlers by exact request path, so load must run before requests arrive.
 */
package com.prirolia.ha.http.httpserver;

import com.prirolia.ha.http.core.Handler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 请求路径与处理类的对应关系，由 context.properties 加载
 */
public class Context {
    private static Logger logger = Logger.getLogger(Context.class);

    public static String contextPath = "/ha";

    private static Map<String, Handler> contextMap = new HashMap<String, Handler>();

    public static synchronized void load() {
        try {
            InputStream in = Context.class.getClassLoader().getResourceAsStream("context.properties");
            Properties props = new Properties();
            props.load(in);
            in.close();
            for (String url : props.stringPropertyNames()) {
                // Each value must name a Handler class with a public no-argument constructor. One
                // instance is made here and shared by every request to that path.
                Handler handler = (Handler) Class.forName(props.getProperty(url).trim()).newInstance();
                // Key /status becomes /ha/status. A key loaded again replaces the earlier handler.
                contextMap.put(contextPath + url, handler);
                logger.info("register " + contextPath + url);
            }
        } catch (Exception e) {
            // Any failure, such as a missing file (null stream) or a bad class name, stops the
            // loop there. Entries registered before the failure stay registered.
            logger.error("load context.properties failed", e);
        }
    }

    public static Handler getHandler(String path) {
        return contextMap.get(path);
    }
}
