/*
 * Drives the red-packet and gift-pack screens under Robolectric against the test server of
 * ServerTestBase, switching between two logged-in accounts that act as sender and receiver.
 * groupSend fills in the group send screen. A test taps send, waits for the screen to finish and
 * reads the new packet's order id from its result intent. grabScreen opens the grab screen for an
 * id and waits until it has loaded, grab taps its button, and details follows the intent the
 * tapped screen started into the info screen. Assertions check shown texts, button visibility and
 * the balances the server keeps.
 */
package com.lanririo.guimi.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.Define;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.ui.ChainSendRedPacketActivity;
import com.lanririo.guimi.ui.GiftPackGetActivity;
import com.lanririo.guimi.ui.GiftPackInfoActivity;
import com.lanririo.guimi.ui.GiftPackSendActivity;
import com.lanririo.guimi.ui.GiftPacktFilterActivity;
import com.lanririo.guimi.ui.H5Activity;
import com.lanririo.guimi.vo.gson.ChainRedPacketSendInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest extends ServerTestBase {

    /**
     * Reads the shown text of a view; the cast assumes the id names a TextView, so any other view
     * type fails with a ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The grab screen of a packet as a red-packet message opens it, once its info is in. */
    private GiftPackGetActivity grabScreen(String id, String placeId, boolean chain, boolean scheme) throws Exception {
        // Place type 2 with the group id as place id addresses the packet the way groupSend's
        // group send does; the two flags pick the chain-packet and flexible-scheme modes of the
        // screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftPackGetActivity.class).putExtra("id", id)
                .putExtra("place_type", 2).putExtra("place_id", placeId)
                .putExtra("is_chain_red_packet", chain).putExtra("is_flexible_scheme", scheme);
        GiftPackGetActivity get = Robolectric.buildActivity(GiftPackGetActivity.class, intent).setup().get();
        // Waiting on finishing as well lets the helper return for a screen that closes itself
        // instead of showing its content.
        waitFor(() -> get.findViewById(R.id.content).getVisibility() == View.VISIBLE || get.isFinishing());
        return get;
    }

    private void grab(GiftPackGetActivity get) throws Exception {
        get.findViewById(R.id.get).performClick();
        // In these tests a tap either closes the screen or ends in an error that hides the button
        // (INVISIBLE), so either condition ends the wait.
        waitFor(() -> get.isFinishing() || get.findViewById(R.id.get).getVisibility() != View.VISIBLE);
    }

    private GiftPackInfoActivity details(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next launch; checking its class first gives a clear failure when some other screen was
        // started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(GiftPackInfoActivity.class.getName(), next.getComponent().getClassName());
        GiftPackInfoActivity info = Robolectric.buildActivity(GiftPackInfoActivity.class, next).setup().get();
        ListView list = (ListView) info.findViewById(R.id.list);
        // The screen counts as loaded once its list has a row and the loading layout is no longer
        // visible; reading earlier could see an empty header.
        waitFor(() -> list.getAdapter().getCount() > 0 && info.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
        return info;
    }

    private static String header(GiftPackInfoActivity info, int id) {
        ListView list = (ListView) info.findViewById(R.id.list);
        // The header is adapter row 0, inflated afresh with no view to recycle, so it reflects the
        // adapter's current data.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    /** The group send screen of 13800000002 for group 10001 (2 members), amount 3 and number 1 typed. */
    private ChainSendRedPacketActivity groupSend() throws Exception {
        // groupSend always starts as the sending account, so callers that grab must log in as the
        // other account afterwards.
        login("13800000002", "guimi456");
        // Type key 2 and a member count of 2 set up a group packet; the count is the one the
        // filter's all-members label shows.
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), ChainSendRedPacketActivity.class).putExtra("type_key", 2)
                .putExtra(GiftPackSendActivity.EXTRA_GROUP_ID, "10001").putExtra(GiftPackSendActivity.EXTRA_GROUP_MEMBER_COUNT, 2);
        ChainSendRedPacketActivity send = Robolectric.buildActivity(ChainSendRedPacketActivity.class, ask).setup().get();
        ((EditText) send.findViewById(R.id.amount_txt)).setText("3");
        ((EditText) send.findViewById(R.id.number_txt)).setText("1");
        // Runs whatever the typed text queued on the main looper, so the send button's state is
        // settled before callers read it.
        shadowOf(Looper.getMainLooper()).idle();
        return send;
    }

    /** The member filter answering "all members" before any partial choice leaves the send button on. */
    @Test
    public void allMembersChosenFirstKeepsSendOn() throws Exception {
        ChainSendRedPacketActivity send = groupSend();
        assertTrue(send.findViewById(R.id.btn).isEnabled());
        send.findViewById(R.id.join_member_txt).performClick();
        // The filter is started for a result, so the shadow records it with its request instead of
        // running it.
        ShadowActivity.IntentForResult filter = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(GiftPacktFilterActivity.class.getName(), filter.intent.getComponent().getClassName());
        // Feeds the select-all answer straight back with no partial choice made first, which is
        // the order this test guards.
        shadowOf(send).receiveResult(filter.intent, Activity.RESULT_OK, new Intent().putExtra(GiftPacktFilterActivity.EXTRA_SELECT_ALL, true));
        assertEquals("全部成员（2人）", text(send, R.id.join_member_txt));
        assertTrue(send.findViewById(R.id.btn).isEnabled());
    }

    /** Closed right after the tap, before its grab answers, the grab screen's button stops flipping. */
    @Test
    public void closingTheGrabScreenStopsTheFlip() throws Exception {
        ChainSendRedPacketActivity send = groupSend();
        // One share of amount 3 is sent; the screen finishes once the send has gone through.
        send.findViewById(R.id.btn).performClick();
        waitFor(send::isFinishing);
        // The order id comes from the serialized send info the screen puts in its result intent.
        String id = ((ChainRedPacketSendInfo) shadowOf(send).getResultIntent().getSerializableExtra("chain_red_packet")).getResult().getRed_order_id();
        // The grab screen is opened as the other account.
        login("13800000001", "guimi123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftPackGetActivity.class).putExtra("id", id)
                .putExtra("place_type", 2).putExtra("place_id", "10001").putExtra("is_chain_red_packet", true);
        // Keeps the controller rather than the activity, so the test can drive the lifecycle
        // itself.
        ActivityController<GiftPackGetActivity> screen = Robolectric.buildActivity(GiftPackGetActivity.class, intent).setup();
        View button = screen.get().findViewById(R.id.get);
        waitFor(() -> screen.get().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        button.performClick();
        screen.pause().stop().destroy(); // before the grab is sent, 500 ms after the tap
        // Reads the private field "animator" by reflection, so renaming that field in
        // GiftPackGetActivity breaks this test.
        ObjectAnimator flip = ReflectionHelpers.getField(screen.get(), "animator");
        // The state is taken before the cleanup below, because end() changes whether the animator
        // counts as started.
        boolean flipping = flip.isStarted();
        flip.removeAllListeners(); // a flip left running keeps the main looper's frames going for ever
        // With its listeners dropped first, ending the animator runs none of the screen's
        // callbacks on the destroyed activity.
        flip.end();
        assertFalse(flipping);
    }

    /**
     * The server's grab errors: 80000035 (grabbed already) opens the details, 80000034 (none
     * left) and 80000038 (over 24 hours) say so and hide the button.
     */
    @Test
    public void grabErrorCodes() throws Exception {
        ChainSendRedPacketActivity send = groupSend();
        send.findViewById(R.id.btn).performClick();
        waitFor(send::isFinishing);
        String id = ((ChainRedPacketSendInfo) shadowOf(send).getResultIntent().getSerializableExtra("chain_red_packet")).getResult().getRed_order_id();

        // Opened while still logged in as the sender and left loaded; its button is tapped only
        // after the receiver has taken the single share.
        GiftPackGetActivity late = grabScreen(id, "10001", true, false);
        login("13800000001", "guimi123");
        // Two screens on the same packet for the receiver: the first grab takes the only share,
        // and the second, tapped after it, gets the already-grabbed answer.
        GiftPackGetActivity first = grabScreen(id, "10001", true, false);
        GiftPackGetActivity again = grabScreen(id, "10001", true, false);
        grab(first);
        // Once the single share is taken, both accounts' chain balances on the server have moved.
        assertEquals("17", server.account("13800000002").get("chain_balance").getAsString());
        assertEquals("103", server.account("13800000001").get("chain_balance").getAsString());
        grab(again);
        // The already-grabbed answer must have started the info screen.
        details(again);

        login("13800000002", "guimi456");
        // Back as the sender, the screen loaded earlier now finds no share left.
        grab(late);
        assertEquals("手慢了，红包抢光了", text(late, R.id.desc));
        assertEquals(View.INVISIBLE, late.findViewById(R.id.get).getVisibility());

        // gift pack 3 was sent 30 hours ago
        login("13800000001", "guimi123");
        // Pack 3 is a plain gift pack (chain flag off), past the 24-hour limit.
        GiftPackGetActivity expired = grabScreen("3", "10001", false, false);
        grab(expired);
        assertEquals(expired.getString(R.string.get_gift_pack_timeout), text(expired, R.id.desc));
        assertEquals(View.INVISIBLE, expired.findViewById(R.id.get).getVisibility());
        // its sender is told the rest went back
        expired.findViewById(R.id.detail).performClick();
        // Opened from the detail link as that pack's sender, the details show the notice that the
        // rest was taken back.
        GiftPackInfoActivity info = details(expired);
        assertEquals(View.VISIBLE, info.findViewById(R.id.timeout).getVisibility());
        assertEquals(info.getString(R.string.gift_pack_timeout_sys_recycle), text(info, R.id.timeout));
    }

    /** A gift pack and a flexible scheme: exclusive packets are view-only, a grab shows the share got. */
    @Test
    public void giftPackAndFlexibleSchemeModes() throws Exception {
        login("13800000002", "guimi456");
        // Pack 2 is opened with place id 0, outside any group, as an account it is not meant for;
        // the button then only offers viewing.
        GiftPackGetActivity notMine = grabScreen("2", "0", false, false);
        assertEquals("查看", text(notMine, R.id.get));
        assertEquals(notMine.getString(R.string.private_gift_can_not_get), text(notMine, R.id.detail));
        // Tapping the view-only button opens the details instead of grabbing, which details
        // checks.
        notMine.findViewById(R.id.get).performClick();
        details(notMine);

        login("13800000001", "guimi123");
        GiftPackGetActivity pack = grabScreen("1", "10001", false, false);
        assertEquals("玫瑰送给大家", text(pack, R.id.desc));
        grab(pack);
        GiftPackInfoActivity info = details(pack);
        // Only the prefix of the header's number line is fixed; the count after it may vary.
        assertTrue(header(info, R.id.number).startsWith("玫瑰×"));
        // The title bar's right button opens the help page in H5Activity, with Define.redHelpUrl
        // under the "to_url" extra.
        info.getTitleBar().getRightButton().performClick();
        Intent help = shadowOf(info).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), help.getComponent().getClassName());
        assertEquals(Define.redHelpUrl, help.getStringExtra("to_url"));

        // The coin balance is read before the grab, so the gain can be checked against what the
        // header reports.
        int coins = server.account("13800000001").get("aiai_coins").getAsInt();
        // The same pack 1 opened with the flexible-scheme flag gets a different button label.
        GiftPackGetActivity scheme = grabScreen("1", "10001", false, true);
        assertEquals("拆红包", text(scheme, R.id.get));
        grab(scheme);
        info = details(scheme);
        String got = header(info, R.id.number);
        assertTrue(got, got.startsWith("爱爱豆×"));
        // The header text after its four-character prefix is the number of coins got, so a share
        // of 5 on 100 coins must leave 105.
        assertEquals(coins + Integer.parseInt(got.substring(4)), server.account("13800000001").get("aiai_coins").getAsInt());
    }
}
