package com.lanririo.guimi.stores;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.presenter.ChainPresenter;
import com.lanririo.guimi.ui.MainActivity;
import com.lanririo.guimi.ui.MyWalletActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logs in user 100001 and opens the store screens the way the app does. */
abstract class StoreTestBase extends ServerTestBase {
    JsonObject account;

    @Before
    public void logIn() throws Exception {
        login("13800000001", "guimi123");
        account = server.account("13800000001");
    }

    /** The screen a row of the "me" tab starts. */
    static <T extends Activity> T fromMeTab(int row, Class<T> screen) throws Exception {
        AccountHandler.getInstance().setChainAccountInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> AccountHandler.getInstance().getChainAccountInfo() != null); // the tab reads the chain account
        main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(row).performClick();
        return next(main, screen);
    }

    /** The screen an entry image of the wallet starts. */
    static <T extends Activity> T fromWallet(int image, Class<T> screen) throws Exception {
        MyWalletActivity wallet = fromMeTab(R.id.fs_view_my_wallet, MyWalletActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        wallet.findViewById(image).performClick();
        return next(wallet, screen);
    }

    /** Builds the activity the given one started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    int coins(String key) {
        return account.has(key) ? account.get(key).getAsInt() : 0;
    }

    /** Reads the chain account as the "me" tab does when it shows. */
    static void loadChainAccount() throws Exception {
        AccountHandler.getInstance().setChainAccountInfo(null);
        new ChainPresenter().refreshChainAccount(RuntimeEnvironment.getApplication());
        waitFor(() -> AccountHandler.getInstance().getChainAccountInfo() != null);
    }

    void setAic(String aic) {
        server.chain.setBalance(account, aic);
    }
}
