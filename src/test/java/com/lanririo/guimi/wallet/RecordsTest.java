/*
 * Drives the coin records screen against the test server. Records are seeded through direct chain
 * requests, the list is paged by scrolling to its end, and rows are tapped to open their detail
 * screens through the intents they start. A second test covers an empty list, a detail whose id
 * the server does not know, and a stopped server.
 */
package com.lanririo.guimi.wallet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import android.view.View;
import android.widget.*;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.*;
import com.lanririo.guimi.ui.widget.adapter.BaseNoMoreAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends WalletTestBase {

    private static BaseNoMoreAdapter<?> rows(AlCoinTransferDetailActivity records) {
        // The list view's adapter is the header/footer wrapper, so the rows are read from the
        // adapter it wraps; that adapter also supplies the footer item.
        return (BaseNoMoreAdapter<?>) ((HeaderViewListAdapter) ((ListView) records.findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter();
    }

    private static String footer(BaseNoMoreAdapter<?> rows) {
        // The adapter's last item is the footer. It is built fresh with no parent and read as a
        // TextView.
        return ((TextView) rows.getView(rows.getCount() - 1, null, null)).getText().toString();
    }

    @Test
    public void recordsComeByTwentyUntilNoMoreAndTransfersOpenTheirDetail() throws Exception {
        // 23 recharges of 1 to 23 coins, then a lock and a withdrawal, give the list its 25 rows,
        // newest first.
        for (int i = 1; i <= 23; i++) chainRequest("/api/v2/chain/wallet/recharge", "amount", String.valueOf(i));
        lock("2", "1");
        bindAddressOnServer();
        String out = chainRequest("/api/v2/chain/wallet/withdraw", "amount", "1", "poundage", "0.01")
                .getAsJsonObject("result").get("order_id").getAsString();
        MyWalletActivity w = openWallet();
        assertEquals(View.VISIBLE, w.getTitleBar().getRightButton().getVisibility());
        w.getTitleBar().getRightButton().performClick();
        AlCoinTransferDetailActivity records = follow(w, AlCoinTransferDetailActivity.class);
        BaseNoMoreAdapter<?> rows = rows(records);
        // 21 items are a first page of 20 rows plus the footer, which still shows the loading
        // text.
        waitFor(() -> rows.getCount() == 21);
        assertEquals("加载中…", footer(rows));
        // scrolled to the end: the next page, the last one
        ListView list = records.findViewById(R.id.list_view);
        list.setSelection(list.getCount() - 1);
        // The second page brings the 5 remaining rows, so 25 rows plus the footer make 26, and the
        // footer turns to the no-more text.
        waitFor(() -> rows.getCount() == 26);
        assertEquals("没有更多了", footer(rows));
        // Scrolling to the end again after the last page must not fetch more: once the main looper
        // has run, the count stays at 26.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(26, rows.getCount());

        // Row 0 is the newest record, the withdrawal of 1, shown as -1.
        View outRow = rows.getView(0, null, list);
        assertEquals("-1", ((TextView) outRow.findViewById(R.id.amount_txt)).getText().toString());
        click(outRow);
        AifTransactionDetailActivity outDetail = follow(records, AifTransactionDetailActivity.class);
        // A withdrawal opens its detail with type 4 and the order id the server gave.
        assertEquals(4, outDetail.getIntent().getIntExtra("type", 0));
        assertEquals(out, outDetail.getIntent().getStringExtra("id"));
        // Row 1 opens no screen.
        click(rows.getView(1, null, list));
        assertNull(lastStarted());
        // Row 24 is the oldest record, the first recharge of 1. It was never paid, so its type-3
        // detail shows the processing status.
        click(rows.getView(24, null, list));
        AifTransactionDetailActivity detail = follow(records, AifTransactionDetailActivity.class);
        assertEquals(3, detail.getIntent().getIntExtra("type", 0));
        waitFor(() -> text(detail, R.id.aatd_tv_amount).equals("1"));
        assertEquals("处理中", text(detail, R.id.aatd_tv_status));
    }

    @Test
    public void emptyAndFailedListsAndAnUnknownDetail() throws Exception {
        // A fresh account has no records, so the loading layout ends on the no-data text.
        AlCoinTransferDetailActivity records = Robolectric.buildActivity(AlCoinTransferDetailActivity.class).setup().get();
        TextView state = records.findViewById(R.id.loading_layout).findViewById(R.id.text);
        waitFor(() -> state.getText().toString().equals(records.getString(R.string.no_data)));

        // The server does not know the id R0, so an error dialog shows, and confirming it closes
        // the detail screen.
        AifTransactionDetailActivity detail = Robolectric.buildActivity(AifTransactionDetailActivity.class,
                AifTransactionDetailActivity.buildIntent(RuntimeEnvironment.getApplication(), 3, "R0")).setup().get();
        waitFor(() -> dialogText(R.id.dialog_message).equals("网络异常"));
        confirmDialog();
        assertTrue(detail.isFinishing());

        // With the server stopped, the list shows the connection-failure text and its retry
        // button.
        server.stop();
        AlCoinTransferDetailActivity failed = Robolectric.buildActivity(AlCoinTransferDetailActivity.class).setup().get();
        View loading = failed.findViewById(R.id.loading_layout);
        waitFor(() -> ((TextView) loading.findViewById(R.id.text)).getText().toString().equals("网络连接失败，请检查网络"));
        assertEquals(View.VISIBLE, loading.findViewById(R.id.button).getVisibility());
    }
}
