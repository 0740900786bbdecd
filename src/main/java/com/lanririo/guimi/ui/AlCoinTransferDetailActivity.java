/*
 * Paged list of transfer-in transactions. getDataFromNet asks for page pageIndex, 20 rows at a
 * time, through getAlCoinTradeDetailList. Page 0 replaces the rows and later pages are appended.
 * Pull-to-refresh and the loading layout's retry both go back to page 0. Reaching the last row
 * loads the next page when no request is running. The loading flag, pageIndex and dataList are
 * shared by the list callbacks and the network subscriber. The loading layout shows a warning or
 * an empty state when the list has no rows.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetExceptionHandler;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.ui.widget.LoadingLayout;
import com.lanririo.guimi.ui.widget.PullToRefreshListView;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.ui.widget.adapter.AlCoinTransferDetailAdapter;
import com.lanririo.guimi.vo.gson.AlCoinTradeDetailNetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 转入交易记录
 */
public class AlCoinTransferDetailActivity extends BaseActionBarActivity implements PullToRefreshListView.OnLastItemVisibleListener, PullToRefreshListView.OnRefreshListener {

    @BindView(R.id.list_view)
    PullToRefreshListView listView;
    @BindView(R.id.loading_layout)
    LoadingLayout loadingLayout;

    AlCoinTransferDetailAdapter adapter;
    /**
     * Handed to the adapter in init. onSuccess changes it and then calls notifyDataSetChanged.
     */
    List<AlCoinTradeDetailNetInfo.ResultBean.DataBean.ListBean> dataList = new ArrayList<>();

    ChainProcess chainProcess;
    /**
     * Set true in onStart and false on success or failure, so onLastItemVisible does not start a
     * second request for the same page.
     */
    boolean loading = false;
    /**
     * Page to request, counted from 0. It goes up only after a page has been added, so a failed
     * page is requested again.
     */
    int pageIndex = 0;
    int pageSize = 20;
    boolean noMoreData = false;

    /**
     * Taken once when the activity is constructed and reused for every page.
     */
    String accessToken = AccountHandler.getInstance().getAccessToken();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_al_coin_transfer_detail);
        ButterKnife.bind(this);
        init();
        // The first page is requested as soon as the views and listeners are ready.
        getDataFromNet();
    }


    private void init() {
        initTitelBar();
        adapter = new AlCoinTransferDetailAdapter(dataList, this);
        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnRefreshListener(this);
        chainProcess = new ChainProcess();
        // Tapping the warning or empty view retries from page 0 through onRefresh.
        loadingLayout.setOnLoadingClickListener(new LoadingLayout.OnLoadingClickListener() {
            @Override
            public void onLoadingClick() {
                onRefresh();
            }
        });
    }

    private void initTitelBar() {
        getTitleBar().display(TitleBar.MODE_BACK);
        getTitleBar().getTitleText().setText(getString(R.string.detail));
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Going back to page 0 makes the next success clear dataList, so a refresh replaces the
        // rows instead of adding to them.
        pageIndex = 0;
        loading = false;
        noMoreData = false;
        getDataFromNet();
    }

    @Override
    public void onLastItemVisible() {
        if (!loading && !noMoreData) {
            getDataFromNet();
        }
    }

    private void getDataFromNet() {
        // Page and size are sent as strings, for example "0" and "20" for the first call.
        chainProcess.getAlCoinTradeDetailList(accessToken, pageIndex + "", pageSize + "", new NetSubscriber<AlCoinTradeDetailNetInfo>(false, this) {
            @Override
            public void onStart() {
                super.onStart();
                loading = true;
            }

            @Override
            public void onFailed(String desc) {
                listView.onRefreshComplete();
                loadingLayout.onHide();
                // The warning appears only when there are no rows. Rows that are already loaded
                // stay visible after a failed later page.
                if (adapter.isEmpty()) {
                    loadingLayout.showWarn(desc);
                }
                loading = false;
            }

            @Override
            public void onFailed(Throwable e) {
                // A thrown error becomes a message and goes through the string handler, so both
                // failure paths share the same cleanup.
                onFailed(NetExceptionHandler.handleException(e).message);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                loadingLayout.onHide();
                if (adapter.isEmpty()) {
                    loadingLayout.showEmpty();
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(AlCoinTradeDetailNetInfo info) {
                loading = false;
                try {
                    List<AlCoinTradeDetailNetInfo.ResultBean.DataBean.ListBean> list = info.getResult().getData().getList();
                    // The first page came back empty, so nothing is added and pageIndex stays at
                    // 0.
                    if (adapter.isEmpty() && (list == null || list.size() == 0)) {
                        return;
                    }
                    // Example: after three pages (60 rows) a refresh sets pageIndex to 0. Its
                    // response replaces the 60 rows with 20, and pageIndex becomes 1.
                    if (pageIndex == 0) {
                        dataList.clear();
                    }
                    dataList.addAll(list);
                    // is_end equal to 1 switches the adapter's footer to its no-more-data state.
                    // Any other value keeps the loading footer.
                    if (info.getResult().getData().getIs_end() == 1) {
                        adapter.onNomoreData();
                    }else {
                        adapter.onLoading();
                    }
                    adapter.notifyDataSetChanged();
                    // Advances only after the rows are added. If an exception is thrown earlier,
                    // for example addAll given a null list, the catch leaves pageIndex unchanged.
                    pageIndex++;
                } catch (Exception e) {
                }
            }
        });
    }
}
