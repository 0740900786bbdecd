/*
 * Hosts the DIDI tabs and the settings for orders the user takes. A RadioGroup's checked button
 * picks which child fragment (voice, video, 约跳 or game) fills the container. A RecyclerView shows
 * the taking-order settings. Checking a tab replaces the child with a new instance, and the
 * settings list is filled from the server on every resume.
 */
package com.lanririo.guimi.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.DIDIConfigBean;
import com.lanririo.guimi.net.DIDIProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.ui.widget.adapter.recycleViewAdapter.DIDIRecipientOrderSettingAdapter;
import com.lanririo.guimi.util.ToastUtil;

/**
 * The DIDI page (ModuleFragmentActivity type 1): tabs for voice, video, 远程 (约跳) and the game,
 * each a child fragment, and below them the settings of the orders the user takes.
 */
public class DidiFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private DIDIRecipientOrderSettingAdapter settingAdapter;

    public static Fragment newInstance(String param) {
        return new DidiFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_didi, container, false);
        RecyclerView settingList = (RecyclerView) view.findViewById(R.id.fd_rv_setting);
        settingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        settingAdapter = new DIDIRecipientOrderSettingAdapter(getActivity());
        settingList.setAdapter(settingAdapter);
        RadioGroup tabs = (RadioGroup) view.findViewById(R.id.fd_tabs);
        tabs.setOnCheckedChangeListener(this);
        // Only on a fresh create: checking voice here fires onCheckedChanged and adds the voice
        // child. After a restore, the child fragment manager already holds the last child.
        if (savedInstanceState == null) {
            tabs.check(R.id.fd_tab_voice);
        }
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment child;
        switch (checkedId) {
            case R.id.fd_tab_video:
                child = DiDiVideoFragment.newInstance("didi_video");
                break;
            case R.id.fd_tab_yuetiao:
                child = DiDiYueTiaoFragment.newInstance("didi_yuetiao");
                break;
            case R.id.fd_tab_game:
                child = DiDiWoDiFragment.newInstance("didi_game");
                break;
            // Any id other than the three above, including the voice tab, gets the voice child.
            default:
                child = DiDiVoiceFragment.newInstance("didi_voice");
                break;
        }
        // replace drops the previous child, so only one DIDI kind is alive at a time and each
        // switch starts a fresh one.
        getChildFragmentManager().beginTransaction().replace(R.id.fd_container, child).commit();
    }

    /**
     * The settings come again from the server each time: a row opens DIDIOrderDetailSetting, which
     * changes its switch there.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both failure paths show a toast only while the fragment is attached, since getActivity
        // and getString need it. On success the whole bean goes to the adapter to set its
        // switches.
        new DIDIProcess().getDIDIConfigInfo(AccountHandler.getInstance().getAccessToken(), new NetSubscriber<DIDIConfigBean>(false) {
            @Override
            public void onFailed(Throwable e) {
                if (isAdded()) ToastUtil.show(getActivity(), getString(R.string.error_tip_comment));
            }

            @Override
            public void onFailed(String errMessage) {
                if (isAdded()) ToastUtil.show(getActivity(), errMessage);
            }

            @Override
            public void onSuccess(DIDIConfigBean model) {
                settingAdapter.updateSwicthStatus(model);
            }
        });
    }
}
