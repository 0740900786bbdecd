/*
 * Game lobby tab. One lobby request brings the game-coin and AIC balances, the exchange rate and
 * the game list. Tapping a game opens its URL in H5Activity. The exchange button sends an AIC
 * amount and shows the balances the server returns. GameExchangeFragment uses the static params
 * and service helpers to reach the same service. Balances are written into the logged-in account
 * and saved whenever they are shown.
 */
package com.lanririo.guimi.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.AccountDao;
import com.lanririo.guimi.net.ParamsOkhttpUtils;
import com.lanririo.guimi.net.RetrofitFactory;
import com.lanririo.guimi.net.RxHelper;
import com.lanririo.guimi.net.ToastNetSubscriber;
import com.lanririo.guimi.net.retrofit.service.GameLobbyService;
import com.lanririo.guimi.ui.H5Activity;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.vo.gson.ExchangeGameCoins;
import com.lanririo.guimi.vo.gson.GameLobbyInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Game lobby: the user's game coins and AIC, the lobby's games, and the exchange of AIC for game
 * coins.
 */
public class GameLobbyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Matches gameAdapter's names by position, so a tapped row's index finds that game's name and
     * URL.
     */
    private final List<GameLobbyInfo.ResultBean.GameBean> games = new ArrayList<>();
    private ArrayAdapter<String> gameAdapter;
    private TextView gameCoinText;
    private TextView aicText;
    private TextView rateText;
    private EditText aicEdit;

    public static GameLobbyFragment newInstance(String from) {
        GameLobbyFragment fragment = new GameLobbyFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_lobby, container, false);
        gameCoinText = (TextView) view.findViewById(R.id.fgl_tv_game_coins);
        aicText = (TextView) view.findViewById(R.id.fgl_tv_aic);
        rateText = (TextView) view.findViewById(R.id.fgl_tv_rate);
        aicEdit = (EditText) view.findViewById(R.id.fgl_et_aic);
        view.findViewById(R.id.fgl_btn_exchange).setOnClickListener(this);
        gameAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ListView gameList = (ListView) view.findViewById(R.id.fgl_list_games);
        gameList.setAdapter(gameAdapter);
        gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                startActivity(H5Activity.buildSimpleIntent(getContext(), games.get(position).getName(), games.get(position).getUrl()));
            }
        });
        loadLobby();
        return view;
    }

    /**
     * Builds the request params through ParamsOkhttpUtils.genParams from a key-sorted TreeMap that
     * starts with "token" set to the current access token. keyValues are read in pairs, key then
     * value, so they need an even count: params("combo_id", "7") gives {combo_id=7, token=…}. A
     * pair keyed "token" replaces the access token, since put overwrites.
     */
    static String params(String... keyValues) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", AccountHandler.getInstance().getAccessToken());
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return ParamsOkhttpUtils.genParams(params);
    }

    /**
     * Creates a new service proxy from the shared Retrofit instance on each call.
     */
    static GameLobbyService service() {
        return RetrofitFactory.getInstance().getmRetrofit().create(GameLobbyService.class);
    }

    /**
     * Both balances go into the account objects before the save, so the saved user carries the
     * same numbers the views show.
     */
    private void showBalances(int gameCoins, String aic) {
        AccountHandler.getInstance().getLoginUser().setGameCoinNum(gameCoins);
        AccountHandler.getInstance().getChainAccountInfo().setBanlance(aic);
        AccountDao.saveLoginUser(getContext());
        gameCoinText.setText(getString(R.string.game_coin_balance, gameCoins));
        aicText.setText(getString(R.string.aic_balance, aic));
    }

    private void loadLobby() {
        service().getGameLobbyInfo(params()).compose(RxHelper.<GameLobbyInfo>singleModeThread())
                .subscribe(new ToastNetSubscriber<GameLobbyInfo>(getContext()) {
                    @Override
                    public void onSuccess(GameLobbyInfo model) {
                        if (!isAdded()) {
                            return;
                        }
                        showBalances(model.getResult().getGame_coin_balance(), model.getResult().getAif_balance());
                        rateText.setText(getString(R.string.game_coin_rate, model.getResult().getExchange_rate()));
                        // The game list and the adapter are cleared and refilled together so
                        // positions stay matched. A null game list leaves both empty.
                        games.clear();
                        gameAdapter.clear();
                        if (model.getResult().getGame_list() != null) {
                            games.addAll(model.getResult().getGame_list());
                        }
                        for (GameLobbyInfo.ResultBean.GameBean game : games) {
                            gameAdapter.add(game.getName());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Empty or non-numeric input makes parseInt throw and leaves aic at 0. So "", "abc" and
        // "-3" all end in the toast below with no request, while "12" sends aif_num=12.
        int aic = 0;
        try {
            aic = Integer.parseInt(aicEdit.getText().toString());
        } catch (NumberFormatException e) {
        }
        if (aic <= 0) {
            ToastUtil.show(getContext(), getString(R.string.game_coin_input_aic));
            return;
        }
        service().exchangeGameCoins(params("aif_num", String.valueOf(aic))).compose(RxHelper.<ExchangeGameCoins>singleModeThread())
                .subscribe(new ToastNetSubscriber<ExchangeGameCoins>(getContext()) {
                    @Override
                    public void onSuccess(ExchangeGameCoins model) {
                        if (!isAdded()) {
                            return;
                        }
                        // The input is cleared only after success, so a failed exchange keeps the
                        // amount for another try.
                        aicEdit.setText(null);
                        showBalances(model.getResult().getGame_coin_balance(), model.getResult().getAif_balance());
                        ToastUtil.show(getContext(), getString(R.string.exchange_success));
                    }
                });
    }
}
