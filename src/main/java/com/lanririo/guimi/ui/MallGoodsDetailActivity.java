/*
 * Shows a titled page whose only content is a text view with the goods id; buildIntent puts that
 * id under the "goods_id" extra that onCreate reads back.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanririo.guimi.R;

/**
 * A staging mall goods: opens with the goods id its caller hands it.
 */
public class MallGoodsDetailActivity extends BaseActionBarActivity {
    public static Intent buildIntent(Context context, String goodsId) {
        return new Intent(context, MallGoodsDetailActivity.class).putExtra("goods_id", goodsId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().getTitleText().setText(R.string.mall_goods_detail);
        TextView text = new TextView(this);
        // A missing extra reaches the format string as null.
        text.setText(getString(R.string.mall_goods_id, getIntent().getStringExtra("goods_id")));
        setContentView(text);
    }
}
