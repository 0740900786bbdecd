/*
 * Tests wallet binding against the chain side of the test server, using WalletTestBase helpers
 * such as click, type, follow and dialogText. Binding takes two steps on one screen: the first
 * bind_btn click checks the texted code and reveals the address section, and the second submits
 * the address and finishes. Results return through activity results, with 100 as the request code
 * and 101 as the result code the tests assert. Screens read the chain account cached in
 * AccountHandler, so tests load it through ChainPresenter before opening the bind or modify
 * screens.
 */
package com.lanririo.guimi.wallet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.*;
import android.view.View;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.presenter.ChainPresenter;
import com.lanririo.guimi.ui.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BindingTest extends WalletTestBase {

    /** Step 1 with the code the server texted, then the address. */
    private void verifyAndBind(BindMineActivity bind, String address) throws Exception {
        // Clearing the toast first means the wait below sees the toast from this send, not one
        // left over from an earlier click.
        ShadowToast.reset();
        click(bind, R.id.get_captch_btn);
        waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.captch_edit_txt, server.chain.sentCaptcha(account()));
        click(bind, R.id.bind_btn);
        // The address section becoming visible marks the code as accepted, and the title switches
        // with it.
        waitFor(() -> bind.findViewById(R.id.abm_layout_wallet_address).getVisibility() == View.VISIBLE);
        assertEquals("绑定钱包", title(bind));
        type(bind, R.id.abm_et_wallet_address, address);
        click(bind, R.id.bind_btn);
        waitFor(bind::isFinishing);
    }

    private void loadChainAccount() throws Exception {
        // The chain account is fetched asynchronously into AccountHandler, so the wait blocks
        // until it is cached.
        new ChainPresenter().refreshChainAccount(RuntimeEnvironment.getApplication());
        waitFor(() -> AccountHandler.getInstance().getChainAccountInfo() != null);
    }

    @Test
    public void transferOutWithoutAnAddressLeadsToBindingAndBack() throws Exception {
        MyWalletActivity w = openWallet();
        click(w, R.id.transfer_out_btn);
        AlCoinTransferOutActvity out = follow(w, AlCoinTransferOutActvity.class);
        // With no address bound, transfer-out opens a dialog instead of the form. Confirming it
        // starts BindMineActivity with request code 100.
        assertEquals("未绑定钱包", dialogText(R.id.dialog_title));
        confirmDialog();
        ShadowActivity.IntentForResult toBind = forResult(out, 100);
        // Building the bind screen from the captured intent gives it whatever transfer-out passed
        // along.
        BindMineActivity bind = Robolectric.buildActivity(BindMineActivity.class, toBind.intent).setup().get();
        // The phone field is pre-filled from the logged-in account.
        assertEquals(PHONE, text(bind, R.id.tel_edit_txt));
        click(bind, R.id.get_captch_btn);
        // The send button becomes a disabled 60-second countdown. Idling 62 seconds of main-looper
        // time lets it run out, so it re-enables with the resend label.
        assertEquals("60s", text(bind, R.id.get_captch_btn));
        assertFalse(bind.findViewById(R.id.get_captch_btn).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("重新发送", text(bind, R.id.get_captch_btn));
        assertTrue(bind.findViewById(R.id.get_captch_btn).isEnabled());

        // The new balance is set before binding, so the final wait proves the wallet fetched the
        // account again rather than showing stale data.
        server.chain.setBalance(account(), "55");
        verifyAndBind(bind, ADDRESS);
        assertEquals(101, shadowOf(bind).getResultCode());
        assertEquals(ADDRESS, server.chain.walletAddress(account()));
        // Robolectric does not deliver the bind result by itself, so it is handed back to the
        // transfer-out screen manually.
        shadowOf(out).receiveResult(toBind.intent, 101, null);
        waitFor(() -> text(out, R.id.ato_account).equals(ADDRESS));
        // the account fetched again reaches the wallet
        waitFor(() -> text(w, R.id.amount_txt).equals("55"));
    }

    @Test
    public void codesAreCheckedAndOnlyAWalletAppAddressReplacesTheBoundOne() throws Exception {
        bindAddressOnServer();
        loadChainAccount();
        BindMineActivity bind = Robolectric.buildActivity(BindMineActivity.class).setup().get();
        // Pressing bind with an empty code only shows a toast and opens no dialog.
        click(bind, R.id.bind_btn);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShown());
        click(bind, R.id.get_captch_btn);
        waitFor(() -> server.chain.sentCaptcha(account()) != null);
        // Prefixing an x makes the code wrong, and the server's error comes back in a dialog.
        type(bind, R.id.captch_edit_txt, "x" + server.chain.sentCaptcha(account()));
        click(bind, R.id.bind_btn);
        waitFor(() -> dialogText(R.id.dialog_message).equals("验证码错误"));
        dialog().dismiss();
        type(bind, R.id.captch_edit_txt, server.chain.sentCaptcha(account()));
        click(bind, R.id.bind_btn);
        waitFor(() -> bind.findViewById(R.id.abm_layout_wallet_address).getVisibility() == View.VISIBLE);
        // The short address is refused with the activity_bind_mine_tips_3 dialog title while the
        // screen stays open.
        type(bind, R.id.abm_et_wallet_address, "0xabc");
        click(bind, R.id.bind_btn);
        waitFor(() -> dialogText(R.id.dialog_title).equals(bind.getString(R.string.activity_bind_mine_tips_3)));
        dialog().dismiss();
        // Derived from ADDRESS by replacing each 1 after the 0x prefix with b, so it keeps the
        // same prefix and length.
        String other = "0x" + ADDRESS.substring(2).replace("1", "b");
        type(bind, R.id.abm_et_wallet_address, other);
        click(bind, R.id.bind_btn);
        waitFor(bind::isFinishing);
        assertEquals(other, server.chain.walletAddress(account()));
        // Afterwards both the server and the cached chain account hold the replacement address.
        assertEquals(other, AccountHandler.getInstance().getChainAccountInfo().getBindWalletAddress());
    }

    @Test
    public void unbindingWithTheTextedCodeThenBindingAgain() throws Exception {
        bindAddressOnServer();
        loadChainAccount();
        ModifyMineBindActivity modify = Robolectric.buildActivity(ModifyMineBindActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyMineBindActivity.class)).setup().get();
        click(modify, R.id.get_captch_btn);
        waitFor(() -> server.chain.sentCaptcha(account()) != null);
        type(modify, R.id.captch_edit_txt, server.chain.sentCaptcha(account()));
        click(modify, R.id.modify_btn);
        // Unbinding is complete when the cached chain account reports bind status 0; the server's
        // address is then empty.
        waitFor(() -> AccountHandler.getInstance().getChainAccountInfo().getBindStatus() == 0);
        assertEquals("", server.chain.walletAddress(account()));
        // After unbinding, the modify screen moves on to BindMineActivity so a new address can be
        // bound.
        BindMineActivity bind = follow(modify, BindMineActivity.class);
        verifyAndBind(bind, ADDRESS);
        assertEquals(ADDRESS, server.chain.walletAddress(account()));
    }

    @Test
    public void theBindScreenNeedsALogin() {
        // With no login user, the bind screen finishes during setup with a toast, and no captcha
        // is ever requested.
        AccountHandler.getInstance().setLoginUser(null);
        BindMineActivity bind = Robolectric.buildActivity(BindMineActivity.class).setup().get();
        assertTrue(bind.isFinishing());
        assertEquals("请先登录小爱爱app", ShadowToast.getTextOfLatestToast());
        assertNull(server.chain.sentCaptcha(account()));
    }
}
