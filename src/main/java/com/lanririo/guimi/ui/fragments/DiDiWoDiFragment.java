package com.lanririo.guimi.ui.fragments;

import android.content.Intent;
import android.view.View;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.GameHallActivity;
import com.lanririo.guimi.util.Utils;

/**
 * Game variant. It shows no price row and no config panel; starting opens the game hall instead of
 * creating an order.
 */
public class DiDiWoDiFragment extends DidiChildBaseFragment {
    /**
     * Factory method that creates a new instance of this fragment.
     * The argument is not used.
     *
     * @return A new instance of fragment DiDiWoDiFragment.
     */
    public static DiDiWoDiFragment newInstance(String extraMsg) {
        return new DiDiWoDiFragment();
    }

    public DiDiWoDiFragment() {
        // Required empty public constructor
    }

    @Override
    protected void initView() {
        super.initView();
        fdcbImgDesc.setImageResource(R.drawable.didi_game_bg);
        ldcvRow3Layout.setVisibility(View.GONE);
        // INVISIBLE keeps the panel's space in the layout, unlike GONE.
        fdcvLayoutDidiConfig.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void startDiDi() {
        super.startDiDi();
        // With an incomplete profile, the account check runs instead. The fast-double-click guard
        // stops a rapid second tap from opening the hall twice.
        if (!AccountHandler.getInstance().isInfoComplete()) {
            AccountHandler.getInstance().checkInfoComplete(getContext());
        } else if (!Utils.isFastDoubleClick()) {
            Intent mIntent = new Intent(getActivity(), GameHallActivity.class);
            getActivity().startActivity(mIntent);
        }
    }
}
