/*
 * Shows the game-coin VIP combos, the coin balance and the buy records, loaded from the game lobby
 * service with GameLobbyFragment's token params. loadData sends the combo request and the record
 * request side by side, and each fills its own adapter when it answers. A tapped combo is bought
 * by id; on success loadData runs again, so the balance, combos and records show the new state.
 * Each success handler returns early once the fragment is no longer added.
 */
package com.lanririo.guimi.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.AccountDao;
import com.lanririo.guimi.net.RxHelper;
import com.lanririo.guimi.net.ToastNetSubscriber;
import com.lanririo.guimi.ui.widget.adapter.GameExchangeAdapter;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.vo.gson.BuyVipServiceResponse;
import com.lanririo.guimi.vo.gson.GameVipInfo;
import com.lanririo.guimi.vo.gson.VipServiceBuyRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Exchange center: the VIP combos bought with game coins ("开通", or "续费" when owned) and the
 * bought records.
 */
public class GameExchangeFragment extends BaseFragment implements GameExchangeAdapter.OnExchangeItemClickListener {
    /**
     * Shared with comboAdapter, which reads it in place; onItemClick maps a tapped position back
     * to a combo through it.
     */
    private final List<GameVipInfo.ResultBean.ComboListBean> combos = new ArrayList<>();
    private GameExchangeAdapter comboAdapter;
    private ArrayAdapter<String> recordAdapter;
    private TextView gameCoinText;

    public static GameExchangeFragment newInstance(String from) {
        GameExchangeFragment fragment = new GameExchangeFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_exchange, container, false);
        gameCoinText = (TextView) view.findViewById(R.id.fge_tv_game_coins);
        comboAdapter = new GameExchangeAdapter(combos, getContext());
        comboAdapter.setOnExchangeItemClickListener(this);
        ((ListView) view.findViewById(R.id.fge_list_combos)).setAdapter(comboAdapter);
        // A plain list with one formatted line per record.
        recordAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.fge_list_records)).setAdapter(recordAdapter);
        loadData();
        return view;
    }

    /**
     * Writes the balance into the logged-in account and saves it, so pages that read the account
     * see the server's number, then shows it.
     */
    private void showGameCoins(int gameCoins) {
        AccountHandler.getInstance().getLoginUser().setGameCoinNum(gameCoins);
        AccountDao.saveLoginUser(getContext());
        gameCoinText.setText(getString(R.string.game_coin_balance, gameCoins));
    }

    private void loadData() {
        GameLobbyFragment.service().getVipInfo(GameLobbyFragment.params()).compose(RxHelper.<GameVipInfo>singleModeThread())
                .subscribe(new ToastNetSubscriber<GameVipInfo>(getContext()) {
                    @Override
                    public void onSuccess(GameVipInfo model) {
                        // Answers can arrive after the fragment has left its activity, when
                        // getString and the views can no longer be used.
                        if (!isAdded()) {
                            return;
                        }
                        showGameCoins(model.getResult().getGame_coin_balance());
                        // The list is replaced, not appended, because a reload after buying brings
                        // the full list again.
                        combos.clear();
                        combos.addAll(model.getResult().getCombo_list());
                        // the whole list comes in one answer
                        comboAdapter.onNomoreData();
                    }
                });
        GameLobbyFragment.service().getBuyVipRecord(GameLobbyFragment.params()).compose(RxHelper.<VipServiceBuyRecord>singleModeThread())
                .subscribe(new ToastNetSubscriber<VipServiceBuyRecord>(getContext()) {
                    @Override
                    public void onSuccess(VipServiceBuyRecord model) {
                        if (!isAdded()) {
                            return;
                        }
                        // Cleared first so a reload after buying replaces the records instead of
                        // adding to them.
                        recordAdapter.clear();
                        for (VipServiceBuyRecord.ResultBean.ListBean record : model.getResult().getList()) {
                            recordAdapter.add(getString(R.string.game_combo_record, record.getName(), record.getGame_coin(),
                                    record.getBuy_time()));
                        }
                    }
                });
    }

    @Override
    public void onItemClick(int position) {
        // The combo id goes out as the "combo_id" param next to the token. The new balance comes
        // from the reload below, not from this answer.
        GameLobbyFragment.service().buyVipByGameCoins(GameLobbyFragment.params("combo_id", String.valueOf(combos.get(position).getId())))
                .compose(RxHelper.<BuyVipServiceResponse>singleModeThread())
                .subscribe(new ToastNetSubscriber<BuyVipServiceResponse>(getContext()) {
                    @Override
                    public void onSuccess(BuyVipServiceResponse model) {
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtil.show(getContext(), getString(R.string.buy_success));
                        // Reloading both requests shows the new balance, the updated combos and
                        // the new record.
                        loadData();
                    }
                });
    }
}
