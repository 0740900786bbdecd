// Stand-in for the maker's mall library (com.xaa.csmall): the staging mall screen, its goods from the app's server; no credit is granted (limits 0).
package com.xaa.csmall.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.net.ParamsOkhttpUtils;
import com.lanririo.guimi.net.RetrofitFactory;
import com.lanririo.guimi.net.RxHelper;
import com.lanririo.guimi.net.ToastNetSubscriber;
import com.lanririo.guimi.net.retrofit.service.StagingMallService;
import com.lanririo.guimi.ui.widget.adapter.StagingMallIntermediary;
import com.lanririo.guimi.ui.widget.adapter.recycleViewEndlessAdapter.RecyclerViewEndlessAdapter;
import com.lanririo.guimi.vo.gson.MallGoodsKinds;
import com.lanririo.guimi.vo.gson.StagingMallGoodsList;
import com.xaa.library_csloan_api.model.CsUserInfo;
import com.xaa.library_csmall_api.util.CsMallConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CsStagingMallActivity extends Activity {
    private final List<StagingMallGoodsList.ResultBean.ListBean> goods = new ArrayList<>();
    private StagingMallIntermediary intermediary;
    private RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("分期商城");
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        intermediary = new StagingMallIntermediary(this, goods, null, new CsUserInfo(CsMallConstant.externalId, "0", "0"));
        adapter = new RecyclerViewEndlessAdapter(intermediary);
        list.setAdapter(adapter);
        setContentView(list);
        StagingMallService service = RetrofitFactory.getInstance().getmRetrofit().create(StagingMallService.class);
        service.getGoodsKinds(params()).compose(RxHelper.<MallGoodsKinds>singleModeThread())
                .subscribe(new ToastNetSubscriber<MallGoodsKinds>(this) {
                    @Override
                    public void onSuccess(MallGoodsKinds model) {
                        intermediary.setGoodsKinds(model);
                        adapter.notifyItemChanged(0);
                    }
                });
        service.getGoodsList(params()).compose(RxHelper.<StagingMallGoodsList>singleModeThread())
                .subscribe(new ToastNetSubscriber<StagingMallGoodsList>(this) {
                    @Override
                    public void onSuccess(StagingMallGoodsList model) {
                        goods.clear();
                        goods.addAll(model.getResult().getList());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private String params() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", AccountHandler.getInstance().getAccessToken());
        return ParamsOkhttpUtils.genParams(params);
    }
}
