/*
 * Lists the server's recharge options in a grid. A pay button creates an order for the selected
 * option and hands it to PayProcessor. The order call carries the amount, the pay type (1 Alipay,
 * 2 WeChat) and the "source" extra. PayProcessor answers through the PayCallback methods. Only
 * success() refreshes the balance: it fetches account info, fills the login user with it and saves
 * that user. options is shared by the grid adapter and onClick, which indexes it with the
 * adapter's selected position.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.AccountDao;
import com.lanririo.guimi.processor.impl.AccountProcessor;
import com.lanririo.guimi.processor.impl.PayProcessor;
import com.lanririo.guimi.processor.impl.StoreProcessor;
import com.lanririo.guimi.ui.widget.adapter.RechargeCenterAdapter;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.vo.PayInfo;
import com.lanririo.guimi.vo.RechargePanelInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Recharge center: the server's recharge options (the first preselected), paid with Alipay or
 * WeChat pay. Coins come only from the server after a paid answer. Extra "source" names the
 * screen that sent the user here.
 */
public class RechargeCenterActivity extends BaseActionBarActivity implements View.OnClickListener, PayProcessor.PayCallback {
    /**
     * Filled from the options answer and empty until then, which onClick treats as nothing to pay
     * for.
     */
    private final List<RechargePanelInfo> options = new ArrayList<>();
    private RechargeCenterAdapter adapter;
    private StoreProcessor processor;
    private TextView balanceText;
    private String source;

    public static Intent buildIntent(Context context, String source) {
        return new Intent(context, RechargeCenterActivity.class).putExtra("source", source);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_center);
        getTitleBar().getTitleText().setText(R.string.recharge_center);
        source = getIntent().getStringExtra("source");
        balanceText = (TextView) findViewById(R.id.arc_tv_balance);
        adapter = new RechargeCenterAdapter(options, this);
        ((GridView) findViewById(R.id.arc_grid_options)).setAdapter(adapter);
        findViewById(R.id.arc_btn_alipay).setOnClickListener(this);
        findViewById(R.id.arc_btn_wechat).setOnClickListener(this);
        showBalance();
        processor = new StoreProcessor(this);
        processor.getRechargeOptions(new StoreProcessor.ResultHandler(this) {
            @Override
            protected void onResult(JSONObject result) {
                // Options are appended, not replaced, because this request runs once per create.
                options.addAll(new RechargePanelInfo().parseJsonResult(result.optJSONArray("list")));
                adapter.notifyDataSetChanged();
            }
        }, AccountHandler.getInstance().getAccessToken());
    }

    private void showBalance() {
        balanceText.setText(getString(R.string.recharge_balance, AccountHandler.getInstance().getLoginUser().getAiaiCoins()));
    }

    @Override
    public void onClick(View v) {
        if (options.isEmpty()) {
            return;
        }
        // Any view other than the Alipay button counts as WeChat; only the two pay buttons carry
        // this listener.
        final int payType = v.getId() == R.id.arc_btn_alipay ? 1 : 2;
        // getSelectedPos indexes this same list, because the adapter was built on options.
        RechargePanelInfo option = options.get(adapter.getSelectedPos());
        processor.createRechargeOrder(new StoreProcessor.ResultHandler(this) {
            @Override
            protected void onResult(JSONObject result) {
                if (payType == 1) {
                    PayProcessor.getInstance().payWithAlipay(RechargeCenterActivity.this, result.optString("order_info"),
                            RechargeCenterActivity.this);
                } else {
                    // From the same order answer, the WeChat branch reads a wx_pay object and the
                    // Alipay branch reads an order_info string.
                    PayProcessor.getInstance().payWithWechat(RechargeCenterActivity.this,
                            PayInfo.fromJson(result.optJSONObject("wx_pay")), RechargeCenterActivity.this);
                }
            }
        }, AccountHandler.getInstance().getAccessToken(), option.money, payType, source);
    }

    @Override
    public void success() {
        ToastUtil.show(this, getString(R.string.recharge_success));
        // The server credits the coins; the account info brings the new balance.
        new AccountProcessor(this).getAccountInfo(new StoreProcessor.ResultHandler(this) {
            @Override
            protected void onResult(JSONObject result) {
                // The login user is filled in place before saving, so showBalance reads the new
                // coin count.
                AccountDao.fillAccountInfo(result, AccountHandler.getInstance().getLoginUser());
                AccountDao.saveLoginUser(RechargeCenterActivity.this);
                showBalance();
            }
        }, AccountHandler.getInstance().getAccessToken());
    }

    @Override
    public void fail(int code, String error) {
        // The error text from PayProcessor is inserted into the unpaid message.
        ToastUtil.show(this, getString(R.string.recharge_unpaid, error));
    }

    @Override
    public void cancel() {
        ToastUtil.show(this, getString(R.string.recharge_cancel));
    }

    @Override
    public void processing() {
        ToastUtil.show(this, getString(R.string.recharge_processing));
    }
}
