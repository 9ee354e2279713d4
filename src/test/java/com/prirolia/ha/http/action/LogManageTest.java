/*
 * Checks the LogManage log search, which returns the lines of the ha.cf logfile that contain the
 * search text, and the report download, which runs hareport, takes the file path from its output
 * and copies that file under WEB.
 */
package com.prirolia.ha.http.action;

import static com.prirolia.ha.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirolia.ha.TestSupport;

import java.io.File;

import org.junit.After;
import org.junit.Test;

public class LogManageTest {
    private static final String WEB = "/opt/NewStartHA/web/nginx/html/web/";

    @After
    public void tearDown() {
        TestSupport.removeWritten();
        // The copy made under WEB is deleted here as well.
        new File(WEB + "hareport-test.tar.bz2").delete();
    }

    @Test
    public void searchLogsAndDownloadTheReport() throws Exception {
        TestSupport.startServer();
        TestSupport.resetStandIn();
        TestSupport.write("/var/log/ha-test.log", "start ok\nnode lost\nstop ok\n");
        TestSupport.writeHaCf("logfile /var/log/ha-test.log\n");
        // Matching lines keep file order; node lost lacks ok.
        assertEquals("{\"logs\":[\"start ok\",\"stop ok\"]}", post("LogManage", "act", "getLogs", "searchtext", "ok"));

        TestSupport.write("/var/log/hareport-test.tar.bz2", "report");
        new File(WEB).mkdirs();
        TestSupport.reply(0, "hareport", "hareport: saved in file /var/log/hareport-test.tar.bz2");
        assertEquals("{\"file\":\"hareport-test.tar.bz2\"}", post("LogManage", "act", "getlogdown"));
        assertTrue(new File(WEB + "hareport-test.tar.bz2").exists());

        TestSupport.reply(1, "hareport", "no space");
        // When hareport fails, the file name is empty.
        assertEquals("{\"file\":\"\"}", post("LogManage", "act", "getlogdown"));
    }
}
