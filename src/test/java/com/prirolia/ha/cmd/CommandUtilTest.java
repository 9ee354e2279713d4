/*
 * Checks the CommandUtil helpers against a started server and scripted command replies: node names
 * and addresses parsed from ha.cf, peer checks sent through tclient with shell quoting, config
 * push, file backup and restore, and defaults when suite queries fail. Each test begins after
 * TestSupport's reset and removes its written files afterwards.
 */
package com.prirolia.ha.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirolia.ha.TestSupport;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CommandUtilTest {
    private String local;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetStandIn();
        // The real host name lets ha.cf name this machine, so the other node is taken as the
        // remote one.
        local = CommandUtil.getLocalHostName();
    }

    @After
    public void tearDown() {
        TestSupport.removeWritten();
    }

    @Test
    public void nodeMapAndRemoteHostFollowHaCf() throws Exception {
        TestSupport.writeHaCf("node peer 127.0.0.2 127.0.0.3\nnode " + local + " 127.0.0.1\n");
        Map<String, String[]> map = CommandUtil.getHaNodeIpMap();
        // Keys keep ha.cf order, peer before the local node, as the list string checks.
        assertEquals("[peer, " + local + "]", new ArrayList<String>(map.keySet()).toString());
        assertArrayEquals(new String[] {"127.0.0.2", "127.0.0.3"}, map.get("peer"));
        assertEquals("peer", CommandUtil.getRemoteHostName());

        TestSupport.writeHaCf("node " + local + " 127.0.0.1\n");
        // With only the local node listed there is no remote node, and the name comes back empty.
        assertEquals("", CommandUtil.getRemoteHostName());
    }

    @Test
    public void remoteNodeIsReachedThroughTheClient() throws Exception {
        TestSupport.writeHaCf("node " + local + " 127.0.0.1\nnode peer 127.0.0.2\n");
        TestSupport.reply(1, "tclient -ip 127.0.0.2 -cmd test -b", "");
        assertFalse(CommandUtil.checkBlockExist("peer", "/dev/it's"));
        // The single quote in the path is written as '\'' inside single quotes, so the shell
        // receives the path whole.
        assertTrue(TestSupport.called("tclient -ip 127.0.0.2 -cmd test -b '/dev/it'\\''s'"));
        assertTrue(CommandUtil.checkFileExist("peer", "/etc/x"));
        // Local checks look at this machine's files: ha.cf was just written and none was not.
        assertTrue(CommandUtil.checkFileExist(local, "/etc/ha.d/ha.cf"));
        assertFalse(CommandUtil.checkFileExist(local, "/etc/ha.d/none"));

        assertTrue(CommandUtil.SyncConfig("/etc/ha.d/ha.cf"));
        assertTrue(TestSupport.called("tclient -ip 127.0.0.2 -put /etc/ha.d/ha.cf"));
        // A failing put to the peer makes SyncConfig false.
        TestSupport.reply(1, "tclient -ip 127.0.0.2 -put", "unreachable");
        assertFalse(CommandUtil.SyncConfig("/etc/ha.d/ha.cf"));
    }

    @Test
    public void rollBackRestoresTheBackedUpFile() throws Exception {
        String path = "/tmp/ha-test-backup.cf";
        TestSupport.write(path, "before\n");
        assertTrue(CommandUtil.BackUpFile(path));
        Files.write(Paths.get(path), "after\n".getBytes());
        assertTrue(CommandUtil.RollBack(path));
        assertEquals("before\n", new String(Files.readAllBytes(Paths.get(path))));
        assertTrue(CommandUtil.DeleteHACF(path));
        assertFalse(Files.exists(Paths.get(path)));
    }

    @Test
    public void suiteQueriesFallBackWhenTheyFail() throws Exception {
        TestSupport.reply(0, "nshacluster -display product", "x");
        assertEquals(0, CommandUtil.getProduct());
        assertEquals("0", CommandUtil.getLicenseDay());
    }
}
