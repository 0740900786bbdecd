package com.lanririo.guimi.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanririo.guimi.R;

import com.lanririo.guimi.event.VoiceCallFloatWindowEvent;
import com.lanririo.guimi.globalmsg.FloatWindowUtil;
import com.lanririo.guimi.ui.VoiceCallActivity;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.manager.OrderBillingManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 语音通话服务：runs while a voice call lasts and keeps the call state in its static fields.
 * VoiceCallActivity starts it with the order and stops it on hang-up. The call ends by itself when
 * callTime reaches canCallTime (the time the payer's balance buys); canCallTime 0 means no limit.
 */
public class VoiceCallService extends Service {

    public static final String EXTRA_DIDI_ORDER = "didi_order";

    public static boolean isVoiceCall = false;
    public static DiDiOrder didiOrder;
    /**
     * Price per minute of the current call, in aiai coins.
     */
    public static int callPrice = 0;
    /**
     * Seconds the current call has lasted.
     */
    public static int callTime = 0;
    /**
     * Seconds the current call may last; 0 is no limit.
     */
    public static int canCallTime = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            callTime++;
            if (canCallTime > 0 && callTime >= canCallTime) {
                // 余额用完，结束通话
                stopSelf();
                return;
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getSerializableExtra(EXTRA_DIDI_ORDER) != null) {
            didiOrder = (DiDiOrder) intent.getSerializableExtra(EXTRA_DIDI_ORDER);
        }
        if (!isVoiceCall) {
            isVoiceCall = true;
            callTime = 0;
            handler.postDelayed(tick, 1000);
        }
        return START_NOT_STICKY;
    }

    @Subscribe
    public void onVoiceCallFloatWindowEvent(VoiceCallFloatWindowEvent event) {
        if (event.isShow && isVoiceCall) {
            showCallFloatWindow();
        } else {
            FloatWindowUtil.removeFloatWindow();
        }
    }

    /**
     * A small "in call" window over the app; a tap goes back to the call page. Without the overlay
     * permission (Android M on) nothing is shown.
     */
    void showCallFloatWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return;
        }
        TextView view = new TextView(this);
        view.setText(R.string.float_window_in_call);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent back = new Intent(VoiceCallService.this, VoiceCallActivity.class);
                back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(back);
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        lp.format = PixelFormat.RGBA_8888;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.gravity = Gravity.END | Gravity.TOP;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        try {
            FloatWindowUtil.showFloatWindow(this, view, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tick);
        EventBus.getDefault().unregister(this);
        FloatWindowUtil.removeFloatWindow();
        if (didiOrder != null) {
            // 通话结束，服务端按通话时长结算并关闭订单
            OrderBillingManager.getInstance().closeOrder(this, didiOrder.getOrder_no(), OrderBillingManager.CLOSE_TYPE_CALL_END, 1);
        }
        isVoiceCall = false;
        didiOrder = null;
        callPrice = 0;
        callTime = 0;
        canCallTime = 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
