/*
 * Tests the ResourceDepHandle action against the services fixture written in setUp. The action
 * returns a service's resource dependency tree, lists candidate children, links and unlinks
 * resources, deletes them, and runs per-resource control. Each change is checked as the nshares
 * command line it produces. A failing command is reported as result "false" with the command
 * output as errmsg.
 */
package com.prirolia.ha.http.action;

import static com.prirolia.ha.TestSupport.called;
import static com.prirolia.ha.TestSupport.post;
import static com.prirolia.ha.TestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirolia.ha.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ResourceDepHandleTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetStandIn();
        TestSupport.writeServices();
    }

    @After
    public void tearDown() {
        TestSupport.removeWritten();
    }

    @Test
    public void resourceTreeLinksAndDelete() throws Exception {
        TestSupport.writeOnlineStatus();
        // Expects edges in depprop and nodes in depnodes ordered by level. Level 0 sits at y 100px
        // and each further level adds 100px, so ip1 at level 1 is at 200px and app1 at level 2 is
        // at 300px. Nodes on one level step 130px to the right, 250px then 380px. Only app1 has
        // status 1 from the online status file.
        String tree = post("ResourceDepHandle", "act", "get", "srvname", "web");
        assertTrue(tree.startsWith("{\"depprop\":[{\"child\":\"ip1\",\"parent\":\"nic1\"},{\"child\":\"app1\",\"parent\":\"ip1\"},"
                + "{\"child\":\"app1\",\"parent\":\"dm1\"}],\"depnodes\":["
                + "{\"ico\":\"diskmount\",\"level\":\"0\",\"name\":\"dm1\",\"status\":0,\"xposition\":\"250px\",\"yposition\":\"100px\"},"
                + "{\"ico\":\"nic\",\"level\":\"0\",\"name\":\"nic1\",\"status\":0,\"xposition\":\"380px\",\"yposition\":\"100px\"},"
                + "{\"ico\":\"ip\",\"level\":\"1\",\"name\":\"ip1\",\"status\":0,\"xposition\":\"250px\",\"yposition\":\"200px\"},"
                + "{\"ico\":\"app\",\"level\":\"2\",\"name\":\"app1\",\"status\":1,\"xposition\":\"250px\",\"yposition\":\"300px\"}],"));
        assertTrue(tree.contains("\"md5\":\""));
        // Building the tree runs the daemon status command to get each resource's status.
        assertTrue(called("newstartha -s"));
        Thread.sleep(1000);
        // An unknown service gives a null depprop and an empty depnodes list rather than an error.
        assertTrue(post("ResourceDepHandle", "act", "get", "srvname", "nosuch").startsWith("{\"depprop\":null,\"depnodes\":[],"));

        // Children offered for ip1 are the service's other resources in alphabetical order,
        // without ip1 itself.
        assertEquals("{\"childs\":[\"app1\",\"dm1\",\"nic1\"]}",
                post("ResourceDepHandle", "act", "getchild", "srvname", "web", "pnode", "ip1"));
        assertEquals("{\"result\":\"true\"}", post("ResourceDepHandle", "act", "link", "p_node", "nic1", "c_node", "app1"));
        assertTrue(called("nshares -link nic1 app1"));
        assertEquals("{\"result\":\"true\"}", post("ResourceDepHandle", "act", "unlink", "p_node", "ip1", "c_node", "app1"));
        assertTrue(called("nshares -unlink ip1 app1"));

        // ip2 is the only valid resource of db, so deleting it is refused with a fixed message
        // before any command runs.
        assertEquals("{\"result\":\"false\",\"errmsg\":\"Can't delete the last valid resource\"}",
                post("ResourceDepHandle", "act", "delRes", "srv_index", "db", "res_name", "ip2"));
        assertEquals("{\"result\":\"true\"}", post("ResourceDepHandle", "act", "delRes", "srv_index", "web", "res_name", "dm1"));
        assertTrue(called("nshares -delete dm1"));
    }

    @Test
    public void resourceControl() throws Exception {
        // "disabled" maps to -disable, and the other acts use their own name as the nshares flag.
        String[][] acts = {{"enable", "nshares -enable app1"}, {"disabled", "nshares -disable app1"},
            {"critical", "nshares -critical app1"}, {"noncritical", "nshares -noncritical app1"},
            {"start", "nshares -start app1"}, {"stop", "nshares -stop app1"}};
        for (String[] a : acts) {
            assertEquals("{\"result\":\"true\"}", post("ResourceDepHandle", "act", a[0], "res_name", "app1"));
            assertTrue(called(a[1]));
        }
        reply(1, "nshares -stop", "resource is not running");
        assertEquals("{\"result\":\"false\",\"errmsg\":\"resource is not running\"}",
                post("ResourceDepHandle", "act", "stop", "res_name", "app1"));
    }
}
