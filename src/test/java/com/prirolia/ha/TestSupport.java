package com.prirolia.ha;

import com.prirolia.ha.cmd.CommandUtil;
import com.prirolia.ha.http.httpserver.MyHttpServer;
import com.prirolia.ha.web.servlet.HaCf;
import com.prirolia.ha.web.servlet.HaServicesXml;
import com.prirolia.ha.web.servlet.OnlineStatusXml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: the HA suite stand-in's replies and call log, files the tests prepare, and the
 * server started once, as MyHttpServer.main starts it.
 */
public class TestSupport {
    public static final File DIR = new File(System.getenv("HA_STANDIN_DIR"));
    private static boolean started = false;
    private static final List<String> written = new ArrayList<String>();

    /** Starts the server once for all tests, with the suite reporting product 1. */
    public static synchronized void startServer() throws Exception {
        if (started) {
            return;
        }
        DIR.mkdirs();
        resetStandIn();
        MyHttpServer.main(new String[0]);
        started = true;
    }

    /** Adds a prepared answer for calls that begin with prefix. */
    public static void reply(int status, String prefix, String text) throws Exception {
        Files.write(new File(DIR, "replies").toPath(),
                (status + "\t" + prefix + "\t" + text + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Empties the call log and keeps only the answers the server starts with. */
    public static void resetStandIn() throws Exception {
        new File(DIR, "replies").delete();
        new File(DIR, "calls.log").delete();
        reply(0, "nshacluster -display product", "1");
        reply(0, "nshacluster -display version", "V3.1");
        reply(0, "nshacluster -display sn", "SN-42");
    }

    public static List<String> calls() throws Exception {
        File f = new File(DIR, "calls.log");
        return f.exists() ? Files.readAllLines(f.toPath()) : new ArrayList<String>();
    }

    /** True when some logged call begins with prefix. */
    public static boolean called(String prefix) throws Exception {
        for (String c : calls()) {
            if (c.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Writes a file that removeWritten() deletes afterwards. */
    public static void write(String path, String text) throws Exception {
        new File(path).getParentFile().mkdirs();
        Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
        written.add(path);
    }

    /**
     * Writes /etc/ha.d/ha.cf with a cluster name of its own before the given lines, and waits until
     * the server's reload timer has read it.
     */
    public static void writeHaCf(String lines) throws Exception {
        String name = "test" + System.nanoTime();
        write("/etc/ha.d/ha.cf", "clustername " + name + "\n" + lines);
        for (int i = 0; i < 100 && !name.equals(HaCf.haconf.getClustername()); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
    }

    /**
     * Writes the services XML (service web with one resource of each kind and their dependencies,
     * service db that depends on web) and waits until the server's reload timer has read it.
     */
    public static void writeServices() throws Exception {
        String l = local();
        write("/etc/ha.d/haservices.xml", "<haservices>\n"
                + "<service name=\"web\" enabled=\"yes\" checkinterval=\"5\" preferrednode=\"" + l + "\">\n"
                + "<Application name=\"app1\" critical=\"yes\" enable=\"yes\" script=\"/bin/true\"/>\n"
                + "<DiskMount name=\"dm1\" device=\"/dev/sdb1\" mountpoint=\"/data\" fstype=\"ext4\" type=\"disk\"/>\n"
                + "<IP name=\"ip1\" type=\"ipv4\"><member nodename=\"" + l + "\" ipaddr=\"127.0.0.10\" PubNICResName=\"nic1\" "
                + "netmask=\"255.0.0.0\"/><member nodename=\"peer\" ipaddr=\"127.0.0.11\" PubNICResName=\"nic1\" netmask=\"255.0.0.0\"/></IP>\n"
                + "<PubNIC name=\"nic1\" type=\"nic\" networkhostip=\"127.0.0.1\"><member device=\"eth0\" nodename=\"" + l + "\"/></PubNIC>\n"
                + "<resdep><member parent=\"nic1\" child=\"ip1\"/><member parent=\"ip1\" child=\"app1\"/>"
                + "<member parent=\"dm1\" child=\"app1\"/></resdep>\n</service>\n"
                + "<service name=\"db\" enabled=\"yes\"><IP name=\"ip2\" type=\"ipv4\"/></service>\n"
                + "<service name=\"NshaService\"/>\n"
                + "<srvdep><member parent=\"web\" child=\"db\" dependency-type=\"strong\" relationship=\"local\"/></srvdep>\n"
                + "</haservices>\n");
        for (int i = 0; i < 100 && HaServicesXml.services.size() != 3; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
    }

    /**
     * Writes the daemon's online status: web runs on this node (app1 running here, failed on peer),
     * and waits for the timer to read it.
     */
    public static void writeOnlineStatus() throws Exception {
        String l = local();
        write("/var/newstartha/online_status.xml", "<status>\n"
                + "<service srvid=\"web\" mgmt=\"1\" auto_run=\"yes\" run_node=\"" + l + "\" control=\"0\">\n"
                + "<rsc name=\"app1\" type=\"app\" critical=\"yes\"><node nodeid=\"" + l + "\" status=\"1\"/>"
                + "<node nodeid=\"peer\" status=\"9\"/></rsc>\n"
                + "<srvnode nodeid=\"" + l + "\" status=\"1\"/><srvnode nodeid=\"peer\" status=\"0\"/>\n</service>\n"
                + "<node name=\"" + l + "\" status=\"1\"><link linkid=\"1\" nodeid=\"peer\" device=\"eth0\" status=\"up\"/>"
                + "<hblink name=\"eth0\" type=\"mcast\" status=\"up\"/></node>\n"
                + "<node name=\"peer\" status=\"1\"/>\n</status>\n");
        for (int i = 0; i < 100 && OnlineStatusXml.nodes.size() != 2; i++) {
            Thread.sleep(50);
        }
    }

    public static void removeWritten() {
        for (String p : written) {
            new File(p).delete();
            new File(p + ".bak").delete();
        }
        written.clear();
    }

    public static String local() {
        return CommandUtil.getLocalHostName();
    }

    public static String get(String handler, String query) throws Exception {
        return send("GET", handler + "?" + query, null);
    }

    /** POSTs the form fields name1, value1, name2, value2, ... */
    public static String post(String handler, String... fields) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            sb.append(sb.length() > 0 ? "&" : "").append(fields[i]).append("=")
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return send("POST", handler, sb.toString());
    }

    private static String send(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8099/ha/" + path).openConnection();
        c.setRequestMethod(method);
        c.setReadTimeout(60000);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
