/*
 * Tests coin locking against the test server's chain balance: locking from the wallet, the paged
 * list of locks, and input rules on the add screen. row reads a text view from a laid-out
 * RecyclerView child, so the waits check getChildCount as well as the adapter count. The paging
 * test makes Rx's IO scheduler immediate and resets the hooks in finally, so later tests get the
 * normal scheduler. The offline test points Define.apiBaseUrl at an unreachable port and restores
 * it after the failure toast.
 */
package com.lanririo.guimi.wallet;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.R;
import com.lanririo.guimi.presenter.ChainPresenter;
import com.lanririo.guimi.ui.*;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class LocksTest extends WalletTestBase {

    /**
     * position is an index among the laid-out child views, not an adapter position.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void lockingFromTheWalletMovesCoinsToTheLockedAmount() throws Exception {
        MyWalletActivity w = openWallet();
        click(w, R.id.amw_img_lock_storehouse);
        AddLockStorehouseActivity add = follow(w, AddLockStorehouseActivity.class);
        GridView periods = add.findViewById(R.id.aals_select_item);
        // The add screen offers three lock periods, and the second card is picked before locking.
        assertEquals(3, periods.getAdapter().getCount());
        // openWallet is expected to start the account with a usable balance of 100.
        assertEquals("可用余额：100", text(add, R.id.aals_tv_usable_num));
        click(periods.getChildAt(1).findViewById(R.id.agsl_cv_card));
        // The lock-all button copies the whole usable balance into the amount field; the test then
        // overwrites it with 10.
        click(add, R.id.aals_tv_all_lock);
        assertEquals("100", text(add, R.id.aals_tv_charge_num));
        type(add, R.id.aals_tv_charge_num, "10");
        click(add, R.id.aals_bt_confirm);
        waitFor(() -> dialogText(R.id.dialog_message).equals("锁仓成功"));
        // Locking 10 of 100 leaves 90 on the server before the dialog is confirmed.
        assertEquals("90", server.chain.balance(account()));
        confirmDialog();
        assertTrue(add.isFinishing());

        // Pausing and resuming the wallet makes it refetch, so it shows the lower balance and the
        // locked amount.
        wallet.pause().resume();
        assertEquals("90", text(w, R.id.amount_txt));
        assertEquals("锁仓中  10", text(w, R.id.amw_tv_lock_amount));
        click(w, R.id.amw_img_lock_storehouse);
        LockStoreHouseActivity locks = follow(w, LockStoreHouseActivity.class);
        RecyclerView list = locks.findViewById(R.id.alsh_recyle_lock_detail);
        // The wait covers both the adapter and the laid-out views, because row reads views.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("90天", row(list, 1, R.id.alsl_tv_lock_time));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndComingBackDoesNotRepeatRows() throws Exception {
        for (int i = 0; i < 21; i++) {
            lock("1", "1");
        }
        // the requests run at once: the screen's two first-page requests (creation and resume) are answered when it shows
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        try {
            ActivityController<LockStoreHouseActivity> locks = Robolectric.buildActivity(LockStoreHouseActivity.class).setup();
            RecyclerView list = locks.get().findViewById(R.id.alsh_recyle_lock_detail);
            SmartRefreshLayout refresh = locks.get().findViewById(R.id.alsh_refreshlayout);
            waitFor(() -> list.getAdapter().getItemCount() == 21);
            // the network is down: the spinner stops and the page is not skipped
            loadMoreFailedThenAgain(refresh);
            // The retried page adds a row instead of being skipped, so the count goes from 21 to
            // 22.
            assertEquals(22, list.getAdapter().getItemCount());
            // back from another screen: the first page again, in place of the rows
            locks.pause().resume();
            // Resuming reloads the first page in place of the current rows, so the count returns
            // to 21 rather than growing with duplicates.
            waitFor(() -> list.getAdapter().getItemCount() == 21);
        } finally {
            // Resetting in finally means a failed assertion cannot leave the immediate IO
            // scheduler in place for other tests.
            RxJavaHooks.reset();
        }
    }

    @Test
    public void periodsAreFetchedWhenNotCachedAndAmountsAreChecked() throws Exception {
        new ChainPresenter().refreshChainAccount(RuntimeEnvironment.getApplication());
        waitFor(() -> AccountHandler.getInstance().getChainAccountInfo() != null);
        // the network is down: no period comes, and confirm has none to lock for
        String url = Define.apiBaseUrl;
        // Port 1 on localhost is expected to refuse connections, so the period request fails with
        // the network error toast.
        Define.apiBaseUrl = "http://localhost:1/";
        AddLockStorehouseActivity offline = Robolectric.buildActivity(AddLockStorehouseActivity.class).setup().get();
        waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // The URL is restored only after the failure is seen, so the next screen fetches its
        // periods normally.
        Define.apiBaseUrl = url;
        type(offline, R.id.aals_tv_charge_num, "10");
        click(offline, R.id.aals_bt_confirm);
        // With no period loaded, confirm gives no visible response and opens no dialog.
        assertFalse(dialogShown());

        AddLockStorehouseActivity add = Robolectric.buildActivity(AddLockStorehouseActivity.class).setup().get();
        waitFor(() -> ((GridView) add.findViewById(R.id.aals_select_item)).getAdapter().getCount() == 3);
        // An empty entry, a lone dot and zero are each refused as invalid, and more than four
        // decimal places gets its own message.
        String[][] refused = {{"", "请输入有效的锁仓数目"}, {".", "请输入有效的锁仓数目"}, {"0.000", "请输入有效的锁仓数目"},
                {"1.23456", "请确保转入数目小数点后只有四位小数"}};
        for (String[] r : refused) {
            type(add, R.id.aals_tv_charge_num, r[0]);
            click(add, R.id.aals_bt_confirm);
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        // 100.5 passes the local checks, yet the lock fails; the screen closes after confirming
        // and the balance stays at 100.
        type(add, R.id.aals_tv_charge_num, "100.5");
        click(add, R.id.aals_bt_confirm);
        waitFor(() -> dialogText(R.id.dialog_message).equals("锁仓失败"));
        confirmDialog();
        assertTrue(add.isFinishing());
        assertEquals("100", server.chain.balance(account()));
    }
}
