package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.event.VideoCallFloatWindowEvent;
import com.lanririo.guimi.service.VideoCallService;
import com.lanririo.guimi.vo.gson.DiDiOrder;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频通话中页面（第二个页面）：shows the other side and the call time, and hangs up. Opened by
 * VideoCallActivity once the call runs; closes by itself when the call ends.
 */
public class VideoCallSecondActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate; VideoCallActivity clears it when a new call starts.
     */
    public static boolean hasCreated = false;
    /**
     * True from onCreate to onDestroy.
     */
    public static boolean isActive = false;

    TextView nameText;
    TextView timeText;
    TextView hangupText;

    private final Handler handler = new Handler();

    public static Intent buildIntent(Context context, DiDiOrder order) {
        Intent intent = new Intent(context, VideoCallSecondActivity.class);
        intent.putExtra("didi_order", order);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_second);
        hasCreated = true;
        isActive = true;

        nameText = (TextView) findViewById(R.id.avcs_tv_name);
        timeText = (TextView) findViewById(R.id.avcs_tv_time);
        hangupText = (TextView) findViewById(R.id.avcs_tv_hangup);
        hangupText.setOnClickListener(this);

        DiDiOrder order = (DiDiOrder) getIntent().getSerializableExtra("didi_order");
        if (order == null) {
            order = VideoCallService.didiOrder;
        }
        nameText.setText(VoiceCallActivity.getPeerName(order));
        timeText.setText(VoiceCallActivity.getShowTime(VideoCallService.callTime));
        handler.postDelayed(tick, 1000);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!VideoCallService.isVideoCall) {
                finish();
                return;
            }
            timeText.setText(VoiceCallActivity.getShowTime(VideoCallService.callTime));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new VideoCallFloatWindowEvent(false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avcs_tv_hangup:
                stopService(new Intent(this, VideoCallService.class));
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        handler.removeCallbacks(tick);
    }
}
