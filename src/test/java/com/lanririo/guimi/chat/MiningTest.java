/*
 * Tests the main screen's mining tab against the local server: the bind guide, the rank list and
 * its shortcut links, and the listener the tab leaves on the control socket. They also cover the
 * mining state driven by a toy, the certificate flag and a control server, the rank adapter's
 * start animation, and paging of the rank list. Tests open the tab through openMiningTab and keep
 * its controller so that closeMainScreen can destroy it. Rank users are added through newMiner,
 * which goes through the app's register requests.
 */
package com.lanririo.guimi.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.device.ToyRig;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.event.MiningDeviceEvent;
import com.lanririo.guimi.processor.impl.AccountProcessor;
import com.lanririo.guimi.remote.Connection;
import com.lanririo.guimi.remote.MiningPacketUtils;
import com.lanririo.guimi.ui.BindMineActivity;
import com.lanririo.guimi.ui.DeviceScanActivity;
import com.lanririo.guimi.ui.DiDiYueTiaoActivity;
import com.lanririo.guimi.ui.GrowthCenterActivity;
import com.lanririo.guimi.ui.H5Activity;
import com.lanririo.guimi.ui.MainActivity;
import com.lanririo.guimi.ui.MyJoyActivity;
import com.lanririo.guimi.ui.MyWalletActivity;
import com.lanririo.guimi.ui.ServiceCenterNewActivity;
import com.lanririo.guimi.ui.UserInfoActivity;
import com.lanririo.guimi.ui.widget.MineGuidDialog;
import com.lanririo.guimi.ui.widget.adapter.MiningRankAdapter;
import com.lanririo.guimi.util.DeviceCertifiedUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import cz.msebera.android.httpclient.Header;
import server.ControlServer;

@RunWith(RobolectricTestRunner.class)
public class MiningTest extends ServerTestBase {
    /**
     * This field is set back to null when a test destroys the screen itself, so closeMainScreen
     * does not destroy it a second time.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView rank;

    /** Opens the mining tab of the main screen once the me tab has loaded the chain wallet. */
    private void openMiningTab() throws Exception {
        // The wait for the chain account info comes before the tab click; the tag "1" then names
        // the mining tab's fragment.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitFor(() -> AccountHandler.getInstance().getChainAccountInfo() != null);
        main.findViewById(R.id.main_tab_mining).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rank = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.am_recycle_man);
    }

    /** The tab's fragment leaves EventBus and the Bluetooth broadcasts with its screen. */
    @After
    public void closeMainScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // This undoes the immediate IO scheduler set in the paging test, so later tests run their
        // requests on real threads again.
        RxJavaHooks.reset();
    }

    private View header() {
        // Position 0 has a view holder only once the list has laid it out, so callers lay out the
        // list or wait first.
        return rank.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity consumes the intent, so each call returns only what this click
     * started, or null if it started nothing.
     */
    private Intent clicked(View v) {
        v.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void miningTabShowsTheRankAndItsShortcuts() throws Exception {
        login("13800000001", "guimi123");
        openMiningTab();
        // the chain wallet is not bound: the guide offers the binding
        MineGuidDialog guide = (MineGuidDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.bind_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BindMineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Three items are the header plus the two seeded users.
        waitFor(() -> rank.getAdapter().getItemCount() == 3);
        // An explicit layout, 480 by 4000, gives every item a view holder, so
        // findViewHolderForAdapterPosition finds positions 0 to 2.
        rank.measure(0, 0);
        rank.layout(0, 0, 480, 4000);
        View header = header();
        assertEquals("我的昨日排名 1", text(header, R.id.am_tv_rank));
        assertEquals("加速10%", text(header, R.id.am_tv_speed_number));
        View first = rank.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("小蜜", text(first, R.id.name));
        assertEquals("12.5", text(first, R.id.rank));
        assertEquals("阿杰", text(rank.findViewHolderForAdapterPosition(2).itemView, R.id.name));

        Intent user = clicked(rank.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.top_item_container));
        assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("100002", user.getStringExtra("aiai_num"));
        assertTrue(clicked(header.findViewById(R.id.am_img_invite)).getStringExtra(H5Activity.EXTRA_URL)
                .endsWith("/static/aifuns_invite_code/indexewm.html?aiai_num=100001"));
        assertTrue(clicked(header.findViewById(R.id.am_img_strategy)).getStringExtra(H5Activity.EXTRA_URL)
                .endsWith("/static/mining_strategy/index.html"));
        // Each pair holds a header view id and the activity its click must start; the pairs are
        // checked in turn.
        Object[][] shortcuts = {{R.id.am_tv_selfhigh_speed, MyJoyActivity.class}, {R.id.am_tv_remote_speed, DiDiYueTiaoActivity.class},
                {R.id.am_tv_grow_speed, GrowthCenterActivity.class}, {R.id.am_tv_vip_speed, ServiceCenterNewActivity.class},
                {R.id.am_rl_start_mining, DeviceScanActivity.class}};
        for (Object[] s : shortcuts) {
            assertEquals(((Class<?>) s[1]).getName(), clicked(header.findViewById((Integer) s[0])).getComponent().getClassName());
        }
        // The idle lets the click re-enable task run before the wallet icon is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyWalletActivity.class.getName(), clicked(main.findViewById(R.id.am_img_my_package)).getComponent().getClassName());

        // the closed tab no longer takes the control socket's packets
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("1");
        // The private connection field is read by reflection to see the packet listeners, which
        // are keyed by the tab fragment.
        Connection socket = ReflectionHelpers.getField(BluetoothContext.getInstance().getRemoteController(), "connection");
        assertTrue(socket.getPacketListeners().containsKey(tab));
        // Destroying the screen must remove the fragment's listener, and the controller is cleared
        // for closeMainScreen.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(socket.getPacketListeners().containsKey(tab));
    }

    /**
     * A connected toy: the stand-in cannot pass the certificate, so the tab says it may not mine.
     * Past that gate, the timing start goes over the control socket that login opened and its answer
     * starts the rings; the toy going away ends the timing.
     */
    @Test
    public void miningFollowsTheToyTheCertificateAndTheControlServer() throws Exception {
        // Port 0 gives the control server a free port, which reaches the app through a system
        // property; the finally block clears it.
        ControlServer control = new ControlServer(0, server::isLoggedIn);
        control.start();
        System.setProperty("guimi.control.port", String.valueOf(control.getPort()));
        try {
            login("13800000001", "guimi123");
            // Logging in opens the control socket, which must be connected before the tab is
            // shown.
            waitFor(() -> BluetoothContext.getInstance().getRemoteController().isConnected());
            openMiningTab();
            waitFor(() -> rank.getAdapter().getItemCount() == 3);
            ToyRig toy = new ToyRig("AIAI-S1", "11:22:33:44:55:66");
            toy.connectThroughTheScanScreen();
            // the tips come two seconds after the connect broadcast is handled
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(main.getString(R.string.device_can_not_mining), text(header(), R.id.fmh_tv_mining_status));

            // The certificate flag is set first, and the event then makes the tab check the toy
            // again and start the timing.
            DeviceCertifiedUtil.isMineableDedive = true;
            EventBus.getDefault().post(new MiningDeviceEvent(true));
            waitFor(() -> text(header(), R.id.fmh_tv_mining_status).equals(main.getString(R.string.is_mining)));
            // The first timing the control server recorded must carry the mining mode and the
            // toy's name as device id.
            ControlServer.Timing timing = control.getTimings().get(0);
            assertEquals(MiningPacketUtils.MODE_MINING, timing.mode);
            assertEquals("AIAI-S1", timing.deviceId);
            // the toy's serial stands for its address
            assertTrue("123456789abc".equalsIgnoreCase(timing.address));

            // The toy leaving must close the timing, setting its end, and put the status back to
            // start_mining.
            toy.leave();
            waitFor(() -> timing.end != 0);
            waitFor(() -> text(header(), R.id.fmh_tv_mining_status).equals(main.getString(R.string.start_mining)));
        } finally {
            // Robolectric keeps static state between tests, so the rig, the flag and the control
            // connection are reset here.
            ToyRig.release();
            DeviceCertifiedUtil.isMineableDedive = false;
            BluetoothContext.getInstance().getRemoteController().disconnect();
            System.clearProperty("guimi.control.port");
            control.stop();
        }
    }

    /** The widget package's rank adapter: taps on its start control go on with the rings' first animators. */
    @Test
    public void startTapsKeepTheRingAnimators() {
        // A plain activity serves as the context; the adapter with no data still shows its header
        // at position 0.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        MiningRankAdapter adapter = new MiningRankAdapter();
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View start = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.am_rl_start_mining);
        start.performClick();
        // The first tap creates the first ring animator, and the second tap must keep that same
        // object instead of making a new one.
        Object ring = ReflectionHelpers.getField(adapter, "circleAnimator1");
        assertNotNull(ring);
        start.performClick();
        assertSame(ring, ReflectionHelpers.getField(adapter, "circleAnimator1"));
    }

    @Test
    public void rankPagesEndAndComingBackDoesNotRepeatRows() throws Exception {
        // The loop adds eighteen users, phones 13900000010 to 13900000027. With the two seeded
        // users that makes 20 rank rows, plus the header for 21 items.
        for (int i = 10; i < 28; i++) {
            newMiner("139000000" + i);
        }
        login("13800000001", "guimi123");
        // the requests run at once: the tab's two first-page requests (creation and resume) are answered when it shows
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        openMiningTab();
        SmartRefreshLayout refresh = (SmartRefreshLayout) rank.getParent();
        waitFor(() -> rank.getAdapter().getItemCount() == 21);
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> !refresh.isLoading());
        assertEquals(21, rank.getAdapter().getItemCount());
        // The extra page added nothing, so no further load is offered.
        assertFalse(refresh.autoLoadMore());

        newMiner("13900000028");
        // Pausing and resuming the screen reloads the list, which offers a load again, and the one
        // new miner arrives as the 22nd item.
        controller.pause().resume();
        waitFor(() -> refresh.autoLoadMore());
        waitFor(() -> !refresh.isLoading());
        assertEquals(22, rank.getAdapter().getItemCount());
        assertFalse(refresh.autoLoadMore());
        // A second resume reloads only the first page and replaces the rows, so the count drops
        // back to 21 instead of growing.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, rank.getAdapter().getItemCount());

        // Twenty more users (29 to 48) bring the total to 41, so the next load adds a full page:
        // 21 + 20 = 41 items.
        for (int i = 29; i < 49; i++) {
            newMiner("139000000" + i);
        }
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> !refresh.isLoading());
        assertEquals(41, rank.getAdapter().getItemCount());
        // the network is down for one load: the next one asks for the same page
        loadMoreFailedThenAgain(refresh);
        // After the failed load, the retried page brings the one remaining user, giving 42 items.
        assertEquals(42, rank.getAdapter().getItemCount());
    }

    /** A user registered through the app's register request, who has mined some coin. */
    private void newMiner(String phone) throws Exception {
        // A one-element array serves as a flag the anonymous handler can set. It is cleared
        // between the two requests so the second wait is not met by the first answer.
        final boolean[] done = {false};
        AccountProcessor accounts = new AccountProcessor(RuntimeEnvironment.getApplication());
        JsonHttpResponseHandler answer = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                done[0] = true;
            }
        };
        accounts.requestCaptcha(answer, phone, 1);
        waitFor(() -> done[0]);
        done[0] = false;
        // sentCaptcha reads the code the server issued for this phone, so registration passes
        // without an SMS.
        accounts.register(answer, phone, server.sentCaptcha(phone), "pw123456");
        waitFor(() -> done[0]);
        // The mined amount is written straight into the server's record:
        // "13900000010".substring(9) is "10", giving "1.10", so each miner gets a different
        // amount.
        server.account(phone).addProperty("dig_wealth", "1." + phone.substring(9));
    }
}
