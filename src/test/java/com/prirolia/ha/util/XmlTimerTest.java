/*
 * Checks that edits to ha.cf and haservices.xml are picked up in the background and that online
 * status is refreshed. It writes files and then polls the static fields of HaCf, HaServicesXml and
 * OnlineStatusXml until they reflect the change.
 */
package com.prirolia.ha.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirolia.ha.TestSupport;
import com.prirolia.ha.web.servlet.HaCf;
import com.prirolia.ha.web.servlet.HaServicesXml;
import com.prirolia.ha.web.servlet.OnlineStatusXml;

import org.junit.After;
import org.junit.Test;

public class XmlTimerTest {

    @After
    public void tearDown() {
        TestSupport.removeWritten();
    }

    /**
     * Tries the condition up to 100 times, 50 ms apart, which gives about 5 seconds. It returns
     * true on the first success and false on timeout, and exceptions from the condition propagate.
     */
    private static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void editedFilesAreReloadedAndStatusRefreshed() throws Exception {
        TestSupport.startServer();
        TestSupport.resetStandIn();
        TestSupport.write("/etc/ha.d/ha.cf", "clustername first\nkeepalive 2\n");
        assertTrue(await(() -> "first".equals(HaCf.haconf.getClustername())));
        Thread.sleep(50);
        TestSupport.write("/etc/ha.d/ha.cf", "clustername second\nkeepalive 3\n");
        assertTrue(await(() -> "second".equals(HaCf.haconf.getClustername())));
        assertEquals("3", HaCf.haconf.getKeepalive());
        // After two edits haconfs still holds a single entry, so a reload replaces the
        // configuration instead of appending another.
        assertEquals(1, HaCf.haconfs.size());

        TestSupport.write("/etc/ha.d/haservices.xml", "<haservices><service name=\"a\"/></haservices>");
        // The first service read is "a", so the list keeps the file's order.
        assertTrue(await(() -> HaServicesXml.services.size() == 1 && "a".equals(HaServicesXml.services.get(0).getServiceprop().getName())));
        Thread.sleep(50);
        TestSupport.write("/etc/ha.d/haservices.xml", "<haservices><service name=\"b\"/><service name=\"c\"/></haservices>");
        assertTrue(await(() -> HaServicesXml.services.size() == 2));

        TestSupport.writeOnlineStatus();
        // The test expects the status written by writeOnlineStatus to yield two nodes and one
        // service.
        assertTrue(await(() -> OnlineStatusXml.nodes.size() == 2 && OnlineStatusXml.services.size() == 1));
        // Once newstartha -s answers "stopped", the refresh must clear both the node list and the
        // service list.
        TestSupport.reply(3, "newstartha -s", "stopped");
        assertTrue(await(() -> OnlineStatusXml.nodes.isEmpty() && OnlineStatusXml.services.isEmpty()));
    }
}
