package com.lanririo.guimi.wallet;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.presenter.ChainPresenter;
import com.lanririo.guimi.ui.*;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LocksTest extends WalletTestBase {

    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void lockingFromTheWalletMovesCoinsToTheLockedAmount() throws Exception {
        MyWalletActivity w = openWallet();
        click(w, R.id.amw_img_lock_storehouse);
        AddLockStorehouseActivity add = follow(w, AddLockStorehouseActivity.class);
        GridView periods = add.findViewById(R.id.aals_select_item);
        assertEquals(3, periods.getAdapter().getCount());
        assertEquals("可用余额：100", text(add, R.id.aals_tv_usable_num));
        click(periods.getChildAt(1).findViewById(R.id.agsl_cv_card));
        click(add, R.id.aals_tv_all_lock);
        assertEquals("100", text(add, R.id.aals_tv_charge_num));
        type(add, R.id.aals_tv_charge_num, "10");
        click(add, R.id.aals_bt_confirm);
        waitFor(() -> dialogText(R.id.dialog_message).equals("锁仓成功"));
        assertEquals("90", server.chain.balance(account()));
        confirmDialog();
        assertTrue(add.isFinishing());

        wallet.pause().resume();
        assertEquals("90", text(w, R.id.amount_txt));
        assertEquals("锁仓中  10", text(w, R.id.amw_tv_lock_amount));
        click(w, R.id.amw_img_lock_storehouse);
        LockStoreHouseActivity locks = follow(w, LockStoreHouseActivity.class);
        RecyclerView list = locks.findViewById(R.id.alsh_recyle_lock_detail);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("90天", row(list, 1, R.id.alsl_tv_lock_time));
    }

    @Test
    public void periodsAreFetchedWhenNotCachedAndAmountsAreChecked() throws Exception {
        new ChainPresenter().refreshChainAccount(RuntimeEnvironment.getApplication());
        waitFor(() -> AccountHandler.getInstance().getChainAccountInfo() != null);
        AddLockStorehouseActivity add = Robolectric.buildActivity(AddLockStorehouseActivity.class).setup().get();
        waitFor(() -> ((GridView) add.findViewById(R.id.aals_select_item)).getAdapter().getCount() == 3);
        String[][] refused = {{"", "请输入有效的锁仓数目"}, {".", "请输入有效的锁仓数目"}, {"0.000", "请输入有效的锁仓数目"},
                {"1.23456", "请确保转入数目小数点后只有四位小数"}};
        for (String[] r : refused) {
            type(add, R.id.aals_tv_charge_num, r[0]);
            click(add, R.id.aals_bt_confirm);
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
        type(add, R.id.aals_tv_charge_num, "100.5");
        click(add, R.id.aals_bt_confirm);
        waitFor(() -> dialogText(R.id.dialog_message).equals("锁仓失败"));
        confirmDialog();
        assertTrue(add.isFinishing());
        assertEquals("100", server.chain.balance(account()));
    }
}
