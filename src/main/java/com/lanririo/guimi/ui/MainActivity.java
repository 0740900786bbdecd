/*
 * Routes the launch: without a stored login it opens the login guide and finishes; otherwise it
 * builds the tab screen and asks the server for its config. Check events from the tab bar go
 * through onCheckedChanged to showTab. showTab creates each tab's fragment through createTab the
 * first time that tab is opened and keeps it in the tabs array, so later switches only show and
 * hide fragments. ConfigHandler applies the config, rebuilds the "me" tab's view and offers an
 * upgrade dialog when the server's version_code is above the installed one. TAB_IDS, tabs and the
 * cases of createTab share one index order.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.processor.impl.ConfigProcessor;
import com.lanririo.guimi.ui.fragments.ChatListFragment;
import com.lanririo.guimi.ui.fragments.MakeLoveSelfFragment;
import com.lanririo.guimi.ui.fragments.MiningFragment;
import com.lanririo.guimi.ui.fragments.SettingFragment;
import com.lanririo.guimi.ui.widget.XAAUpgradeDialog;
import com.lanririo.guimi.util.ApkDownloadUtils;
import com.lanririo.guimi.util.ConfigUtils;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * The launcher. With no stored login it opens the login guide and finishes; logged in it is the
 * main screen, a tab host that shows one top-level fragment per tab.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /** set while a full-screen voice or video call page is being opened, so no float window shows */
    public static boolean isToVoiceCallActivity = false;
    public static boolean isToVideoCallActivity = false;

    /**
     * Radio button ids in tab order; index i here matches tabs[i] and case i of createTab, and the
     * last entry is the "me" tab that ConfigHandler rebuilds.
     */
    static final int[] TAB_IDS = {R.id.main_tab_toy, R.id.main_tab_mining, R.id.main_tab_chat, R.id.main_tab_me};

    /**
     * Fragments made so far, null until a tab is first shown; each is kept so switching back
     * reuses the same instance.
     */
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login check runs before setContentView, so a logged-out launch never inflates the
        // tab screen, and finish() keeps back from the guide from returning here.
        if (!AccountHandler.getInstance().isLogin()) {
            startActivity(new Intent(this, LoginGuideActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        RadioGroup tabBar = (RadioGroup) findViewById(R.id.main_tab_bar);
        // The listener is set before check(), so checking the "me" tab fires onCheckedChanged and
        // shows its fragment as the first screen.
        tabBar.setOnCheckedChangeListener(this);
        tabBar.check(R.id.main_tab_me);
        // Config is fetched on each create of the logged-in screen; the handler holds this
        // activity to reach its tabs, version code and dialog.
        new ConfigProcessor(this).getConfig(new ConfigHandler(this));
    }

    /**
     * Applies the server's config; a version newer than this one is offered for download.
     */
    static class ConfigHandler extends NativeJsonHttpResponseHandler {
        private final MainActivity activity;

        ConfigHandler(MainActivity activity) {
            super(activity, "config");
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            JSONObject config = response.optJSONObject("result");
            // A ret other than 0, or a missing result object, leaves the current config and tabs
            // untouched.
            if (response.optInt("ret") != 0 || config == null) {
                return;
            }
            ConfigUtils.applyConfig(config);
            // the "me" tab's rows follow the switches just applied: its view is built again
            Fragment me = activity.tabs[TAB_IDS.length - 1];
            if (me != null && !activity.isFinishing()) {
                activity.getSupportFragmentManager().beginTransaction().detach(me).attach(me).commitAllowingStateLoss();
            }
            JSONObject upgrade = config.optJSONObject("upgrade");
            // Example: an installed versionCode of 12 and an upgrade.version_code of 13 shows the
            // dialog; a missing version_code reads as 0 and never does, while a getVersionCode
            // fallback of 0 lets any positive server version through.
            if (upgrade != null && upgrade.optInt("version_code") > activity.getVersionCode() && !activity.isFinishing()) {
                activity.showUpgradeDialog(upgrade);
            }
        }
    }

    /**
     * Returns the installed versionCode, or 0 when the package lookup throws.
     */
    int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Builds the dialog from the upgrade object: version_name with a "V" prefix, the content text,
     * and force == 1 as the force flag. The URL goes into ApkDownloadUtils' static field before
     * the dialog shows, so startDownload can read it later; cancel does nothing here.
     */
    void showUpgradeDialog(JSONObject upgrade) {
        final XAAUpgradeDialog dialog = new XAAUpgradeDialog(this, "V" + upgrade.optString("version_name"),
                upgrade.optString("content"), upgrade.optInt("force") == 1);
        ApkDownloadUtils.downloadUrl = upgrade.optString("url");
        dialog.setListener(new XAAUpgradeDialog.onBtnClickListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onUpgradeClick() {
                dialog.showDownView();
                // The dialog is stored on ApkDownloadUtils before the download starts, so it is
                // already set when startDownload runs.
                ApkDownloadUtils.upgradeDialog = dialog;
                ApkDownloadUtils.startDownload();
            }
        });
        dialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked id back to its index; an id not in TAB_IDS shows nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                showTab(i);
            }
        }
    }

    /**
     * Shows the tab's fragment, made the first time the tab is opened, and hides the others.
     */
    void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (tabs[index] == null) {
            tabs[index] = createTab(index);
            if (tabs[index] != null) {
                // A new fragment is added, tagged with its index, in the same transaction that
                // shows it.
                ft.add(R.id.main_content, tabs[index], String.valueOf(index));
            }
        }
        // Hiding instead of replacing keeps each made tab's view and state alive across switches.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null) {
                if (i == index) {
                    ft.show(tabs[i]);
                } else {
                    ft.hide(tabs[i]);
                }
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * The fragment of each tab, in the order of TAB_IDS.
     */
    Fragment createTab(int index) {
        // Any index past 2 falls to the settings fragment, so the "me" tab is the default case.
        switch (index) {
            case 0:
                return new MakeLoveSelfFragment();
            case 1:
                return MiningFragment.newInstance("main");
            case 2:
                return ChatListFragment.newInstance();
            default:
                return SettingFragment.newInstance("me");
        }
    }
}
