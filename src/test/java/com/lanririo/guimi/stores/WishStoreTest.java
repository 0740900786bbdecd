/*
 * Robolectric tests for wishing. A wish-mall goods item opens TreasurePayActivity, where a count
 * is chosen and paid with AIC, 爱爱豆 or 许愿币, and the wish info screen leads on to the records and
 * share feeds. openPay builds the pay screen directly with the extras the mall sends, after
 * writing the three pay-type switches to PrefUtils and reloading the chain account. shown() joins
 * count, total, balance and any shortfall tip into one string, so one assertion covers the screen
 * state. Each case then checks the server account to see whether an order went through.
 */
package com.lanririo.guimi.stores;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.*;
import com.lanririo.guimi.ui.widget.MyEditText;
import com.lanririo.guimi.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WishStoreTest extends StoreTestBase {
    /**
     * openPay replaces this field, so click, count and shown always act on the latest pay screen.
     */
    private TreasurePayActivity pay;

    /** The pay screen as the wish mall opens it for the phone (max 10; 1 AIC, 30 爱爱豆 or 1 许愿币 a wish). */
    private void openPay(int aif, int beans, int wishCoin) throws Exception {
        // AIC is set to 0 and the chain account is reloaded, so the pay screen sees a known empty
        // AIC balance.
        setAic("0");
        loadChainAccount();
        // Each key turns one pay type on with 1 or off with 0; the first type that is on becomes
        // the selected one.
        PrefUtils.putInt("wish_aif_key", aif);
        PrefUtils.putInt("wishing_aiai_bean", beans);
        PrefUtils.putInt("wish_coin_key", wishCoin);
        // balance_wish_coin is read from the server account at the moment openPay runs, so account
        // changes made before the call are included.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TreasurePayActivity.class)
                .putExtra("treasure_img_url", "http://127.0.0.1/p.png").putExtra("aiai_beans_price", 30)
                .putExtra("wish_coin_price", 1).putExtra("aif_coin_price", 1).putExtra("wishing_num", 1)
                .putExtra("goods_fight_id", "2001").putExtra("treasure_max_num", 10)
                .putExtra("balance_wish_coin", coins("wish_coins"));
        pay = Robolectric.buildActivity(TreasurePayActivity.class, intent).setup().get();
    }

    private void click(int id) {
        pay.findViewById(id).performClick();
    }

    private void count(String n) {
        ((EditText) pay.findViewById(R.id.atp_treasure_num_btn)).setText(n);
    }

    /**
     * The tip is appended only while it is visible, so an empty-tip state yields three
     * space-separated parts.
     */
    private String shown() {
        String s = text(pay, R.id.atp_treasure_num_btn) + " " + text(pay, R.id.atp_pay_num) + " " + text(pay, R.id.atp_game_coin_rest);
        return pay.findViewById(R.id.atp_rest_tips).getVisibility() == View.VISIBLE ? s + " " + text(pay, R.id.atp_rest_tips) : s;
    }

    @Test
    public void aWishMallGoodsOpensWishPayWhichPlacesTheOrder() throws Exception {
        // 5 AIC, so the pay screen shows an AIC balance of 5.0.
        setAic("5");
        WalletSkipPageActivity page = fromWallet(R.id.amw_img_wish, WalletSkipPageActivity.class);
        // The wallet page reads the wish config when it starts; waiting for the AIC switch key
        // ensures the pay screen will see the switches.
        waitFor(() -> PrefUtils.getInt("wish_aif_key", 0) == 1); // the config read at start
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's root view is itself the goods list.
        ListView goods = (ListView) page.getSupportFragmentManager().findFragmentById(R.id.awsp_container).getView();
        waitFor(() -> goods.getAdapter().getCount() == 2);
        View phone = goods.getAdapter().getView(0, null, goods);
        assertEquals("智能手机", text(phone, R.id.aig_tv_name));
        assertEquals("1AIC / 30爱爱豆 / 1许愿币", text(phone, R.id.aig_tv_price));
        goods.performItemClick(phone, 0, 0);
        pay = next(page, TreasurePayActivity.class);
        assertEquals("1 1AIC AIC余额：5.0", shown()); // AIC is the first switched-on pay type

        // With 爱爱豆 selected and a count of 3, the total is 3 × 30 = 90 against 120 held, so no tip
        // shows.
        click(R.id.arc_layout_beanspay);
        count("3");
        assertEquals("3 90爱爱豆 爱爱豆余额：120", shown());
        // Paying takes 90 of 120, leaving 30 on the server, in the cached user and in the balance
        // label.
        click(R.id.atp_button_recharge);
        waitFor(() -> "许愿成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(30, coins("aiai_coins"));
        assertEquals(30, AccountHandler.getInstance().getLoginUser().getAiaiCoins());
        assertEquals("爱爱豆余额：30", text(pay, R.id.atp_game_coin_rest));
        // The mall list's first row then shows the three new wishes in its progress text.
        waitFor(() -> text(goods.getAdapter().getView(0, null, goods), R.id.aig_tv_progress).equals("已许愿3/10　剩余47人"));
        // The pay screen finishes itself after a delay, so the main looper is advanced 3 seconds
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(pay.isFinishing());
    }

    /** The count stays in 0..max; the total and the balance follow the chosen pay type; the switches pick the rows. */
    @Test
    public void countBoundsTotalsAndPayTypes() throws Exception {
        // All three pay types are on, so AIC is selected; the starting count of 1 costs 1 AIC
        // against 0 held, so the tip shows.
        openPay(1, 1, 1);
        assertEquals("1 1AIC AIC余额：0.0 AIC余额不足", shown());
        // Two reductions from 1 stop at 0, not −1, and the total drops to 0AIC with no tip.
        click(R.id.atp_treasure_reduce_btn);
        click(R.id.atp_treasure_reduce_btn);
        assertEquals("0 0AIC AIC余额：0.0", shown());
        // Twelve additions from 0 stop at the maximum of 10.
        for (int i = 0; i < 12; i++) {
            click(R.id.atp_treasure_add_btn);
        }
        assertEquals("10 10AIC AIC余额：0.0 AIC余额不足", shown());
        // A typed 99 is clamped to 10 as well.
        count("99");
        assertEquals("10 10AIC AIC余额：0.0 AIC余额不足", shown());
        // 10 × 30 = 300 爱爱豆 exceeds 120, but 10 × 1 许愿币 fits the balance of 10, so the tip goes
        // away.
        click(R.id.arc_layout_beanspay);
        assertEquals("10 300爱爱豆 爱爱豆余额：120 爱爱豆余额不足", shown());
        click(R.id.arc_layout_wishcoinspay);
        assertEquals("10 10许愿币 许愿币余额：10", shown());

        // AIC off: 爱爱豆 comes before 许愿币, and is priced as 爱爱豆
        openPay(0, 1, 1);
        // With the AIC switch off its row is hidden, the other two stay visible, and 爱爱豆 becomes
        // the selected type.
        assertEquals(View.GONE, pay.findViewById(R.id.arc_layout_coinpay).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.arc_layout_beanspay).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.arc_layout_wishcoinspay).getVisibility());
        assertEquals("1 30爱爱豆 爱爱豆余额：120", shown());

        // an empty count is sent as 0 wishes, which the server refuses
        count("");
        click(R.id.atp_button_recharge);
        waitFor(() -> "许愿份数至少为1份".equals(ShadowToast.getTextOfLatestToast()));
        // The refused order leaves the 120 爱爱豆 untouched.
        assertEquals(120, coins("aiai_coins"));

        // wish coins: paid from the server's balance
        openPay(0, 0, 1);
        // Only wish coins are on; paying for 4 drops the server balance to 6, so it held 10
        // before.
        count("4");
        click(R.id.atp_button_recharge);
        waitFor(() -> "许愿成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, coins("wish_coins"));
    }

    /** Short of AIC: a dialog; of 爱爱豆: the offer to recharge; of 许愿币: a toast. No order in each case. */
    @Test
    public void shortfallPerPayType() throws Exception {
        // AIC is selected with 0 held; paying opens a dialog instead of placing an order, and
        // confirm closes it.
        openPay(1, 1, 1);
        click(R.id.atp_button_recharge);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的AIC余额不足，请更换爱爱豆支付", text(dialog, R.id.dialog_message));
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(dialog.isShowing());

        // 5 × 30 = 150 爱爱豆 exceeds 120, so the dialog offers a recharge; confirming starts the
        // recharge center with source 许愿支付.
        click(R.id.arc_layout_beanspay);
        count("5");
        click(R.id.atp_button_recharge);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的爱爱豆余额不足，是否充值？", text(dialog, R.id.dialog_message));
        dialog.findViewById(R.id.dialog_confirm).performClick();
        Intent recharge = shadowOf(pay).getNextStartedActivity();
        assertEquals(RechargeCenterActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("许愿支付", recharge.getStringExtra("source"));

        // 3 wish coins against 4 needed. The toast is checked at once, and the looper is then
        // idled so any request would have finished before the balances are compared.
        account.addProperty("wish_coins", 3);
        openPay(0, 0, 1);
        count("4");
        click(R.id.atp_button_recharge);
        assertEquals("许愿币余额不足", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // No balance moved for any pay type: wish coins, 爱爱豆 and the AIC chain balance all keep
        // their values.
        assertEquals(3, coins("wish_coins"));
        assertEquals(120, coins("aiai_coins"));
        assertEquals("0", account.get("chain_balance").getAsString());
    }

    /** The wish info screen: the user's info from the server; its rows open the records and the share feeds, where a post is written. */
    @Test
    public void wishInfoRecordsAndSharePost() throws Exception {
        // 40 game coins, which the cached user must show once the info screen has loaded the
        // user's info.
        account.addProperty("game_coins", 40);
        // One wish paid with 爱爱豆, so the wish record list later holds exactly one entry.
        openPay(0, 1, 0);
        click(R.id.atp_button_recharge);
        waitFor(() -> "许愿成功".equals(ShadowToast.getTextOfLatestToast()));
        WalletSkipPageActivity page = fromWallet(R.id.amw_img_wish, WalletSkipPageActivity.class);
        assertEquals("许愿商城", page.getTitleBar().getTitleText().getText().toString());
        // The title bar's right icon opens the wish info screen.
        page.getTitleBar().getRightIcon().performClick();
        WishPersonInfoActivity info = next(page, WishPersonInfoActivity.class);
        waitFor(() -> AccountHandler.getInstance().getLoginUser().getGameCoinNum() == 40);
        assertEquals(View.GONE, info.findViewById(R.id.apwi_buy_record).getVisibility());

        info.findViewById(R.id.apwi_wish_record).performClick();
        TreasureBaseActivity wishes = next(info, TreasureBaseActivity.class);
        ListView rows = (ListView) ((android.view.ViewGroup) wishes.findViewById(R.id.base_content)).getChildAt(0);
        // The single record names the goods, count 1 and status 待开奖.
        waitFor(() -> rows.getAdapter().getCount() == 1 && rows.getAdapter().getItem(0).toString().startsWith("智能手机 ×1　待开奖　"));
        info.findViewById(R.id.apwi_lottery_record).performClick();
        // The lottery record opens the same screen class, told apart by base_show_type 3.
        assertEquals(3, next(info, TreasureBaseActivity.class).getIntent().getIntExtra("base_show_type", 0));

        info.findViewById(R.id.apwi_share_record).performClick();
        ThemeFeedsActivity feeds = next(info, ThemeFeedsActivity.class);
        // The share feeds screen is opened with treasure_share_type 7, and its right title button
        // opens the dialog used to start a post.
        assertEquals(7, feeds.getIntent().getIntExtra("treasure_share_type", 0));
        feeds.getTitleBar().getRightButton().performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog attaches: its ButterKnife click re-enables later clicks from there
        ShadowDialog.getLatestDialog().findViewById(R.id.img_tex).performClick();
        PostNewsGridActivity post = next(feeds, PostNewsGridActivity.class);

        MyEditText field = (MyEditText) post.findViewById(R.id.apng_et_content);
        // 150 typed plus 80 pasted would make 230, over the 200 limit, so the paste is cut and a
        // toast reports the cut.
        field.setText(new String(new char[150]).replace('\0', 'a'));
        ((ClipboardManager) post.getSystemService(Context.CLIPBOARD_SERVICE)).setText(new String(new char[80]).replace('\0', 'b'));
        field.onTextContextMenuItem(android.R.id.paste);
        assertEquals("粘贴内容超出字数限制，已截断", ShadowToast.getTextOfLatestToast());
        assertNull(PostNewsGridActivity.overflowPasteText);
        assertEquals(200, field.getText().length()); // 150 typed, the paste cut to 50
        // Sending finishes the post screen with RESULT_OK.
        post.getTitleBar().getRightButton().performClick();
        waitFor(post::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(post).getResultCode());
        // The two screens were built separately, so the post's result is handed to the feeds
        // screen directly, which leads it to show the new post.
        shadowOf(feeds).receiveResult(new Intent(feeds, PostNewsGridActivity.class), android.app.Activity.RESULT_OK, null);
        ListView list = (ListView) ((android.view.ViewGroup) feeds.findViewById(R.id.base_content)).getChildAt(0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The new post is the first row, and its text follows the poster-name prefix.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("小蜜：" + field.getText()));
    }
}
