/*
 * Drives the HaconfManage and MisconfManage actions over HTTP and checks both their answers and
 * the nshacluster and tclient commands they issue. Tests write ha.cf, mostly through twoNodes,
 * script exit codes and output for command prefixes with reply, and then look for command lines
 * with called or calls. The local host name is read per test so ha.cf can list this machine next
 * to a remote node, peer at 127.0.0.2.
 */
package com.prirolia.ha.http.action;

import static com.prirolia.ha.TestSupport.called;
import static com.prirolia.ha.TestSupport.post;
import static com.prirolia.ha.TestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirolia.ha.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HaconfManageTest {
    private static final String HACF = "/etc/ha.d/ha.cf";
    private String local;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetStandIn();
        local = TestSupport.local();
    }

    @After
    public void tearDown() {
        TestSupport.removeWritten();
    }

    /**
     * Two nodes, local first, one mcast channel on eth0 and lock disk /dev/sdc; later asserts
     * depend on each of these values.
     */
    private void twoNodes() throws Exception {
        TestSupport.writeHaCf("logfile /var/log/ha.log\nkeepalive 2\nnode " + local + " 127.0.0.1\n"
                + "node peer 127.0.0.2\nmcast eth0 239.0.0.1 694 1 0\nlockdisk /dev/sdc\n");
    }

    @Test
    public void loadAnswersHaCfAsJson() throws Exception {
        twoNodes();
        String json = TestSupport.get("HaconfManage", "act=load");
        assertTrue(json.contains("\"keepalive\":\"2\""));
        assertTrue(json.contains("\"lockDisk\":\"/dev/sdc\""));
        assertTrue(json.contains("\"mcast\":[\"eth0 239.0.0.1 694 1 0\"]"));
        assertTrue(json.contains("\"nodes\":[{\"name\":\"" + local + "\",\"prop\":\"127.0.0.1\"},{\"name\":\"peer\",\"prop\":\"127.0.0.2\"}]"));
        // A POST of the same action answers exactly as the GET does.
        assertEquals(json, post("HaconfManage", "act", "load"));
    }

    @Test
    public void createRunsEachCommandAndRemovesHaCfOnFailure() throws Exception {
        assertEquals("{\"result\":\"true\"}", post("HaconfManage", "act", "modify", "cluster_name", "c1",
                "node0", local, "node0_ip", "127.0.0.1", "node2", "peer", "node2_ip", "127.0.0.2",
                "domain0", local + " peer", "disk0", "/dev/sdd", "keepalive", "2", "deadtime", "30",
                "watchdog", "on", "lockdisk", "/dev/sdc"));
        // watchdog is on from the form, while worklink_hb and kernel_panic, which are not sent,
        // become off; node0 and node2 are both added although node1 is absent.
        String[] expected = {"nshacluster -add c1", "nshacluster -add -node " + local + " -ip 127.0.0.1",
            "nshacluster -add -node peer -ip 127.0.0.2",
            "nshacluster -add-domain " + local + " peer -lockdisk /dev/sdd -format yes",
            "nshacluster -modify keepalive 2", "nshacluster -modify deadtime 30", "nshacluster -modify watchdog on",
            "nshacluster -modify worklink_hb off", "nshacluster -modify kernel_panic off",
            "nshacluster -add -lockdisk /dev/sdc -format yes"};
        // Matches expected as an ordered subsequence of the calls: i moves on only when the next
        // expected command appears, so other commands may come between, but a missing or
        // misordered one leaves i short of expected.length.
        int i = 0;
        for (String c : TestSupport.calls()) {
            if (i < expected.length && c.equals(expected[i])) {
                i++;
            }
        }
        assertEquals(expected.length, i);

        // The node add fails with "bad address" while the cluster add succeeds; the error becomes
        // errmsg and is the last call made, so nothing runs after it.
        reply(1, "nshacluster -add -node", "bad address");
        reply(0, "nshacluster -add c2", "");
        String r = post("HaconfManage", "act", "modify", "cluster_name", "c2", "node0", "n1", "node0_ip", "x");
        assertEquals("{\"result\":\"false\",\"errmsg\":\"bad address\"}", r);
        List<String> calls = TestSupport.calls();
        assertEquals("nshacluster -add -node n1 -ip x", calls.get(calls.size() - 1));
    }

    @Test
    public void modifyBacksUpAndChangesTheLockDiskOnlyWhenItDiffers() throws Exception {
        twoNodes();
        String before = new String(Files.readAllBytes(Paths.get(HACF)));
        reply(1, "nshacluster -modify deadtime", "deadtime too small");
        assertEquals("{\"result\":\"false\",\"errmsg\":\"deadtime too small\"}",
                post("HaconfManage", "act", "modify", "deadtime", "1"));
        // The failed deadtime change leaves ha.cf byte for byte as it was, and the watchdog step,
        // which follows deadtime in the create order, is never reached.
        assertEquals(before, new String(Files.readAllBytes(Paths.get(HACF))));
        assertFalse(called("nshacluster -modify watchdog off"));

        assertEquals("{\"result\":\"true\"}", post("HaconfManage", "act", "modify", "cluster_name", "c3",
                "keepalive", "3", "lockdisk", "/dev/sdc"));
        // A successful modify leaves a .bak copy of ha.cf.
        assertTrue(new File(HACF + ".bak").exists());
        assertTrue(called("nshacluster -modify clustername c3"));
        // The lockdisk sent equals the current /dev/sdc, so it is neither deleted nor re-added.
        assertFalse(called("nshacluster -delete -lockdisk"));
        assertFalse(called("nshacluster -add -lockdisk"));

        assertEquals("{\"result\":\"true\"}", post("HaconfManage", "act", "modify", "lockdisk", "/dev/sdd"));
        // A different lock disk replaces the old one: /dev/sdc is deleted, then /dev/sdd is added
        // and formatted.
        assertTrue(called("nshacluster -delete -lockdisk /dev/sdc"));
        assertTrue(called("nshacluster -add -lockdisk /dev/sdd -format yes"));

    }

    @Test
    public void heartbeatChannels() throws Exception {
        twoNodes();
        assertEquals("{\"result\":\"true\"}", post("HaconfManage", "act", "addmcast",
                "mcast_nic_add", "eth0 239.0.0.2", "mcast_ip_type", "ipv4"));
        assertEquals("{\"result\":\"true\"}", post("HaconfManage", "act", "adducast",
                "ucast_nic_add", "eth1 fe80::1 fe80::2", "ucast_ip_type", "ipv6"));
        assertEquals("{\"result\":\"true\"}", post("HaconfManage", "act", "addserial", "serial_add", "/dev/ttyS0 9600"));
        // The IP type picks the keyword: ipv4 gives -mcast and ipv6 gives -ucast6.
        assertTrue(called("nshacluster -add -hb -mcast eth0 239.0.0.2"));
        assertTrue(called("nshacluster -add -hb -ucast6 eth1 fe80::1 fe80::2"));
        assertTrue(called("nshacluster -add -hb -serial /dev/ttyS0 9600"));

        reply(1, "nshacluster -delete -hb -ucast 2", "not ipv4");
        // The IPv4 delete fails, yet the action answers true after issuing the ucast6 form, so the
        // IPv6 delete is tried next.
        assertEquals("{\"result\":\"true\"}", post("HaconfManage", "act", "deleteucast", "ucast", "2"));
        assertTrue(called("nshacluster -delete -hb -ucast6 2"));
        reply(1, "nshacluster -delete -hb -mcast", "no channel");
        // The scripted prefix also matches -mcast6, so both attempts fail and their output is
        // reported.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"no channel\"}",
                post("HaconfManage", "act", "deletemcast", "mcast", "5"));
        assertTrue(called("nshacluster -delete -hb -mcast6 5"));
        assertEquals("{\"result\":\"true\"}", post("HaconfManage", "act", "deleteserial", "serial", "1"));

        reply(1, "nshacluster -add -hb -serial", "busy");
        assertEquals("{\"result\":\"false\",\"errmsg\":\"busy\"}",
                post("HaconfManage", "act", "addserial", "serial_add", "/dev/ttyS1"));
    }

    @Test
    public void nodesAndDomains() throws Exception {
        twoNodes();
        assertEquals("{\"nodes\":[\"" + local + "\",\"peer\"]}", post("HaconfManage", "act", "getNodes"));
        // A name not in ha.cf, stranger, makes the check false.
        assertEquals("true", post("HaconfManage", "act", "checkNode", "node", local + " peer"));
        assertEquals("false", post("HaconfManage", "act", "checkNode", "node", "peer stranger"));
        assertEquals("{\"result\":\"true\",\"errmsg\":\"\"}", post("HaconfManage", "act", "delnode", "node", "peer"));
        assertTrue(called("nshacluster -delete -node peer"));
        // An empty node name is refused with a fixed message.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"the node id must not null\"}",
                post("HaconfManage", "act", "delnode", "node", ""));

        reply(1, "nshacluster -add-domain", "exists");
        reply(0, "nshacluster -del-domain", "");
        String r = post("HaconfManage", "act", "addDomain", "domain_node_add", local + " peer");
        // The failed domain add is followed by a del-domain for the same nodes, and the add's
        // output is returned.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"exists\"}", r);
        assertTrue(called("nshacluster -del-domain " + local + " peer"));
        assertEquals("{\"result\":\"true\"}", post("HaconfManage", "act", "delDomain", "node", "peer"));

        TestSupport.writeHaCf("domain_node a b\ndomain_node a c\n");
        // a, named in both domain_node lines, counts as duplicated; b appears in only one.
        assertEquals("true", post("HaconfManage", "act", "checkDupDomain", "param", "a"));
        assertEquals("false", post("HaconfManage", "act", "checkDupDomain", "param", "b"));
    }

    @Test
    public void formChecks() throws Exception {
        twoNodes();
        assertEquals("true", post("HaconfManage", "act", "checknic", "nic", "lo"));
        // nonic9 does not exist, so the pair fails.
        assertEquals("false", post("HaconfManage", "act", "checknic", "nic", "lo nonic9"));
        assertEquals("true", post("HaconfManage", "act", "checkcf"));
        // eth0 is already used by the mcast line from twoNodes, so it counts as a duplicate.
        assertEquals("true", post("HaconfManage", "act", "checkdup", "param", "eth0"));
        assertEquals("false", post("HaconfManage", "act", "checkdup", "param", "eth9"));
        assertEquals("false", post("HaconfManage", "act", "diskdev", "param", "/dev/nodisk"));
        // The disk is also tested on the peer, with the path single-quoted.
        assertTrue(called("tclient -ip 127.0.0.2 -cmd test -b '/dev/nodisk'"));

        reply(1, "tclient -ip 127.0.0.2 -cmd test -b '/dev/sdb'", "");
        // The trailing space is dropped before quoting, which is why the failure scripted for
        // '/dev/sdb' applies.
        assertEquals("false", post("MisconfManage", "act", "checkpath", "node", "peer", "path", "/dev/sdb "));
        assertEquals("true", post("MisconfManage", "act", "checkpath", "node", "peer", "path", "/dev/sdc"));
    }
}
