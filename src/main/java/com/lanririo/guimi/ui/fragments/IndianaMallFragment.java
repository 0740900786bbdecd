/*
 * Lists the wish goods from the server in a ListView, and a tap on one opens TreasurePayActivity
 * with that goods' prices, round id and the remaining wish count. loadGoods fetches the list and
 * the wish-coin balance through TreasureProcessor with the account's access token, then refills
 * the adapter. onCreateView must run before any load, because it creates both the adapter and the
 * processor. The fragment stays subscribed to EventBus from onCreate to onDestroy. Each
 * TreasureStatusChangeEvent reloads the list once the view exists.
 */
package com.lanririo.guimi.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.TreasureStatusChangeEvent;
import com.lanririo.guimi.processor.impl.StoreProcessor;
import com.lanririo.guimi.processor.impl.TreasureProcessor;
import com.lanririo.guimi.ui.TreasurePayActivity;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.vo.TreasureDetailInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wish mall: the wish goods; a goods opens the wish pay screen. Reloads when a wish order was
 * answered.
 */
public class IndianaMallFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Holds the goods of the last answer. It is filled only in loadGoods, and onItemClick reads
     * tapped rows from it.
     */
    private ArrayAdapter<TreasureDetailInfo> adapter;
    private TreasureProcessor treasureProcessor;
    /**
     * The wish-coin balance from the last answer. It is passed to the pay screen so that screen
     * starts with it.
     */
    private int balanceWishCoin;

    /**
     * Puts the given value into the arguments under "from".
     */
    public static IndianaMallFragment newInstance(String from) {
        IndianaMallFragment fragment = new IndianaMallFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code, so no layout file is inflated for the page itself.
        ListView listView = new ListView(getContext());
        // Resource 0 is passed because getView below inflates its own row layout and never uses
        // the adapter's default one.
        adapter = new ArrayAdapter<TreasureDetailInfo>(getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView offers one and inflates a new one only
                // otherwise.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_indiana_goods, parent, false);
                }
                // Each row shows the image, the name, the three unit prices formatted by
                // wish_goods_price and the progress formatted by wish_goods_progress.
                TreasureDetailInfo info = getItem(position);
                ((XAADraweeView) convertView.findViewById(R.id.aig_img)).setImageURI(Uri.parse(String.valueOf(info.photoSrc)));
                ((TextView) convertView.findViewById(R.id.aig_tv_name)).setText(info.treasureBaseInfo.goodsName);
                ((TextView) convertView.findViewById(R.id.aig_tv_price)).setText(getString(R.string.wish_goods_price,
                        info.aifCoinUnitPrice, info.aiaiBeansUnitPrice, info.wishCountUnitPrice));
                ((TextView) convertView.findViewById(R.id.aig_tv_progress)).setText(getString(R.string.wish_goods_progress,
                        info.currentWishNum, info.limitWihsNum, info.residuePeople));
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The processor is created before loadGoods, which needs it.
        treasureProcessor = new TreasureProcessor(getContext());
        loadGoods();
        return listView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life: the event comes while the pay screen covers it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onTreasureStatusChange(TreasureStatusChangeEvent event) {
        // The fragment registers in onCreate, but the adapter and processor appear only in
        // onCreateView. An event before that is ignored.
        if (adapter != null) {
            loadGoods();
        }
    }

    private void loadGoods() {
        treasureProcessor.getWishGoods(new StoreProcessor.ResultHandler(getContext()) {
            @Override
            protected void onResult(JSONObject result) {
                // A missing key gives 0 through optInt.
                balanceWishCoin = result.optInt("wish_coin_balance");
                // Clearing first makes each load replace the list instead of appending to it.
                adapter.clear();
                JSONArray list = result.optJSONArray("list");
                // A missing or non-array "list" leaves the adapter empty instead of failing.
                for (int i = 0; list != null && i < list.length(); i++) {
                    adapter.add(TreasureDetailInfo.parse(list.optJSONObject(i)));
                }
            }
        }, AccountHandler.getInstance().getAccessToken());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView has no header, so position maps straight to the adapter item.
        TreasureDetailInfo info = adapter.getItem(position);
        Intent intent = new Intent(getContext(), TreasurePayActivity.class);
        intent.putExtra("treasure_img_url", info.photoSrc);
        intent.putExtra("treasure_description", info.treasureBaseInfo.goodsName);
        intent.putExtra("aiai_beans_price", info.aiaiBeansUnitPrice);
        intent.putExtra("wish_coin_price", info.wishCountUnitPrice);
        intent.putExtra("aif_coin_price", info.aifCoinUnitPrice);
        // The pay screen starts at one wish.
        intent.putExtra("wishing_num", 1);
        intent.putExtra("goods_fight_id", info.treasureBaseInfo.goodsFightId);
        // the wishes the user may still make on this round
        intent.putExtra("treasure_max_num", Math.max(0, info.limitWihsNum - info.currentWishNum));
        intent.putExtra("balance_wish_coin", balanceWishCoin);
        startActivity(intent);
    }
}
