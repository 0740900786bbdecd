/*
 * Tests the driver's side: the other account creates orders on the test server, and deliverPushes
 * hands the resulting pushes to the logged-in account while GameHallActivity is in front. Each
 * test checks which DiDiDialog shows, what taking or ignoring an order does on the server and to
 * the started activities, and the cases in which no dialog shows at all. DiDiOrderJpushManager's
 * static isWaittingHandleDiDiOrder is set while an order dialog waits for an answer, and a
 * 60-second timeout closes that dialog. The choreographer is paused so that idleFor can move the
 * clock up to that timeout without animation frames using it up.
 */
package com.lanririo.guimi.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanririo.guimi.R;
import com.lanririo.guimi.service.VoiceCallService;
import com.lanririo.guimi.ui.DiDiMatchActivity;
import com.lanririo.guimi.ui.GameHallActivity;
import com.lanririo.guimi.ui.VideoCallActivity;
import com.lanririo.guimi.ui.VoiceCallActivity;
import com.lanririo.guimi.ui.widget.DiDiDialog;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.manager.DiDiOrderJpushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The driver's side: an order pushed by the server while a page of the app is in front. */
@RunWith(RobolectricTestRunner.class)
public class IncomingOrderTest extends DiDiTestBase {
    private GameHallActivity page;

    @Before
    public void aPageIsInFront() {
        // the order dialog's looping animation would otherwise run the clock past its 60 s timeout
        ShadowChoreographer.setPaused(true);
        // The page is opened through DiDiTestBase.open so that it is destroyed after the test.
        page = open(GameHallActivity.class, new Intent(app(), GameHallActivity.class));
    }

    /** 100002 orders, the server pushes to 100001: the dialog (or nothing, null) that shows. */
    private Dialog pushed(JsonObject order) {
        // Clearing the recorded dialogs first means that a dialog left from an earlier push is
        // never returned. A dialog that exists but is not showing counts as none.
        ShadowDialog.reset();
        deliverPushes("100001");
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void aPushedOrderShowsAndTakingItOpensItsPage() throws Exception {
        // Each order type opens a different page once taken: 2 a voice call, 3 a video call, 4 the
        // match page.
        Object[][] kinds = {{2, VoiceCallActivity.class}, {3, VideoCallActivity.class}, {4, DiDiMatchActivity.class}};
        for (Object[] kind : kinds) {
            JsonObject order = order("13800000002", (Integer) kind[0]);
            Dialog dialog = pushed(order);
            assertTrue(dialog instanceof DiDiDialog);
            assertEquals("阿杰", ((TextView) dialog.findViewById(R.id.dd_tv_nickname)).getText().toString());
            // The gift line comes from the extra_id of 1 that DiDiTestBase.order sets.
            assertEquals("附加礼物：10爱爱豆", ((TextView) dialog.findViewById(R.id.dd_tv_didi_ext)).getText().toString());
            dialog.findViewById(R.id.dc_dialog_btn_ok).performClick();
            // Taking the order is a server round trip, so the started activity appears only after
            // it.
            waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
            Intent opened = next(page);
            assertEquals(((Class<?>) kind[1]).getName(), opened.getComponent().getClassName());
            assertFalse(opened.getBooleanExtra("is_passenger", true));
            assertEquals("100002", ((DiDiOrder) opened.getSerializableExtra("didi_order")).getAiai_num());
            String no = order.get("order_no").getAsString();
            // Taking the order records this account as its driver on the server and queues a
            // received push for the passenger.
            assertEquals("100001", server.didi.order(no).get("driver").getAsString());
            assertEquals("didi_order_received", server.didi.takePushes("100002").get(0).get("type").getAsString());
        }
    }

    @Test
    public void ignoringTellsTheServerAndTheDialogGoesAfterAMinute() throws Exception {
        JsonObject order = order("13800000002", 2);
        // Ignoring the order makes the server remove this account from the order's sent_to list,
        // and it also clears the waiting flag.
        pushed(order).findViewById(R.id.dc_dialog_btn_cancel).performClick();
        idle();
        waitFor(() -> server.didi.order(order.get("order_no").getAsString()).getAsJsonArray("sent_to").size() == 0);
        assertFalse(DiDiOrderJpushManager.isWaittingHandleDiDiOrder);

        order("13800000002", 3);
        Dialog dialog = pushed(order);
        assertTrue(DiDiOrderJpushManager.isWaittingHandleDiDiOrder);
        // Sixty seconds of looper time is the dialog's timeout; when it fires, both the dialog and
        // the waiting flag are gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(dialog.isShowing());
        assertFalse(DiDiOrderJpushManager.isWaittingHandleDiDiOrder);
    }

    /** An order closed early: its minute's end leaves the newer order's dialog showing, and it keeps out a third. */
    @Test
    public void anEarlierOrdersTimeoutLeavesTheNewerDialogShowing() throws Exception {
        pushed(order("13800000002", 2)).findViewById(R.id.dc_dialog_btn_cancel).performClick();
        idle();
        // The first order's timeout is still pending. The second order arrives 30 s later, so 31 s
        // more passes the first timeout (61 s) but not the second's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Dialog second = pushed(order("13800000002", 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The earlier timeout must close only its own dialog, so the newer dialog and its waiting
        // flag survive it.
        assertTrue(second.isShowing());
        assertTrue(DiDiOrderJpushManager.isWaittingHandleDiDiOrder);
        order("13800000002", 4);
        deliverPushes("100001");
        // While the second dialog is showing, a third pushed order opens no new dialog.
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    /** The driver takes the order and leaves the page (it no longer holds the DIDI context) before the answer. */
    @Test
    public void anOrderTakenJustBeforeThePageIsLeftStillOpensTheCall() throws Exception {
        pushed(order("13800000002", 2)).findViewById(R.id.dc_dialog_btn_ok).performClick();
        // Releasing the context before the server answers takes away the DIDI context the page
        // held; the call must still start from the page.
        DiDiOrderJpushManager.getInstance().releaseContext();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(VoiceCallActivity.class.getName(), next(page).getComponent().getClassName());
    }

    /** No order shows while one is on screen, a DIDI call runs, the user's own order matches, or no page can hold it. */
    @Test
    public void theDriverIsOfferedNoOrderWhileBusy() throws Exception {
        Dialog first = pushed(order("13800000002", 2));
        order("13800000002", 2);
        // A second order pushed while the first dialog shows is dropped, so the first stays the
        // latest dialog.
        deliverPushes("100001");
        assertSame(first, ShadowDialog.getLatestDialog());
        first.dismiss();

        VoiceCallService.isVoiceCall = true;
        // isVoiceCall alone, with no DIDI order, is a chat call: it blocks the call order of type
        // 3 but not the type 4 order below.
        assertNull(pushed(order("13800000002", 3)));
        // a chat call keeps out call orders only; a DIDI call keeps out every order
        Dialog remote = pushed(order("13800000002", 4));
        assertTrue(remote instanceof DiDiDialog);
        remote.dismiss();
        // Setting didiOrder turns the running call into a DIDI call, which blocks every kind of
        // order.
        VoiceCallService.didiOrder = myOrder(2);
        assertNull(pushed(order("13800000002", 4)));
        VoiceCallService.isVoiceCall = false;

        DiDiMatchActivity match = open(DiDiMatchActivity.class, DiDiMatchActivity.buildIntent(page, myOrder(4), 300));
        // While the user's own match page is open, no order is offered; cancelling it afterwards
        // ends that state before the next case.
        assertNull(pushed(order("13800000002", 4)));
        match.findViewById(R.id.adm_tv_cancel).performClick();

        page.finish();
        // Once the page is finishing, and also after the context is released, there is no page to
        // hold a dialog, so none shows.
        assertNull(pushed(order("13800000002", 4)));
        DiDiOrderJpushManager.getInstance().releaseContext();
        assertNull(pushed(order("13800000002", 4)));
    }

    @Test
    public void theCancelPushClosesTheDriversRemoteMatchPage() throws Exception {
        JsonObject order = order("13800000002", 4);
        pushed(order).findViewById(R.id.dc_dialog_btn_ok).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        DiDiMatchActivity match = open(DiDiMatchActivity.class, next(page));
        // On the driver's match page for a type 4 order, cancel is hidden.
        assertEquals(View.GONE, match.findViewById(R.id.adm_tv_cancel).getVisibility());
        // the passenger cancels before the taken order reaches them
        answer("cancel", "13800000002", order.get("order_no").getAsString());
        deliverPushes("100001");
        // The cancel push from the server finishes the driver's match page.
        assertTrue(match.isFinishing());
    }
}
