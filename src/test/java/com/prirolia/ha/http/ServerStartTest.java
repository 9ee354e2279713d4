/*
 * Checks that OSTypeHandler answers with the product read from the suite at server start; the
 * server is started once for the class.
 */
package com.prirolia.ha.http;

import static org.junit.Assert.assertEquals;

import com.prirolia.ha.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerStartTest {

    @BeforeClass
    public static void start() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void productComesFromTheSuiteAtStart() throws Exception {
        assertEquals("{\"product\":1}", TestSupport.get("OSTypeHandler", "act=product"));
    }
}
