package com.lanririo.guimi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.processor.impl.LoginProcessor;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;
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
        // Robolectric keeps statics between tests: as in a new process, no mode has been sent to a toy
        BluetoothContext.getInstance().setModel(CrlPacket.Model.stop);
    }

    @After
    public void stopServer() throws InterruptedException {
        // ButterKnife re-enables its bound clicks from a task on the main looper; a request still on its way (a
        // list's next page) is answered while the server runs, not failed into the next test's start
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Logs in through the app's login request and keeps the user as LoginActivity does. */
    public static void login(String phone, String password) throws Exception {
        final JSONObject[] answer = {null};
        new LoginProcessor(RuntimeEnvironment.getApplication()).login(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                answer[0] = response;
            }
        }, phone, password);
        waitFor(() -> answer[0] != null);
        AccountHandler.getInstance().login(RuntimeEnvironment.getApplication(), answer[0].getJSONObject("result"));
    }

    /** Makes the app with that package name installed, as the apps the app hands requests to are. */
    public static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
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

    /** A load more made while the network is down (nothing listens on port 1), then one with it back. */
    public static void loadMoreFailedThenAgain(SmartRefreshLayout refresh) throws Exception {
        String url = Define.apiBaseUrl;
        Define.apiBaseUrl = "http://localhost:1/";
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> !refresh.isLoading());
        Define.apiBaseUrl = url;
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> !refresh.isLoading());
    }
}
