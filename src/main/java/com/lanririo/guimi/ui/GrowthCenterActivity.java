/*
 * Shows the daily sign-in row, the gifts the user holds and a list of received gifts that can be
 * exchanged, all filled from StoreProcessor replies sent with the access token. loadSignInfo
 * rebuilds the sign-in cells and gift views from scratch on each reply. loadExchangeGifts refills
 * the shared exchangeGifts list that the adapter shows and edits. A tap on sign in or exchange
 * sends the request and, on success, reloads the affected parts; an exchange also stores the new
 * coin balance on the login user.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.AccountDao;
import com.lanririo.guimi.processor.impl.StoreProcessor;
import com.lanririo.guimi.ui.widget.AttendanceView;
import com.lanririo.guimi.ui.widget.GiftView;
import com.lanririo.guimi.ui.widget.adapter.ExchangeGiftAdapter;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.vo.ExchangeGift;
import com.lanririo.guimi.vo.Gift;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Growth center: the sign-in row (one AttendanceView per day, its gift), the gifts the user holds,
 * and the exchange of received gifts for 爱爱豆.
 */
public class GrowthCenterActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Shared with ExchangeGiftAdapter, which changes each item's exchangeAmount, and onClick reads
     * those amounts to build the request. The list must therefore be refilled in place, never
     * replaced.
     */
    private final List<ExchangeGift> exchangeGifts = new ArrayList<>();
    private ExchangeGiftAdapter exchangeAdapter;
    private LinearLayout attendanceLayout;
    private LinearLayout giftsLayout;
    private Button signButton;
    private TextView exchangeMoneyText;
    private StoreProcessor processor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_center);
        getTitleBar().getTitleText().setText(R.string.growth_center);
        attendanceLayout = (LinearLayout) findViewById(R.id.agc_layout_attendance);
        giftsLayout = (LinearLayout) findViewById(R.id.agc_layout_gifts);
        signButton = (Button) findViewById(R.id.agc_btn_sign);
        exchangeMoneyText = (TextView) findViewById(R.id.agc_tv_exchange_money);
        exchangeAdapter = new ExchangeGiftAdapter(exchangeGifts, this);
        // The adapter reports the running exchange value here; the text is reset to 0 whenever the
        // list reloads.
        exchangeAdapter.setOnExchangeAmountChangeListener(new ExchangeGiftAdapter.OnExchangeAmountChangeListener() {
            @Override
            public void onChange(double exchangeMoney) {
                exchangeMoneyText.setText(getString(R.string.exchange_money, exchangeMoney));
            }
        });
        ((ListView) findViewById(R.id.agc_list_exchange)).setAdapter(exchangeAdapter);
        signButton.setOnClickListener(this);
        findViewById(R.id.agc_btn_exchange).setOnClickListener(this);
        processor = new StoreProcessor(this);
        loadSignInfo();
        loadExchangeGifts();
    }

    private void loadSignInfo() {
        processor.getSignInInfo(new StoreProcessor.ResultHandler(this) {
            @Override
            protected void onResult(JSONObject result) {
                int signDays = result.optInt("sign_days");
                boolean signedToday = result.optInt("signed_today") == 1;
                JSONArray days = result.optJSONArray("days");
                attendanceLayout.removeAllViews();
                // When the days array is missing, no cells are drawn.
                for (int i = 0; days != null && i < days.length(); i++) {
                    AttendanceView cell = new AttendanceView(GrowthCenterActivity.this);
                    // 2: signed day, 1: the day a sign-in now gives, 0: a later day
                    int type = i < signDays ? 2 : (i == signDays && !signedToday ? 1 : 0);
                    cell.setData(i + 1, type, Gift.parse(days.optJSONObject(i)));
                    // Width 0 with weight 1 and height -2 (WRAP_CONTENT) gives every day an equal
                    // share of the row's width.
                    attendanceLayout.addView(cell, new LinearLayout.LayoutParams(0, -2, 1));
                }
                // The button stays disabled until a later reply reports signed_today other than 1.
                signButton.setEnabled(!signedToday);
                JSONArray gifts = result.optJSONArray("gifts");
                giftsLayout.removeAllViews();
                for (int i = 0; gifts != null && i < gifts.length(); i++) {
                    GiftView giftView = new GiftView(GrowthCenterActivity.this);
                    // Each held gift is drawn at 48 dp, converted to pixels for the screen
                    // density.
                    giftView.setData(Gift.parse(gifts.optJSONObject(i)), Tools.dip2px(GrowthCenterActivity.this, 48));
                    giftsLayout.addView(giftView);
                }
            }
        }, AccountHandler.getInstance().getAccessToken());
    }

    private void loadExchangeGifts() {
        processor.getExchangeGifts(new StoreProcessor.ResultHandler(this) {
            @Override
            protected void onResult(JSONObject result) {
                exchangeGifts.clear();
                JSONArray list = result.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    exchangeGifts.add(ExchangeGift.parse(list.optJSONObject(i)));
                }
                exchangeAdapter.notifyDataSetChanged();
                // The total shown is reset to 0 together with the new list.
                exchangeMoneyText.setText(getString(R.string.exchange_money, 0d));
            }
        }, AccountHandler.getInstance().getAccessToken());
    }

    @Override
    public void onClick(View v) {
        // Read once per tap and passed to whichever request runs.
        String token = AccountHandler.getInstance().getAccessToken();
        if (v.getId() == R.id.agc_btn_sign) {
            processor.signIn(new StoreProcessor.ResultHandler(this) {
                @Override
                protected void onResult(JSONObject result) {
                    ToastUtil.show(GrowthCenterActivity.this, getString(R.string.sign_in_success));
                    // Reloading, rather than editing cells locally, lets the server's new
                    // sign_days and signed_today redraw both the row and the button.
                    loadSignInfo();
                }
            }, token);
            return;
        }
        // Each gift with a positive amount goes into two forms: a sorted key map for the request
        // parameters, and the same pairs inside a JSON array. For example, gifts with amounts 2
        // and 0 give one map {amount=2, gift_id=…} and a one-item array.
        List<TreeMap<String, String>> treeMaps = new ArrayList<>();
        JSONArray value = new JSONArray();
        try {
            for (ExchangeGift gift : exchangeGifts) {
                if (gift.exchangeAmount > 0) {
                    TreeMap<String, String> map = new TreeMap<>();
                    map.put("amount", String.valueOf(gift.exchangeAmount));
                    map.put("gift_id", String.valueOf(gift.giftId));
                    treeMaps.add(map);
                    value.put(new JSONObject(map));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When nothing is chosen, no request is sent; only a prompt is shown.
        if (treeMaps.isEmpty()) {
            ToastUtil.show(this, getString(R.string.exchange_choose_gift));
            return;
        }
        processor.exchangeGifts(new StoreProcessor.ResultHandler(this) {
            @Override
            protected void onResult(JSONObject result) {
                // The reply's aiai_coins becomes the stored user's balance, and saving keeps it
                // across restarts. Both sections then reload, since the held and received gifts
                // changed.
                AccountHandler.getInstance().getLoginUser().setAiaiCoins(result.optInt("aiai_coins"));
                AccountDao.saveLoginUser(GrowthCenterActivity.this);
                ToastUtil.show(GrowthCenterActivity.this, getString(R.string.exchange_success));
                loadExchangeGifts();
                loadSignInfo();
            }
        }, token, treeMaps, value);
    }
}
