/*
 * Hosts the 谁是卧底 room screen: it shows the game mode from the extra and guards leaving and network
 * loss with dialogs. The title bar's back button and the system back key both go through
 * onBackPressed, which shows GameExitDialog and finishes only on confirm. A connectivity receiver
 * is registered in onCreate and unregistered in onDestroy. It shows the reconnect dialog when no
 * network is connected and dismisses it when a network returns; the dialog's exit button ends the
 * room.
 */
package com.lanririo.guimi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanririo.guimi.R;

/**
 * 谁是卧底 room (extra game_model_key: 1 voice, 2 text). Leaving asks first (GameExitDialog); while
 * the network is lost the reconnect dialog covers the room.
 */
public class UndercoverRoomActivity extends BaseActionBarActivity {

    public static final String EXTRA_GAME_MODEL = "game_model_key";

    private GameReconnectedDialog reconnectedDialog;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's own extras are ignored; the active network is read from
            // ConnectivityManager, and null means no network.
            NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                reconnectedDialog.show();
                reconnectedDialog.setTip(getString(R.string.game_reconnecting));
            } else if (reconnectedDialog.isShowing()) {
                reconnectedDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_undercover_room);
        getTitleBar().getTitleText().setText(R.string.game_undercover);
        ((TextView) findViewById(R.id.aur_tv_mode)).setText(
                getIntent().getIntExtra(EXTRA_GAME_MODEL, 1) == 2 ? R.string.game_mode_text : R.string.game_mode_voice);
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the title back button here makes it ask before leaving, just like the
                // system back key.
                onBackPressed();
            }
        });
        reconnectedDialog = new GameReconnectedDialog(this);
        reconnectedDialog.setListener(new GameReconnectedDialog.ExitButtonClickListener() {
            @Override
            public void onExitButtonClick() {
                reconnectedDialog.dismiss();
                finish();
            }
        });
        // Registered only after reconnectedDialog exists, because the receiver uses that dialog as
        // soon as a connectivity broadcast arrives.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onBackPressed() {
        GameExitDialog exitDialog = new GameExitDialog(this);
        exitDialog.setListener(new GameExitDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                finish();
            }
        });
        exitDialog.show();
        exitDialog.setTip(getString(R.string.game_exit_tip));
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate, and a showing dialog is dismissed
        // before the activity's window goes away.
        unregisterReceiver(networkReceiver);
        if (reconnectedDialog.isShowing()) {
            reconnectedDialog.dismiss();
        }
        super.onDestroy();
    }
}
