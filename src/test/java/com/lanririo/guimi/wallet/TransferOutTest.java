/*
 * Tests the transfer-out screen, reached from the wallet with an address already bound on the
 * server. It covers the fee shown under the amount, the checks on the amount, the withdrawal, and
 * the detail screen the withdrawal opens. Fees are read through feeOf, which advances the main
 * looper past the screen's 200 ms pause before reading the tip.
 */
package com.lanririo.guimi.wallet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import android.view.View;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TransferOutTest extends WalletTestBase {

    /**
     * Opens the wallet, taps transfer out, and builds the screen from the intent that tap started.
     */
    private AlCoinTransferOutActvity openTransferOut() throws Exception {
        MyWalletActivity w = openWallet();
        click(w, R.id.transfer_out_btn);
        return follow(w, AlCoinTransferOutActvity.class);
    }

    /** Types the amount and lets the fee's 200 ms pause pass. */
    private static String feeOf(AlCoinTransferOutActvity out, String amount) {
        type(out, R.id.amount_edit_txt, amount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return text(out, R.id.tips_txt);
    }

    @Test
    public void transferOutWithdrawsToTheBoundAddressAndOpensItsDetail() throws Exception {
        bindAddressOnServer();
        AlCoinTransferOutActvity out = openTransferOut();
        assertEquals(ADDRESS, text(out, R.id.ato_account));
        // Before any amount is typed, the fee reads 0.
        assertEquals("手续费：0 AIC", text(out, R.id.tips_txt));
        // The fee is 1 percent of the amount, shown with four decimals: 20 gives 0.2000.
        assertEquals("手续费：0.2000 AIC", feeOf(out, "20"));
        click(out, R.id.btn);
        waitFor(() -> dialogShown() && dialogText(R.id.dialog_title).equals(out.getString(R.string.alcoin_transfer_out_success)));
        // 100 − 20 − 0.2 fee = 79.8, and the amount field is emptied after success.
        assertEquals("79.8", server.chain.balance(account()));
        assertEquals("", text(out, R.id.amount_edit_txt));
        confirmDialog();
        assertTrue(out.isFinishing());
        AifTransactionDetailActivity detail = follow(out, AifTransactionDetailActivity.class);
        assertEquals(4, detail.getIntent().getIntExtra("type", 0));
        waitFor(() -> text(detail, R.id.aatd_tv_amount).equals("20"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.constraintLayout2).getVisibility());
        assertEquals(ADDRESS, text(detail, R.id.aatd_tv_trans_out_address));
        // The detail shows the fee without trailing zeros.
        assertEquals("0.2AIC", text(detail, R.id.aatd_tv_transaction_fee));
    }

    @Test
    public void feeRoundsUpToFourDecimalsAndAmountsAreChecked() throws Exception {
        bindAddressOnServer();
        AlCoinTransferOutActvity out = openTransferOut();
        // The fee is 1 percent rounded up to four decimals. For example, 1.1 gives 0.011, and
        // 0.001 gives 0.00001, which rounds up to 0.0001.
        String[][] fees = {{"1.1", "0.0110"}, {"0.07", "0.0007"}, {"12.34", "0.1234"}, {"0.0001", "0.0001"}, {"0.001", "0.0001"}};
        for (String[] f : fees) assertEquals(f[0], "手续费：" + f[1] + " AIC", feeOf(out, f[0]));

        // None of these makes a transaction. 99.5 is refused only once its fee is counted.
        String[][] refused = {{"1.23456", "请确保转出金额小数点后只有四位小数"}, {"0", "请输入合法的转出数目"},
                {"100.0001", "余额不足"},
                // the server counts the fee too: 99.5 + 0.995 is above 100
                {"99.5", "余额不足"}};
        for (String[] r : refused) {
            feeOf(out, r[0]);
            click(out, R.id.btn);
            waitFor(() -> r[1].equals(ShadowToast.getTextOfLatestToast()));
            // Two refusals in a row share a text, so the toast is cleared; otherwise the next wait
            // would pass on the old one.
            ShadowToast.reset();
        }
        assertEquals("100", server.chain.balance(account()));
        assertEquals(0, server.chain.transactionCount(account()));

        // without the fee rate of the wallet's config the screen cannot go on
        AccountHandler.getInstance().setChainTransactionFee(null);
        // With the rate cleared, the next fee calculation shows the network-error dialog, and
        // confirming it closes the screen.
        feeOf(out, "1");
        assertEquals("网络异常，请稍后再试", dialogText(R.id.dialog_message));
        confirmDialog();
        assertTrue(out.isFinishing());
    }

    @Test
    public void aLoneDotShowsNoFeeAndAQuickTapSendsTheFeeOfItsAmount() throws Exception {
        bindAddressOnServer();
        AlCoinTransferOutActvity out = openTransferOut();
        // A lone dot is not an amount, so the fee stays 0 and no error dialog appears.
        assertEquals("手续费：0 AIC", feeOf(out, "."));
        assertFalse(dialogShown());
        assertFalse(out.isFinishing());
        // tapped before the fee's 200 ms pause has passed
        type(out, R.id.amount_edit_txt, "20");
        // The tap comes before the fee is worked out, yet the withdrawal still charges 0.2 on 20,
        // leaving 79.8.
        click(out, R.id.btn);
        waitFor(() -> dialogShown() && dialogText(R.id.dialog_title).equals(out.getString(R.string.alcoin_transfer_out_success)));
        assertEquals("79.8", server.chain.balance(account()));
    }
}
