package com.lanririo.guimi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.lanririo.guimi.event.DiDiCallEvent;
import com.lanririo.guimi.event.DiDiYueTiaoEvent;
import com.lanririo.guimi.ui.DiDiMatchActivity;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.manager.DiDiOrderJpushManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's JPush custom messages. The message is JSON: {"type": ..., "order": {a DiDiOrder},
 * "call_id": ...}. Types: didi_order (a driver gets a new order), didi_order_received (the
 * passenger's order was taken; call orders carry the driver's call_id), didi_order_cancel (the
 * passenger cancelled; the driver's 约跳 match page closes).
 */
public class JPushReceiver extends BroadcastReceiver {

    public static final String TYPE_DIDI_ORDER = "didi_order";
    public static final String TYPE_DIDI_ORDER_RECEIVED = "didi_order_received";
    public static final String TYPE_DIDI_ORDER_CANCEL = "didi_order_cancel";

    /**
     * The caller of each driver's call by call_id: the taken order, with the driver's face. The
     * passenger's call page shows them (its own order carries the passenger's number).
     */
    public static final Map<String, DiDiOrder> CALLERS = new HashMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        try {
            JSONObject message = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            DiDiOrder order = new Gson().fromJson(message.getJSONObject("order").toString(), DiDiOrder.class);
            switch (message.getString("type")) {
                case TYPE_DIDI_ORDER:
                    DiDiOrderJpushManager.getInstance().handleDiDiorderFromJpush(context, order);
                    break;
                case TYPE_DIDI_ORDER_RECEIVED:
                    if (order.getOrder_type() == 2 || order.getOrder_type() == 3) {
                        CALLERS.put(message.optString("call_id"), order);
                        EventBus.getDefault().post(new DiDiCallEvent(order.getOrder_no(), message.optString("call_id")));
                    } else {
                        EventBus.getDefault().post(new DiDiYueTiaoEvent(order));
                    }
                    break;
                case TYPE_DIDI_ORDER_CANCEL:
                    DiDiMatchActivity.checkDiDiOrderNoAndCloseDiDiMatchPage(order.getOrder_no());
                    break;
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
