/*
 * Tests the SnmpConf action, which reads snmpd.conf plus the scripted nshasnmp display output and
 * sends nshasnmp commands to add, modify and delete the SNMP setup and its trap targets. Modify
 * compares the posted form with the current values and sends only the differences. If no
 * snmpd.conf exists, modify first creates the configuration with nshasnmp -add.
 */
package com.prirolia.ha.http.action;

import static com.prirolia.ha.TestSupport.called;
import static com.prirolia.ha.TestSupport.post;
import static com.prirolia.ha.TestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirolia.ha.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SnmpConfTest {
    private static final String SNMPD = "/etc/snmp/snmpd.conf";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetStandIn();
        // The display output uses backslash-n character pairs as separators. From it come the
        // sourcetrap fields and the current NIC, address and community used by modify.
        reply(0, "nshasnmp -display", "NIC: eth0\\nSourceIP: 127.0.0.1\\nNetmask: 255.0.0.0\\nPrefix:\\n"
                + "SourcePort: 161\\nRwcommunity: public");
    }

    @After
    public void tearDown() {
        TestSupport.removeWritten();
    }

    @Test
    public void getSnmpReadsSnmpdConfAndTheSuite() throws Exception {
        // trap2sink lines with one, two or three fields, so that missing community and port values
        // come back as empty strings.
        TestSupport.write(SNMPD, "rwcommunity public\nagentaddress 161\n[snmp] clientaddr 127.0.0.1\n"
                + "trap2sink 127.0.0.5 public 162\ntrap2sink 127.0.0.6\ntrap2sink 127.0.0.7 public\n");
        // clientaddr keeps its "clientaddr " keyword, and port is taken from the agentaddress
        // line.
        assertEquals("{\"clientaddr\":\"clientaddr 127.0.0.1\",\"port\":\"161\",\"rwcommunity\":\"public\","
                + "\"sourcetrap\":{\"ip\":\"127.0.0.1\",\"netmask\":\"255.0.0.0\",\"nic_name\":\"eth0\",\"preFix\":\"\"},"
                + "\"trap2sinks\":[{\"ip\":\"127.0.0.5\",\"ispublic\":\"public\",\"port\":\"162\"},"
                + "{\"ip\":\"127.0.0.6\",\"ispublic\":\"\",\"port\":\"\"},{\"ip\":\"127.0.0.7\",\"ispublic\":\"public\",\"port\":\"\"}]}",
                post("SnmpConf", "act", "getSnmp"));
    }

    @Test
    public void modifySendsOnlyChangedValues() throws Exception {
        TestSupport.write(SNMPD, "rwcommunity public\n");
        // A changed source IP is replaced by a delete then an add. The changed NIC and community
        // are modified, and the empty prefix is not sent.
        assertEquals("{\"result\":\"true\",\"success\":\"global.msg_ha_submit_succ\"}", post("SnmpConf", "act", "modify",
                "port", "161", "nicname", "eth1", "ip", "127.0.0.9", "netmask", "255.0.0.0", "rwcom", "private",
                "prefix", "", "ip_type", "ipv4"));
        assertTrue(called("nshasnmp -delete -sourceip"));
        assertTrue(called("nshasnmp -add -sourceip 127.0.0.9"));
        assertTrue(called("nshasnmp -modify NIC eth1"));
        assertTrue(called("nshasnmp -modify Rwcommunity private"));
        assertFalse(called("nshasnmp -modify Prefix"));

        // A failure while adding the source IP ends the request with the command output as errmsg.
        reply(1, "nshasnmp -add -sourceip", "bad ip");
        assertEquals("{\"result\":\"false\",\"errmsg\":\"bad ip\"}", post("SnmpConf", "act", "modify",
                "ip", "1.2.3", "ip_type", "ipv4"));
    }

    @Test
    public void modifyCreatesTheConfigurationFirst() throws Exception {
        reply(1, "nshasnmp -add", "snmpd not installed");
        // No snmpd.conf is written here, so modify first runs nshasnmp -add. Its failure returns
        // the raw output as plain text rather than JSON.
        assertEquals("snmpd not installed", post("SnmpConf", "act", "modify", "ip", "127.0.0.9", "ip_type", "ipv4"));
    }

    @Test
    public void trapsAndDelete() throws Exception {
        // Port 162 is left off the add command, while any other port is passed with -port.
        assertEquals("{\"result\":\"true\"}", post("SnmpConf", "act", "addtrap", "ip_add", "127.0.0.7", "port_add", "162"));
        assertEquals("{\"result\":\"true\"}", post("SnmpConf", "act", "addtrap", "ip_add", "127.0.0.8", "port_add", "1162"));
        assertTrue(called("nshasnmp -add -trapip 127.0.0.7"));
        assertFalse(called("nshasnmp -add -trapip 127.0.0.7 -port"));
        assertTrue(called("nshasnmp -add -trapip 127.0.0.8 -port 1162"));
        reply(1, "nshasnmp -delete -trapip", "no such trap");
        // deletetrap passes the posted key as the trap address.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"no such trap\"}", post("SnmpConf", "act", "deletetrap", "key", "127.0.0.9"));
        // delete with no further parameters removes the whole SNMP configuration with a bare
        // nshasnmp -delete.
        assertEquals("{\"result\":\"true\"}", post("SnmpConf", "act", "delete"));
        assertTrue(called("nshasnmp -delete"));
    }
}
