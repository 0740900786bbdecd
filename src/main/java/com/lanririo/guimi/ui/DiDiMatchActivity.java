/*
 * Runs the waiting screen shown while a DiDi order is being matched, for both the passenger and
 * the driver side. onCreate reads the order from the intent, starts a one-second Timer whose ticks
 * go through the main-thread handler to refresh the elapsed time and tip text, and waits for
 * EventBus events, which arrive only between onResume and onPause. A call event for this order
 * starts billing, and billing success opens the voice or video call page. A yuetiao event opens
 * the remote page, and a close event runs the cancel path. The static order number and matching
 * flag let other code ask about, or close, the live page, and onDestroy clears them.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.CloseActivityEvent;
import com.lanririo.guimi.event.DiDiCallEvent;
import com.lanririo.guimi.event.DiDiYueTiaoEvent;
import com.lanririo.guimi.service.VideoCallService;
import com.lanririo.guimi.service.VoiceCallService;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.gson.BillingInfo;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.manager.DiDiConfigManager;
import com.lanririo.guimi.vo.manager.DiDiOrderManager;
import com.lanririo.guimi.vo.manager.OrderBillingManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 正在匹配界面；乘客和司机都用这个页面
 */

public class DiDiMatchActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.adm_lottie_view)
    LottieAnimationView admLottieView;
    @BindView(R.id.adm_tv_tips)
    TextView admTvTips;
    @BindView(R.id.adm_tv_time)
    TextView admTvTime;
    @BindView(R.id.adm_layout_connect)
    RelativeLayout admLayoutConnect;
    @BindView(R.id.adm_img_connect_left)
    ImageView admImgConnectLeft;
    @BindView(R.id.adm_img_connect_right)
    ImageView admImgConnectRight;
    @BindView(R.id.adm_img_connect_type)
    ImageView admImgConnectType;
    @BindView(R.id.adm_tv_cancel)
    TextView admTvCancel;

    /**
     * Wall-clock start of matching in milliseconds, the base for the elapsed seconds shown on each
     * tick.
     */
    long startTime;

    private Timer timer;
    private TimerTask timerTask;
    Unbinder unbinder;
    private DiDiOrder order;
    private int topMargin = 0;
    private boolean isPassenger = true; // 默认是乘客

    /**
     * Shared by every instance: set from the intent's order and cleared in onDestroy, so
     * isSameOrder and checkDiDiOrderNoAndCloseDiDiMatchPage only match while a page is alive.
     */
    private static String currentOrderNo;
    private static boolean matching = false;

    /**
     * Passenger entry: carries the order, the cancel button's top margin and is_passenger true.
     */
    public static Intent buildIntent(Context context, DiDiOrder order, int topMargin) {
        Intent intent = new Intent(context, DiDiMatchActivity.class);
        intent.putExtra("didi_order", order);
        intent.putExtra("top_margin", topMargin);
        intent.putExtra("is_passenger", true);
        return intent;
    }

    /**
     * Driver entry: passes no top_margin, so getDataFromIntent falls back to the last margin saved
     * by a passenger launch, or 450dp.
     */
    public static Intent buildDiDiYtDriverIntent(Context context, DiDiOrder order) {
        Intent intent = new Intent(context, DiDiMatchActivity.class);
        intent.putExtra("didi_order", order);
        intent.putExtra("is_passenger", false);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didi_match);
        Tools.initActivityWindow(this);

        // Views must be bound before getDataFromIntent, which hides the cancel button for drivers.
        unbinder = ButterKnife.bind(this);
        getDataFromIntent();

        // Gender 1 puts the male avatar on the left, and any other value puts the female one
        // there.
        if (AccountHandler.getInstance().getLoginUser().getGender() == 1) {
            admImgConnectLeft.setImageResource(R.drawable.didi_connect_male);
            admImgConnectRight.setImageResource(R.drawable.didi_connect_female);
        } else {
            admImgConnectLeft.setImageResource(R.drawable.didi_connect_female);
            admImgConnectRight.setImageResource(R.drawable.didi_connect_male);
        }

        // 2 语音, 3 视频, 4 约跳
        switch (order.getOrder_type()) {
            case DiDiOrderManager.ORDER_TYPE_VOICE:
                admImgConnectType.setImageResource(R.drawable.didi_connect_voice);
                break;
            case DiDiOrderManager.ORDER_TYPE_VIDEO:
                admImgConnectType.setImageResource(R.drawable.didi_connect_video);
                break;
            case DiDiOrderManager.ORDER_TYPE_YUETIAO:
                admImgConnectType.setImageResource(R.drawable.didi_connect_yuetiao);
                break;
        }

        // Stays true until onDestroy, and isMatching reports it to other code.
        matching = true;

        admLottieView.setAnimation("didi_connect.json");
        admLottieView.loop(true);
        admLottieView.playAnimation();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) admTvCancel.getLayoutParams();
        lp.topMargin = topMargin;
        admTvCancel.setLayoutParams(lp);

        // Set just before the first tick, which comes one second later, so the display starts at
        // 00:01.
        startTime = System.currentTimeMillis();
        startTimerTask();

        initEvent();

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void getDataFromIntent() {
        order = (DiDiOrder) getIntent().getSerializableExtra("didi_order");
        topMargin = getIntent().getIntExtra("top_margin", 0);
        currentOrderNo = order.getOrder_no();
        // A positive margin from the caller is saved for later launches; otherwise the saved value
        // is reused, defaulting to 450dp converted to pixels.
        if (topMargin > 0) {
            PrefUtils.putInt("didi_match_top_margin", topMargin);
        } else {
            topMargin = PrefUtils.getInt("didi_match_top_margin", Tools.dip2px(this, 450.0F));
        }
        isPassenger = getIntent().getBooleanExtra("is_passenger", true);
        if (!isPassenger) { // 司机，先禁掉取消按钮
            admTvCancel.setVisibility(View.GONE);
            // 10s后，显示取消匹配按钮
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (admTvCancel != null) {
                        admTvCancel.setVisibility(View.VISIBLE);
                    }
                }
            }, 10 * 1000L);
        }
    }

    void initEvent() {
        admTvCancel.setOnClickListener(this);
    }

    /**
     * The TimerTask runs on the Timer's own thread, so it only posts message 11 to the main-thread
     * handler and never touches views itself. onCreate calls this once, with both fields still
     * null.
     */
    void startTimerTask() {
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendMessage(handler.obtainMessage(11));
                }
            };
        } else {
            timerTask.cancel();
        }

        if (timer == null) {
            timer = new Timer();
        } else {
            timer.cancel();
        }

        timer.schedule(timerTask, 1 * 1000, 1 * 1000);
    }

    /**
     * Timer.cancel stops further ticks, and removing message 11 in onDestroy drops any tick
     * already queued.
     */
    void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.adm_tv_cancel:
                // Only a passenger cancels the order on the server; a driver just leaves the page.
                if (isPassenger) {
                    DiDiOrderManager.getInstance().cancelDiDiOrder(DiDiMatchActivity.this, order.getOrder_no(), null);
                }
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing Back leaves the cancel button, a successful match or a close event as the
        // only ways off this page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Event handlers only run while the page is in the foreground; events posted while it is
        // paused are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        order = null;

        currentOrderNo = null;

        matching = false;

        stopTimerTask();
        handler.removeMessages(11);

        unbinder.unbind();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11: {
                    if (startTime <= 0) {
                        startTime = System.currentTimeMillis();
                    }
                    // Whole seconds since start, for example 125500 ms elapsed gives ts 125 and
                    // shows 02:05.
                    long ts = (System.currentTimeMillis() - startTime) / 1000;
                    if (isPassenger){ //乘客显示匹配提示，司机端显示连接中
                        // Between 30 and 34 seconds the text is left as the previous tick set it.
                        // From 60 to 64 seconds the 60-second tip shows, and at 65 it returns to
                        // the normal matching text.
                        if (ts >= 30 && ts < 35) {
                            // 30s~35s 保持当前提示
                        } else if (ts >= 60 && ts < 65) {
                            admTvTips.setText(R.string.didi_match_tips_60);
                       } else {
                            admTvTips.setText(getString(R.string.is_matching_for_u));
                       }
                    }else {
                        admTvTips.setText(getString(R.string.is_connecting));
                    }
                    admTvTime.setText(getShowTime((int) ts));
                    break;
                }
            }
        }
    };

    /**
     * 收到匹配成功后开始计费，成功后进入语音/视频通话页面并关闭匹配页
     */
    @Subscribe
    public void onDiDiCallEvent(DiDiCallEvent event) {
        // Events for other orders are ignored.
        if (event.orderNo.equals(order.getOrder_no())) {
            startBill(event.callId);
        }
    }

    @Subscribe
    public void onDiDiYueTiaoEvent(DiDiYueTiaoEvent event) {
        if (event.order.getOrder_no().equals(order.getOrder_no())) {
            LogUtils.log("sss", "DIDI 乘客可以发约跳给司机了");
            startYtDriver(event.order);
        }
    }

    @Subscribe
    public void OnCloseActivityEvent(CloseActivityEvent event) {
        if (admTvCancel != null) {
            // Going through the click keeps one exit path: a passenger's order is cancelled before
            // finish, while a driver just finishes.
            admTvCancel.performClick();
        } else {
            finish();
        }
    }

    /**
     * The logged-in user's aiai number is written into the order before it is handed to the remote
     * authorisation page.
     */
    void startYtDriver(DiDiOrder order){
        order.setAiai_num(AccountHandler.getInstance().getLoginUser().getAiaiNum());
        startActivity(RemoteAuthActivity.buildDiDiYueTiaoIntent(this, order));
        finish();
    }

    void startBill(String callId) {
        // Voice maps to bill type 1 and video to 2. Any other type, yuetiao included, stays -1, so
        // no bill starts and the page waits.
        int billType = -1;
        switch (order.getOrder_type()) {
            case DiDiOrderManager.ORDER_TYPE_VOICE:
                billType = 1;
                break;
            case DiDiOrderManager.ORDER_TYPE_VIDEO:
                billType = 2;
                break;
        }
        if (billType != -1) {
            OrderBillingManager.getInstance().startBill(this, order.getOrder_no(), billType, new OrderBillingManager.OnBillListener() {
                @Override
                public void onSuccess(BillingInfo info) {
                    // Any exception while applying the bill or starting the call page is treated
                    // as a failed match, which closes the order and shows the fail dialog.
                    try {
                        updateBillInfo(info);

                        order.setAiai_num(AccountHandler.getInstance().getLoginUser().getAiaiNum());
                        if (order.getOrder_type() == DiDiOrderManager.ORDER_TYPE_VOICE) {
                            // A paid call has started, so the free count for that call type is set
                            // to zero.
                            DiDiConfigManager.getInstance().setDiDiVoiceFreeNum(0);
                            startActivity(VoiceCallActivity.buildDiDiPassengerIntent(DiDiMatchActivity.this, order, callId));
                        } else if (order.getOrder_type() == DiDiOrderManager.ORDER_TYPE_VIDEO) {
                            DiDiConfigManager.getInstance().setDiDiVideoFreeNum(0);
                            startActivity(VideoCallActivity.buildDiDiPassengerIntent(DiDiMatchActivity.this, order, callId));
                        }
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showMatchFailDialog();
                    }
                }

                @Override
                public void onFail(String desc) {
                    LogUtils.log("sss", "didi match fail when start api, " + desc);
                    showMatchFailDialog();
                }
            });
        }
    }

    /**
     * Pads minutes and seconds to two digits. For example, 59 gives 00:59 and 6000 gives 100:00,
     * because minutes are not capped.
     */
    String getShowTime(int ts) {
        int s = ts % 60;
        int m = ts / 60;

        String ms = m < 10 ? "0" + m : "" + m;
        String ss = s < 10 ? "0" + s : "" + s;

        return ms + ":" + ss;
    }

    void closeDiDiOrderWhenStartFail() {
        // Uses the same type-to-bill mapping as startBill. A yuetiao order closes nothing here.
        int billType = -1;
        switch (order.getOrder_type()) {
            case DiDiOrderManager.ORDER_TYPE_VOICE:
                billType = 1;
                break;
            case DiDiOrderManager.ORDER_TYPE_VIDEO:
                billType = 2;
                break;
        }
        if (billType != -1) {
            OrderBillingManager.getInstance().closeOrder(this, order.getOrder_no(), 1, billType);
        }
    }

    /**
     * Confirm goes through the cancel click, so a passenger's order is also cancelled and the page
     * finishes. The dialog's cancel does nothing. A bill answer that comes after the page was
     * destroyed (order is null then) finds no page to show it on.
     */
    void showMatchFailDialog() {
        if (order == null) {
            return;
        }
        // The order is closed with the billing service before the dialog appears, whatever the
        // user then picks.
        closeDiDiOrderWhenStartFail();

        final ComDialog dialog = new ComDialog(this, getString(R.string.dialog_tips), getString(R.string.didi_match_fail), 0, false);
        dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
            @Override
            public void onConfirmClick() {
                admTvCancel.performClick();
            }

            @Override
            public void onCancelClick() {

            }
        });
        dialog.show();
    }

    //根据余额和通话单价计算可通话时长
    void updateBillInfo(BillingInfo info) {
        int leaveTime = 0;
        if (info.getBalance() > 0) {
            switch (order.getOrder_type()) {
                case DiDiOrderManager.ORDER_TYPE_VOICE:
                    VoiceCallService.callPrice = info.getTo_call_price();
                    leaveTime = info.getBalance() / VoiceCallService.callPrice * 60;
                    leaveTime = leaveTime - 30;
                    VoiceCallService.canCallTime = VoiceCallService.callTime + leaveTime;
                    break;
                case DiDiOrderManager.ORDER_TYPE_VIDEO:
                    VideoCallService.callPrice = info.getTo_call_price();
                    leaveTime = info.getBalance() / VideoCallService.callPrice * 60;
                    leaveTime = leaveTime - 30;
                    VideoCallService.canCallTime = VideoCallService.callTime + leaveTime;
                    break;

            }
            Log.i("Balance", "DIDI bill , start interface， leave time=" + leaveTime + ", balance=" + info.getBalance());
        }
    }

    /**
     * The close event only reaches this page while it is resumed and registered. The return value
     * reports only whether the order numbers matched.
     */
    public static boolean checkDiDiOrderNoAndCloseDiDiMatchPage(String orderNo) {
        if (orderNo != null && orderNo.equals(currentOrderNo)) {
            EventBus.getDefault().post(new CloseActivityEvent());
            return true;
        }
        return false;
    }

    public static boolean isMatching() {
        return matching;
    }

    public static boolean isSameOrder(String orderNo) {
        return orderNo != null && orderNo.equals(currentOrderNo);
    }
}
