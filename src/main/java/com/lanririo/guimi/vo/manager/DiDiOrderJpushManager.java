/*
 * Decides whether a pushed order may be shown to the driver and, if so, shows it in a dialog whose
 * callbacks ignore or accept it. handleDiDiorderFromJpush passes a chain of gates: stale-flag
 * reset, stored context, busy flag, the driver's call or session state, and a popup block. It then
 * posts the dialog to the main thread with a 60-second auto-close. The static didiContext and busy
 * flag are shared state: setDidiContext must be called before pushes can be shown, and
 * releaseContext stops them.
 */
package com.lanririo.guimi.vo.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.huanxin.HXHelper;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.service.VideoCallService;
import com.lanririo.guimi.service.VoiceCallService;
import com.lanririo.guimi.ui.DiDiMatchActivity;
import com.lanririo.guimi.ui.VideoCallActivity;
import com.lanririo.guimi.ui.VoiceCallActivity;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.DiDiDialog;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.Utils;
import com.lanririo.guimi.vo.gson.DiDiOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：滴滴司机端jpush订单处理
 */
public class DiDiOrderJpushManager {

    private DiDiOrderJpushManager() {

    }

    /**
     * Lazy holder: INSTANCE is created when this class is first loaded, on the first getInstance()
     * call, and JVM class initialisation makes that creation happen once.
     */
    private static class DiDiOrderJpushManagerHolder {
        public static DiDiOrderJpushManager INSTANCE = new DiDiOrderJpushManager();
    }

    public static DiDiOrderJpushManager getInstance() {
        return DiDiOrderJpushManagerHolder.INSTANCE;
    }

    /**
     * Static, so every caller shares it. The order dialog, both of its callbacks and the error
     * popup use it.
     */
    public static Context didiContext;//滴滴司机抢单时候，以传过来的context为准
    //如果已经在处理滴滴订单了，就不要弹dialog了
    public static boolean isWaittingHandleDiDiOrder = false;
    /**
     * Time the last dialog was posted. It starts at 0, so the first push always passes the
     * ten-minute reset below.
     */
    private long lastHandleTime = 0;

    //从jpush中，处理滴滴司机端订单的接单请求
    public void handleDiDiorderFromJpush(final Context context, final DiDiOrder order) {
        // 10 * 60 * 1000 = 600,000 ms. A busy flag set longer ago than that is cleared, so an old
        // flag cannot block new orders forever.
        if (System.currentTimeMillis() - lastHandleTime > 10 * 60 * 1000) {//10 minutes
            isWaittingHandleDiDiOrder = false;//超过10分钟，还没处理，就过期了，释放这个
        }

        //context是null，就不处理
        if (didiContext == null) {//屏蔽滴滴Jpush
            LogUtils.log("sss", "DIDI context is null，不允许处理这个订单，orderNo=" + order.getOrder_no());
            return;
        }
        //如果正在处理，就不要在弹窗了
        if (isWaittingHandleDiDiOrder) {
            LogUtils.log("sss", "DIDI 已经在处理滴滴订单了，不再处理这个订单，orderNo=" + order.getOrder_no());
            return;
        }
        //是否允许接单
        if (!checkDiDiDriverCanReceive(order)) {
            LogUtils.log("sss", "DIDI 司机当前状态，不允许处理这个订单，orderNo=" + order.getOrder_no());
            return;
        }

        // Last gate: the order is dropped without a log when Utils.isPopupBlocked() returns true.
        // The dialog below is built on the calling thread with didiContext.
        if (Utils.isPopupBlocked()) {
            return;
        }


        //弹窗显示订单
        final DiDiDialog diDiDialog = new DiDiDialog(didiContext, order, new DiDiDialog.OnDialogClickListener() {
            // Both callbacks read didiContext when they run, not when the dialog was built, so
            // they see whatever setDidiContext or releaseContext left there.
            @Override
            public void ignoreOrder() {
                //忽略这个订单
                DiDiOrderManager.getInstance().ignoreDiDiOrder(didiContext, order.getOrder_no(), null);
            }

            @Override
            public void action() {
                //直接接单
                receiveDiDiOrder(didiContext, order);
            }
        });

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // The busy flag is set here on the main thread rather than before posting, so it
                // blocks only pushes handled after this runnable has run.
                isWaittingHandleDiDiOrder = true;
                lastHandleTime = System.currentTimeMillis();

                diDiDialog.setCanceledOnTouchOutside(false);

                // Any dismissal, including the timeout below, clears the flag, which is what lets
                // the next order be shown.
                diDiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isWaittingHandleDiDiOrder = false;
                    }
                });
                diDiDialog.show();
            }
        });

        //60s后自动关闭弹窗
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (diDiDialog.isShowing()) {
                    // Runs 60,000 ms after the call; a dialog the driver has already closed is left
                    // alone, so the flag of a newer dialog stays set.
                    isWaittingHandleDiDiOrder = false;

                    diDiDialog.dismiss();
                }
            }
        }, 60 * 1000);
    }

    //    ------------------------------接单状态判断-------------------------------

    /**
     * 检查司机接单滴滴的状态，是否允许接
     */
    private boolean checkDiDiDriverCanReceive(DiDiOrder diDiOrder) {
        // Types other than the three listed skip the switch and meet only the shared checks after
        // it. Voice and video orders are refused while either kind of call runs or the chat client
        // is disconnected; a YUETIAO order is refused while a packet exists.
        switch (diDiOrder.getOrder_type()) {
            case DiDiOrderManager.ORDER_TYPE_VOICE:
            case DiDiOrderManager.ORDER_TYPE_VIDEO:

                //语音或视频通话进行中，或环信未连接，就不允许接单
                if (VoiceCallService.isVoiceCall
                        || VideoCallService.isVideoCall
                        || !EMClient.getInstance().isConnected()) {
                    return false;
                }
                break;
            case DiDiOrderManager.ORDER_TYPE_YUETIAO:
                CrlPacket currentPacket = BluetoothContext.getInstance().getCurrentPacket();
                if (currentPacket != null) {
                    //如果会话正在进行时，就屏蔽本次状态
                    return false;
                }
                break;
        }

        //当前，如果是正在约会时候，就不能再次接了
        if (DiDiMatchActivity.isMatching() || isDiDiOrdering()) {
            // This check applies to every type. Example: a YUETIAO order arriving during a DiDi
            // voice call passes the switch because no packet exists, but isDiDiOrdering() sees the
            // call and refuses it.
            return false;
        }

        return true;
    }

    /**
     * 是否正在约会中。约会中就不能接受了。
     */
    boolean isDiDiOrdering() {
        // Counts only calls that carry a DiDi order with a non-empty order number, so an ordinary
        // call alone does not make this true. The packet check below also needs non-empty content.
        if (VoiceCallService.isVoiceCall && VoiceCallService.didiOrder != null &&
                StringUtils.isNotEmpty(VoiceCallService.didiOrder.getOrder_no())) {
            LogUtils.log("sss", "DIDI 滴滴语音正在进行中，不能再次接单");
            return true;
        }

        if (VideoCallService.isVideoCall && VideoCallService.didiOrder != null &&
                StringUtils.isNotEmpty(VideoCallService.didiOrder.getOrder_no())) {
            LogUtils.log("sss", "DIDI 滴滴视频正在进行中，不能再次接单");
            return true;
        }

        CrlPacket currentPacket = BluetoothContext.getInstance().getCurrentPacket();
        if (currentPacket != null && StringUtils.isNotEmpty(currentPacket.getContent())) {
            LogUtils.log("sss", "DIDI 滴滴约跳正在进行中，不能再次接单");
            return true;
        }

        return false;
    }


    /**
     * 直接接单，成功就进入不同的页面
     */
    private void receiveDiDiOrder(final Context context, final DiDiOrder order) {
        // The manager call and every screen started on success use the context argument, which
        // stays set when didiContext is released before the answer. On success, types 4 and 5 open
        // DiDiMatchActivity, 2 opens voice and 3 opens video. Any other type opens nothing.
        DiDiOrderManager.getInstance().
                receiveDiDiOrder(context, order.getOrder_no(), new DiDiOrderManager.OnDiDiOrderListener() {
                    @Override
                    public void onSuccess(DiDiOrder result) {

                        // Switches on the type in the accept reply, not on the pushed order, so
                        // the screen opened follows what the server returned.
                        switch (result.getOrder_type()) {
                            case DiDiOrderManager.ORDER_TYPE_YUETIAO:
                                startDiDiYueTiao(context, result);
                                break;

                            case DiDiOrderManager.ORDER_TYPE_VOICE:
                                startDiDiVoiceCall(context, result);
                                break;

                            case DiDiOrderManager.ORDER_TYPE_VIDEO:
                                startDiDiVideoCall(context, result);
                                break;

                            case 5:
                                startDiDiYueTiao(context, result);
                                break;
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        // Shown through didiContext, so the message is dropped if the context was
                        // released in the meantime.
                        showSimpleDialog(error);
                    }

                    @Override
                    public void onServerDiDiConfigChanged() {

                    }
                });
    }

    /**
     * 业务：voice启动从这里走
     */
    void startDiDiVoiceCall(Context context, DiDiOrder didiDetailInfo) {
        //这里调用，预先建立会话
        String userNum = didiDetailInfo.getAiai_num();
        // The chat id comes from the order's aiai number via HXHelper. The returned conversation
        // is not kept; the call is made only to have it created before the screen opens.
        String aiaiId = HXHelper.getHxUserId(userNum);
        EMClient.getInstance().chatManager().getConversation(aiaiId, EMConversation.EMConversationType.Chat, true);

        Intent intent = VoiceCallActivity.buildDiDiDriverIntent(context, didiDetailInfo);
        context.startActivity(intent);
    }

    /**
     * 业务：约跳启动从这里走
     */
    void startDiDiYueTiao(Context context, DiDiOrder didiDetailInfo) {
        Intent intent = DiDiMatchActivity.buildDiDiYtDriverIntent(context, didiDetailInfo);
        context.startActivity(intent);
    }

    /**
     * 业务：video启动从这里走
     */
    void startDiDiVideoCall(Context context, DiDiOrder didiDetailInfo) {
        //这里调用，预先建立会话
        String userNum = didiDetailInfo.getAiai_num();
        String aiaiId = HXHelper.getHxUserId(userNum);
        EMClient.getInstance().chatManager().getConversation(aiaiId, EMConversation.EMConversationType.Chat, true);

        Intent intent = VideoCallActivity.buildDiDiDriverIntent(context, didiDetailInfo);
        context.startActivity(intent);
    }

    void showSimpleDialog(String message) {
        if (didiContext != null) {
            new ComDialog(didiContext, didiContext.getString(R.string.dialog_tips), message, 0, false).show();
        }
    }

//    -----------------------------context处理--------------------------------

    public Context getDidiContext() {
        return didiContext;
    }

    /**
     * The net effect is a plain replace: whichever caller sets last wins, and every later push
     * uses that context.
     */
    public void setDidiContext(Context context) {
        if (didiContext != null) {
            didiContext = null;
        }
        didiContext = context;
    }

    /**
     * After this, every push stops at the context check and showSimpleDialog does nothing until
     * setDidiContext runs again.
     */
    public void releaseContext() {
        if (didiContext != null) {
            didiContext = null;
        }
    }

    /**
     * Builds a new list of six screen names on each call, so a caller can change its copy freely.
     */
    public List<String> getIgnoreDiDiJpushPages() {
        //屏蔽页面
        List<String> ignorePages = new ArrayList<>();
        ignorePages.add("SplashScreen");
        ignorePages.add("LoginActivity");
        ignorePages.add("LoginGuideActivity");
        ignorePages.add("RegisterByPhoneActivity");
        ignorePages.add("GameActivity");
        ignorePages.add("FindPwdActivity");

        return ignorePages;
    }

}
