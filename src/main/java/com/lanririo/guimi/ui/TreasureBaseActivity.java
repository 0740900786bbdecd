/*
 * Fetches the user's wish records of the type given by "base_show_type" (2 when absent) and lists
 * each one as a formatted text row. When the answer has no rows, a single no-data row is shown.
 * The processor is kept in a field so onDestroy can cancel its requests.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.processor.impl.StoreProcessor;
import com.lanririo.guimi.processor.impl.TreasureProcessor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's wish records: extra "base_show_type" 2 shows the wishes made, 3 the lotteries won.
 */
public class TreasureBaseActivity extends BaseActionBarActivity {
    private TreasureProcessor treasureProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int showType = getIntent().getIntExtra("base_show_type", 2);
        // Any type other than 3 gets the wish record title.
        getTitleBar().getTitleText().setText(showType == 3 ? R.string.wish_lottery_record : R.string.wish_record);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
        treasureProcessor = new TreasureProcessor(this);
        treasureProcessor.getWishRecords(new StoreProcessor.ResultHandler(this) {
            @Override
            protected void onResult(JSONObject result) {
                JSONArray list = result.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject record = list.optJSONObject(i);
                    adapter.add(getString(R.string.wish_record_row, record.optString("goods_name"), record.optInt("num"),
                            record.optString("award_status_text"), record.optString("create_time")));
                }
                // The placeholder is added only after the loop, so an empty or missing list shows
                // it.
                if (adapter.isEmpty()) {
                    adapter.add(getString(R.string.no_data));
                }
            }
        }, AccountHandler.getInstance().getAccessToken(), showType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending wish-record requests are cancelled together with the page.
        treasureProcessor.cancelRequests(true);
    }
}
