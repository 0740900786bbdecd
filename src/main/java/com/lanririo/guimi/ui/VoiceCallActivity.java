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
import com.lanririo.guimi.event.VoiceCallFloatWindowEvent;
import com.lanririo.guimi.service.VoiceCallService;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.vo.gson.DiDiOrder;

import org.greenrobot.eventbus.EventBus;

/**
 * 语音通话页面：starts VoiceCallService for the order, shows the other side and the call time,
 * and hangs up. It closes by itself when the call ends (hang-up or balance used up). The extras
 * call_id and is_passenger go with the intent for the chat call; this stand-in call needs neither.
 */
public class VoiceCallActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True from onCreate to onDestroy. BaseActivity shows the float window of a running call only
     * while this page exists.
     */
    public static boolean isActive = false;

    TextView nameText;
    TextView timeText;
    TextView hangupText;

    private DiDiOrder order;
    private boolean callStarted = false;

    private final Handler handler = new Handler();

    /**
     * 乘客：匹配成功，司机已打来（callId）
     */
    public static Intent buildDiDiPassengerIntent(Context context, DiDiOrder order, String callId) {
        Intent intent = new Intent(context, VoiceCallActivity.class);
        intent.putExtra("didi_order", order);
        intent.putExtra("call_id", callId);
        intent.putExtra("is_passenger", true);
        return intent;
    }

    /**
     * 司机：接单成功，打给乘客
     */
    public static Intent buildDiDiDriverIntent(Context context, DiDiOrder order) {
        Intent intent = new Intent(context, VoiceCallActivity.class);
        intent.putExtra("didi_order", order);
        intent.putExtra("is_passenger", false);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_call);
        isActive = true;

        nameText = (TextView) findViewById(R.id.avc_tv_name);
        timeText = (TextView) findViewById(R.id.avc_tv_time);
        hangupText = (TextView) findViewById(R.id.avc_tv_hangup);
        hangupText.setOnClickListener(this);

        // Opened again from the float window, the intent has no order: the running call's is used.
        order = (DiDiOrder) getIntent().getSerializableExtra("didi_order");
        if (order == null) {
            order = VoiceCallService.didiOrder;
        }

        nameText.setText(getPeerName(order));
        timeText.setText(getString(R.string.is_connecting));

        if (order != null && !VoiceCallService.isVoiceCall) {
            Intent service = new Intent(this, VoiceCallService.class);
            service.putExtra(VoiceCallService.EXTRA_DIDI_ORDER, order);
            startService(service);
        }
        handler.postDelayed(tick, 1000);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    static String getPeerName(DiDiOrder order) {
        if (order == null) {
            return "";
        }
        return StringUtils.isNotEmpty(order.getNick_name()) ? order.getNick_name() : order.getAiai_num();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (VoiceCallService.isVoiceCall) {
                callStarted = true;
                timeText.setText(getShowTime(VoiceCallService.callTime));
            } else if (callStarted || order == null) {
                // 通话已结束
                finish();
                return;
            }
            handler.postDelayed(this, 1000);
        }
    };

    static String getShowTime(int ts) {
        int s = ts % 60;
        int m = ts / 60;
        return (m < 10 ? "0" + m : "" + m) + ":" + (s < 10 ? "0" + s : "" + s);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // BaseActivity.onResume has asked for the float window; it is not wanted over this page.
        EventBus.getDefault().post(new VoiceCallFloatWindowEvent(false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avc_tv_hangup:
                stopService(new Intent(this, VoiceCallService.class));
                finish();
                break;
        }
    }

    /**
     * Back is swallowed: the page closes by hanging up or when the call ends.
     */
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
