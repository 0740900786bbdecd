package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.SimpleInfoItemView;

/**
 * Common settings: one row a settings screen.
 */
public class CommonSetActivity extends BaseActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_set);
        getTitleBar().getTitleText().setText(getString(R.string.common));
        SimpleInfoItemView voicePriceItem = (SimpleInfoItemView) findViewById(R.id.acs_view_voice_price);
        voicePriceItem.setItemMsg(getString(R.string.voice_call_price_set), "");
        voicePriceItem.setClickAble(true);
        voicePriceItem.setTitleColorBlack();
        voicePriceItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.acs_view_voice_price) {
            startActivity(new Intent(this, VoiceCallPriceSetActivity.class));
        }
    }
}
