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
 * 视频通话接通页面：starts VideoCallService for the order and, once the call runs, opens
 * VideoCallSecondActivity (the in-call page). It stays below that page while the call lasts and
 * closes by itself when the call ends.
 */
public class VideoCallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True from onCreate to onDestroy; read by BaseActivity for the float window.
     */
    public static boolean isActive = false;

    TextView nameText;
    TextView stateText;
    TextView hangupText;

    private DiDiOrder order;
    private boolean callStarted = false;

    private final Handler handler = new Handler();

    /**
     * 乘客：匹配成功，司机已打来（callId）
     */
    public static Intent buildDiDiPassengerIntent(Context context, DiDiOrder order, String callId) {
        Intent intent = new Intent(context, VideoCallActivity.class);
        intent.putExtra("didi_order", order);
        intent.putExtra("call_id", callId);
        intent.putExtra("is_passenger", true);
        return intent;
    }

    /**
     * 司机：接单成功，打给乘客
     */
    public static Intent buildDiDiDriverIntent(Context context, DiDiOrder order) {
        Intent intent = new Intent(context, VideoCallActivity.class);
        intent.putExtra("didi_order", order);
        intent.putExtra("is_passenger", false);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);
        isActive = true;

        nameText = (TextView) findViewById(R.id.avdc_tv_name);
        stateText = (TextView) findViewById(R.id.avdc_tv_state);
        hangupText = (TextView) findViewById(R.id.avdc_tv_hangup);
        hangupText.setOnClickListener(this);

        order = (DiDiOrder) getIntent().getSerializableExtra("didi_order");
        if (order == null) {
            order = VideoCallService.didiOrder;
        }

        nameText.setText(VoiceCallActivity.getPeerName(order));
        stateText.setText(getString(R.string.is_connecting));

        if (order != null && !VideoCallService.isVideoCall) {
            // 新的通话：第二个页面还没有创建
            VideoCallSecondActivity.hasCreated = false;
            Intent service = new Intent(this, VideoCallService.class);
            service.putExtra(VideoCallService.EXTRA_DIDI_ORDER, order);
            startService(service);
        }
        handler.postDelayed(tick, 1000);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (VideoCallService.isVideoCall) {
                if (!callStarted) {
                    callStarted = true;
                    if (!VideoCallSecondActivity.hasCreated) {
                        startActivity(VideoCallSecondActivity.buildIntent(VideoCallActivity.this, order));
                    }
                }
            } else if (callStarted || order == null) {
                // 通话已结束
                finish();
                return;
            }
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
            case R.id.avdc_tv_hangup:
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
