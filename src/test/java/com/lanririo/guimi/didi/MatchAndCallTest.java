/*
 * Tests the passenger's side of an order and the call it leads to. The user's own order is shown
 * on DiDiMatchActivity, and the driver takes it on the server; the delivered push then starts
 * VoiceCallActivity, the order begins billing, and VoiceCallService's statics are set. Hanging up
 * and destroying the service closes the order and moves the coins. The tests also cover the match
 * page's tips over time, its handling of back, cancelling, a bill answer that arrives after the
 * page is destroyed, and the driver's remote match page. after() moves the page's private
 * startTime back by reflection, because the page counts against the wall clock and not against
 * Robolectric's looper clock.
 */
package com.lanririo.guimi.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.lanririo.guimi.R;
import com.lanririo.guimi.service.VoiceCallService;
import com.lanririo.guimi.ui.DiDiMatchActivity;
import com.lanririo.guimi.ui.VoiceCallActivity;
import com.lanririo.guimi.vo.gson.DiDiOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** The passenger's match page, the match completed by the driver's taking the order, and the call it opens. */
@RunWith(RobolectricTestRunner.class)
public class MatchAndCallTest extends DiDiTestBase {

    /** The page's clock is the wall clock: its start is moved back by the seconds that pass. */
    private static void after(DiDiMatchActivity page, int seconds) throws Exception {
        Field start = DiDiMatchActivity.class.getDeclaredField("startTime");
        start.setAccessible(true);
        // With the start moved back by the given seconds, the page's next tick shows that elapsed
        // time; for 62 the text must read 01:02 or 01:03.
        start.set(page, System.currentTimeMillis() - seconds * 1000L);
        // the next tick may come a second later
        waitFor(() -> text(page, R.id.adm_tv_time).matches(String.format("%02d:(%02d|%02d)", seconds / 60, seconds % 60, seconds % 60 + 1)));
    }

    @Test
    public void theDriverTakingTheOrderStartsTheBillAndTheCallWhoseEndClosesTheOrder() throws Exception {
        DiDiOrder order = myOrder(2);
        DiDiMatchActivity match = open(DiDiMatchActivity.class, DiDiMatchActivity.buildIntent(app(), order, 300));
        // The driver takes the order on the server, and the push tells the passenger's page about
        // it.
        answer("receive", "13800000002", order.getOrder_no());
        deliverPushes("100001");

        waitFor(() -> shadowOf(match).peekNextStartedActivity() != null);
        Intent call = next(match);
        assertEquals(VoiceCallActivity.class.getName(), call.getComponent().getClassName());
        // The call id is the order number with "call" in front.
        assertEquals("call" + order.getOrder_no(), call.getStringExtra("call_id"));
        assertTrue(match.isFinishing());
        assertEquals("billing", server.didi.order(order.getOrder_no()).get("state").getAsString());
        assertEquals(10, VoiceCallService.callPrice);
        // The passenger has 120 coins; minus the gift of 10 that leaves 110, which at 10 a minute
        // is 11 minutes, or 660 s. The assertion expects 30 s less, 630.
        assertEquals((120 - 10) / 10 * 60 - 30, VoiceCallService.canCallTime);

        VoiceCallActivity page = open(VoiceCallActivity.class, call);
        assertEquals("阿杰", text(page, R.id.ac_tv_name));
        ServiceController<VoiceCallService> service = Robolectric.buildService(VoiceCallService.class,
                shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After 61 s of looper time, the call timer must read about one minute (00:5x or 01:0x).
        assertTrue(text(page, R.id.ac_tv_time).matches("00:5\\d|01:0\\d"));

        page.findViewById(R.id.ac_tv_hangup).performClick();
        assertEquals(VoiceCallService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // Stopping the service is only recorded, so destroy is called by hand to run its teardown,
        // which closes the order on the server.
        service.destroy();
        waitFor(() -> "closed".equals(server.didi.order(order.getOrder_no()).get("state").getAsString()));
        // the gift and the minute begun (by the server's clock), 10 a minute, go to the driver
        assertEquals(100, server.account("13800000001").get("aiai_coins").getAsInt());
        assertEquals(200 + 20, server.account("13800000002").get("aiai_coins").getAsInt());
        assertFalse(VoiceCallService.isVoiceCall);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theMatchPageCountsWithItsTipsSwallowsBackAndCancelsOnTheServer() throws Exception {
        DiDiOrder order = myOrder(2);
        DiDiMatchActivity page = open(DiDiMatchActivity.class, DiDiMatchActivity.buildIntent(app(), order, 300));
        // isMatching is static and stays true while the page lives, which is why DiDiTestBase
        // destroys every page it opened.
        assertTrue(DiDiMatchActivity.isMatching());
        after(page, 29);
        assertEquals("正在为你匹配…", text(page, R.id.adm_tv_tips));
        after(page, 62);
        // At 62 s the busy tip shows; by 65 s the matching tip is back.
        assertEquals("附近的人有点忙，再等等吧…", text(page, R.id.adm_tv_tips));
        after(page, 65);
        assertEquals("正在为你匹配…", text(page, R.id.adm_tv_tips));

        // Back is consumed and the page stays open; only the cancel button leaves it.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.isFinishing());
        page.findViewById(R.id.adm_tv_cancel).performClick();
        assertTrue(page.isFinishing());
        waitFor(() -> "cancelled".equals(server.didi.order(order.getOrder_no()).get("state").getAsString()));
        // The driver's first push is the new order, so the cancel push is the second one.
        assertEquals("didi_order_cancel", server.didi.takePushes("100002").get(1).get("type").getAsString());
    }

    /** The passenger cancels while the bill's start is on its way: its answer finds the page gone and shows nothing. */
    @Test
    public void aBillAnswerAfterThePageIsGoneShowsNothing() throws Exception {
        DiDiOrder order = myOrder(2);
        // The controller is built here, not through open(), because this test destroys the page
        // itself.
        ActivityController<DiDiMatchActivity> controller = Robolectric.buildActivity(DiDiMatchActivity.class,
                DiDiMatchActivity.buildIntent(app(), order, 300)).setup();
        answer("receive", "13800000002", order.getOrder_no());
        ShadowDialog.reset();
        // RxAndroid hands a crash on the main thread to its uncaught-exception handler (a device ends the app)
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        Throwable[] crash = {null};
        // The handler records any crash instead of ending the test thread's run, so the test can
        // assert that none happened.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // the server answers the bill's start and the cancel only once the page is destroyed
        synchronized (server.didi) {
            // Holding the server's lock keeps both answers waiting until the page is cancelled and
            // destroyed.
            deliverPushes("100001");
            controller.get().findViewById(R.id.adm_tv_cancel).performClick();
            controller.pause().stop().destroy();
        }
        // Once the lock is released, the test waits until the server has applied at least one of
        // the two requests.
        waitFor(() -> server.didi.order(order.getOrder_no()).get("state").getAsString().matches("billing|cancelled"));
        // The short sleep gives the other answer time to arrive and post its work, and the idle
        // then runs that work on the main thread.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The previous handler is put back before the assertions, so a failing assertion does not
        // leave the recording handler in place.
        Thread.currentThread().setUncaughtExceptionHandler(before);
        assertNull(crash[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theDriversMatchPageHidesCancelForTenSecondsAndConnects() throws Exception {
        DiDiOrder order = myOrder(4);
        ActivityController<DiDiMatchActivity> controller = Robolectric.buildActivity(DiDiMatchActivity.class,
                DiDiMatchActivity.buildDiDiYtDriverIntent(app(), order)).create().start().resume();
        DiDiMatchActivity page = controller.get();
        // The driver's match page hides cancel at first and shows it once 10 s of looper time have
        // passed.
        assertEquals(View.GONE, page.findViewById(R.id.adm_tv_cancel).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, page.findViewById(R.id.adm_tv_cancel).getVisibility());
        after(page, 30);
        // At 30 s the driver's page shows the connecting tip.
        assertEquals("正在连接…", text(page, R.id.adm_tv_tips));
        page.findViewById(R.id.adm_tv_cancel).performClick();
        assertTrue(page.isFinishing());
        // The driver's cancel closes only the page; the order on the server stays in matching.
        assertEquals("matching", server.didi.order(order.getOrder_no()).get("state").getAsString());
        controller.pause().stop().destroy();
    }
}
