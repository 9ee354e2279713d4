/*
 * Tests the ServiceConf action, which reads the services configuration and the cluster nodes, and
 * which adds, edits and deletes services and their NIC, IP, disk mount and application resources.
 * Each change is checked as nshasrv or nshares command lines. The form checks are answered with
 * bare "true" or "false". setUp writes a two-node cluster file and the services fixture. tearDown
 * removes them and the block device node made in formChecks. When a command fails part way through
 * an edit, the configuration file must be left as it was before the request.
 */
package com.prirolia.ha.http.action;

import static com.prirolia.ha.TestSupport.called;
import static com.prirolia.ha.TestSupport.post;
import static com.prirolia.ha.TestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirolia.ha.TestSupport;
import com.prirolia.ha.cmd.CommandExecutor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServiceConfTest {
    private static final String XML = "/etc/ha.d/haservices.xml";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetStandIn();
        TestSupport.writeHaCf("node " + TestSupport.local() + " 127.0.0.1\nnode peer 127.0.0.2\n");
        TestSupport.writeServices();
    }

    @After
    public void tearDown() {
        TestSupport.removeWritten();
        new File("/tmp/ha-test-blk").delete();
    }

    @Test
    public void readServiceConfiguration() throws Exception {
        // Resource and property objects are expected with keys in alphabetical order, and unset
        // fields appear as empty strings.
        String web = post("ServiceConf", "act", "get", "srvname", "web");
        assertTrue(web.startsWith("{\"apps\":[{\"critical\":\"yes\",\"displayname\":\"\",\"enable\":\"yes\",\"faultonchecktimeouts\":\"\",\"name\":\"app1\""));
        assertTrue(web.contains("\"diskmounts\":[{\"critical\":\"\",\"device\":\"/dev/sdb1\""));
        assertTrue(web.contains("{\"ipaddr\":\"127.0.0.11\",\"netmask\":\"255.0.0.0\",\"netprefix\":\"\",\"nodename\":\"peer\",\"pubNICResName\":\"nic1\"}"));
        assertTrue(web.contains("\"memberprops\":[{\"device\":\"eth0\",\"nodename\":\"" + TestSupport.local() + "\"}]"));
        assertTrue(web.contains("\"resdeps\":[{\"resdepmprops\":[{\"child\":\"ip1\",\"parent\":\"nic1\"}"));
        assertTrue(web.contains("\"serviceprop\":{\"autostartlist\":\"\",\"checkinterval\":\"5\""));
        // An unknown service yields a null serviceprop rather than an error.
        assertTrue(post("ServiceConf", "act", "get", "srvname", "nosuch").contains("\"serviceprop\":null"));

        // The local and remote node names come from the cluster file written in setUp.
        assertEquals("{\"localnode\":\"" + TestSupport.local() + "\",\"remotenode\":\"peer\"}", post("ServiceConf", "act", "serviceData"));
        assertTrue(post("ServiceConf", "act", "getallnic").matches("\\{\"nic\":\\[.*\"lo\".*\\]\\}"));

        // Scripts a mirror dump with one resource on two hosts. After the Manage leftpage request,
        // drbddisks is expected to list host a's /dev/drbd0 but not host b's /dev/drbd9.
        reply(0, "nshamirror -display dump-xml", "<config><resource name=\"r0\"><host name=\"a\"><device minor=\"0\">/dev/drbd0"
                + "</device></host><host name=\"b\"><device minor=\"0\">/dev/drbd9</device></host></resource></config>");
        post("Manage", "act", "leftpage");
        assertEquals("[\"/dev/drbd0\"]", post("ServiceConf", "act", "drbddisks"));
    }

    @Test
    public void addAndEditServiceBuildTheCommandsAndRollBackOnFailure() throws Exception {
        // addService runs nshasrv -add and then one -modify for each given field. Form names map
        // to command keys, so start_timeout becomes starttimeout and mirror_ins becomes
        // multinstance.
        assertEquals("{\"result\":\"true\"}", post("ServiceConf", "act", "addService", "srv_name", "mail",
                "start_timeout", "30", "check_interval", "5", "srv_mge", "yes", "nodelist", "a b",
                "preferrednode", "a", "mirror_ins", "no"));
        assertTrue(called("nshasrv -add mail"));
        assertTrue(called("nshasrv -modify mail starttimeout 30"));
        assertTrue(called("nshasrv -modify mail multinstance no"));
        assertTrue(called("nshasrv -modify mail nodelist a b"));
        assertTrue(called("nshasrv -modify mail preferrednode a"));
        // A backup copy of the configuration is left beside it once a service is added.
        assertTrue(new File(XML + ".bak").exists());

        // With a comma-separated mirrorSource, an addmrrsrv call is expected for r1.
        assertEquals("{\"result\":\"true\"}", post("ServiceConf", "act", "addService", "srv_name", "m2",
                "mirrorSource", "r0,r1", "mirror_ins", "yes"));
        assertTrue(called("nshasrv -addmrrsrv m2 r1"));

        // Snapshot of the file before a failing edit, to show it is restored afterwards.
        String before = new String(Files.readAllBytes(Paths.get(XML)));
        reply(1, "nshasrv -modify web stoptimeout", "bad timeout");
        // Steps run in order and stop at the first failure. The starttimeout change is sent, the
        // failing stoptimeout change ends the request, and maxerrcount is never sent. The file
        // then matches the snapshot.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"bad timeout\"}", post("ServiceConf", "act", "editService",
                "srv_name", "web", "start_timeout", "10", "stop_timeout", "-1", "max_err_count", "3"));
        assertTrue(called("nshasrv -modify web starttimeout 10"));
        assertFalse(called("nshasrv -modify web maxerrcount"));
        assertEquals(before, new String(Files.readAllBytes(Paths.get(XML))));
    }

    @Test
    public void resourcesAreAddedEditedAndDeleted() throws Exception {
        // Per-node values come in pairs indexed from 0 up to node_list_count - 1, so mname_0 and
        // mdevice_0 become a device setting for peer.
        assertEquals("{\"result\":\"true\"}", post("ServiceConf", "act", "addNic", "srv_index", "web", "nicname", "nic2",
                "pubnic_enable", "yes", "networkhostip", "127.0.0.1", "node_list_count", "1", "mname_0", "peer", "mdevice_0", "eth1"));
        assertTrue(called("nshares -add nic2 NIC web"));
        assertTrue(called("nshares -modify nic2 peer device eth1"));
        assertEquals("{\"result\":\"true\"}", post("ServiceConf", "act", "editNic", "nicname", "nic1", "pubnic_critical", "yes"));
        assertTrue(called("nshares -modify nic1 critical yes"));

        // An ipv6 address sets the NIC resource and a netprefix for each node.
        assertEquals("{\"result\":\"true\"}", post("ServiceConf", "act", "addmirrorip", "srv_index", "web", "ip_mirror_name", "ip3",
                "type", "ipv6", "node_list_count", "1", "nodename_0", "peer", "ipaddr_0", "fd00::3", "net_m_p0", "64", "nicname_0", "nic1"));
        assertTrue(called("nshares -modify ip3 peer PubNICResName nic1"));
        assertTrue(called("nshares -modify ip3 peer netprefix 64"));
        // Without a type, the posted mask is not sent as a netmask modify.
        assertEquals("{\"result\":\"true\"}", post("ServiceConf", "act", "addmirrorip", "srv_index", "web", "ip_mirror_name", "ip4",
                "node_list_count", "1", "nodename_0", "peer", "ipaddr_0", "127.0.0.14", "net_m_p0", "255.0.0.0"));
        assertFalse(called("nshares -modify ip4 peer netmask"));
        // Only changed per-node values are sent: peer's address matches the fixture and is
        // skipped, while the local node's new address is sent.
        assertEquals("{\"result\":\"true\"}", post("ServiceConf", "act", "editmirrorip", "srv_index", "web", "ip_mirror_name", "ip1",
                "ip_mirror_enable", "no", "type", "ipv4", "node_list_count", "2", "nodename_0", "peer", "ipaddr_0", "127.0.0.11",
                "nodename_1", TestSupport.local(), "ipaddr_1", "127.0.0.12"));
        assertFalse(called("nshares -modify ip1 peer ipaddr"));
        assertTrue(called("nshares -modify ip1 " + TestSupport.local() + " ipaddr 127.0.0.12"));

        // The posted mountpoint is trimmed, so " /mnt/x " is sent as /mnt/x.
        assertEquals("{\"result\":\"true\"}", post("ServiceConf", "act", "addDm", "srv_index", "web", "dm_name", "dm2",
                "type", "disk", "device", "/dev/sdc1", "mountpoint", " /mnt/x ", "fstype", "xfs"));
        assertTrue(called("nshares -add dm2 DiskMount web"));
        assertTrue(called("nshares -modify dm2 mountpoint /mnt/x"));
        assertEquals("{\"result\":\"true\"}", post("ServiceConf", "act", "editDm", "dm_name", "dm1", "device", "/dev/sdd1"));
        assertTrue(called("nshares -modify dm1 device /dev/sdd1"));
        assertEquals("{\"result\":\"true\"}", post("ServiceConf", "act", "addApp", "srv_index", "web", "app_name", "app2",
                "script", "/etc/init.d/x"));
        assertTrue(called("nshares -add app2 Application web"));
        assertEquals("{\"result\":\"true\"}", post("ServiceConf", "act", "editApp", "app_name", "app1", "app_enable", "no"));
        assertTrue(called("nshares -modify app1 enable no"));

        // Each delete act reads the resource name from its own parameter, and all of them end in
        // nshares -delete.
        for (String[] del : new String[][] {{"delNicRes", "nic_index", "nic2"}, {"delIpRes", "ip_index", "ip3"},
                {"delDmRes", "dm_index", "dm2"}, {"delAppRes", "app_index", "app2"}}) {
            assertEquals("{\"result\":\"true\"}", post("ServiceConf", "act", del[0], del[1], del[2]));
            assertTrue(called("nshares -delete " + del[2]));
        }
        // When nshares -add fails, no modify follows, so the add is the last call recorded.
        reply(1, "nshares -add", "name in use");
        assertEquals("{\"result\":\"false\",\"errmsg\":\"name in use\"}",
                post("ServiceConf", "act", "addApp", "srv_index", "web", "app_name", "app1"));
        List<String> calls = TestSupport.calls();
        assertEquals("nshares -add app1 Application web", calls.get(calls.size() - 1));
    }

    @Test
    public void formChecks() throws Exception {
        // Creates a block device node, so that the disk check has a real block device to accept.
        CommandExecutor.executeBashCommand("mknod /tmp/ha-test-blk b 7 0");
        // A disk path must be a block device, and a directory is rejected. A missing LVM path is
        // rejected, and an NFS path is accepted without a local check.
        assertEquals("true", post("ServiceConf", "act", "checkdevice", "type", "disk", "path", "/tmp/ha-test-blk"));
        assertEquals("false", post("ServiceConf", "act", "checkdevice", "type", "disk", "path", "/tmp"));
        assertEquals("false", post("ServiceConf", "act", "checkdevice", "type", "lvm", "path", "/dev/novg/nolv"));
        assertEquals("true", post("ServiceConf", "act", "checkdevice", "type", "nfs", "path", "x:/y"));

        // testIp answers "false" for both an address from the services fixture and the local
        // loopback address.
        assertEquals("false", post("ServiceConf", "act", "testIp", "ip", "127.0.0.11"));
        assertEquals("false", post("ServiceConf", "act", "testIp", "ip", "127.0.0.1"));
        // testmultip wraps one result object per address in a JSON array.
        assertEquals("[{\"result\":\"false\",\"ip\":\"127.0.0.1\"}]", post("ServiceConf", "act", "testmultip", "ips", "127.0.0.1"));

        // checkfile tests the file locally and on the peer through tclient. A failing remote test
        // or a missing local file gives "false".
        assertEquals("true", post("ServiceConf", "act", "checkfile", "file", "/etc/passwd"));
        assertTrue(called("tclient -ip 127.0.0.2 -cmd test -e '/etc/passwd'"));
        reply(1, "tclient -ip 127.0.0.2 -cmd test -e", "");
        assertEquals("false", post("ServiceConf", "act", "checkfile", "file", "/etc/passwd"));
        assertEquals("false", post("ServiceConf", "act", "checkfile", "file", "/etc/nofile"));

        assertEquals("true", post("ServiceConf", "act", "checkuser", "user", "root"));
        assertEquals("false", post("ServiceConf", "act", "checkuser", "user", "nobody-here"));
        assertEquals("true", post("ServiceConf", "act", "checkgroup", "group", "root"));
        assertEquals("false", post("ServiceConf", "act", "checkgroup", "group", "nogroup-here"));
        // The mountpoint check accepts a directory and rejects a regular file.
        assertEquals("true", post("ServiceConf", "act", "mountpiont", "mp", "/tmp"));
        assertEquals("false", post("ServiceConf", "act", "mountpiont", "mp", "/etc/passwd"));
    }
}
