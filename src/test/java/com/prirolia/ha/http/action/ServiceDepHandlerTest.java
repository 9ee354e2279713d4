/*
 * Tests the ServiceDepHandler action on the services fixture. The action covers the service
 * dependency tree with status and an md5 fingerprint, parent lookup, link and unlink, and service
 * control mapped to nshasrv commands. It also covers the ServiceDep delete path and the
 * HaconfManage srvDepend check. A failing command gives result "false" with the command output as
 * errmsg.
 */
package com.prirolia.ha.http.action;

import static com.prirolia.ha.TestSupport.called;
import static com.prirolia.ha.TestSupport.post;
import static com.prirolia.ha.TestSupport.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirolia.ha.TestSupport;
import com.prirolia.ha.util.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServiceDepHandlerTest {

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
    public void dependencyTreeWithStatusAndFingerprint() throws Exception {
        TestSupport.writeOnlineStatus();
        String tree = TestSupport.get("ServiceDepHandler", "act=get");
        // Service edges carry their dependency type and relationship. web at level 0 is at 100px
        // and db at level 1 at 200px, and only web has status 1. The status array repeats the
        // per-service status from the daemon.
        assertTrue(tree.startsWith("{\"depprop\":[{\"child\":\"db\",\"dependency_type\":\"strong\",\"parent\":\"web\",\"relationship\":\"local\"}],"
                + "\"depnodes\":[{\"ico\":\"\",\"level\":\"0\",\"name\":\"web\",\"status\":1,\"xposition\":\"250px\",\"yposition\":\"100px\"},"
                + "{\"ico\":\"\",\"level\":\"1\",\"name\":\"db\",\"status\":0,\"xposition\":\"250px\",\"yposition\":\"200px\"}],"
                + "\"status\":[{\"instance\":[],\"rscs\":[{\"critical\":\"yes\""));
        // Same md5 scheme as the monitor page: a hash of the body with the md5 field cut out and
        // "}" restored.
        int at = tree.lastIndexOf(",\"md5\":\"");
        assertEquals(MD5.getMD5ofStr(tree.substring(0, at) + "}"), tree.substring(at + 8, tree.length() - 2));

        // getsvr answers with a bare JSON string, not an object.
        assertEquals("\"db\"", post("ServiceDepHandler", "act", "getsvr", "parent", "web"));
        // The link command takes its arguments in this order: parent, child, relation type,
        // relation.
        assertEquals("{\"result\":\"true\"}", post("ServiceDepHandler", "act", "link", "p_node", "db", "c_node", "web",
                "relation_type", "weak", "relation", "global"));
        assertTrue(called("nshasrv -link db web weak global"));
        reply(1, "nshasrv -unlink", "no such link");
        assertEquals("{\"result\":\"false\",\"errmsg\":\"no such link\"}",
                post("ServiceDepHandler", "act", "unlink", "p_node", "db", "c_node", "web"));

        // The scripted dependency listing names db, so srvDepend succeeds for db and reports an
        // error for mail, which it does not name.
        reply(0, "nshasrv -disp link", "web -> db");
        assertEquals("{\"result\":\"true\"}", post("HaconfManage", "act", "srvDepend", "srvname", "db"));
        assertEquals("{\"result\":\"false\",\"errmsg\":\"the srvDepend is error\"}",
                post("HaconfManage", "act", "srvDepend", "srvname", "mail"));
    }

    @Test
    public void serviceControl() throws Exception {
        String[][] acts = {{"start", "nshasrv -start web"}, {"stop", "nshasrv -stop web"}, {"enable", "nshasrv -enable web"},
            {"disabled", "nshasrv -disable web"}, {"delete", "nshasrv -delete web"}};
        for (String[] a : acts) {
            assertEquals("{\"result\":\"true\"}", post("ServiceDepHandler", "act", a[0], "srvname", "web"));
            assertTrue(called(a[1]));
        }
        reply(1, "nshasrv -start", "service is disabled");
        assertEquals("{\"result\":\"false\",\"errmsg\":\"service is disabled\"}",
                post("ServiceDepHandler", "act", "start", "srvname", "web"));
        // The reply is scoped to deleting db, so deleting mail through the same ServiceDep path
        // still succeeds.
        reply(1, "nshasrv -delete db", "db is running");
        assertEquals("{\"result\":\"false\",\"errmsg\":\"db is running\"}", post("ServiceDep", "act", "delete", "srvname", "db"));
        assertEquals("{\"result\":\"true\"}", post("ServiceDep", "act", "delete", "srvname", "mail"));
        assertTrue(called("nshasrv -delete mail"));
    }
}
