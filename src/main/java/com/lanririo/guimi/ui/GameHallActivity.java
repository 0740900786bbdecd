/*
 * Shows the game-mode selection screen: exit, a rules page loaded in an H5Activity, and two
 * buttons that open UndercoverRoomActivity in mode 1 or mode 2. Before either mode starts, the
 * account's profile must be complete, and a quick second tap is ignored. initView places the first
 * mode button at 37% of the screen height.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.R;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.Utils;

/**
 * 谁是卧底选择游戏玩法界面
*/
public class GameHallActivity extends BaseActivity {
    @BindView(R.id.exit_tx)
    TextView exitTx;
    @BindView(R.id.rule_tx)
    TextView ruleTx;
    @BindView(R.id.voice_btn)
    TextView voiceBtn;
    @BindView(R.id.txt_btn)
    TextView txtBtn;
    /**
     * Built from the app's API base URL and passed to H5Activity as to_url for the rules page.
     */
    public final String helpUrl = Define.apiBaseUrl + "/static/Help/UndercoverHelp.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.initActivityWindow(this);
        setContentView(R.layout.activity_game_hall);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        Point point = Tools.getScreenSize(this);//获取屏幕尺寸
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceBtn.getLayoutParams();
        // For example, a screen 1920 pixels tall gives a top margin of 1920*37/100 = 710 pixels,
        // computed in integers. The params object is changed in place.
        layoutParams.topMargin = point.y * 37 / 100;
    }

    @OnClick({R.id.exit_tx, R.id.rule_tx, R.id.voice_btn, R.id.txt_btn})
    public void onViewClicked(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.exit_tx:
                finish();
                break;
            case R.id.rule_tx:
                intent = new Intent(this, H5Activity.class);
                intent.putExtra("title", "规则");
                intent.putExtra("to_url", helpUrl);
                startActivity(intent);
                break;
            case R.id.voice_btn:
                // An incomplete profile sends the user through checkInfoComplete, and no room is
                // opened on that tap.
                if (!AccountHandler.getInstance().isInfoComplete()) { //资料不完整时先去完善
                    AccountHandler.getInstance().checkInfoComplete(this);
                    return;
                }
                if (!Utils.isFastDoubleClick()) {
                    intent = new Intent(this, UndercoverRoomActivity.class);
                    // Mode key 1 belongs to the voice button; the text button below passes 2, and
                    // nothing else differs between the two paths.
                    intent.putExtra("game_model_key", 1);
                    startActivity(intent);
                }
                break;
            case R.id.txt_btn:
                if (!AccountHandler.getInstance().isInfoComplete()) { //资料不完整时先去完善
                    AccountHandler.getInstance().checkInfoComplete(this);
                    return;
                }
                if (!Utils.isFastDoubleClick()) {
                    intent = new Intent(this, UndercoverRoomActivity.class);
                    intent.putExtra("game_model_key", 2);
                    startActivity(intent);
                }
                break;
        }
    }

}
