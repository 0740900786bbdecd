/*
 * Runs a ControlServer on a free local port and checks the app's link to it. The tests cover
 * heartbeats carrying the access token, the conflict dialog when the same token shows up on
 * another connection, disconnection on logout, and the unit of the stored heartbeat interval.
 * Before starts the server and passes its port through a system property. After disconnects the
 * remote controller, restores the static default heartbeat interval, clears the property and stops
 * the server.
 */
package com.lanririo.guimi.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.bluetooth.RemoteBluetoothController;
import com.lanririo.guimi.remote.ConnectionConfiguration;
import com.lanririo.guimi.ui.AccountConflictDialogActivity;
import com.lanririo.guimi.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import server.ControlServer;

@RunWith(RobolectricTestRunner.class)
public class ControlSocketTest extends ServerTestBase {
    private final RemoteBluetoothController remote = BluetoothContext.getInstance().getRemoteController();
    /**
     * DEFAULT_HEARTBEAT_INTERVAL is a mutable static, so its value is saved here and put back
     * after each test.
     */
    private final int defaultBeat = ConnectionConfiguration.DEFAULT_HEARTBEAT_INTERVAL;
    private ControlServer control;

    @Before
    public void startTheControlServer() throws Exception {
        // Port 0 lets the system pick a free port; a token is accepted while the test server sees
        // it as logged in.
        control = new ControlServer(0, token -> server.isLoggedIn(token));
        control.start();
        System.setProperty("guimi.control.port", String.valueOf(control.getPort()));
    }

    @After
    public void stopTheControlServer() throws Exception {
        // The link is dropped before the server stops, and the static interval is restored, so no
        // test leaks its settings into the next.
        remote.disconnect();
        ConnectionConfiguration.DEFAULT_HEARTBEAT_INTERVAL = defaultBeat;
        System.clearProperty("guimi.control.port");
        control.stop();
    }

    private long alives() {
        // Counts received lines containing the quoted word alive, one line per heartbeat.
        return control.getReceived().stream().filter(l -> l.contains("\"alive\"")).count();
    }

    @Test
    public void loginOpensTheLinkAndALoginElsewhereRaisesTheConflictDialog() throws Exception {
        // A 200 ms interval makes heartbeats come fast enough for the waits below.
        ConnectionConfiguration.DEFAULT_HEARTBEAT_INTERVAL = 200;
        login("13800000001", "guimi123");
        waitFor(remote::isConnected);
        // heart-beats carry the account's token, one JSON line each
        String token = AccountHandler.getInstance().getAccessToken();
        waitFor(() -> control.getReceived().stream().anyMatch(l -> l.contains("\"alive\"") && l.contains(token)));

        // A second socket sends the same token in the same one-line JSON form, as a login
        // elsewhere would.
        try (Socket other = new Socket("127.0.0.1", control.getPort())) {
            OutputStream out = other.getOutputStream();
            out.write(("{\"action\":\"alive\",\"access_token\":\"" + token + "\"}\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // peek leaves the intent queued, so it can still be taken below after the socket
            // closes.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        }
        Intent conflict = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountConflictDialogActivity.class.getName(), conflict.getComponent().getClassName());

        // Logging out must close the link.
        AccountHandler.getInstance().logout(RuntimeEnvironment.getApplication());
        waitFor(() -> !remote.isConnected());
    }

    @Test
    public void theStoredHeartBeatIntervalIsInSeconds() throws Exception {
        // The stored value 1 is meant as seconds; the 200 ms default is set too, to show that the
        // stored value wins.
        PrefUtils.putInt("heart_beat_interval", 1);
        ConnectionConfiguration.DEFAULT_HEARTBEAT_INTERVAL = 200;
        remote.disconnect();
        login("13800000001", "guimi123");
        waitFor(remote::isConnected);
        // In 2.5 s, one beat a second gives two or three beats, while a 200 ms interval would give
        // about twelve.
        Thread.sleep(2500);
        // one beat a second (not one every 200 ms, nor one every 1000 s)
        assertTrue(String.valueOf(alives()), alives() >= 1 && alives() <= 3);
    }
}
