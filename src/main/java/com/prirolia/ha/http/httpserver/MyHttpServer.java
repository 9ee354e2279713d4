/*
 * Starts the server process. main calls OSType.set, loads the cached ha.cf and service XML, starts
 * the refresh timer, and reads the version and serial through CommandUtil. Then start calls
 * Context.load and binds a JDK HttpServer on port 8099. Its one context, whose path comes from
 * Context.contextPath, is routed to MyHttpHandler, and requests run on a cached thread pool.
 */
package com.prirolia.ha.http.httpserver;

import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.util.XmlTimer;
import com.prirolia.ha.web.servlet.HaCf;
import com.prirolia.ha.web.servlet.HaServicesXml;
import com.prirolia.ha.web.servlet.OSType;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.spi.HttpServerProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class MyHttpServer {

    public static String sn = null;
    public static String HAVersion = null;

    public static void start() throws IOException {
        Context.load();// 加载配置文件

        // 构建一个httpserver
        HttpServerProvider provider = HttpServerProvider.provider();

        // Port 8099 is fixed here; the backlog of 100 bounds the connections the OS queues before
        // they are accepted.
        HttpServer httpserver = provider.createHttpServer(new InetSocketAddress(8099), 100);

        // 创建一个httpContext对象
        httpserver.createContext(Context.contextPath, new MyHttpHandler());

        // 创建http服务器线程池对象
        httpserver.setExecutor(Executors.newCachedThreadPool());

        httpserver.start();

    }

    public static void main(String[] args) throws IOException {
        OSType.set();
        HaCf.set();// 加载 ha.cf 及服务XML缓存，之后由定时器在文件修改时刷新
        HaServicesXml.set();
        new XmlTimer();// 定时刷新 ha.cf、服务XML及在线状态
        // Version and serial go into the static fields before start runs, so they are already set
        // when the first request arrives.
        HAVersion = CommandUtil.getHAVersion();
        sn = CommandUtil.getSN();
        start();
    }
}
