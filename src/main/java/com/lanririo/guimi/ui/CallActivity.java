package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.receiver.JPushReceiver;
import com.lanririo.guimi.service.CallService;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.vo.gson.DiDiOrder;

/**
 * What the call pages share: the other side, the call time and the hang-up. The page starts the
 * call service for its order (the running call's when opened again from the float window) and
 * closes by itself when the call ends (hang-up or balance used up). The passenger's page (extra
 * call_id) shows the driver who called; the driver's order carries the passenger.
 */
public abstract class CallActivity extends BaseActivity implements View.OnClickListener {

    TextView nameText;
    TextView timeText;

    DiDiOrder order;
    boolean callStarted = false;

    private final int title;
    private final Class<? extends CallService> service;
    private final Handler handler = new Handler();

    CallActivity(int title, Class<? extends CallService> service) {
        this.title = title;
        this.service = service;
    }

    static Intent buildIntent(Context context, Class<? extends CallActivity> page, DiDiOrder order, String callId, boolean isPassenger) {
        Intent intent = new Intent(context, page);
        intent.putExtra("didi_order", order);
        intent.putExtra("call_id", callId);
        intent.putExtra("is_passenger", isPassenger);
        return intent;
    }

    /**
     * The static isActive of the page (true from onCreate to onDestroy), read by BaseActivity for the float window.
     */
    abstract void setActive(boolean active);

    abstract boolean isCalling();

    abstract int getCallTime();

    abstract DiDiOrder getRunningOrder();

    /**
     * Hides the float window, which BaseActivity.onResume has asked for; it is not wanted over this page.
     */
    abstract void hideFloatWindow();

    /**
     * Called on the first tick of the running call.
     */
    void onCallStarted() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        setActive(true);

        ((TextView) findViewById(R.id.ac_tv_title)).setText(title);
        nameText = (TextView) findViewById(R.id.ac_tv_name);
        timeText = (TextView) findViewById(R.id.ac_tv_time);
        findViewById(R.id.ac_tv_hangup).setOnClickListener(this);

        order = (DiDiOrder) getIntent().getSerializableExtra("didi_order");
        if (order == null) {
            order = getRunningOrder();
        }
        DiDiOrder caller = JPushReceiver.CALLERS.get(getIntent().getStringExtra("call_id"));
        nameText.setText(getPeerName(caller != null ? caller : order));
        timeText.setText(getString(R.string.is_connecting));

        if (order != null && !isCalling()) {
            startCall();
        }
        handler.postDelayed(tick, 1000);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void startCall() {
        startService(new Intent(this, service).putExtra(CallService.EXTRA_DIDI_ORDER, order));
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
            if (isCalling()) {
                if (!callStarted) {
                    callStarted = true;
                    onCallStarted();
                }
                timeText.setText(getShowTime(getCallTime()));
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
        hideFloatWindow();
    }

    /**
     * The hang-up button.
     */
    @Override
    public void onClick(View v) {
        stopService(new Intent(this, service));
        finish();
    }

    /**
     * Back is swallowed: the page closes by hanging up or when the call ends.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setActive(false);
        handler.removeCallbacks(tick);
    }
}
