package com.prirolia.ha.util;

import static com.prirolia.ha.TestSupport.called;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirolia.ha.TestSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class XmlUtilTest {
    private static final String FENCE = "/etc/ha.d/fence.xml";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetStandIn();
        TestSupport.writeHaCf("node " + TestSupport.local() + " 127.0.0.1\nnode peer 127.0.0.2\n");
        TestSupport.write(FENCE, "");
    }

    @After
    public void tearDown() {
        TestSupport.removeWritten();
    }

    /**
     * Keys with the l_ prefix describe node n1 and keys with r_ describe node n2. The scsi device
     * shows up in the read-back only when the type is scsi.
     */
    private Map<String, String> fence(String type) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("cluster_name", "c1");
        m.put("type", type);
        m.put("l_node", "n1");
        m.put("r_node", "n2");
        m.put("l_ipaddr", "127.0.0.11");
        m.put("r_ipaddr", "127.0.0.12");
        m.put("l_user_name", "admin");
        m.put("r_user_name", "root");
        m.put("l_pwd", "pw1");
        m.put("r_pwd", "pw2");
        m.put("scsi", "/dev/sdf");
        return m;
    }

    @Test
    public void fenceFileIsWrittenSyncedAndReadBack() throws Exception {
        XmlUtil xu = new XmlUtil();
        assertTrue(xu.writeFenceXml(fence("ipmilan")));
        assertTrue(called("tclient -ip 127.0.0.2 -put " + FENCE));
        List<Map<String, String>> list = xu.getFencelist();
        // One entry per node, with n1 from the l_ keys first.
        assertEquals(2, list.size());
        assertEquals("n1", list.get(0).get("name"));
        // Comparing as JSONArray makes key order in the stored string irrelevant. An ipmilan fence
        // carries the address, login and password of its own node.
        assertEquals(JSONArray.fromObject("[{\"passwd\":\"pw1\",\"login\":\"admin\",\"type\":\"ipmilan\",\"ipaddr\":\"127.0.0.11\"}]"), JSONArray.fromObject(list.get(0).get("fences")));
        assertEquals(JSONArray.fromObject("[{\"passwd\":\"pw2\",\"login\":\"root\",\"type\":\"ipmilan\",\"ipaddr\":\"127.0.0.12\"}]"), JSONArray.fromObject(list.get(1).get("fences")));

        assertTrue(xu.writeFenceXml(fence("scsi")));
        // Writing again with type scsi replaces the node's fences with a device and type only,
        // with no credentials.
        assertEquals(JSONArray.fromObject("[{\"device\":\"/dev/sdf\",\"type\":\"scsi\"}]"), JSONArray.fromObject(xu.getFencelist().get(1).get("fences")));

        // The peer push answers once with an error text. writeFenceXml must then return false, and
        // a cli fence-delete y call is expected.
        TestSupport.reply(1, "tclient -ip 127.0.0.2 -put", "peer unreachable");
        assertFalse(xu.writeFenceXml(fence("scsi")));
        assertTrue(called("cli fence-delete y"));

        // With the file gone, getFencelist returns an empty list rather than throwing.
        new java.io.File(FENCE).delete();
        assertEquals(0, xu.getFencelist().size());
    }
}
