/*
 * Checks Api.call in test mode, where the call returns only after its callbacks have run, so
 * events are read right after each call with no wait. Before any test, an empty
 * com.syvinia.androidTest.TransactionTest is compiled into target/test-mode so that
 * LogCatDebug.isTestMode reports true.
 */
package com.syvinia.api;

import static org.junit.Assert.*;

import generalClass.LogCatDebug;

import java.nio.file.*;
import java.util.*;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testsupport.Fresh;

/** Runs in the pom's test-mode execution, whose class path has target/test-mode. */
@RunWith(RobolectricTestRunner.class)
public class ApiTestModeTest {

    /** Test mode is on when com.syvinia.androidTest.TransactionTest can be loaded: compile one there. */
    @BeforeClass
    public static void compileTestModeClass() throws Exception {
        Path src = Files.createTempDirectory("testmode").resolve("TransactionTest.java");
        Files.writeString(src, "package com.syvinia.androidTest; public class TransactionTest {}");
        // Exit code 0 from the system compiler means the class file was written.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", "target/test-mode", src.toString()));
    }

    @Test
    public void testModeCallBlocksUntilTheReply() throws Exception {
        StandInServer server = Fresh.start();
        assertTrue(LogCatDebug.isTestMode());
        List<String> events = new ArrayList<>();
        new Api().call(RuntimeEnvironment.getApplication(), ApiTest.form("getTransNo"), ApiTest.recorder(events), false);
        assertEquals("success 1 ok GPA.0001", events.get(1));
        new Api().call(server.baseUrl() + "/news", null, ApiTest.form("getTransNo"), ApiTest.recorder(events), false);
        // In test mode an unreadable reply fails with -1000 instead of -1001, and the call runs
        // with a null context.
        assertEquals("fail -1000 network error", events.get(3));
    }
}
