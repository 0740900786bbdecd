package com.lanririo.guimi.didi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.google.gson.Gson;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.service.VideoCallService;
import com.lanririo.guimi.service.VoiceCallService;
import com.lanririo.guimi.ui.fragments.DiDiVideoFragment;
import com.lanririo.guimi.ui.fragments.DiDiVoiceFragment;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.manager.DiDiConfigManager;
import com.lanririo.guimi.vo.manager.DiDiOrderJpushManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Logs in 100001 and clears the DIDI state the app keeps in statics (they outlive a test). */
public abstract class DiDiTestBase extends ServerTestBase {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void loginAndClear() throws Exception {
        login("13800000001", "guimi123");
        ShadowChoreographer.setPaused(false);
        VoiceCallService.isVoiceCall = VideoCallService.isVideoCall = false;
        VoiceCallService.didiOrder = VideoCallService.didiOrder = null;
        VoiceCallService.canCallTime = VideoCallService.canCallTime = 0;
        DiDiOrderJpushManager.isWaittingHandleDiDiOrder = false;
        DiDiVoiceFragment.extraMsg = DiDiVideoFragment.extraMsg = "";
        // the last test's config is not this server's; a request cut off by its end would block every later one
        for (String field : new String[]{"isLoading", "diDiConfig"}) {
            Field f = DiDiConfigManager.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(DiDiConfigManager.getInstance(), field.equals("isLoading") ? (Object) false : null);
        }
        DiDiConfigManager.getInstance().setDiDiVoiceFreeNum(-1);
        DiDiConfigManager.getInstance().setDiDiVideoFreeNum(-1);
    }

    /** Pages are destroyed at the end: their statics (the match page's "matching") must not outlive the test. */
    @After
    public void destroyPages() {
        for (ActivityController<?> controller : opened) {
            controller.close();
        }
    }

    <T extends Activity> T open(Class<T> page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** An order (with the 10-coin gift) made on the server by the passenger's app. */
    JsonObject order(String phone, int type) {
        JsonObject req = new JsonObject();
        req.addProperty("order_type", type);
        req.addProperty("extra_id", 1);
        req.addProperty("price", type == 2 ? 10 : type == 3 ? 20 : 5);
        server.account("13800000002").addProperty("aiai_coins", 200);
        return server.didi.answer("/api/v2/didi/order/create", req, server.account(phone)).getAsJsonObject("result");
    }

    DiDiOrder myOrder(int type) {
        return new Gson().fromJson(order("13800000001", type), DiDiOrder.class);
    }

    /** The driver 100002's app takes the order (or, passenger 100001, cancels it). */
    void answer(String path, String phone, String orderNo) {
        JsonObject req = new JsonObject();
        req.addProperty("order_no", orderNo);
        server.didi.answer("/api/v2/didi/order/" + path, req, server.account(phone));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The JPush stand-in delivers the server's waiting pushes for aiaiNum. */
    void deliverPushes(String aiaiNum) {
        for (JsonObject message : server.didi.takePushes(aiaiNum)) {
            JPushInterface.deliverMessage(RuntimeEnvironment.getApplication(), message.toString());
        }
        // Robolectric hands a broadcast to its receiver in steps, each a few (fake) milliseconds on
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
