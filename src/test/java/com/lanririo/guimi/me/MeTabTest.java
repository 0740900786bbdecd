/*
 * Tests the "me" tab of MainActivity, the fragment tagged "3", against the test server. Before
 * each test, the setup logs in and builds MainActivity through a controller kept for later pause
 * and resume. It then waits for the config to store share_icon and for the share row to get its
 * text, and only after that takes the tab's view. That order matters because the config rebuilds
 * the tab, which would leave a view taken earlier stale. row and text read child views of that
 * fetched view. The tests cover header refresh on resume, tip markers, the target of each row, the
 * share menu for each app, avatar upload after cropping, the wallet's chain balance, logout, and
 * setting the voice price.
 */
package com.lanririo.guimi.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.event.BindeMineStatusChange;
import com.lanririo.guimi.ui.AboutActivity;
import com.lanririo.guimi.ui.CommonSetActivity;
import com.lanririo.guimi.ui.FeedBackNavigationActivity;
import com.lanririo.guimi.ui.GameLobbyActivity;
import com.lanririo.guimi.ui.GrowthCenterActivity;
import com.lanririo.guimi.ui.H5Activity;
import com.lanririo.guimi.ui.LoginActivity;
import com.lanririo.guimi.ui.MainActivity;
import com.lanririo.guimi.ui.ModuleFragmentActivity;
import com.lanririo.guimi.ui.MyJoyActivity;
import com.lanririo.guimi.ui.MyWalletActivity;
import com.lanririo.guimi.ui.RechargeCenterActivity;
import com.lanririo.guimi.ui.ServiceCenterNewActivity;
import com.lanririo.guimi.ui.SinaActivity;
import com.lanririo.guimi.ui.UserInfoActivity;
import com.lanririo.guimi.ui.VoiceCallPriceSetActivity;
import com.lanririo.guimi.ui.fragments.SettingFragment;
import com.lanririo.guimi.ui.widget.SimpleInfoItemView;
import com.lanririo.guimi.util.PrefUtils;
import com.tencent.tauth.Tencent;
import com.xaa.csmall.ui.CsStagingMallActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends ServerTestBase {
    /**
     * The controller is kept so tests can pause and resume the activity, which makes the tab
     * reload from the server.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * This view is taken only after the config has rebuilt the tab. A later rebuild would need it
     * to be fetched again.
     */
    private View me;

    @Before
    public void openTheMeTab() throws Exception {
        login("13800000001", "guimi123");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitFor(() -> PrefUtils.getString("share_icon", "").length() > 0);
        // the config at start built the tab again
        me = main.getSupportFragmentManager().findFragmentByTag("3").getView();
        // The share row's text is filled in asynchronously after the rebuild, so waiting for it
        // means the tab is fully populated.
        waitFor(() -> row(R.id.fs_view_share).getTvContent().getText().length() > 0);
    }

    private SimpleInfoItemView row(int id) {
        return (SimpleInfoItemView) me.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) me.findViewById(id)).getText().toString();
    }

    @Test
    public void headerShowsTheUserAndIsRefreshedFromTheServerOnResume() throws Exception {
        assertEquals("小蜜", text(R.id.fs_txt_aaName));
        assertTrue(text(R.id.fs_txt_aaNum).endsWith("100001"));
        assertEquals(View.VISIBLE, me.findViewById(R.id.fs_img_vip).getVisibility());
        // The recharge row shows the account's balance of 120 followed by the aiai_coin string.
        assertEquals("120" + main.getString(R.string.aiai_coin), row(R.id.fs_view_recharge_center).getTvContent().getText().toString());

        // Only the server changes here. Pause and resume make the tab fetch the account again,
        // which updates both the header and the login user's nickname.
        server.account("13800000001").addProperty("nick_name", "小蜜蜂");
        controller.pause().resume();
        waitFor(() -> text(R.id.fs_txt_aaName).equals("小蜜蜂"));
        assertEquals("小蜜蜂", AccountHandler.getInstance().getLoginUser().getNickName());
    }

    @Test
    public void aTipShowsWhileTheServersVersionIsNewerThanTheStoredOne() throws Exception {
        TextView recharge = row(R.id.fs_view_recharge_center).getTvContent();
        // Index 2 of getCompoundDrawables() is the right-hand drawable, which marks the tip on the
        // recharge row.
        assertNotNull(recharge.getCompoundDrawables()[2]);
        assertEquals("分享得奖励", row(R.id.fs_view_share).getTvContent().getText().toString());

        me.findViewById(R.id.fs_view_recharge_center).performClick();
        // The click stores 2 under "recharge" and removes the marker. Once the stored value
        // matches, the tip stays off after later resumes, as the last assertion shows.
        assertEquals(2, PrefUtils.getInt("recharge", 0));
        assertNull(recharge.getCompoundDrawables()[2]);
        // text_type 1 shows the tip whatever is stored
        me.findViewById(R.id.fs_view_share).performClick();
        // The share menu opened by the tap is closed before the resume.
        ShadowDialog.getLatestDialog().dismiss();
        controller.pause().resume();
        waitFor(() -> row(R.id.fs_view_share).getTvContent().getText().length() > 0);
        assertEquals("分享得奖励", row(R.id.fs_view_share).getTvContent().getText().toString());
        assertNull(recharge.getCompoundDrawables()[2]);
    }

    @Test
    public void everyRowOpensItsScreen() {
        // The login user is given a cs uid before the rows are tapped.
        AccountHandler.getInstance().getLoginUser().setCsUid("cs100001");
        Object[][] rows = {
                {R.id.fs_view_info, UserInfoActivity.class}, {R.id.fs_view_recharge_center, RechargeCenterActivity.class},
                {R.id.fs_view_my_wallet, MyWalletActivity.class}, {R.id.fs_view_vip, ServiceCenterNewActivity.class},
                {R.id.fs_view_growth, GrowthCenterActivity.class}, {R.id.fs_view_mall, GameLobbyActivity.class},
                {R.id.fs_view_wish, CsStagingMallActivity.class}, {R.id.fs_view_toy, MyJoyActivity.class},
                {R.id.fs_view_didi, ModuleFragmentActivity.class}, {R.id.fs_view_common, CommonSetActivity.class},
                {R.id.fs_view_help, H5Activity.class}, {R.id.fs_view_feedback, FeedBackNavigationActivity.class},
                {R.id.fs_view_about, AboutActivity.class}};
        // Each row is tapped and then the one intent it started is read. A few targets also need
        // extras checked: RechargeCenterActivity needs source "我", H5Activity needs the stored
        // help_url, and ModuleFragmentActivity needs type 1.
        for (Object[] r : rows) {
            me.findViewById((Integer) r[0]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) r[1]).getName(), next.getComponent().getClassName());
            if (r[1] == RechargeCenterActivity.class) {
                assertEquals("我", next.getStringExtra("source"));
            } else if (r[1] == H5Activity.class) {
                assertEquals(PrefUtils.getString("help_url", ""), next.getStringExtra("to_url"));
                assertTrue(next.getStringExtra("to_url").endsWith("/pages/help.html"));
            } else if (r[1] == ModuleFragmentActivity.class) {
                assertEquals(1, next.getIntExtra("type", 0));
            }
        }
        // The help page built from buildSimpleIntent loads the given URL into its web view.
        H5Activity help = Robolectric.buildActivity(H5Activity.class,
                H5Activity.buildSimpleIntent(main, "帮助", "http://127.0.0.1/pages/help.html")).setup().get();
        assertEquals("http://127.0.0.1/pages/help.html", shadowOf((android.webkit.WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * The share row's menu: WeChat and moments hand the WeChat app a web page with the share icon's
     * thumbnail (decoded by Robolectric's native graphics), QQ and Qzone hand their request to the
     * QQ SDK, Weibo opens its page.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareMenuHandsEachAppItsRequest() throws Exception {
        // The shared link is the stored share_url with the user's number 100001 appended.
        String url = PrefUtils.getString("share_url", "") + "100001";
        LinearLayout items = openShareMenu();
        // The menu has five items in this order: Weibo, WeChat, moments, QQ, Qzone.
        assertEquals(5, items.getChildCount());
        // The WeChat package is registered as installed, so the two WeChat items hand their
        // request to that package.
        install("com.tencent.mm");
        // Scene 0 taps item 1 and scene 1 taps item 2, and each intent must carry that scene
        // number as wx_scene.
        for (int scene = 0; scene <= 1; scene++) {
            openShareMenu().getChildAt(1 + scene).performClick(); // 微信, 朋友圈
            Intent[] wx = {null};
            // The intent arrives asynchronously, after the thumbnail is built. The array lets the
            // lambda store the intent it found.
            waitFor(() -> (wx[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            assertEquals("com.tencent.mm", wx[0].getPackage());
            assertEquals(scene, wx[0].getIntExtra("wx_scene", -1));
            assertEquals(url, wx[0].getStringExtra("wx_webpage_url"));
            assertEquals(PrefUtils.getString("share_title", ""), wx[0].getStringExtra("wx_title"));
            assertTrue(wx[0].getByteArrayExtra("wx_thumb").length > 0);
        }

        openShareMenu().getChildAt(3).performClick(); // QQ
        // Tencent.lastShare holds the bundle most recently handed to the QQ SDK. The QQ share must
        // carry the link, req_type 1 and the stored title.
        assertEquals(url, Tencent.lastShare.getString("targetUrl"));
        assertEquals(1, Tencent.lastShare.getInt("req_type"));
        assertEquals(PrefUtils.getString("share_title", ""), Tencent.lastShare.getString("title"));

        openShareMenu().getChildAt(4).performClick(); // QQ空间
        // The Qzone share differs from the plain QQ share by carrying cflag 1.
        assertEquals(1, Tencent.lastShare.getInt("cflag"));

        openShareMenu().getChildAt(0).performClick(); // 微博
        assertEquals(SinaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Every call taps the share row again and returns the item container of the newest dialog, so
     * each share starts from a freshly opened menu.
     */
    private LinearLayout openShareMenu() {
        me.findViewById(R.id.fs_view_share).performClick();
        return (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_items);
    }

    @Test
    public void aCroppedPhotoIsUploadedAndBecomesTheAvatar() throws Exception {
        // Tapping the header and then the album choice starts a GET_CONTENT pick.
        me.findViewById(R.id.au_setting_img_header).performClick();
        me.findViewById(R.id.select_photo_album).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).getNextStartedActivity().getAction());
        SettingFragment fragment = (SettingFragment) main.getSupportFragmentManager().findFragmentByTag("3");
        // The fragment's result handler is called directly with a content URI. The fragment then
        // starts the crop activity.
        fragment.onActivityResult(9162, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        // The crop must be square, with aspect 1 by 1.
        assertTrue(crop.getIntExtra("aspect_x", 0) == 1 && crop.getIntExtra("aspect_y", 0) == 1);

        // Seven bytes are written to the crop activity's output path and then returned as the crop
        // result. The server must store exactly those 7 bytes as the avatar file.
        File cropped = new File(Uri.parse(crop.getParcelableExtra("output").toString()).getPath());
        Files.write(cropped.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        fragment.onActivityResult(6709, Activity.RESULT_OK, new Intent().putExtra("output", Uri.fromFile(cropped)));
        waitFor(() -> server.account("13800000001").has("avatar_url"));
        String avatar = server.account("13800000001").get("avatar_url").getAsString();
        // The server's file key is the part of the avatar URL from "/files/" onward.
        assertEquals(7, server.file(avatar.substring(avatar.indexOf("/files/"))).length);
        waitFor(() -> avatar.equals(AccountHandler.getInstance().getLoginUser().getAvartarUrl()));
    }

    @Test
    public void walletRowShowsTheChainBalanceWhenThePresenterPostsIt() throws Exception {
        // The chain balance is set on the server, and the cached chain info is cleared, so the
        // resume has to fetch the balance again.
        server.chain.setBalance(server.account("13800000001"), "12.5");
        AccountHandler.getInstance().setChainAccountInfo(null);
        controller.pause().resume();
        waitFor(() -> row(R.id.fs_view_my_wallet).getTvContent().getText().toString().equals("12.5AIC"));

        // The cached balance is changed and the event is posted. The row shows "3AIC" right away,
        // without waiting, so the event's handler runs within post().
        AccountHandler.getInstance().getChainAccountInfo().setBanlance("3");
        EventBus.getDefault().post(new BindeMineStatusChange(true));
        assertEquals("3AIC", row(R.id.fs_view_my_wallet).getTvContent().getText().toString());
    }

    @Test
    public void logoutEndsTheSessionAndLeavesOnlyTheLoginScreen() throws Exception {
        // The token is kept so the test can check that the server ended this session.
        String token = AccountHandler.getInstance().getAccessToken();
        // A second activity is opened to show that logout finishes it too, not only MainActivity.
        Activity other = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        me.findViewById(R.id.layout_logout).performClick();
        waitFor(() -> !server.isLoggedIn(token));
        assertFalse(AccountHandler.getInstance().isLogin());
        // Running init again yields no login user, which shows the stored login was also cleared.
        AccountHandler.getInstance().init(main);
        assertNull(AccountHandler.getInstance().getLoginUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The looper is idled so the finish calls posted by logout have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing() && other.isFinishing());
    }

    @Test
    public void commonSettingsSetTheVoicePriceOnTheServerAndTheUser() throws Exception {
        me.findViewById(R.id.fs_view_common).performClick();
        CommonSetActivity common = Robolectric.buildActivity(CommonSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        common.findViewById(R.id.acs_view_voice_price).performClick();
        VoiceCallPriceSetActivity price = Robolectric.buildActivity(VoiceCallPriceSetActivity.class,
                shadowOf(common).getNextStartedActivity()).setup().get();
        // A fixed numeric resource id must still resolve to the ic_voice_call_gift entry.
        assertEquals("ic_voice_call_gift", price.getResources().getResourceEntryName(2130838710));
        ((EditText) price.findViewById(R.id.avcps_price)).setText("8元");
        // A price with non-digit text is rejected with "非法输入", and the server account gets no
        // voice_price.
        price.getTitleBar().getRightButton().performClick();
        assertEquals("非法输入", ShadowToast.getTextOfLatestToast());
        assertFalse(server.account("13800000001").has("voice_price"));

        ((EditText) price.findViewById(R.id.avcps_price)).setText("8");
        // A plain "8" is saved, and both the login user and the server account end up with a price
        // of 8.
        price.getTitleBar().getRightButton().performClick();
        waitFor(() -> AccountHandler.getInstance().getLoginUser().getVoicePrice() == 8);
        assertEquals(8, server.account("13800000001").get("voice_price").getAsInt());
    }
}
