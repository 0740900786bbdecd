/*
 * Robolectric tests for the game stores: the game lobby reached from the me tab and from the
 * wallet, and the wallet's exchange center where combos are bought with game coins. Each test
 * seeds the server account, either the AIC balance through setAic or game_coins directly. It opens
 * the screen the way the app does, clicks through, and polls with waitFor. It then checks view
 * text, the server account and the cached login user, so an exchange or purchase is seen to move
 * the same amounts in all three. The refused cases check for a toast and for unchanged server
 * balances.
 */
package com.lanririo.guimi.stores;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.*;
import com.lanririo.guimi.ui.fragments.GameExchangeFragment;
import com.lanririo.guimi.ui.fragments.GameLobbyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameStoresTest extends StoreTestBase {

    @Test
    public void gameLobbyFromTheMeTabShowsTheLobbyAndExchangesAicForGameCoins() throws Exception {
        // Starts with 20 AIC, so exchanging 3 succeeds and a later request for 18 exceeds the 17
        // left.
        setAic("20");
        GameLobbyActivity lobby = fromMeTab(R.id.fs_view_mall, GameLobbyActivity.class);
        View root = lobby.findViewById(R.id.agl_container);
        // The lobby fills after the server answers, so the AIC label is polled before the other
        // fields are read.
        waitFor(() -> text(root, R.id.fgl_tv_aic).equals("AIC余额：20"));
        assertEquals("游戏币余额：0", text(root, R.id.fgl_tv_game_coins));
        assertEquals("1 AIC = 100 游戏币", text(root, R.id.fgl_tv_rate));
        ListView games = (ListView) root.findViewById(R.id.fgl_list_games);
        assertEquals(2, games.getAdapter().getCount());
        // Clicking the second game starts the H5 screen with that game's page as to_url.
        games.performItemClick(games.getAdapter().getView(1, null, games), 1, 1);
        android.content.Intent game = shadowOf(lobby).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getStringExtra("to_url").endsWith("/files/store/game_snake.html"));

        ((EditText) root.findViewById(R.id.fgl_et_aic)).setText("3");
        // At 1 AIC = 100 game coins, 3 AIC give 300 coins and leave 20 − 3 = 17 AIC.
        root.findViewById(R.id.fgl_btn_exchange).performClick();
        waitFor(() -> text(root, R.id.fgl_tv_game_coins).equals("游戏币余额：300"));
        assertEquals("AIC余额：17", text(root, R.id.fgl_tv_aic));
        assertEquals(300, coins("game_coins"));
        // The server keeps the chain balance as a string.
        assertEquals("17", account.get("chain_balance").getAsString());
        assertEquals(300, AccountHandler.getInstance().getLoginUser().getGameCoinNum());

        // more AIC than held: refused, nothing moves
        ((EditText) root.findViewById(R.id.fgl_et_aic)).setText("18");
        // 18 is more than the 17 held, so a toast is awaited and no balance moves.
        root.findViewById(R.id.fgl_btn_exchange).performClick();
        waitFor(() -> "AIC余额不足".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) root.findViewById(R.id.fgl_et_aic)).setText("");
        // The empty-field toast is asserted without waiting, so this check is made on the screen
        // before any server answer.
        root.findViewById(R.id.fgl_btn_exchange).performClick();
        assertEquals("请输入要兑换的AIC数量", ShadowToast.getTextOfLatestToast());
        assertEquals(300, coins("game_coins"));
        assertEquals("17", account.get("chain_balance").getAsString());
    }

    @Test
    public void theWalletsGameEntryHostsTheLobby() throws Exception {
        WalletSkipPageActivity page = fromWallet(R.id.amw_img_game, WalletSkipPageActivity.class);
        // Idling the main looper lets the hosted fragment attach before the title and the fragment
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.game), page.getTitleBar().getTitleText().getText().toString());
        GameLobbyFragment lobby = (GameLobbyFragment) page.getSupportFragmentManager().findFragmentById(R.id.awsp_container);
        // The hosted lobby fragment loads the same two games as the me-tab lobby.
        waitFor(() -> ((ListView) lobby.getView().findViewById(R.id.fgl_list_games)).getAdapter().getCount() == 2);
    }

    /** The wallet's VIP entry: combos bought with game coins, "续费" once owned, the records. */
    @Test
    public void exchangeCenterBuysAComboWithGameCoins() throws Exception {
        // 600 game coins cover the 500-coin month card, leaving 100, but not the season card.
        account.addProperty("game_coins", 600);
        WalletSkipPageActivity page = fromWallet(R.id.amw_img_vip, WalletSkipPageActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        View root = ((GameExchangeFragment) page.getSupportFragmentManager().findFragmentById(R.id.awsp_container)).getView();
        ListView combos = (ListView) root.findViewById(R.id.fge_list_combos);
        ListView records = (ListView) root.findViewById(R.id.fge_list_records);
        waitFor(() -> combos.getAdapter().getCount() == 3); // two combos and the "no more" row
        // The third row is the plain text footer shown after the two combos.
        assertEquals(page.getString(R.string.list_no_more), ((android.widget.TextView) combos.getAdapter().getView(2, null, combos)).getText().toString());
        assertEquals("游戏币余额：600", text(root, R.id.fge_tv_game_coins));
        View month = combos.getAdapter().getView(0, null, combos), season = combos.getAdapter().getView(1, null, combos);
        assertEquals("游戏月卡", text(month, R.id.age_tv_vip_name));
        // The card is priced at 5AIC while the record and the deduction are 500 game coins,
        // matching the 1 AIC = 100 game coins rate.
        assertEquals("5AIC", text(month, R.id.age_tv_vip_game_coins));
        assertEquals("开通", text(month, R.id.age_tv_join_vip));
        assertEquals("开通", text(season, R.id.age_tv_join_vip));

        month.findViewById(R.id.age_tv_join_vip).performClick();
        // The new record and the new balance are polled together: 600 − 500 = 100.
        waitFor(() -> records.getAdapter().getCount() == 1 && text(root, R.id.fge_tv_game_coins).equals("游戏币余额：100"));
        assertEquals(100, coins("game_coins"));
        assertEquals(100, AccountHandler.getInstance().getLoginUser().getGameCoinNum());
        // A record's text starts with the combo name and the coins spent, separated by full-width
        // spaces.
        assertTrue(records.getAdapter().getItem(0).toString().startsWith("游戏月卡　500游戏币　"));
        assertEquals("续费", text(combos.getAdapter().getView(0, null, combos), R.id.age_tv_join_vip));

        // 1200 game coins needed, 100 held
        combos.getAdapter().getView(1, null, combos).findViewById(R.id.age_tv_join_vip).performClick();
        // The season card costs more than the 100 held, so only a toast appears and the record
        // count stays at 1.
        waitFor(() -> "游戏币余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, coins("game_coins"));
        assertEquals(1, records.getAdapter().getCount());
    }
}
