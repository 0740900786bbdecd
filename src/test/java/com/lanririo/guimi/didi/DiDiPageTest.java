/*
 * Tests the DIDI page that ModuleFragmentActivity shows when opened with buildIntent(1, app()):
 * the prices on its tabs, its settings rows, editing the extra message, and the checks that run in
 * turn before an order starts. Before each test the page is opened, and the test waits until the
 * config manager has a known free count and the settings list has bound its three rows; both come
 * from the server asynchronously, after DiDiTestBase has reset the free counts to -1. The helpers
 * click a tab or the start button and then idle the main looper, so that dialogs and started
 * activities become visible. grant() gives the three permissions the start button asks for.
 * Outcomes are read from the latest dialog or toast, from preferences, from the next started
 * activity, and from the order and pushes stored on the test server.
 */
package com.lanririo.guimi.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.service.VoiceCallService;
import com.lanririo.guimi.ui.DIDIOrderDetailSetting;
import com.lanririo.guimi.ui.DiDiExtraMsgActivity;
import com.lanririo.guimi.ui.DiDiMatchActivity;
import com.lanririo.guimi.ui.ModuleFragmentActivity;
import com.lanririo.guimi.ui.RechargeCenterActivity;
import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.vo.DIDIOrderGuideInfo;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.manager.DiDiConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The DIDI page as the me tab's row opens it: its tabs, settings, extra message and the start of an order. */
@RunWith(RobolectricTestRunner.class)
public class DiDiPageTest extends DiDiTestBase {
    private ActivityController<ModuleFragmentActivity> controller;
    private ModuleFragmentActivity page;

    @Before
    public void openThePage() throws Exception {
        // A video_status of "0" is what the third settings row later shows as off, with
        // switchStatus 0 in its guide info.
        server.account("13800000001").addProperty("video_status", "0");
        controller = Robolectric.buildActivity(ModuleFragmentActivity.class,
                ModuleFragmentActivity.buildIntent(1, app())).setup();
        page = controller.get();
        // A free count of -1 means the config has not loaded yet, so the wait needs both
        // conditions; a test that starts earlier would hit the "info failed" toast instead.
        waitFor(() -> DiDiConfigManager.getInstance().getDiDiVoiceFreeNum() >= 0 && settings().getChildCount() == 3);
    }

    private RecyclerView settings() {
        return (RecyclerView) page.findViewById(R.id.fd_rv_setting);
    }

    private void tab(int id) {
        page.findViewById(id).performClick();
        idle();
    }

    private void start() {
        // Clicking start runs the checks in order; whichever stops first decides what the test
        // sees, whether that is a permission request, nothing at all, a toast, a dialog or the
        // match page.
        page.findViewById(R.id.fdcb_tv_didi).performClick();
        idle();
    }

    private void grant() {
        // Without these permissions, start requests them (RECORD_AUDIO first) and does nothing
        // else; see theGatesStopTheStartInTheirOrder.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private Intent matchPageOpened() throws Exception {
        // The order is created on the server before the match page starts, so the start shows up
        // only after a round trip.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent match = next(page);
        assertEquals(DiDiMatchActivity.class.getName(), match.getComponent().getClassName());
        return match;
    }

    @Test
    public void tabsShowTheServersPricesAndTheSettingsOpenTheirPage() {
        // The voice tab is selected first; its price per minute of 10 matches the price that
        // DiDiTestBase.order uses for type 2, and video (20) and yuetiao (5) match types 3 and 4.
        assertEquals("10爱爱豆/分钟", text(page, R.id.ldcv_row1_tv));
        tab(R.id.fd_tab_video);
        assertEquals("20爱爱豆/分钟", text(page, R.id.ldcv_row1_tv));
        tab(R.id.fd_tab_yuetiao);
        assertEquals("5爱爱豆/分钟", text(page, R.id.ldcv_row1_tv));

        String[] expected = {"接收关注通知 开", "接收语音DIDI 开", "接收视频DIDI 关"};
        for (int i = 0; i < 3; i++) {
            View row = settings().getChildAt(i);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.text)).getText() + " "
                    + ((TextView) row.findViewById(R.id.status)).getText());
        }
        // The third row is the video switch. Its click carries a DIDIOrderGuideInfo with mode 3
        // and switchStatus 0, which is the off state set in openThePage.
        settings().getChildAt(2).performClick();
        Intent setting = next(page);
        assertEquals(DIDIOrderDetailSetting.class.getName(), setting.getComponent().getClassName());
        DIDIOrderGuideInfo info = (DIDIOrderGuideInfo) setting.getSerializableExtra("DIDI_SETTING_MODEL");
        assertEquals(3, info.mode);
        assertEquals(0, info.switchStatus);
    }

    @Test
    public void aVoiceOrderWithItsExtraMessageIsMadeOnTheServerAndMatched() throws Exception {
        page.findViewById(R.id.ldcv_row2_right_tv).performClick();
        Intent edit = next(page);
        // Robolectric only records the started intent, so the editor is built here from that
        // intent.
        DiDiExtraMsgActivity editor = Robolectric.buildActivity(DiDiExtraMsgActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.adem_et_msg)).setText("今晚聊聊");
        editor.getTitleBar().getRightButton().performClick();
        assertEquals("今晚聊聊", shadowOf(editor).getResultIntent().getStringExtra("extra_msg"));
        // No activity result is delivered back here. The resumed page still shows the text, so it
        // reaches the page through state that outlives the editor (DiDiTestBase clears
        // DiDiVoiceFragment.extraMsg before each test).
        controller.pause().resume();
        assertEquals("今晚聊聊", text(page, R.id.ldcv_row2_right_msg_tv));

        grant();
        start();
        // The free count is above 0 and no notice has been recorded for this account, so the
        // free-use notice comes before the order.
        assertEquals("你有一次免费DIDI语音通话的机会，本次不收平台费，通话仍按分钟计费", dialogMessage());
        clickDialog(R.id.dialog_confirm);
        DiDiOrder order = (DiDiOrder) matchPageOpened().getSerializableExtra("didi_order");
        // Order type 2 is voice; starting from the video tab gives 3 (see
        // theNoticeIsShownOncePerAccountAndKind).
        assertEquals(2, order.getOrder_type());
        JsonObject onServer = server.didi.order(order.getOrder_no());
        assertEquals("matching", onServer.get("state").getAsString());
        assertEquals("今晚聊聊", onServer.get("extra_msg").getAsString());
        // Creating the order also queues a didi_order push for the other account on the server.
        assertEquals("didi_order", server.didi.takePushes("100002").get(0).get("type").getAsString());
    }

    /** Each gate stops the start before the next: permissions, call switch, a running call, the free count. */
    @Test
    public void theGatesStopTheStartInTheirOrder() throws Exception {
        start();
        // No permissions have been granted yet, so the first check requests them, RECORD_AUDIO
        // first, and shows no dialog.
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        assertNull(ShadowDialog.getLatestDialog());

        grant();
        server.didi.voiceCallSwitch = 0;
        // The pause and resume make the page reload the config, which now has the voice switch
        // off. The wait confirms the reload before start is tried, and that start then stops
        // without a dialog.
        controller.pause().resume();
        waitFor(() -> DiDiConfigManager.getInstance().getDiDiConfig().getVoice_call_switch() == 0);
        start();
        server.didi.voiceCallSwitch = 1;
        controller.pause().resume();
        waitFor(() -> DiDiConfigManager.getInstance().getDiDiConfig().getVoice_call_switch() == 1);
        // A running voice call stops the start. The flag is cleared right after, so the later
        // checks are not blocked by it.
        VoiceCallService.isVoiceCall = true;
        start();
        VoiceCallService.isVoiceCall = false;
        assertNull(ShadowDialog.getLatestDialog());

        // A free count of -1 means unknown, so start shows a failure toast; no order is created
        // and so no push reaches the other account.
        DiDiConfigManager.getInstance().setDiDiVoiceFreeNum(-1);
        start();
        assertEquals("滴滴信息获取失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.didi.takePushes("100002").isEmpty());
    }

    /** The notice shows once per account and kind: the free one while a free use is left, then the charge one. */
    @Test
    public void theNoticeIsShownOncePerAccountAndKind() throws Exception {
        grant();
        // With no free use left, the notice shown is the charge one.
        server.account("13800000001").addProperty("voice_free_num", 0);
        controller.pause().resume();
        waitFor(() -> DiDiConfigManager.getInstance().getDiDiVoiceFreeNum() == 0);
        start();
        assertTrue(dialogMessage().startsWith("DIDI属于收费行为"));
        // The flag is stored per account: the suffix is the logged-in account, and the other
        // account's flag stays unset.
        assertTrue(PrefUtils.getBoolean("has_show_didi_voice_charge_100001", false));
        assertFalse(PrefUtils.getBoolean("has_show_didi_voice_charge_100002", false));
        ShadowDialog.getLatestDialog().dismiss();
        // Once the charge notice has been recorded, the next start shows no notice and goes
        // straight on to create the order.
        ShadowDialog.reset();
        start();
        matchPageOpened();

        tab(R.id.fd_tab_video);
        start();
        // The key for the video free notice has no underscore before the account, unlike the voice
        // keys; it is checked exactly as it is spelled.
        assertTrue(PrefUtils.getBoolean("has_show_didi_video_free100001", false));
        assertEquals("你有一次免费DIDI视频通话的机会，本次不收平台费，通话仍按分钟计费", dialogMessage());
        clickDialog(R.id.dialog_confirm);
        assertEquals(3, ((DiDiOrder) matchPageOpened().getSerializableExtra("didi_order")).getOrder_type());
    }

    /** Below one minute's cost only a recharge is offered; below three the user may go on. */
    @Test
    public void theBalanceIsCheckedAgainstOneAndThreeMinutes() throws Exception {
        grant();
        // Marking the free notice as shown keeps the notice out of the way, so the balance check
        // is the first dialog.
        PrefUtils.putBoolean("has_show_didi_voice_free_100001", true);
        // At 10 per minute, 9 coins do not cover one minute, so only the recharge offer shows.
        AccountHandler.getInstance().getLoginUser().setAiaiCoins(9);
        start();
        assertEquals("您的余额不足，是否充值？", dialogMessage());
        clickDialog(R.id.dialog_confirm);
        Intent recharge = next(page);
        assertEquals(RechargeCenterActivity.class.getName(), recharge.getComponent().getClassName());
        // The recharge screen is told that the voice DIDI page sent the user.
        assertEquals("DIDI_VOICE", recharge.getStringExtra("source"));

        // no member and no free use: the 20 fee counts, and an extra gift (10) too
        AccountHandler.getInstance().getLoginUser().setIsVip(0);
        DiDiConfigManager.getInstance().setDiDiVoiceFreeNum(0);
        PrefUtils.putBoolean("has_show_didi_voice_charge_100001", true);
        page.findViewById(R.id.ldcv_gift_tv).performClick();
        // One minute now costs 10 + the fee of 20 + the gift of 10 = 40, so 39 gets the recharge
        // offer. Three minutes cost 30 + 20 + 10 = 60, so 40 and 59 get the three-minute warning.
        AccountHandler.getInstance().getLoginUser().setAiaiCoins(39);
        start();
        assertEquals("您的余额不足，是否充值？", dialogMessage());
        AccountHandler.getInstance().getLoginUser().setAiaiCoins(40);
        start();
        assertEquals("您的当前余额不足3分钟的通话，是否充值？", dialogMessage());
        // In the three-minute warning, cancel is the button that opens the recharge screen, and
        // confirm goes on with the order.
        clickDialog(R.id.dialog_cancel);
        assertEquals(RechargeCenterActivity.class.getName(), next(page).getComponent().getClassName());
        AccountHandler.getInstance().getLoginUser().setAiaiCoins(59);
        start();
        clickDialog(R.id.dialog_confirm);
        // The order is made with the gift picked above, stored on the server as extra_id 1.
        assertEquals(1, server.didi.order(((DiDiOrder) matchPageOpened().getSerializableExtra("didi_order"))
                .getOrder_no()).get("extra_id").getAsInt());
    }
}
