package com.lanririo.guimi.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.ui.BaseActionBarActivity;
import com.lanririo.guimi.ui.MainActivity;
import com.lanririo.guimi.ui.MyWalletActivity;
import com.lanririo.guimi.util.ApkDownloadUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** User 100001 logged in with 100 coins on the chain and no wallet state kept in the app. */
public abstract class WalletTestBase extends ServerTestBase {
    static final String PHONE = "13800000001", ADDRESS = "0x1234567890abcdef1234567890abcdef12345678";
    ActivityController<MyWalletActivity> wallet;

    @Before
    public void loginWith100Coins() throws Exception {
        login(PHONE, "guimi123");
        server.chain.setBalance(account(), "100");
        AccountHandler.getInstance().setChainAccountInfo(null);
        AccountHandler.getInstance().setChainTransactionFee(null);
        MyWalletActivity.lockConfigs = null;
        ApkDownloadUtils.downloadUrl = "";
    }

    JsonObject account() {
        return server.account(PHONE);
    }

    /** The wallet opened from the "me" tab's wallet row, its account and config loaded. */
    MyWalletActivity openWallet() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.fs_view_my_wallet).performClick();
        Intent next = lastStarted();
        assertEquals(MyWalletActivity.class.getName(), next.getComponent().getClassName());
        MyWalletActivity.lockConfigs = null;
        wallet = Robolectric.buildActivity(MyWalletActivity.class, next).setup();
        waitFor(() -> AccountHandler.getInstance().getChainAccountInfo() != null && MyWalletActivity.lockConfigs != null);
        return wallet.get();
    }

    /** The screen started last (the next one taken); the older ones, in the global queue, are dropped. */
    static Intent lastStarted() {
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return last;
    }

    /** The screen that activity started, opened with its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = lastStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static ShadowActivity.IntentForResult forResult(Activity a, int requestCode) throws Exception {
        ShadowActivity.IntentForResult[] got = {null};
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            if (next != null && next.requestCode == requestCode) got[0] = next;
            return got[0] != null;
        });
        return got[0];
    }

    /** A click, then the main looper's tasks (ButterKnife enables its next click from one). */
    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String title(BaseActionBarActivity a) {
        return a.getTitleBar().getTitleText().getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static boolean dialogShown() {
        return dialog() != null && dialog().isShowing();
    }

    /** A text of the latest dialog; "" while there is none or that is a progress dialog. */
    static String dialogText(int id) {
        TextView view = dialog() == null ? null : dialog().findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    static void confirmDialog() {
        click(dialog().findViewById(R.id.dialog_confirm));
    }

    /** A request of this account straight to the server's chain part, to prepare its state. */
    JsonObject chainRequest(String path, String... keyValues) {
        JsonObject req = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) req.addProperty(keyValues[i], keyValues[i + 1]);
        return server.chain.answer(path, req, account());
    }

    /** ADDRESS bound as a user does: the texted code checked, then the address. */
    void bindAddressOnServer() {
        chainRequest("/api/v2/chain/user/send_captcha");
        chainRequest("/api/v2/chain/user/check_captcha", "captcha", server.chain.sentCaptcha(account()));
        chainRequest("/api/v2/chain/user/bind_wallet", "wallet_address", ADDRESS, "type", "1");
    }

    void lock(String amount, String lockId) {
        chainRequest("/api/v2/chain/wallet/lock_position", "amount", amount, "lock_id", lockId);
    }
}
