/*
 * Checks the Manage actions behind the web frame: the menu tree, the version and licence text, and
 * the landing page URL. The menu depends on the product value, which OSType.set reloads from the
 * suite, and on ha.cf, haservices.xml and the mirror dump, so tearDown resets replies and calls
 * OSType.set again to undo a product change.
 */
package com.prirolia.ha.http.action;

import static com.prirolia.ha.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirolia.ha.TestSupport;
import com.prirolia.ha.web.servlet.OSType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ManageTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetStandIn();
        // By default the mirror dump exits 3, so no mirror resources are listed.
        TestSupport.reply(3, "nshamirror -display dump-xml", "");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.removeWritten();
        TestSupport.resetStandIn();
        OSType.set();
    }

    @Test
    public void menuFollowsProductHaCfServicesAndMirrors() throws Exception {
        String menu = post("Manage", "act", "leftpage");
        assertTrue(menu.startsWith("[{\"children\":[{\"icon\":\"images/tree/basic.png\",\"name\":\"basic_cfg\""));
        assertTrue(menu.contains("basicconf/addbasic.html"));
        // Without ha.cf the menu offers the basic setup form and no monitor page.
        assertFalse(menu.contains("monitor"));

        TestSupport.writeHaCf("node " + TestSupport.local() + " 127.0.0.1\n");
        TestSupport.write("/etc/ha.d/haservices.xml", "<haservices><service name=\"web\"/>"
                + "<service name=\"NshaService\"/></haservices>");
        TestSupport.reply(0, "nshamirror -display dump-xml", "<config><resource name=\"r0\"/></config>");
        menu = post("Manage", "act", "leftpage");
        assertTrue(menu.contains("\"name\":\"fence\""));
        assertTrue(menu.contains("basic/service.html?srvname=web"));
        assertTrue(menu.contains("basic/res_depend.html?srvname=web"));
        // Each service gets its own pages except NshaService, and the r0 mirror stays hidden under
        // the starting product.
        assertFalse(menu.contains("srvname=NshaService"));
        assertFalse(menu.contains("mirror/conf.html"));

        TestSupport.reply(0, "nshacluster -display product", "2");
        // Product 2, reloaded by OSType.set, replaces the fence entry with mirror pages.
        OSType.set();
        menu = post("Manage", "act", "leftpage");
        assertTrue(menu.contains("mirror/conf.html?resno=r0"));
        assertFalse(menu.contains("\"name\":\"fence\""));
        assertTrue(TestSupport.called("nshamirror -display dump-xml"));

        assertEquals("[{\"children\":[{\"icon\":\"images/tree/deptree.png\",\"name\":\"srvdep\",\"target\":\"mainFrame\","
                + "\"url\":\"basic/srv_depend.html\"}],\"icon\":\"images/tree/srvdep.png\",\"name\":\"srvdep\",\"open\":\"false\"}]",
                post("Manage", "act", "srvdep"));
    }

    @Test
    public void versionLicenceAndLandingPage() throws Exception {
        assertEquals("{\"HAVersion\":\"V3.1\"}", post("Manage", "act", "lefttext"));
        assertEquals("{\"licenseDay\":\"0\",\"sn\":\"SN-42\"}", post("Manage", "act", "maintext"));
        assertTrue(TestSupport.called("nshacluster -display license"));
        assertEquals("{\"jumpurl\":\"./basicconf/addbasic.html\"}", post("Manage", "act", "frameUrl"));
        // Once ha.cf exists, even empty, the landing page becomes the monitor.
        TestSupport.writeHaCf("");
        assertEquals("{\"jumpurl\":\"./basic/monitor.html\"}", post("Manage", "act", "frameUrl"));
    }
}
