/*
 * Shows three clickable rows that each open their own settings screen: voice call price, radar and
 * unbinding.
 */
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
        // The voice price row is set up the same way addRow sets up the others.
        SimpleInfoItemView voicePriceItem = (SimpleInfoItemView) findViewById(R.id.acs_view_voice_price);
        voicePriceItem.setItemMsg(getString(R.string.voice_call_price_set), "");
        voicePriceItem.setClickAble(true);
        voicePriceItem.setTitleColorBlack();
        voicePriceItem.setOnClickListener(this);
        addRow(R.id.acs_view_radar, R.string.radar_title);
        addRow(R.id.acs_view_unbind, R.string.unbind);
    }

    /**
     * Fills one row with its title and an empty message, makes it clickable with a black title,
     * and routes its taps to onClick.
     */
    private void addRow(int id, int title) {
        SimpleInfoItemView item = (SimpleInfoItemView) findViewById(id);
        item.setItemMsg(getString(title), "");
        item.setClickAble(true);
        item.setTitleColorBlack();
        item.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; a click from any other view does nothing.
        if (v.getId() == R.id.acs_view_voice_price) {
            startActivity(new Intent(this, VoiceCallPriceSetActivity.class));
        } else if (v.getId() == R.id.acs_view_radar) {
            startActivity(new Intent(this, RadarSettingsActivity.class));
        } else if (v.getId() == R.id.acs_view_unbind) {
            startActivity(new Intent(this, UnBindActivity.class));
        }
    }
}
