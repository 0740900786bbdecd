/*
 * Shows the game lobby: sets the layout and title, then puts a GameLobbyFragment created with
 * "game" into the container.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.fragments.GameLobbyFragment;

/**
 * The game lobby screen of the "me" tab: hosts GameLobbyFragment.
 */
public class GameLobbyActivity extends BaseActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_lobby);
        getTitleBar().getTitleText().setText(R.string.game);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.agl_container, GameLobbyFragment.newInstance("game")).commit();
        }
    }
}
