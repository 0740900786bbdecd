/*
 * Robolectric tests for the recharge, service, growth and staging-mall screens, plus direct checks
 * of their adapters, all run as user 100001 logged in by StoreTestBase. The screen tests open each
 * screen through a "me" tab row with fromMeTab and click through it. They poll with waitFor until
 * the server's answer reaches the views, then check the same amounts in three places: the view
 * text, the server account read through coins(), and the cached login user in AccountHandler. The
 * adapter tests build RechargeCenterAdapter, ExchangeGiftAdapter and StagingMallIntermediary from
 * literal data without a server, to check selection, unit clamping and header state on their own.
 */
package com.lanririo.guimi.stores;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.JsonElement;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.*;
import com.lanririo.guimi.ui.widget.adapter.ExchangeGiftAdapter;
import com.lanririo.guimi.ui.widget.adapter.RechargeCenterAdapter;
import com.lanririo.guimi.ui.widget.adapter.StagingMallIntermediary;
import com.lanririo.guimi.vo.ExchangeGift;
import com.lanririo.guimi.vo.RechargePanelInfo;
import com.xaa.csmall.ui.CsStagingMallActivity;
import com.xaa.library_csloan_api.model.CsUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.StoreRoutes;

@RunWith(RobolectricTestRunner.class)
public class CentersTest extends StoreTestBase {

    /**
     * Returns the drawable resource id the view's background was created from, read through its
     * Robolectric shadow, so selected and normal states can be compared with R.drawable constants.
     */
    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** WeChat (not installed) and Alipay (offline) both answer unpaid: the order is kept, no coins are added. */
    @Test
    public void rechargeCenterOrdersButAnUnpaidAnswerAddsNothing() throws Exception {
        // fromMeTab also asserts that the started intent targets RechargeCenterActivity before
        // building it.
        RechargeCenterActivity recharge = fromMeTab(R.id.fs_view_recharge_center, RechargeCenterActivity.class);
        GridView grid = (GridView) recharge.findViewById(R.id.arc_grid_options);
        // The options arrive from the server after the screen starts, so the count is polled
        // rather than asserted at once.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("爱爱豆余额：120", text(recharge, R.id.arc_tv_balance));
        // Renders the second option's cell straight from the adapter; its coin, extra coin, price
        // and gift texts all come from that option's data.
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("300", text(second, R.id.arc_tv_recharge_normal_coin_mode1));
        assertEquals("+30", text(second, R.id.arc_tv_recharge_ext_coin_mode1));
        assertEquals("30元", text(second, R.id.arc_tv_recharge_money_mode1));
        assertEquals("赠送玫瑰×1", text(second, R.id.arcc_extra_game_coin));

        // This first payment uses the preselected option at index 0, which the sent array below
        // records as rmb 600.
        recharge.findViewById(R.id.arc_btn_wechat).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("未支付："));
        // Clicking a cell rendered outside the grid still changes the adapter's selection, which
        // is why the second order below carries 3000.
        second.findViewById(R.id.arc_layout_recharge_mode1).performClick(); // 30 元
        // Clearing the toasts keeps the next wait from being satisfied by the first unpaid toast,
        // which would otherwise still be the latest.
        ShadowToast.reset();
        recharge.findViewById(R.id.arc_btn_alipay).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("未支付："));
        // rmb is in hundredths of the shown price: the 30元 option is sent as 3000.
        String[] sent = {"600 2", "3000 1"}; // rmb and pay type (2 WeChat, 1 Alipay)
        int i = 0;
        // Both orders are kept on the server even though neither was paid.
        assertEquals(2, StoreRoutes.rechargeOrders(server, "100001").size());
        for (JsonElement e : StoreRoutes.rechargeOrders(server, "100001")) {
            // Each order's rmb, pay type, source and status are joined into one string, so one
            // assertion covers all four fields, with the orders expected in the order they were
            // placed.
            assertEquals(sent[i++] + " 我 unpaid", e.getAsJsonObject().get("rmb") + " " + e.getAsJsonObject().get("pay_type").getAsString()
                    + " " + e.getAsJsonObject().get("source").getAsString() + " " + e.getAsJsonObject().get("status").getAsString());
        }
        // An unpaid answer credits nothing: the server's aiai and game coins, the cached user and
        // the balance label all keep their starting values.
        assertEquals(120, coins("aiai_coins"));
        assertEquals(0, coins("game_coins"));
        assertEquals(120, AccountHandler.getInstance().getLoginUser().getAiaiCoins());
        assertEquals("爱爱豆余额：120", text(recharge, R.id.arc_tv_balance));
    }

    /** The first option is preselected; a tap selects another alone, a second tap on it changes nothing. */
    @Test
    public void rechargeOptionSelection() throws Exception {
        // Three options parsed from bare JSON, with no server or activity involved.
        RechargeCenterAdapter adapter = new RechargeCenterAdapter(new RechargePanelInfo().parseJsonResult(
                new JSONArray("[{\"rmb\":600},{\"rmb\":3000},{\"rmb\":9800}]")), RuntimeEnvironment.getApplication());
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        int sel = R.drawable.ic_recharge_number_selected, no = R.drawable.ic_recharge_number_normal;
        // Row t holds the expected background of each of the three cells after t taps on the third
        // cell, for t = 0, 1 and 2.
        int[][] shown = {{sel, no, no}, {no, no, sel}, {no, no, sel}};
        for (int t = 0; t < 3; t++) {
            // The first pass checks the preselection before any tap. Each later pass taps cell 2
            // once, so the third pass shows that a repeated tap keeps the same selection.
            if (t > 0) {
                adapter.getView(2, null, grid).findViewById(R.id.arc_layout_recharge_mode1).performClick();
            }
            for (int i = 0; i < 3; i++) {
                // A fresh view is fetched for each check, so the background reflects the adapter's
                // current selection rather than an earlier view.
                assertEquals(shown[t][i], background(adapter.getView(i, null, grid).findViewById(R.id.arc_layout_recharge_mode1)));
            }
        }
        assertEquals(2, adapter.getSelectedPos());
    }

    @Test
    public void serviceCenterBuysCombosAndBuysAgainFromTheRecords() throws Exception {
        ServiceCenterNewActivity center = fromMeTab(R.id.fs_view_vip, ServiceCenterNewActivity.class);
        ListView combos = (ListView) center.findViewById(R.id.asc_list_combos);
        ListView records = (ListView) center.findViewById(R.id.asc_list_records);
        waitFor(() -> combos.getAdapter().getCount() == 3); // two combos and the "no more" row
        View speed = combos.getAdapter().getView(0, null, combos);
        assertEquals("挖矿加速包", text(speed, R.id.lisd_combo_name));
        assertEquals("30爱爱豆", text(speed, R.id.lisd_combo_coin));
        assertEquals("开通", text(speed, R.id.lisd_buy_status));
        // The permission grid starts hidden; clicking the left part of the row shows it, with one
        // permission for this combo.
        GridView perms = (GridView) speed.findViewById(R.id.my_gridview);
        assertEquals(View.GONE, perms.getVisibility());
        speed.findViewById(R.id.lisd_layout_left).performClick();
        assertEquals(View.VISIBLE, perms.getVisibility());
        assertEquals(1, perms.getAdapter().getCount());

        // Each purchase adds one record row: the count goes to 2 after this purchase and to 3
        // after the repeat purchase below.
        speed.findViewById(R.id.lisd_layout_buy).performClick();
        waitFor(() -> records.getAdapter().getCount() == 2);
        // The combo costs 30 of the 120 held, so 120 − 30 = 90, both on the server and in the
        // cached user.
        assertEquals(90, coins("aiai_coins"));
        assertEquals(90, AccountHandler.getInstance().getLoginUser().getAiaiCoins());
        // The label changes from 开通 to 续费 only after the purchase answer arrives, so it is polled
        // on a freshly rendered row.
        waitFor(() -> "续费".equals(text(combos.getAdapter().getView(0, null, combos), R.id.lisd_buy_status)));
        // The records tab makes the records list visible; its first row offers 再次购买 at the same
        // 30.
        center.findViewById(R.id.asc_tab_records).performClick();
        assertEquals(View.VISIBLE, records.getVisibility());
        View bought = records.getAdapter().getView(0, null, records);
        assertEquals("30爱爱豆", text(bought, R.id.libr_combo_coin));
        assertEquals("再次购买", text(bought, R.id.libr_buy_status));

        // Buying again from the record charges the same 30 again: 90 − 30 = 60.
        bought.findViewById(R.id.libr_layout_buy).performClick();
        waitFor(() -> records.getAdapter().getCount() == 3);
        assertEquals(60, coins("aiai_coins"));
        // 80 needed, 60 held
        combos.getAdapter().getView(1, null, combos).findViewById(R.id.lisd_layout_buy).performClick();
        // The refusal comes as a toast with no charge, so the server balance stays at 60.
        waitFor(() -> "爱爱豆余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(60, coins("aiai_coins"));
    }

    @Test
    public void growthCenterSignsInAndExchangesTheReceivedGifts() throws Exception {
        GrowthCenterActivity growth = fromMeTab(R.id.fs_view_growth, GrowthCenterActivity.class);
        LinearLayout days = (LinearLayout) growth.findViewById(R.id.agc_layout_attendance);
        LinearLayout gifts = (LinearLayout) growth.findViewById(R.id.agc_layout_gifts);
        // Seven day cells are built once the attendance data arrives; day 1 is the only one marked
        // with the animation image.
        waitFor(() -> days.getChildCount() == 7);
        assertEquals("第1天", text(days.getChildAt(0), R.id.va_tv_day));
        assertEquals("玫瑰", text(days.getChildAt(0), R.id.va_tv_gift_name));
        assertEquals("x5", text(days.getChildAt(2), R.id.va_tv_gift_amount));
        assertEquals(View.VISIBLE, days.getChildAt(0).findViewById(R.id.va_img_ani).getVisibility()); // today's cell
        assertEquals(View.GONE, days.getChildAt(1).findViewById(R.id.va_img_ani).getVisibility());
        // The received-gift row is empty before signing in.
        assertEquals(0, gifts.getChildCount());

        // Signing in marks day 1 with the selected background and leaves day 2 normal. It adds one
        // received gift with amount 1 and disables the sign button.
        growth.findViewById(R.id.agc_btn_sign).performClick();
        waitFor(() -> gifts.getChildCount() == 1);
        assertEquals(R.drawable.icon_attendance_bg_selected, background(days.getChildAt(0).findViewById(R.id.va_layout_gift_parent)));
        assertEquals(R.drawable.icon_attendance_bg_normal, background(days.getChildAt(1).findViewById(R.id.va_layout_gift_parent)));
        assertEquals("1", text(gifts.getChildAt(0), R.id.vg_gift_amount));
        assertFalse(growth.findViewById(R.id.agc_btn_sign).isEnabled());

        // the rose just received can be exchanged once the list is read again
        growth = fromMeTab(R.id.fs_view_growth, GrowthCenterActivity.class);
        // A new growth screen is built from the me tab, and its exchange list is read when that
        // screen starts.
        ListView exchange = (ListView) growth.findViewById(R.id.agc_list_exchange);
        waitFor(() -> exchange.getAdapter().getCount() == 1);
        View rose = exchange.getAdapter().getView(0, null, exchange);
        assertEquals("1", text(rose, R.id.aeg_tv_gift_exchangeable));
        ((EditText) rose.findViewById(R.id.aeg_et_exchange_amount)).setText("1");
        // The total is asserted right after typing, without waiting, so it follows the field's
        // text on the screen itself.
        assertEquals("可兑换：1.00爱爱豆", text(growth, R.id.agc_tv_exchange_money));
        growth.findViewById(R.id.agc_btn_exchange).performClick();
        // The exchange credits 1: 120 + 1 = 121. This is polled on the cached user and then
        // confirmed on the server account.
        waitFor(() -> AccountHandler.getInstance().getLoginUser().getAiaiCoins() == 121);
        assertEquals(121, coins("aiai_coins"));
        // After the exchange, the row shows 1 given out and 0 still exchangeable.
        waitFor(() -> text(exchange.getAdapter().getView(0, null, exchange), R.id.aeg_tv_gift_out_account).equals("1"));
        assertEquals("0", text(exchange.getAdapter().getView(0, null, exchange), R.id.aeg_tv_gift_exchangeable));
    }

    /** A typed count is in whole base units, cut to what is exchangeable; the listener gets amount × price × rate. */
    @Test
    public void exchangeGiftAmountsFollowTheBaseNumber() throws Exception {
        // A gift with base number 5, 10 exchangeable units, price 2.0 and rate 0.5, used for the
        // worked amounts below.
        ExchangeGift star = ExchangeGift.parse(new JSONObject("{\"gift_id\":2,\"name\":\"星星\",\"url\":\"http://127.0.0.1/s.png\","
                + "\"all_amount\":13,\"exchangeable_amount\":10,\"base_number\":5,\"price\":2.0,\"rate\":0.5}"));
        // The adapter gets a fully set-up activity as its context.
        ExchangeGiftAdapter adapter = new ExchangeGiftAdapter(Collections.singletonList(star),
                Robolectric.buildActivity(android.app.Activity.class).setup().get());
        // A one-element array lets the lambda keep the last money value reported; -1 means no
        // report has come yet.
        double[] money = {-1};
        adapter.setOnExchangeAmountChangeListener(m -> money[0] = m);
        View row = adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
        EditText units = (EditText) row.findViewById(R.id.aeg_et_exchange_amount);
        assertEquals("×5", text(row, R.id.base_count));
        // Typing 1 gives 1 × 5 = 5. Typing 3 would need 15 but only 10 are exchangeable, so the
        // field is rewritten to 2 and the amount is 10. Empty text counts as 0.
        for (String[] t : new String[][]{{"1", "1", "5"}, {"3", "2", "10"}, {"", "0", "0"}}) { // typed, shown, amount
            units.setText(t[0]);
            assertEquals(t[1], units.getText().toString());
            assertEquals(Integer.parseInt(t[2]), star.exchangeAmount);
            // The money is amount × 2.0 × 0.5, e.g. 10 × 2.0 × 0.5 = 10.0, compared with zero
            // tolerance.
            assertEquals(star.exchangeAmount * 2.0 * 0.5, money[0], 0);
        }
    }

    @Test
    public void stagingMallRowOpensTheMallWhoseGoodsOpenTheirDetail() throws Exception {
        CsStagingMallActivity mall = fromMeTab(R.id.fs_view_wish, CsStagingMallActivity.class);
        // The mall's list is reached as the first child of the activity's content view.
        RecyclerView list = (RecyclerView) ((ViewGroup) mall.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView.Adapter adapter = list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 4); // the header and three goods
        // The header holder is created by hand. Binding is repeated inside the poll so the header
        // picks up the two kinds once they have loaded.
        RecyclerView.ViewHolder head = adapter.createViewHolder(list, adapter.getItemViewType(0));
        waitFor(() -> {
            adapter.bindViewHolder(head, 0);
            RecyclerView kinds = (RecyclerView) head.itemView.findViewById(R.id.lch_staging_mall_table);
            return kinds.getAdapter() != null && kinds.getAdapter().getItemCount() == 2;
        });
        // This user's quota shows as 0 / 0.
        assertEquals("可用额度：0 / 总额度：0", text(head.itemView, R.id.lch_tv_staging_info));

        // Position 1 is the first goods item; clicking it must start the detail screen with that
        // goods' id, 3001.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        assertEquals("智能手机", text(row.itemView, R.id.asm_item_title));
        assertEquals("¥1999.00", text(row.itemView, R.id.asm_item_month_staging_price));
        assertEquals("免息分期", text(row.itemView, R.id.asm_tv_active_flag));
        row.itemView.performClick();
        MallGoodsDetailActivity detail = next(mall, MallGoodsDetailActivity.class);
        assertEquals("3001", detail.getIntent().getStringExtra("goods_id"));
    }

    /** The table taken before the list made its header, and the staging info refreshed, are the header's own. */
    @Test
    public void stagingMallHeaderKeepsItsTableAndRefreshedInfo() throws Exception {
        // Built with no goods and a user whose quota figures are both 0.
        StagingMallIntermediary mall = new StagingMallIntermediary(RuntimeEnvironment.getApplication(), Collections.emptyList(),
                null, new CsUserInfo("1", "0", "0"));
        // The table is taken before any header exists, and the header created afterwards must
        // contain that same view instance.
        RecyclerView table = mall.getTableView();
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder head = mall.getViewHolder(list, mall.getItemViewType(0));
        assertSame(table, head.itemView.findViewById(R.id.lch_staging_mall_table));
        // The constructor's third argument (3000) shows first in the label as available and the
        // second (5000) shows last as total. The text changes only when position 0 is bound again.
        mall.refreshStagingInfo(new CsUserInfo("1", "5000", "3000"));
        mall.populateViewHolder(head, 0);
        assertEquals("可用额度：3000 / 总额度：5000", text(head.itemView, R.id.lch_tv_staging_info));
    }
}
