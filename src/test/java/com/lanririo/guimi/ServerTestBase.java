package com.lanririo.guimi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import server.GuimiServer;

/**
 * Starts the backend replacement on a free loopback port for each test and points the app at it.
 */
public abstract class ServerTestBase {
    protected GuimiServer server;

    @Before
    public void startServer() throws Exception {
        server = new GuimiServer(0, new InputStreamReader(new FileInputStream("stubs/server/seed.json"), StandardCharsets.UTF_8));
        server.start();
        Define.apiBaseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        Define.initDefinUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive from the network threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
