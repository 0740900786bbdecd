package com.lanririo.guimi.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The self-play page (the toy tab): shows the connected toy's standard modes. When the page is
 * shown again its panels resend what they had selected (ModeObservable.update).
 */
public class MakeLoveSelfFragment extends BaseFragment {
    public interface ModeObservable {
        void update();
    }

    private NetLoveEggStandrad standardPanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(View.generateViewId());
        standardPanel = NetLoveEggStandrad.newInstance();
        getChildFragmentManager().beginTransaction().replace(root.getId(), standardPanel).commit();
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && standardPanel != null && standardPanel.getView() != null) {
            ((ModeObservable) standardPanel).update();
        }
    }
}
