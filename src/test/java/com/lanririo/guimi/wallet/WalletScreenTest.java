/*
 * Tests the wallet screen as opened from the main screen's wallet row. It covers the balance with
 * the locked amount taken off, the fee rate and lock options the screen loads, and the notice bar.
 * It also covers the entry icons and banner that the server's config turns on, and the dialog
 * asking for a bound phone. One test calls the announcement request directly with a subscriber
 * that asks for a wait view, to check that it answers without a page and without a crash on the
 * main thread.
 */
package com.lanririo.guimi.wallet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.*;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.ui.*;
import com.lanririo.guimi.ui.widget.AnnouncementView;
import com.lanririo.guimi.vo.gson.AnnouceNetInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class WalletScreenTest extends WalletTestBase {

    @Test
    public void walletShowsBalanceLockedAmountConfigAndTheNotice() throws Exception {
        // Locking 30 of the 100 coins leaves 70 shown as the balance and 30 in the lock label.
        lock("30", "1");
        MyWalletActivity w = openWallet();
        waitFor(() -> text(w, R.id.amount_txt).equals("70"));
        assertEquals("锁仓中  30", text(w, R.id.amw_tv_lock_amount));
        // Opening the wallet loads the fee rate and the lock options; the second option is 90
        // days.
        assertEquals("0.01", AccountHandler.getInstance().getChainTransactionFee());
        assertEquals("90天", MyWalletActivity.lockConfigs.get(1).getContent());
        TextView notice = w.findViewById(R.id.amw_announcement).findViewById(R.id.content_txt);
        waitFor(() -> notice.getText().toString().equals(server.chain.notice));
        Spanned tip = (Spanned) ((TextView) w.findViewById(R.id.tip_txt)).getText();
        // The clickable span sits in the tip's last four characters, and clicking it opens the
        // bind screen.
        tip.getSpans(tip.length() - 4, tip.length(), ClickableSpan.class)[0].onClick(w.findViewById(R.id.tip_txt));
        follow(w, BindMineActivity.class);
    }

    /** A notice bar made in code fetches the notice; a request asking for a wait view with no page to show it is answered. */
    @Test
    public void aNoticeBarMadeInCodeShowsTheNoticeAndAWaitViewWithoutAPageIsSkipped() throws Exception {
        MyWalletActivity w = openWallet();
        // Built in code, the bar fetches the notice by itself.
        TextView notice = new AnnouncementView(w).findViewById(R.id.content_txt);
        waitFor(() -> notice.getText().toString().equals(server.chain.notice));
        AnnouceNetInfo[] answer = {null};
        // RxAndroid hands a crash on the main thread to its uncaught-exception handler (a device ends the app)
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        Throwable[] crash = {null};
        // A crash is recorded in the array instead of ending the run.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // Passing true asks the subscriber for a wait view, yet no page is given to show one.
        new ChainProcess().getAnnouncement(AccountHandler.getInstance().getAccessToken(), new NetSubscriber<AnnouceNetInfo>(true) {
            @Override
            public void onSuccess(AnnouceNetInfo model) {
                answer[0] = model;
            }

            @Override
            public void onFailed(String errMessage) {
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
        waitFor(() -> answer[0] != null);
        // Runs the main looper's remaining tasks, so any crash posted after the answer reaches the
        // recording handler before it is restored.
        shadowOf(Looper.getMainLooper()).idle();
        // The handler is put back before the assertions, so a failure does not leave the recording
        // handler on the thread for later tests.
        Thread.currentThread().setUncaughtExceptionHandler(before);
        assertNull(crash[0]);
        assertEquals(server.chain.notice, answer[0].getResult().getNotice().get(0).getContent());
    }

    @Test
    public void entriesAndBannerShowOnlyWhenTheConfigListsThemAndOpenTheirPages() throws Exception {
        // The config lists the game and member entries, plus a banner image and its link.
        server.chain.entries = new String[]{"game", "member"};
        server.chain.activityImage = "http://127.0.0.1:1/banner.png";
        server.chain.activityUrl = "http://127.0.0.1:1/activity.html";
        MyWalletActivity w = openWallet();
        assertEquals(View.VISIBLE, w.findViewById(R.id.amw_img_game).getVisibility());
        // An entry left out of the config is INVISIBLE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, w.findViewById(R.id.amw_img_wish).getVisibility());
        assertEquals(View.VISIBLE, w.findViewById(R.id.amw_img_vip).getVisibility());
        // A positive width shows the icon was laid out, not just made visible.
        assertTrue(w.findViewById(R.id.amw_img_vip).getWidth() > 0);
        click(w, R.id.amw_image_activity);
        assertEquals(server.chain.activityUrl, follow(w, H5Activity.class).getIntent().getStringExtra("to_url"));
        click(w, R.id.amw_img_game);
        // The started intent is kept so the games page can be built from it twice.
        Intent game = lastStarted();
        assertEquals(WalletSkipPageActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("游戏", title(Robolectric.buildActivity(WalletSkipPageActivity.class, game).setup().get()));
        click(w, R.id.amw_img_vip);
        // The member entry opens the same kind of page, titled as the exchange centre.
        assertEquals("兑换中心", title(follow(w, WalletSkipPageActivity.class)));
        // the games page made again from its own intent, as after the process was gone, is still games
        assertEquals("游戏", title(Robolectric.buildActivity(WalletSkipPageActivity.class, game).setup().get()));

        server.chain.entries = new String[]{"wish"};
        // An empty banner image hides the banner entirely.
        server.chain.activityImage = "";
        MyWalletActivity w2 = openWallet();
        assertEquals(View.INVISIBLE, w2.findViewById(R.id.amw_img_game).getVisibility());
        assertEquals(View.VISIBLE, w2.findViewById(R.id.amw_img_wish).getVisibility());
        assertEquals(View.GONE, w2.findViewById(R.id.amw_image_activity).getVisibility());
        click(w2, R.id.amw_img_wish);
        WalletSkipPageActivity wish = follow(w2, WalletSkipPageActivity.class);
        assertEquals("许愿商城", title(wish));
        // The wish page's right icon opens the person-info screen.
        wish.getTitleBar().getRightIcon().performClick();
        follow(wish, WishPersonInfoActivity.class);
    }

    @Test
    public void withoutABoundPhoneTheWalletAsksForOneAndCancelClosesIt() throws Exception {
        // The phone is cleared both on the server account and in the logged-in user, so the wallet
        // asks for one.
        account().addProperty("bind_phone", "");
        AccountHandler.getInstance().getLoginUser().setBindPhone("");
        MyWalletActivity w = openWallet();
        click(phoneDialog().findViewById(R.id.dialog_confirm));
        follow(w, BindPhoneActivity.class);
        // After the wallet is paused and resumed, the phone dialog shows again, and its cancel
        // closes the wallet.
        wallet.pause().resume();
        click(phoneDialog().findViewById(R.id.dialog_cancel));
        assertTrue(w.isFinishing());
    }

    /** The bind-phone dialog; the unbound-wallet notice may show after it. */
    private static android.app.Dialog phoneDialog() {
        android.app.Dialog found = null;
        // Scans every dialog shown so far and keeps the last one still showing with the bind-phone
        // title, since the latest dialog may be a different notice.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.widget.TextView title = d.findViewById(R.id.dialog_title);
            if (d.isShowing() && title != null && "绑定手机号".contentEquals(title.getText())) found = d;
        }
        // Fails the test if no such dialog is showing.
        assertTrue(found != null);
        return found;
    }
}
