/*
 * Shows the user's lock storehouse as a paged list with pull-to-refresh and load-more.
 * fillLockList is the one fetch path: it asks ChainProcess for page pageIndex of pageSize rows. On
 * a reply it clears listData when the page is 0, appends the rows and notifies the adapter. The
 * refresh listener and onResume reset pageIndex to 0, load-more raises it by one, and a failure
 * lowers it again. listData is the list handed to the adapter, so it must be changed in place, not
 * replaced.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.ui.widget.adapter.recycleViewAdapter.LockStorehouseAdapter;
import com.lanririo.guimi.vo.gson.LockStorehouseListInfo;

import java.util.ArrayList;
import java.util.List;

public class LockStoreHouseActivity extends BaseActionBarActivity {

    LockStorehouseAdapter adapter;
    @BindView(R.id.alsh_recyle_lock_detail)
    RecyclerView alshRecyleLockDetail;
    @BindView(R.id.alsh_refreshlayout)
    SmartRefreshLayout alshRefreshlayout;
    /**
     * The same list object the adapter holds from initData on; clearing or appending here is what
     * the adapter shows after notifyDataSetChanged.
     */
    List<LockStorehouseListInfo.ResultBean.DataBean.ListBean> listData;
   ChainProcess chainProcess;
    /**
     * Zero-based page number shared by every fetch path; onSuccess reads it when the reply
     * arrives, not when the request was sent.
     */
    int pageIndex=0;
    int pageSize=20;
    /**
     * Read once when the activity object is built; every request from this instance sends that
     * same token.
     */
    String accessToken = AccountHandler.getInstance().getAccessToken();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_store_house);
        ButterKnife.bind(this);
        chainProcess=new ChainProcess();
        initData();
        initTitleBar();
//        被刷新调用的方法
        alshRefreshlayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 0;
                fillLockList();
            }
        });
//        被加载刷新调用的方法
        alshRefreshlayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageIndex++;
                fillLockList();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from adding a lock: reload from the first page, so no page is appended twice.
        pageIndex = 0;
        // onResume also runs right after onCreate, so on first show page 0 is requested both here
        // and from initData; each page-0 reply clears listData before adding its rows.
        fillLockList();
    }

    private void initTitleBar() {
        getTitleBar().display(TitleBar.MODE_BACK);
        getTitleBar().getTitleText().setText(R.string.my_lock_storehouse);
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
            }
        });

    }

    private void initData() {
        listData=new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        adapter=new LockStorehouseAdapter(listData,this);
        alshRecyleLockDetail.setLayoutManager(linearLayoutManager);
        alshRecyleLockDetail.setAdapter(adapter);
        fillLockList();
    }

    public void fillLockList() {
        chainProcess.LockStorehouseList(accessToken, pageIndex, pageSize, new NetSubscriber<LockStorehouseListInfo>(false,this) {
            @Override
            public void onFailed(String message) {
                Toast.makeText(LockStoreHouseActivity.this, message, Toast.LENGTH_LONG).show();
                // Passing null sends message failures through the same page rollback and finish
                // calls as network errors, after the toast.
                onFailed((Throwable) null);
            }

            @Override
            public void onFailed(Throwable throwable) {
                // The page that did not come is asked for again by the next load more.
                if (pageIndex > 0) pageIndex--;
                alshRefreshlayout.finishRefresh();
                alshRefreshlayout.finishLoadMore();
            }

            @Override
            public void onSuccess(LockStorehouseListInfo model) {
                List<LockStorehouseListInfo.ResultBean.DataBean.ListBean> list = model.getResult().getData().getList();
                if (pageIndex == 0) {
                    listData.clear();
                }
                // A short page ends paging: with pageSize 20, a reply of 13 rows turns load-more
                // off, while exactly 20 rows keeps it on even if the next page comes back empty.
                if (list.size() < pageSize) {
                    alshRefreshlayout.finishLoadMore();
                    alshRefreshlayout.setEnableLoadMore(false);
                } else {
                    alshRefreshlayout.setEnableLoadMore(true);
                }
                listData.addAll(list);
                adapter.notifyDataSetChanged();
                alshRefreshlayout.finishRefresh();
                // Both finish calls run whichever gesture started the fetch, so neither the
                // refresh header nor the load-more footer is left spinning.
                alshRefreshlayout.finishLoadMore();
            }
        });
    }
}
