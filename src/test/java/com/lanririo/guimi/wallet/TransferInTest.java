/*
 * Tests paying coins into the chain account through the external wallet app. The app's screens
 * start that app for result with request code 8, and the test plays its part: it marks the prepay
 * order paid on the fake chain server and sends back a wallet_result code. It then checks the
 * dialogs, toasts, detail screen and balance that follow. Amount checks and a missing wallet app
 * are covered too.
 */
package com.lanririo.guimi.wallet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.*;
import android.view.View;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.*;
import com.lanririo.guimi.util.ApkDownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TransferInTest extends WalletTestBase {

    @Test
    public void transferInIsPaidInTheWalletAppAndOpensItsDetail() throws Exception {
        // The wallet app's package is made present, so tapping transfer in starts that app.
        install("com.aifuns.wallet");
        MyWalletActivity w = openWallet();
        click(w, R.id.into_btn);
        AlCoinIntoActivity in = follow(w, AlCoinIntoActivity.class);
        type(in, R.id.amount_edit_txt, "5.25");
        click(in, R.id.into_btn);
        // the wallet app: it shows the order, pays it and answers
        ShadowActivity.IntentForResult pay = forResult(in, 8);
        assertEquals("com.aifuns.wallet.ui.OtherTransferInConfirmActivity", pay.intent.getComponent().getClassName());
        assertEquals("5.25", pay.intent.getStringExtra("amount"));
        // The intent carries the amount, the server's deposit address, the user's nickname and the
        // prepay order id.
        assertEquals(server.chain.depositAddress, pay.intent.getStringExtra("to_address"));
        assertEquals("小蜜", pay.intent.getStringExtra("nickname"));
        String order = pay.intent.getStringExtra("prepay_id");
        // The order is paid on the server before the app answers, so the detail can show it as
        // completed.
        assertTrue(server.chain.payRecharge(order));
        // RESULT_OK with wallet_result 0 is the success answer.
        shadowOf(in).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("wallet_result", 0));

        assertEquals(in.getString(R.string.alcoin_pay_success_warning), dialogText(R.id.dialog_message));
        confirmDialog();
        assertTrue(in.isFinishing());
        AifTransactionDetailActivity detail = follow(in, AifTransactionDetailActivity.class);
        waitFor(() -> text(detail, R.id.aatd_tv_amount).equals("5.25"));
        assertEquals(order, text(detail, R.id.aatd_tv_order_no));
        assertEquals("已完成", text(detail, R.id.aatd_tv_status));
        // The transfer-out address section stays hidden for a transfer in.
        assertEquals(View.GONE, detail.findViewById(R.id.constraintLayout2).getVisibility());
        // On the server, 100 + 5.25 = 105.25.
        assertEquals("105.25", server.chain.balance(account()));
    }

    @Test
    public void amountChecksAndTheWalletAppsOtherAnswers() throws Exception {
        install("com.aifuns.wallet");
        AlCoinIntoActivity in = Robolectric.buildActivity(AlCoinIntoActivity.class).setup().get();
        // Each refused amount shows its toast and starts nothing. Blank, a lone dot and zeros ask
        // for an amount, and 1.23456 has five decimals where four are allowed.
        String[][] refused = {{"", "请输入转入数目"}, {".", "请输入转入数目"}, {"0", "请输入转入数目"}, {"0.00", "请输入转入数目"},
                {"1.23456", "请确保转入数目小数点后只有四位小数"}};
        for (String[] r : refused) {
            type(in, R.id.amount_edit_txt, r[0]);
            click(in, R.id.into_btn);
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(in).getNextStartedActivityForResult());
        }
        // -1 failed, -2 cancelled, no answer counts as failed
        Intent[] answers = {new Intent().putExtra("wallet_result", -1), new Intent().putExtra("wallet_result", -2), new Intent()};
        String[] toasts = {"转入失败", "取消转入", "转入失败"};
        // 1.2345 has exactly four decimals, so it passes the checks, and each tap in the loop
        // starts the wallet app again.
        type(in, R.id.amount_edit_txt, "1.2345");
        for (int i = 0; i < answers.length; i++) {
            click(in, R.id.into_btn);
            ShadowActivity.IntentForResult pay = forResult(in, 8);
            // Every answer comes with RESULT_CANCELED, and none of them leads to the success
            // dialog.
            shadowOf(in).receiveResult(pay.intent, Activity.RESULT_CANCELED, answers[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertFalse(dialogShown());
        }
        // No order was paid, so the balance is unchanged.
        assertEquals("100", server.chain.balance(account()));
    }

    @Test
    public void withoutTheWalletAppTheUserIsToldAndOfferedItsDownload() throws Exception {
        AlCoinIntoActivity in = Robolectric.buildActivity(AlCoinIntoActivity.class).setup().get();
        type(in, R.id.amount_edit_txt, "2");
        // With the app missing and the download URL left empty by the setup, the tap gives only a
        // toast.
        click(in, R.id.into_btn);
        assertEquals("请安装爱链口袋", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShown());

        // Once a download URL is set, the same tap offers the install dialog instead.
        ApkDownloadUtils.downloadUrl = "http://127.0.0.1:" + server.getPort() + "/files/wallet.apk";
        click(in, R.id.into_btn);
        assertEquals("安装爱链口袋", dialogText(R.id.dialog_title));
        confirmDialog();
        // the download starts once storage may be written
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(in).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing reached the chain.
        assertEquals(0, server.chain.transactionCount(account()));
    }

    @Test
    public void theConfirmScreenOpenedByIntentPaysInTheWalletApp() throws Exception {
        install("com.aifuns.wallet");
        // The confirm screen reads its amount from the amount_key extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AlCoinIntoConfirmActivity.class).putExtra("amount_key", "3");
        AlCoinIntoConfirmActivity c = Robolectric.buildActivity(AlCoinIntoConfirmActivity.class, open).setup().get();
        assertEquals("3", text(c, R.id.amount_txt));
        assertTrue(text(c, R.id.acount_tip_txt).contains("小蜜"));
        click(c, R.id.confirm_btn);
        ShadowActivity.IntentForResult pay = forResult(c, 8);
        // This screen starts a different wallet-app page, and its intent also carries the user's
        // phone.
        assertEquals("com.aifuns.wallet.ui.OtherAppPayActivity", pay.intent.getComponent().getClassName());
        assertEquals("3", pay.intent.getStringExtra("amount"));
        assertEquals(PHONE, pay.intent.getStringExtra("phone"));
        assertTrue(server.chain.payRecharge(pay.intent.getStringExtra("prepay_id")));
        shadowOf(c).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("wallet_result", 0));
        // A successful answer shows the success dialog title.
        assertEquals(c.getString(R.string.alcoin_pay_success), dialogText(R.id.dialog_title));
        // the balance is fetched again 15 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The setup cleared the account info and no wallet screen was opened, so it turns non-null
        // only through this refetch: 100 + 3 = 103.
        waitFor(() -> AccountHandler.getInstance().getChainAccountInfo() != null);
        assertEquals("103", AccountHandler.getInstance().getChainAccountInfo().getBanlance());
    }
}
