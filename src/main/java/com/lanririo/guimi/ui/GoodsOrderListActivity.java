package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.lanririo.guimi.R;

/**
 * The wish goods orders. The wish info screen hides its entry, and the server keeps no goods
 * orders, so the screen shows that there are none.
 */
public class GoodsOrderListActivity extends BaseActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().getTitleText().setText(R.string.goods_order_list);
        TextView text = new TextView(this);
        text.setText(R.string.no_data);
        setContentView(text);
    }
}
