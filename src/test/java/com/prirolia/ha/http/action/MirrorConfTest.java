/*
 * Exercises MirrorConf, which reads DRBD mirror resources from the XML dump that nshamirror
 * prints. It builds, edits, starts, syncs and checks mirrors through nshamirror, drbdadm,
 * drbdsetup, init scripts and tclient calls to the peer. setUp writes a two-node ha.cf with
 * maximization on and an empty local file DISK used as a disk. It also sets up replies giving a
 * dump with r0 on both nodes and r3 on the local node only, plus each resource's node listing.
 * tearDown removes the init-script links made by mirrorControl, resets replies and calls
 * OSType.set so that a product change does not carry into the next test.
 */
package com.prirolia.ha.http.action;

import static com.prirolia.ha.TestSupport.called;
import static com.prirolia.ha.TestSupport.post;
import static com.prirolia.ha.TestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirolia.ha.TestSupport;
import com.prirolia.ha.web.servlet.OSType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MirrorConfTest {
    /**
     * A real file, so local existence checks and the dd size check can see it.
     */
    private static final String DISK = "/tmp/ha-test-disk";
    private String local;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetStandIn();
        local = TestSupport.local();
        TestSupport.writeHaCf("maximization yes\nnode " + local + " 127.0.0.1\nnode peer 127.0.0.2\n");
        TestSupport.write(DISK, "");
        reply(0, "nshamirror -display dump-xml", "<config><common protocol=\"C\"><section name=\"net\">"
                + "<option name=\"max-buffers\" value=\"8000\"/></section></common>"
                + "<resource name=\"r0\"><host name=\"" + local + "\"><device minor=\"0\">/dev/drbd0</device><disk>" + DISK
                + "</disk><address family=\"ipv4\" port=\"7788\">127.0.0.1</address><meta-disk>internal</meta-disk></host>"
                + "<host name=\"peer\"><device minor=\"0\">/dev/drbd0</device><disk>" + DISK + "</disk>"
                + "<address family=\"ipv4\" port=\"7788\">127.0.0.2</address></host></resource>"
                + "<resource name=\"r3\"><host name=\"" + local + "\"><device minor=\"3\">/dev/sdb1</device></host></resource></config>");
        reply(0, "nshamirror -display r0 -nonlog", "node: " + local + "\\nnode: peer");
        reply(0, "nshamirror -display r3 -nonlog", "node: " + local);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.removeWritten();
        for (String s : new String[] {"/etc/init.d/drbd", "/etc/init.d/drbd-proxy"}) {
            // Only links are removed, so a real init script at these paths is left alone.
            if (Files.isSymbolicLink(Paths.get(s))) {
                Files.delete(Paths.get(s));
            }
        }
        TestSupport.resetStandIn();
        OSType.set();
    }

    @Test
    public void readMirrorResources() throws Exception {
        TestSupport.write("/etc/drbd.d/r0.res", "resource r0 {\n  on " + local + " {\n    address 127.0.0.1:7788;\n  }\n"
                + "  on peer {\n    address 127.0.0.2:7788;\n  }\n}\n");
        String res = post("MirrorConf", "act", "getres");
        assertTrue(res.startsWith("{\"resources\":[{\"hosts\":[{\"address\":{\"device\":\"\",\"family\":\"ipv4\",\"ip\":\"127.0.0.1\",\"port\":\"7788\"},"
                + "\"allIPs\":{\"value\":\" 127.0.0.1\"},\"device\":{\"minor\":\"0\",\"value\":\"/dev/drbd0\"}"));
        assertTrue(res.contains("\"allIPs\":{\"value\":\" 127.0.0.2\"}"));
        // maximz reflects maximization yes in ha.cf, and commons carries the dump's common section
        // with its net option.
        assertTrue(res.endsWith("\"maximz\":\"yes\",\"commons\":[{\"csections\":[{\"name\":\"net\",\"options\":[{\"name\":\"max-buffers\","
                + "\"value\":\"8000\"}]}],\"protocol\":\"C\"}]}"));

        reply(0, "nshamirror -display r0", local + " IP 127.0.0.1\\n" + local + " IP 127.0.0.5\\npeer IP 127.0.0.2");
        assertTrue(post("MirrorConf", "act", "getResAll").contains("\"allIPs\":{\"value\":\" 127.0.0.1 127.0.0.5\"}"));

        // An empty resno asks for a new resource: with r0 and r3 taken, the test expects r4,
        // number 4 and port 7793.
        assertEquals("{\"resno\":\"r4\",\"isadd\":true,\"no\":\"4\",\"resPort\":\"7793\",\"localnode\":\"" + local
                + "\",\"remotenode\":\"peer\"}", post("MirrorConf", "act", "mirrorData", "resno", ""));
        // An existing resno is an edit, so number and port come back empty.
        assertEquals("{\"resno\":\"r0\",\"isadd\":false,\"no\":\"\",\"resPort\":\"\",\"localnode\":\"" + local
                + "\",\"remotenode\":\"peer\"}", post("MirrorConf", "act", "mirrorData", "resno", "r0"));

        // a proxy's outside address takes the device of its own line in the MAC file; a dump past the pipe's size is read whole
        TestSupport.write("/var/newstartha/mac_global.cf", "n1 00:11 10.0.0.10 eth1\nn1 00:12 10.0.0.1 eth0\n");
        char[] pad = new char[70000];
        java.util.Arrays.fill(pad, 'x');
        reply(0, "nshamirror -display dump-xml", "<config><!--" + new String(pad) + "--><resource name=\"r9\"><host name=\"" + local
                + "\"><proxy hostname=\"" + local + "\"><outside family=\"ipv4\" port=\"7700\">10.0.0.1</outside></proxy></host></resource></config>");
        assertTrue(post("MirrorConf", "act", "getres").contains("\"outside\":{\"device\":\"eth0\",\"family\":\"ipv4\""));
    }

    @Test
    public void addEditAndDeleteAResource() throws Exception {
        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "addres", "resname", "r1", "isPrimary", local,
                "memlimit", "128", "MG", "M", "plugin", "lz4 fast", "node00", local, "address00", "127.0.0.1 127.0.0.3 127.0.0.1",
                "port00", "7789", "disk00", "/dev/sdc", "meta00", "internal", "node10", "peer", "address10", "127.0.0.2",
                "port10", "7789", "disk10", "/dev/sdc"));
        assertTrue(called("nshamirror -add -res r1 -node " + local + " -ip 127.0.0.3 127.0.0.1 -port 7789 -disk /dev/sdc -metadisk internal"));
        assertTrue(called("nshamirror -add -res r1 -node peer -ip 127.0.0.2 -port 7789 -disk /dev/sdc"));
        // memlimit and the MG unit join as 128M; plugin keeps only lz4, the first word of "lz4
        // fast".
        assertTrue(called("nshamirror -modify -res r1 memlimit 128M"));
        assertTrue(called("nshamirror -modify -res r1 plugin lz4"));
        // The new resource file is pushed to the peer and validated on each node.
        assertTrue(called("tclient -ip 127.0.0.2 -put /etc/drbd.d/r1.res"));
        assertTrue(called("nshamirror -valid r1 -node " + local));
        assertTrue(called("nshamirror -valid r1 -node peer"));

        reply(1, "nshamirror -modify -res r5 memlimit", "bad memlimit");
        // A failed memlimit change is reported with a fixed message, not the command's output.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"nshamirror crModify res error\"}", post("MirrorConf", "act", "addres",
                "resname", "r5", "isPrimary", local, "memlimit", "1", "MG", "G", "node00", local, "address00", "127.0.0.1",
                "port00", "7795", "disk00", "/dev/sde"));

        reply(0, "nshacluster -display product", "2");
        OSType.set();
        reply(1, "nshamirror -valid r2 -node peer", "peer disk too small");
        // Under product 2, a failed validation on the peer ends the add before any memlimit
        // change.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"crvalid.fail\"}", post("MirrorConf", "act", "addres", "resname", "r2",
                "isPrimary", local, "memlimit", "1", "MG", "G", "node00", local, "address00", "127.0.0.1", "port00", "7790",
                "disk00", "/dev/sdd", "node01", "peer", "address01", "127.0.0.2", "port01", "7790", "disk01", "/dev/sdd"));
        assertFalse(called("nshamirror -modify -res r2 memlimit"));

        // addres_again1 and addres_again11 both start the mirror and report a failed start the
        // same way.
        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "addres_again1"));
        assertTrue(called("nshamirror -start"));
        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "addres_again11"));
        reply(1, "nshamirror -start", "");
        assertEquals("{\"result\":\"crStart_false\",\"errmsg\":\"crStart is false!\"}", post("MirrorConf", "act", "addres_again1"));
        assertEquals("{\"result\":\"crStart_false\",\"errmsg\":\"crStart is false!\"}", post("MirrorConf", "act", "addres_again11"));

        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "addres_again2", "resname", "r1", "isPrimary", local,
                "fileSystem", "ext4", "node00", local, "node10", "peer"));
        // Primary is forced through the chosen node's address from ha.cf, and the file system is
        // formatted only when fileSystem is not empty.
        assertTrue(called("tclient -ip 127.0.0.1 -cmd nshamirror -set 'r1' -primary -force"));
        assertTrue(called("tclient -ip 127.0.0.1 -cmd nshamirror -format 'ext4' -res 'r1'"));
        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "addres_again2", "resname", "r2", "isPrimary", local,
                "fileSystem", "", "node00", local, "node10", "peer"));
        assertTrue(called("tclient -ip 127.0.0.1 -cmd nshamirror -set 'r2' -primary -force"));
        assertFalse(called("tclient -ip 127.0.0.1 -cmd nshamirror -format '' -res 'r2'"));

        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "editRes", "resname", "r1", "memlimit", "256", "MG", "M",
                "node0", local, "address0", " 127.0.0.1   127.0.0.4 ", "port0", "7791", "node1", "peer", "address1", "127.0.0.2"));
        // Surrounding and repeated spaces in address0 are ignored: the first IP replaces the
        // node's address and each further one is added as a link.
        assertTrue(called("nshamirror -modify -res r1 " + local + " IP 127.0.0.1"));
        assertTrue(called("nshamirror -add-link r1 -node " + local + " -ip 127.0.0.4"));
        assertTrue(called("nshamirror -modify -res r1 peer IP 127.0.0.2"));
        assertTrue(called("nshamirror -modify -res r1 port 7791"));
        assertTrue(called("nshamirror -modify -res r1 plugin"));
        reply(1, "nshamirror -modify -res r1 port", "port in use");
        // A failed port change also gets a fixed message.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"nshamirror crPort res error\"}", post("MirrorConf", "act", "editRes",
                "resname", "r1", "memlimit", "256", "MG", "M", "port0", "7791"));

        TestSupport.writeServices();
        post("MirrorConf", "act", "getres");
        // After the services file is written, deleting r3 is refused as jar_res_used, with r3's
        // device from the dump.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"jar_res_used\",\"device\":\"/dev/sdb1\"}",
                post("MirrorConf", "act", "delete", "resname", "r3"));
        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "delete", "resname", "r0"));
        assertTrue(called("nshamirror -delete r0"));
        // r0 is deleted locally and, with its name quoted, on the peer.
        assertTrue(called("tclient -ip 127.0.0.2 -cmd nshamirror -delete 'r0'"));
        reply(1, "nshamirror -stop", "resource busy");
        // If stopping the mirror fails, its output is returned and the delete does not succeed.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"resource busy\"}", post("MirrorConf", "act", "delete", "resname", "r0"));
    }

    @Test
    public void mirrorChecks() throws Exception {
        post("MirrorConf", "act", "getres");
        // hanotrun stays false until the peer's newstartha -s is made to exit 3.
        assertEquals("{\"result\":\"false\"}", post("MirrorConf", "act", "hanotrun"));
        reply(3, "tclient -ip 127.0.0.2 -cmd newstartha -s", "");
        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "hanotrun"));

        // lcheckdup trims the path: DISK, a file, passes, while the directory /tmp and a missing
        // path do not.
        assertEquals("true", post("MirrorConf", "act", "lcheckdup", "param", DISK + " "));
        assertEquals("false", post("MirrorConf", "act", "lcheckdup", "param", "/tmp"));
        assertEquals("false", post("MirrorConf", "act", "lcheckdup", "param", "/tmp/ha-no-disk"));
        assertEquals("true", post("MirrorConf", "act", "rcheckdup", "param", DISK));
        // rcheckdup runs stat on the peer with the path quoted.
        assertTrue(called("tclient -ip 127.0.0.2 -cmd stat '" + DISK + "'"));

        reply(0, "tclient -rcs 127.0.0.2 -cmd hostname", "peer");
        assertEquals("true", post("MirrorConf", "act", "isRemoteRcsIP", "ip", "127.0.0.2", "node", "peer"));
        // The peer's reported host name must equal node, and two addresses given at once fail.
        assertEquals("false", post("MirrorConf", "act", "isRemoteRcsIP", "ip", "127.0.0.2 127.0.0.3", "node", "peer"));
        assertEquals("true", post("MirrorConf", "act", "islocalip", "ip", "127.0.0.1"));
        assertEquals("false", post("MirrorConf", "act", "islocalip", "ip", "127.0.0.1 127.0.0.99"));
        reply(1, "tclient -ip 127.0.0.2 -cmd ifconfig|grep '127.0.0.9'", "");
        assertEquals("true", post("MirrorConf", "act", "isremoteip", "ip", "127.0.0.2"));
        // isremoteip greps the peer's ifconfig output for the address, and a failing grep means
        // false.
        assertEquals("false", post("MirrorConf", "act", "isremoteip", "ip", "127.0.0.9"));
        assertEquals("true", post("MirrorConf", "act", "isRemoteRcsDisk", "disk", "/dev/sdc", "node", "peer"));
        assertTrue(called("tclient -ip 127.0.0.2 -cmd test -b '/dev/sdc'"));

        // processisoff is false while /proc/drbd can be read and true once reading it fails on
        // both nodes.
        assertEquals("{\"result\":\"false\"}", post("MirrorConf", "act", "processisoff"));
        reply(1, "tclient -ip 127.0.0.1 -cmd cat /proc/drbd", "");
        reply(1, "tclient -ip 127.0.0.2 -cmd cat /proc/drbd", "");
        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "processisoff"));
        // The error carries the output of a failing stat.
        assertTrue(post("MirrorConf", "act", "checkfileexist").startsWith("{\"result\":\"false\",\"errmsg\":\"stat: "));
        assertEquals("{}", post("MirrorConf", "act", "synccheck", "resname", "r0"));
    }

    @Test
    public void mirrorControl() throws Exception {
        // With no drbd init script, the local start fails.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"drbd.jar.local.drbd.startfail\"}", post("MirrorConf", "act", "startdrbd"));
        String standIn = new File("stubs/ha-standin.sh").getAbsolutePath();
        // The init scripts are linked to the stubs script, so their runs are recorded as calls
        // such as "drbd start".
        Files.createSymbolicLink(Paths.get("/etc/init.d/drbd"), Paths.get(standIn));
        Files.createSymbolicLink(Paths.get("/etc/init.d/drbd-proxy"), Paths.get(standIn));
        for (String act : new String[] {"startdrbd", "stopdrbd", "startdrbdproxy", "stopdrbdproxy", "closedrbdall"}) {
            assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", act));
        }
        assertTrue(called("drbd start"));
        assertTrue(called("drbd-proxy stop"));
        assertTrue(called("tclient -ip 127.0.0.2 -cmd /etc/init.d/drbd-proxy start"));
        reply(1, "tclient -ip 127.0.0.2 -cmd /etc/init.d/drbd stop", "");
        // A failed remote stop is reported as such, and closedrbdall then fails with its own
        // message.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"drbd.jar.remote.drbd.stopfail\"}", post("MirrorConf", "act", "stopdrbd"));
        assertEquals("{\"result\":\"false\",\"errmsg\":\"drbd.jar.drbdstop.failed\"}", post("MirrorConf", "act", "closedrbdall"));

        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "stopMirror"));
        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "execddcmd", "l_disk", DISK, "r_disk", "/dev/sdc"));
        // execddcmd zeroes 128 MiB of the local disk, 128 << 20 = 134217728 bytes, and runs the
        // same dd on the peer.
        assertEquals(128 << 20, new File(DISK).length());
        assertTrue(called("tclient -ip 127.0.0.2 -cmd dd if=/dev/zero 'of=/dev/sdc' bs=1M count=128"));
        // An unwritable local path is appended to the failure key.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"drbd.jar.init.failed1/tmp/no-dir/x\"}",
                post("MirrorConf", "act", "execddcmd", "l_disk", "/tmp/no-dir/x", "r_disk", "/dev/sdc"));
        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "createmetadata", "resname", "r0"));
        assertTrue(called("drbdadm -- DRBDMETA-OPTION -f create-md r0"));

        // The drbdadm version picks the syntax: 8.3.16 uses syncer -r and primary -o, while 9.1.0
        // uses disk-options --resync-rate and --force=yes; no selects /dev/drbdN.
        reply(0, "drbdadm --version", "DRBDADM_VERSION=8.3.16");
        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "setsyncrate", "no", "0"));
        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "sync", "no", "0"));
        assertTrue(called("drbdsetup /dev/drbd0 syncer -r 500M"));
        assertTrue(called("drbdsetup /dev/drbd0 primary -o"));
        reply(0, "drbdadm --version", "DRBDADM_VERSION=9.1.0");
        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "setsyncrate", "no", "1"));
        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "sync", "no", "1"));
        assertTrue(called("drbdsetup disk-options /dev/drbd1 --resync-rate=500M"));
        assertTrue(called("drbdsetup primary /dev/drbd1 --force=yes"));

        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "modifymax"));
        // modifymax writes maximization yes through nshacluster.
        assertTrue(called("nshacluster -modify maximization yes"));
        assertEquals("{\"result\":\"true\"}", post("MirrorConf", "act", "adjust", "resname", "r0"));
        assertTrue(called("tclient -ip 127.0.0.2 -cmd drbdadm adjust 'r0'"));
        // The prefix matches only the local drbdadm adjust, not the tclient one, so only the local
        // adjust fails.
        reply(1, "drbdadm adjust", "");
        assertEquals("{\"result\":\"false\",\"errmsg\":\"drbd.jar.local.adjust.fail\"}", post("MirrorConf", "act", "adjust", "resname", "r0"));
        reply(1, "nshamirror -stop", "resource busy");
        // stopMirror passes the failing output through.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"resource busy\"}", post("MirrorConf", "act", "stopMirror"));
    }
}
