/*
 * Exercises what passes between the app and other programs. The service in BindMineServiece
 * answers a Messenger request with a Bundle whose ret_data is 1 while someone is logged in, and
 * sends no reply once nobody is. WXEntryActivity and WXPayEntryActivity receive intents built with
 * WeChat SDK extras, and each must finish after passing its result on. The auth code goes to
 * GuimiApplication's private resp field, read here through reflection, and pay results go to the
 * PayProcessor callback.
 */
package com.lanririo.guimi.wallet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.*;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.aif.wxapi.WXEntryActivity;
import com.lanririo.guimi.aif.wxapi.WXPayEntryActivity;
import com.lanririo.guimi.processor.impl.PayProcessor;
import com.lanririo.guimi.service.BindMineServiece;
import com.lanririo.guimi.vo.PayInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.lang.reflect.Field;

/** What the wallet app and WeChat, other programs, get from the app and hand to it. */
@RunWith(RobolectricTestRunner.class)
public class ExternalAppsTest extends WalletTestBase {

    @Test
    public void theWalletAppIsToldWhetherSomeoneIsLoggedIn() throws Exception {
        // The service is created directly and its binder is wrapped, so messages are delivered
        // in-process without a real bindService.
        Messenger service = new Messenger(Robolectric.buildService(BindMineServiece.class).create().get().onBind(new Intent()));
        Bundle[] answer = {null};
        Message ask = Message.obtain();
        // Replies arrive on the main looper, so each send is followed by idle before answer is
        // read.
        ask.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = msg.getData();
            }
        });
        // Message.obtain(ask) copies the template, replyTo included, so the same ask serves both
        // sends.
        service.send(Message.obtain(ask));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answer[0].getInt("ret_data"));
        answer[0] = null;
        AccountHandler.getInstance().setLoginUser(null);
        service.send(Message.obtain(ask));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answer[0]);
    }

    @Test
    public void weChatsAnswersReachTheLoginAndThePayProcessor() throws Exception {
        Intent auth = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx_command_type", SendAuth.TYPE).putExtra("wx_auth_code", "c0de");
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, auth).setup().get().isFinishing());
        // resp is private, so reflection is the only way this test can read it.
        Field resp = GuimiApplication.class.getDeclaredField("resp");
        resp.setAccessible(true);
        assertEquals("c0de", ((SendAuth.Resp) resp.get(GuimiApplication.getInstance())).code);
        // a refused sign-in is not handed on
        auth.putExtra("wx_auth_code", "other").putExtra("wx_err_code", -4);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, auth).setup().get().isFinishing());
        assertEquals("c0de", ((SendAuth.Resp) resp.get(GuimiApplication.getInstance())).code);

        String[] paid = {null};
        PayProcessor.PayCallback callback = new PayProcessor.PayCallback() {
            public void success() { paid[0] = "success"; }
            public void fail(int code, String error) { paid[0] = "fail " + error; }
            public void cancel() { paid[0] = "cancel"; }
            public void processing() { paid[0] = "processing"; }
        };
        // Without WeChat installed, payWithWechat fails at once through the callback with the
        // install prompt.
        PayProcessor.getInstance().payWithWechat(RuntimeEnvironment.getApplication(), new PayInfo(), callback);
        assertEquals("fail 请先安装微信", paid[0]);
        install("com.tencent.mm");
        // Once com.tencent.mm is installed, paying starts an activity addressed to that package.
        PayProcessor.getInstance().payWithWechat(RuntimeEnvironment.getApplication(), new PayInfo(), callback);
        assertEquals("com.tencent.mm", lastStarted().getPackage());
        // The codes map in order: -2 gives cancel, -1 gives fail with wx_err_str as the message,
        // and 0 gives success.
        int[] codes = {-2, -1, 0};
        String[] results = {"cancel", "fail 支付失败", "success"};
        for (int i = 0; i < codes.length; i++) {
            Intent pay = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                    .putExtra("wx_command_type", 5).putExtra("wx_err_code", codes[i]).putExtra("wx_err_str", "支付失败");
            assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get().isFinishing());
            assertEquals(results[i], paid[0]);
        }
    }
}
