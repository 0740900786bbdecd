/*
 * Shows a user's profile: nickname, number and avatar, plus the bound phone only for the logged-in
 * user. onCreate picks the source. The logged-in account is used when the "aiai_num" extra is
 * absent or equals its own number. Otherwise it uses UserLoader's cached user, loading it first
 * when it is missing. Both paths end in show, which fills the nickname, the number line and the
 * avatar.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.task.UserLoader;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.vo.Userinfo;

/**
 * A user's profile: avatar, nickname and number; for the logged-in user also the bound phone.
 * Without the extra "aiai_num" it shows the logged-in user.
 */
public class UserInfoActivity extends BaseActionBarActivity {

    /**
     * The extra is read back in onCreate; passing a null aiaiNum makes the page show the logged-in
     * user.
     */
    public static Intent buildSimpleIntent(Context context, String aiaiNum) {
        return new Intent(context, UserInfoActivity.class).putExtra("aiai_num", aiaiNum);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        getTitleBar().getTitleText().setText(R.string.personal);
        AccountInfo me = AccountHandler.getInstance().getLoginUser();
        final String aiaiNum = getIntent().getStringExtra("aiai_num");
        if (aiaiNum == null || aiaiNum.equals(me.getAiaiNum())) {
            show(me.getNickName(), me.getAiaiNum(), me.getAvartarUrl());
            ((TextView) findViewById(R.id.user_info_phone)).setText(me.getBindPhone());
        } else {
            // One Runnable serves both cases: it runs at once when UserLoader already holds the
            // user, or is handed to load to run after loading. It reads the user from UserLoader
            // only when it runs.
            Runnable shown = new Runnable() {
                @Override
                public void run() {
                    Userinfo user = UserLoader.getInstance().getUser(aiaiNum);
                    show(user.getNickName(), user.getAiaiNum(), user.getThumbnail());
                }
            };
            if (UserLoader.getInstance().hasUser(aiaiNum)) {
                shown.run();
            } else {
                UserLoader.getInstance().load(aiaiNum, shown);
            }
        }
    }

    private void show(String nickname, String aiaiNum, String avatarUrl) {
        ((TextView) findViewById(R.id.user_info_nickname)).setText(nickname);
        ((TextView) findViewById(R.id.user_info_number)).setText(getString(R.string.aiai_number) + ": " + aiaiNum);
        // A null URL leaves the avatar view as the layout set it.
        if (avatarUrl != null) {
            ((XAADraweeView) findViewById(R.id.user_info_avatar)).setImageURI(Uri.parse(avatarUrl));
        }
    }
}
