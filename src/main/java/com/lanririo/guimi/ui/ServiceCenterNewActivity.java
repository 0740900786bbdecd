/*
 * Loads two lists, the buyable combos and the user's bought records, into two list views that the
 * tab buttons toggle, and shows the coin balance. Both adapters call back into getNetData with an
 * item, and either path goes to buy(). buy() sends the combo id, stores the coins the server
 * returns in the login user, saves that user and reloads everything through loadData. loadData
 * runs on create and after each successful buy.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.AccountDao;
import com.lanririo.guimi.processor.impl.StoreProcessor;
import com.lanririo.guimi.ui.widget.adapter.BuyCenterAdapter;
import com.lanririo.guimi.ui.widget.adapter.BuyRecordsAdapter;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.vo.BuyCenterInfo;
import com.lanririo.guimi.vo.BuyRecordInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Service center: the VIP combos (buy with 爱爱豆) and the user's bought combos (buy again), on
 * two tabs.
 */
public class ServiceCenterNewActivity extends BaseActionBarActivity implements View.OnClickListener,
        BuyCenterAdapter.CenterBuyCombo, BuyRecordsAdapter.RecordsBuyCombo {
    /**
     * Shared with comboAdapter and replaced in full on each load.
     */
    private final List<BuyCenterInfo> combos = new ArrayList<>();
    private final List<BuyRecordInfo> records = new ArrayList<>();
    private BuyCenterAdapter comboAdapter;
    private BuyRecordsAdapter recordsAdapter;
    private ListView comboList;
    private ListView recordList;
    private TextView coinText;
    private StoreProcessor processor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_center);
        getTitleBar().getTitleText().setText(R.string.service_center);
        coinText = (TextView) findViewById(R.id.asc_tv_coins);
        comboList = (ListView) findViewById(R.id.asc_list_combos);
        recordList = (ListView) findViewById(R.id.asc_list_records);
        comboAdapter = new BuyCenterAdapter(combos, this);
        comboAdapter.setOnCenterBuyComboLlistener(this);
        comboList.setAdapter(comboAdapter);
        recordsAdapter = new BuyRecordsAdapter(records, this);
        recordsAdapter.setOnRecordsBuyComboLlistener(this);
        recordList.setAdapter(recordsAdapter);
        findViewById(R.id.asc_tab_combos).setOnClickListener(this);
        findViewById(R.id.asc_tab_records).setOnClickListener(this);
        processor = new StoreProcessor(this);
        loadData();
    }

    private void loadData() {
        // The balance comes from the stored login user, so after a buy it shows the coins just set
        // in buy().
        coinText.setText(getString(R.string.recharge_balance, AccountHandler.getInstance().getLoginUser().getAiaiCoins()));
        String token = AccountHandler.getInstance().getAccessToken();
        processor.getServiceCombos(new StoreProcessor.ResultHandler(this) {
            @Override
            protected void onResult(JSONObject result) {
                // Clearing first means that repeating loadData after a buy does not duplicate
                // rows.
                combos.clear();
                try {
                    combos.addAll(BuyCenterInfo.fromJsonArray(result.optJSONArray("list")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // each list comes whole in one answer
                comboAdapter.onNomoreData();
            }
        }, token);
        processor.getServiceBuyRecords(new StoreProcessor.ResultHandler(this) {
            @Override
            protected void onResult(JSONObject result) {
                records.clear();
                records.addAll(BuyRecordInfo.fromJsonArray(result.optJSONArray("list")));
                recordsAdapter.onNomoreData();
            }
        }, token);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the combos tab shows the records list.
        boolean combosTab = v.getId() == R.id.asc_tab_combos;
        comboList.setVisibility(combosTab ? View.VISIBLE : View.GONE);
        recordList.setVisibility(combosTab ? View.GONE : View.VISIBLE);
    }

    @Override
    public void getNetData(BuyCenterInfo info) {
        buy(info.comboId);
    }

    @Override
    public void getNetData(BuyRecordInfo info) {
        buy(info.comboId);
    }

    /**
     * Both item kinds buy by comboId, so buying again from a record sends the same request as a
     * first buy.
     */
    private void buy(int comboId) {
        processor.buyServiceCombo(new StoreProcessor.ResultHandler(this) {
            @Override
            protected void onResult(JSONObject result) {
                // The answer's aiai_coins replaces the stored balance; a missing field sets it to
                // 0.
                AccountHandler.getInstance().getLoginUser().setAiaiCoins(result.optInt("aiai_coins"));
                AccountDao.saveLoginUser(ServiceCenterNewActivity.this);
                ToastUtil.show(ServiceCenterNewActivity.this, getString(R.string.buy_success));
                loadData();
            }
        }, AccountHandler.getInstance().getAccessToken(), comboId);
    }
}
