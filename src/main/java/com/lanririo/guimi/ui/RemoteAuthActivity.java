/*
 * Shows the remote-control page for a matched order: buildDiDiYueTiaoIntent puts the order in as a
 * serializable extra, and onCreate reads it back to show the partner's nick name.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.vo.gson.DiDiOrder;

/**
 * The remote-control (约跳) page that a matched order opens: it shows who the order is with.
 */
public class RemoteAuthActivity extends BaseActionBarActivity {

    public static Intent buildDiDiYueTiaoIntent(Context context, DiDiOrder order) {
        Intent intent = new Intent(context, RemoteAuthActivity.class);
        intent.putExtra("didi_order", order);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_auth);
        getTitleBar().getTitleText().setText(R.string.remote_control);
        DiDiOrder order = (DiDiOrder) getIntent().getSerializableExtra("didi_order");
        // Without the extra, the partner text stays as the layout sets it.
        if (order != null) {
            ((TextView) findViewById(R.id.remote_auth_partner)).setText(order.getNick_name());
        }
    }
}
