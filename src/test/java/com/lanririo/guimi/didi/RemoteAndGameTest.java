/*
 * Robolectric tests for the remote-order page and its settings screen, the remote tab of the
 * module page, and the game tab with its hall and undercover room, all run against the test server
 * from DiDiTestBase. Each test moves from screen to screen by taking the intent the current shadow
 * activity started and opening it, so every step uses the intent the app itself built. The helpers
 * open the module page on a chosen tab, space out taps so throttled buttons accept them, send an
 * intent through a Parcel the way the system does, and read the model the settings button hands
 * over.
 */
package com.lanririo.guimi.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.BindPhoneActivity;
import com.lanririo.guimi.ui.DIDIOrderDetailSetting;
import com.lanririo.guimi.ui.DiDiMatchActivity;
import com.lanririo.guimi.ui.DiDiYueTiaoActivity;
import com.lanririo.guimi.ui.GameExitDialog;
import com.lanririo.guimi.ui.GameHallActivity;
import com.lanririo.guimi.ui.GameReconnectedDialog;
import com.lanririo.guimi.ui.H5Activity;
import com.lanririo.guimi.ui.ModuleFragmentActivity;
import com.lanririo.guimi.ui.RemoteAuthActivity;
import com.lanririo.guimi.ui.UndercoverRoomActivity;
import com.lanririo.guimi.vo.DIDIOrderGuideInfo;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.manager.DiDiConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The remote (约跳) page and tab, and the game tab with its hall and room. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAndGameTest extends DiDiTestBase {

    /**
     * The config manager's free-voice count becoming non-negative is the signal that the config
     * has loaded before the tab is tapped. After the tap, idle() applies the tab switch, and then
     * the tab's main button is pressed. The caller reads whatever that button started.
     */
    private ModuleFragmentActivity didiPage(int tab) throws Exception {
        ModuleFragmentActivity page = open(ModuleFragmentActivity.class, ModuleFragmentActivity.buildIntent(1, app()));
        waitFor(() -> DiDiConfigManager.getInstance().getDiDiVoiceFreeNum() >= 0);
        page.findViewById(tab).performClick();
        idle();
        page.findViewById(R.id.fdcb_tv_didi).performClick();
        return page;
    }

    /** ButterKnife enables taps again from the main looper; the hall takes a room tap once per half second (wall clock). */
    private static void nextTap() throws InterruptedException {
        idle();
        // 600 ms leaves room over the 500 ms window. The throttle reads the real clock, which
        // idling the looper does not advance, so a real sleep is needed.
        Thread.sleep(600);
    }

    /** The intent as Android hands it over: extras are copies. */
    private static Intent delivered(Intent intent) {
        // The parcel is written, rewound to position 0 and read back. Without setDataPosition(0),
        // createFromParcel would start reading at the end of the written data.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** The settings button: the page it opens (kept in intent) and the switch model it hands over. */
    private static DIDIOrderGuideInfo settings(DiDiYueTiaoActivity page, Intent[] intent) {
        // Every call taps again and takes the next started-for-result intent. It is stored in
        // intent[0] so the caller can later answer that same request, and an array is used because
        // lambdas may capture only effectively final locals.
        page.getTitleBar().getRightButton().performClick();
        intent[0] = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(DIDIOrderDetailSetting.class.getName(), intent[0].getComponent().getClassName());
        return (DIDIOrderGuideInfo) intent[0].getSerializableExtra("DIDI_SETTING_MODEL");
    }

    @Test
    public void theRemotePageShowsItsConfigAndTheSettingsResultFlipsItsSwitch() throws Exception {
        JsonObject account = server.account("13800000001");
        // yt_status "0" starts the switch off. The yt_comment JSON uses unquoted keys and single
        // quotes, which Gson's lenient JsonParser accepts.
        account.addProperty("yt_status", "0");
        account.add("yt_comment", JsonParser.parseString(
                "{avg_star:4.5,comment_total:3,finish_label:[{label_content:'准时',label_id:1,comment_total:2}]}"));
        DiDiYueTiaoActivity page = open(DiDiYueTiaoActivity.class, new Intent(app(), DiDiYueTiaoActivity.class));
        Intent[] setting = {null};
        // The button is tapped repeatedly until the model carries times 3, so the server's answer
        // is already applied before mode and switch status are checked.
        waitFor(() -> settings(page, setting).times == 3);
        assertEquals(4, settings(page, setting).mode);
        assertEquals(0, settings(page, setting).switchStatus);

        // The detail page gets a parcelled copy of the request intent, so its model is not the
        // object the test holds.
        DIDIOrderDetailSetting detail = open(DIDIOrderDetailSetting.class, delivered(setting[0]));
        // The expected text is built from avg_star 4.5, comment_total 3 and the single label "准时"
        // with its count of 2.
        assertEquals("平均评分 4.5，共 3 条评价\n准时 (2)", text(detail, R.id.adods_tv_comment));
        detail.findViewById(R.id.adods_tv_switch).performClick();
        // Once the detail page sets result code 22, the server account's yt_status has changed
        // from "0" to "1".
        waitFor(() -> shadowOf(detail).getResultCode() == 22);
        assertEquals("1", account.get("yt_status").getAsString());
        // The detail page's result intent is fed back to the remote page as the answer to the same
        // request. The next tap on the settings button then shows switchStatus 1.
        shadowOf(page).receiveResult(setting[0], 22, shadowOf(detail).getResultIntent());
        assertEquals(1, settings(page, setting).switchStatus);
    }

    @Test
    public void theRemoteTabOrdersDirectlyAndTheTakenOrderOpensTheRemoteSession() throws Exception {
        ModuleFragmentActivity page = didiPage(R.id.fd_tab_yuetiao);
        // The tab's order is placed through the server asynchronously, so the test waits until the
        // matching page has actually been started.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent match = next(page);
        DiDiOrder order = (DiDiOrder) match.getSerializableExtra("didi_order");
        assertEquals(4, order.getOrder_type());
        DiDiMatchActivity matching = open(DiDiMatchActivity.class, match);

        // A second account takes the order on the server, and the pushes for user 100001 are
        // delivered. The matching page then opens the remote auth page, passing an order whose
        // aiai number is 100001, and finishes itself.
        answer("receive", "13800000002", order.getOrder_no());
        deliverPushes("100001");
        Intent remote = next(matching);
        assertEquals(RemoteAuthActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals("100001", ((DiDiOrder) remote.getSerializableExtra("didi_order")).getAiai_num());
        assertTrue(matching.isFinishing());
    }

    @Test
    public void theGameTabOpensTheHallWhoseButtonsOpenTheRulesAndTheRooms() throws Exception {
        ModuleFragmentActivity page = didiPage(R.id.fd_tab_game);
        assertEquals(GameHallActivity.class.getName(), next(page).getComponent().getClassName());

        // The hall is opened with a fresh intent rather than the started one, because only its
        // target class matters here.
        GameHallActivity hall = open(GameHallActivity.class, new Intent(page, GameHallActivity.class));
        hall.findViewById(R.id.rule_tx).performClick();
        Intent rules = next(hall);
        assertEquals(H5Activity.class.getName(), rules.getComponent().getClassName());
        assertTrue(rules.getStringExtra("to_url").endsWith("/static/Help/UndercoverHelp.html"));
        // Each row holds a button id, the game_model_key it should put in the room intent, and the
        // string resource the room shows for that mode. Voice maps to 1 and text maps to 2.
        int[][] buttons = {{R.id.voice_btn, 1, R.string.game_mode_voice}, {R.id.txt_btn, 2, R.string.game_mode_text}};
        for (int[] button : buttons) {
            // nextTap() runs before every room tap, so the previous tap's half-second window has
            // passed.
            nextTap();
            hall.findViewById(button[0]).performClick();
            Intent room = next(hall);
            assertEquals(UndercoverRoomActivity.class.getName(), room.getComponent().getClassName());
            assertEquals(button[1], room.getIntExtra("game_model_key", 0));
            UndercoverRoomActivity opened = open(UndercoverRoomActivity.class, room);
            assertEquals(hall.getString(button[2]), text(opened, R.id.aur_tv_mode));
        }

        // An empty bound phone makes both the hall's room button and the module page's button
        // start BindPhoneActivity instead of the usual target.
        AccountHandler.getInstance().getLoginUser().setBindPhone("");
        nextTap();
        hall.findViewById(R.id.voice_btn).performClick();
        assertEquals(BindPhoneActivity.class.getName(), next(hall).getComponent().getClassName());
        page.findViewById(R.id.fdcb_tv_didi).performClick();
        assertEquals(BindPhoneActivity.class.getName(), next(page).getComponent().getClassName());
    }

    @Test
    public void leavingTheRoomAsksAndALostNetworkShowsTheReconnectDialog() {
        UndercoverRoomActivity room = open(UndercoverRoomActivity.class,
                new Intent(app(), UndercoverRoomActivity.class).putExtra("game_model_key", 1));
        // a dialog never shown (the network was never lost) may be dismissed, as a room's cleanup does
        new GameReconnectedDialog(room).dismiss();
        // Setting the active network to null and sending the connectivity broadcast simulates
        // losing the network.
        ConnectivityManager network = (ConnectivityManager) room.getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(null);
        room.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The main looper is advanced 200 ms in 10 ms steps, so delayed work posted by the
        // broadcast handler also runs.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameReconnectedDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Pressing exit on the reconnect dialog finishes the room.
        ShadowDialog.getLatestDialog().findViewById(R.id.reconnet_exit_tx).performClick();
        assertTrue(room.isFinishing());

        // This second room is opened without a game_model_key. Back only shows the exit dialog,
        // and the room finishes only after the dialog's confirm is tapped.
        UndercoverRoomActivity again = open(UndercoverRoomActivity.class,
                new Intent(app(), UndercoverRoomActivity.class));
        again.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameExitDialog);
        assertFalse(again.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.game_exit_confirm).performClick();
        assertTrue(again.isFinishing());
    }
}
