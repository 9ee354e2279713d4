package com.prirolia.ha.http.action;

import static com.prirolia.ha.TestSupport.called;
import static com.prirolia.ha.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirolia.ha.TestSupport;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

public class UserManageTest {
    /**
     * The test reads this path directly to check what the action wrote.
     */
    private static final String USERS = "/etc/ha.d/haweb.users";

    @After
    public void tearDown() {
        TestSupport.removeWritten();
    }

    @Test
    public void userLifecycleWritesAndSyncsTheUserFile() throws Exception {
        TestSupport.startServer();
        TestSupport.resetStandIn();
        // The peer address given here is the one the later tclient sync assertion expects.
        TestSupport.writeHaCf("node " + TestSupport.local() + " 127.0.0.1\nnode peer 127.0.0.2\n");
        // Starting from an empty file means the contains checks and the final line count see only
        // what this test adds.
        TestSupport.write(USERS, "");
        assertEquals("{\"result\":\"true\"}", post("UserManage", "act", "add", "user_name", "alice", "passwd", "pw1", "userlevel", "1"));
        // A second add of the same name fails even with a different password, so names must be
        // unique.
        assertEquals("{\"result\":\"false\"}", post("UserManage", "act", "add", "user_name", "alice", "passwd", "x", "userlevel", "1"));
        // Each user is one line: name, the stored password string and the level, separated by
        // spaces.
        assertTrue(new String(Files.readAllBytes(Paths.get(USERS))).contains("alice 6e6c56406d6c77fde600e84b8c9370b1 1"));
        assertTrue(called("tclient -ip 127.0.0.2 -put " + USERS));
        // checkname answers with a bare true or false rather than JSON, and false means the name
        // is taken.
        assertEquals("false", post("UserManage", "act", "checkname", "user_name", "alice"));
        assertEquals("true", post("UserManage", "act", "checkname", "user_name", "bob"));

        // A successful login echoes the user name, returns the level as role, and adds product 1.
        assertEquals("{\"result\":\"true\",\"username\":\"alice\",\"role\":\"1\",\"product\":1}",
                post("UserManage", "act", "login", "username", "alice", "password", "pw1"));
        assertEquals("{\"result\":\"false\"}", post("UserManage", "act", "login", "username", "alice", "password", "pw2"));
        assertEquals("{\"result\":\"false\"}", post("UserManage", "act", "login", "username", "bob", "password", "pw1"));
        assertTrue(post("UserManage", "act", "getusers").contains("{\"id\":\"alice\",\"passwd\":\"6e6c56406d6c77fde600e84b8c9370b1\",\"role\":\"1\"}"));

        assertEquals("true", post("UserManage", "act", "checkpasswd", "username", "alice", "oldpwd", "pw1"));
        assertEquals("false", post("UserManage", "act", "checkpasswd", "username", "alice", "oldpwd", "pw2"));
        assertEquals("{\"result\":\"true\"}", post("UserManage", "act", "update", "username", "alice", "newpwd", "pw2"));
        assertEquals("true", post("UserManage", "act", "checkpasswd", "username", "alice", "oldpwd", "pw2"));
        // Updating a name that was never added reports false rather than creating the user.
        assertEquals("{\"result\":\"false\"}", post("UserManage", "act", "update", "username", "bob", "newpwd", "pw2"));

        assertEquals("{\"result\":\"true\"}", post("UserManage", "act", "delete", "username", "alice"));
        assertFalse(new String(Files.readAllBytes(Paths.get(USERS))).contains("alice"));
        // Once alice is deleted, her name is free again.
        assertEquals("true", post("UserManage", "act", "checkname", "user_name", "alice"));

        // users added at the same time all reach the user file
        Thread[] adds = new Thread[100];
        // Each thread adds a distinct name, u0 to u99. An exception inside a thread does not fail
        // the test by itself, so the line count below is what catches lost writes.
        for (int i = 0; i < adds.length; i++) {
            final String name = "u" + i;
            adds[i] = new Thread(() -> {
                try {
                    post("UserManage", "act", "add", "user_name", name, "passwd", "pw", "userlevel", "1");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            adds[i].start();
        }
        for (Thread t : adds) {
            t.join();
        }
        // alice was deleted earlier, so the file should hold exactly the 100 new lines.
        // Overlapping writes that dropped an update would show up as fewer.
        assertEquals(100, Files.readAllLines(Paths.get(USERS)).size());
    }
}
