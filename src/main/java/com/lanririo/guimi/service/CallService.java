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
import com.lanririo.guimi.globalmsg.FloatWindowUtil;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.manager.OrderBillingManager;

import org.greenrobot.eventbus.EventBus;

/**
 * What the voice and video call services share: runs while a call lasts, counts its seconds, shows
 * the "in call" float window and, when it stops, has the server close the DIDI order. The call
 * state lives in each subclass's static fields, which the app reads by class.
 */
public abstract class CallService extends Service {

    public static final String EXTRA_DIDI_ORDER = "didi_order";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (nextSecond()) {
                handler.postDelayed(this, 1000);
            } else {
                // 余额用完，结束通话
                stopSelf();
            }
        }
    };

    /**
     * Keeps the order (null: the running one stays) and marks the call running; false when it runs already.
     */
    abstract boolean startCall(DiDiOrder order);

    /**
     * Counts one more second; false when callTime reaches canCallTime (the time the payer's balance buys; 0 is no limit).
     */
    abstract boolean nextSecond();

    /**
     * Clears the call state and gives the order of the call that ended.
     */
    abstract DiDiOrder endCall();

    /**
     * billType of OrderBillingManager: 1 voice, 2 video.
     */
    abstract int billType();

    /**
     * The page a tap on the float window goes back to.
     */
    abstract Class<?> callPage();

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (startCall(intent == null ? null : (DiDiOrder) intent.getSerializableExtra(EXTRA_DIDI_ORDER))) {
            handler.postDelayed(tick, 1000);
        }
        return START_NOT_STICKY;
    }

    /**
     * A small "in call" window over the app (show), or none; a tap goes back to the call page.
     * Without the overlay permission (Android M on) nothing is shown.
     */
    void showCallFloatWindow(boolean show) {
        if (!show || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            FloatWindowUtil.removeFloatWindow();
            return;
        }
        TextView view = new TextView(this);
        view.setText(R.string.float_window_in_call);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent back = new Intent(CallService.this, callPage());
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
        DiDiOrder order = endCall();
        if (order != null) {
            // 通话结束，服务端按通话时长结算并关闭订单
            OrderBillingManager.getInstance().closeOrder(this, order.getOrder_no(), OrderBillingManager.CLOSE_TYPE_CALL_END, billType());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
