package com.prirolia.ha.http.action;

import static com.prirolia.ha.TestSupport.called;
import static com.prirolia.ha.TestSupport.post;
import static com.prirolia.ha.TestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirolia.ha.TestSupport;
import com.prirolia.ha.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MonitorHandlerTest {
    /**
     * Node name of the local host as TestSupport reports it, reused in the cluster file, in
     * expected JSON and in expected command lines.
     */
    private String local;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetStandIn();
        local = TestSupport.local();
        // The order of nodes here is the order expected in the haNodes array and the address each
        // node is reached on through tclient.
        TestSupport.writeHaCf("node " + local + " 127.0.0.1\nnode peer 127.0.0.2\n");
    }

    @After
    public void tearDown() {
        TestSupport.removeWritten();
    }

    @Test
    public void monitorPageData() throws Exception {
        TestSupport.writeOnlineStatus();
        // Lists the local node with id 1, which the page is expected to show as the lock disk
        // node's prop "1".
        TestSupport.write("/var/newstartha/lockdisk.xml", "<lockdisk><node><name id=\"1\">" + local + "</name></node></lockdisk>");
        String page = TestSupport.get("MonitorHandler", "act=get");
        assertTrue(page.contains("\"services\":[{\"instance\":[],\"rscs\":[{\"critical\":\"yes\""));
        assertTrue(page.contains("\"serviceprop\":{\"auto_run\":\"yes\",\"control\":\"0\",\"mgmt\":\"1\",\"run_node\":\"" + local + "\",\"srvid\":\"web\"}"));
        assertTrue(page.contains("\"links\":[{\"device\":\"eth0\",\"linkid\":\"1\",\"nodeid\":\"peer\",\"status\":\"up\"}]"));
        assertTrue(page.contains("\"haNodes\":[{\"name\":\"" + local + "\",\"prop\":\"127.0.0.1\"},{\"name\":\"peer\",\"prop\":\"127.0.0.2\"}]"));
        assertTrue(page.contains("\"localprocess\":true"));
        assertTrue(page.contains("\"romoteprocess\":true"));
        assertTrue(page.contains("\"lockdisk\":[{\"nodes\":[{\"name\":\"" + local + "\",\"prop\":\"1\"}]}]"));
        assertTrue(page.contains("\"mirres\":[]"));
        assertFalse(page.contains("\"mirror\""));
        // The md5 value is a hash of the page with its md5 field removed and "}" put back: at is
        // the comma before the field, at + 8 skips the eight characters of ,"md5":" and length - 2
        // drops the closing quote and brace.
        int at = page.lastIndexOf(",\"md5\":\"");
        assertEquals(MD5.getMD5ofStr(page.substring(0, at) + "}"), page.substring(at + 8, page.length() - 2));

        // the daemon stopped: the status file is no longer read
        reply(3, "newstartha -s", "stopped");
        // Waits 1.6 seconds after the status command is scripted to exit 3 before fetching again,
        // so the next page is expected to reflect the stopped daemon.
        Thread.sleep(1600);
        page = TestSupport.get("MonitorHandler", "act=get");
        // With the daemon reported stopped, the services list is empty and both process flags turn
        // false.
        assertTrue(page.contains("\"services\":[]"));
        assertTrue(page.contains("\"localprocess\":false"));
        assertTrue(page.contains("\"romoteprocess\":false"));

        // the daemon is rewriting lockdisk.xml: no lock disk nodes, the rest of the page as before
        TestSupport.write("/var/newstartha/lockdisk.xml", "<lockdisk>");
        Thread.sleep(1600);
        assertTrue(TestSupport.get("MonitorHandler", "act=get").contains("\"lockdisk\":[{\"nodes\":[]}]"));
    }

    @Test
    public void startAndStopTheCluster() throws Exception {
        // A start or stop with a node runs nshastart or nshastop for that node directly, while a
        // stop with no node sends nshastop to every cluster node through tclient at its address.
        assertEquals("{\"result\":\"success\"}", post("MonitorHandler", "act", "start", "node", local));
        assertTrue(called("nshastart " + local));
        assertEquals("{\"result\":\"success\"}", post("MonitorHandler", "act", "stop", "node", "peer"));
        assertTrue(called("nshastop peer"));
        assertEquals("{\"result\":\"success\"}", post("MonitorHandler", "act", "stop"));
        assertTrue(called("tclient -ip 127.0.0.1 -cmd nshastop " + local));
        assertTrue(called("tclient -ip 127.0.0.2 -cmd nshastop peer"));
        // Exit code 1 on the first node's remote stop makes the whole request fail, with the
        // command's output as msg.
        reply(1, "tclient -ip 127.0.0.1 -cmd nshastop", "cannot stop");
        assertEquals("{\"result\":\"failed\",\"msg\":\"cannot stop\"}", post("MonitorHandler", "act", "stop"));

        // The peer's status check exits 3, so one node of two counts as stopped and result is
        // "0.500", while newNodeStr keeps the local node, which is still running.
        reply(3, "tclient -ip 127.0.0.2 -cmd /usr/lib64/newstartha/newstartha -s", "");
        assertEquals("{\"result\":\"0.500\",\"newNodeStr\":\"" + local + "\"}", post("MonitorHandler", "act", "stopHaPro"));
        // Now both status checks exit 3, so 2 of 2 gives "1.000" and newNodeStr is left empty.
        reply(3, "tclient -ip 127.0.0.1 -cmd /usr/lib64/newstartha/newstartha -s", "");
        assertEquals("{\"result\":\"1.000\",\"newNodeStr\":\"\"}",
                post("MonitorHandler", "act", "stopHaPro", "startNode", local + ",peer"));
    }

    @Test
    public void serviceAndResourceActions() throws Exception {
        // Pairs each act with the command it must run: "disabled" maps to -disable, and only
        // srvstart, clear and migrate append the posted node.
        String[][] acts = {{"srvstart", "nshasrv -start web peer"}, {"srvstop", "nshasrv -stop web"},
            {"enable", "nshasrv -enable web"}, {"disabled", "nshasrv -disable web"}, {"clear", "nshasrv -clear web peer"},
            {"resstart", "nshares -start web"}, {"resstop", "nshares -stop web"}, {"migrate", "nshasrv -migrate web peer"}};
        for (String[] a : acts) {
            assertEquals("{\"result\":\"success\"}", post("MonitorHandler", "act", a[0], "name", "web", "node", "peer"));
            assertTrue(a[1], called(a[1]));
        }
        // A name of the form service:instance is split, so "web:1" becomes the service web and the
        // instance 1 in the migrate command.
        assertEquals("{\"result\":\"success\"}", post("MonitorHandler", "act", "migrate", "name", "web:1", "node", "peer"));
        assertTrue(called("nshasrv -migrate web 1 peer"));
        // The same action works through a GET query string, and with no node the disable command
        // has none appended.
        assertEquals("{\"result\":\"success\"}", TestSupport.get("MonitorHandler", "act=disabled&name=db"));
        assertTrue(called("nshasrv -disable db"));
        // The reply is matched on the command prefix, so every nshasrv -start now fails, and its
        // output becomes msg.
        reply(1, "nshasrv -start", "no such service");
        assertEquals("{\"result\":\"failed\",\"msg\":\"no such service\"}",
                post("MonitorHandler", "act", "srvstart", "name", "x", "node", "peer"));
    }

    @Test
    public void mirrorChecks() throws Exception {
        // The drbdadm version decides the argument order: 8.x calls drbdsetup r0 dstate and 9.x
        // calls drbdsetup dstate r0. Only UpToDate/UpToDate yields isUpToDate.
        reply(0, "drbdadm --version", "DRBDADM_VERSION=8.3.16");
        reply(0, "drbdsetup r0 dstate", "UpToDate/UpToDate");
        assertEquals("{\"result\":\"isUpToDate\"}", post("MonitorHandler", "act", "Verify-Data-Consistency", "name", "r0", "node", "peer"));
        reply(0, "drbdadm --version", "DRBDADM_VERSION=9.1.0");
        reply(0, "drbdsetup dstate r0", "UpToDate/Inconsistent");
        assertEquals("{\"result\":\"notUpToDate\"}", post("MonitorHandler", "act", "Verify-Data-Consistency", "name", "r0", "node", "peer"));
        // A non-zero exit from the dstate query, here 10, turns into failed, with the command
        // output as msg.
        reply(10, "drbdsetup dstate r0", "no such resource");
        assertEquals("{\"result\":\"failed\",\"msg\":\"no such resource\"}",
                post("MonitorHandler", "act", "Verify-Data-Consistency", "name", "r0", "node", "peer"));

        // A successful split-brain recovery answers "succeed", not "success" as the other actions
        // do.
        assertEquals("{\"result\":\"succeed\"}", post("MonitorHandler", "act", "Break-Data-Heal", "name", "r0", "node", "peer"));
        assertTrue(called("nshamirror -splitbrain-recovery r0 peer"));
        // Exit code 100 from the mirror commands is reported as "blocked" by both checkBlock and
        // Break-Data-Heal.
        reply(100, "nshamirror -check-link r0", "");
        assertEquals("{\"result\":\"blocked\"}", post("MonitorHandler", "act", "checkBlock", "name", "r0"));
        reply(100, "nshamirror -splitbrain-recovery", "");
        assertEquals("{\"result\":\"blocked\"}", post("MonitorHandler", "act", "Break-Data-Heal", "name", "r0", "node", "peer"));
        reply(1, "nshamirror -splitbrain-recovery", "no peer");
        assertEquals("{\"result\":\"failed\",\"msg\":\"no peer\"}", post("MonitorHandler", "act", "Break-Data-Heal", "name", "r0", "node", "peer"));

        // For getProcessByMirror the handler first tests for the licence file on the peer's
        // address. Here it returns an empty mirror list without asking the peer for mirror status.
        // Its md5 covers the body without the md5 field.
        String mirror = post("MonitorHandler", "act", "getProcessByMirror", "pNode", "peer");
        assertEquals("{\"mirror\":[],\"md5\":\"" + MD5.getMD5ofStr("{\"mirror\":[]}") + "\"}", mirror);
        assertTrue(called("tclient -ip 127.0.0.2 -cmd test -e '/etc/ha.d/lic/newstartha.lic'"));
        assertFalse(called("tclient -ip 127.0.0.2 -cmd nshamirror -display status-xml"));
    }
}
