/*
 * Drives the real login and registration screens end to end against the test server from
 * ServerTestBase. loginOnScreen fills the form, clicks, and waits until the request dialog closes,
 * which marks the end of the network round trip. Success is judged through AccountHandler's
 * singleton login user and the next started activity. Failure is judged through the latest toast,
 * which carries the server's own message text. The restart case clears the in-memory user and
 * re-runs init, so it proves the login was persisted.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {

    /**
     * Returns only once requestDialog stops showing. waitFor polls because the request completes
     * off the main thread.
     */
    private LoginActivity loginOnScreen(String phone, String password) throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        waitFor(() -> !activity.requestDialog.isShowing());
        return activity;
    }

    @Test
    public void rightPasswordLogsInAndStaysLoggedInAfterARestart() throws Exception {
        // For this phone and password, the seeded test account is expected to have aiai number
        // 100001.
        LoginActivity activity = loginOnScreen("13800000001", "guimi123");
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A successful login opens MainActivity and closes the login screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("100001", AccountHandler.getInstance().getLoginUser().getAiaiNum());

        // Clearing the held user and then calling init simulates a cold start, so isLogin can be
        // true only if the login was stored.
        AccountHandler.getInstance().setLoginUser(null);
        AccountHandler.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(AccountHandler.getInstance().isLogin());
        // With a stored login, MainActivity stays open instead of redirecting.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStaysLoggedOut() throws Exception {
        LoginActivity activity = loginOnScreen("13800000001", "nope");
        // The server's error message is shown verbatim in the toast.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountHandler.getInstance().isLogin());
        // The login screen stays so the user can try again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registerWithTheSentCaptchaCreatesTheAccountAndLogsIn() throws Exception {
        final RegisterByPhoneActivity activity = Robolectric.buildActivity(RegisterByPhoneActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.register_phone)).setText("13900000009");
        activity.findViewById(R.id.register_send_captcha).performClick();
        // Sending is asynchronous, so the wait needs both a code recorded by the server and a
        // toast shown.
        waitFor(() -> server.sentCaptcha("13900000009") != null && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.captcha_sended), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.register_captcha)).setText(server.sentCaptcha("13900000009"));
        ((EditText) activity.findViewById(R.id.register_password)).setText("secret1");
        // The code typed is the one the server recorded for this phone, so the captcha check
        // passes.
        activity.findViewById(R.id.register_btn).performClick();
        // Here the screen finishing is the completion signal, not the dialog closing.
        waitFor(() -> activity.isFinishing());
        assertTrue(AccountHandler.getInstance().isLogin());
        // The logged-in user's aiai number must equal the one the server assigned to the new
        // account.
        assertEquals(server.account("13900000009").get("aiai_num").getAsString(),
                AccountHandler.getInstance().getLoginUser().getAiaiNum());
    }

    @Test
    public void registerWithATakenPhoneShowsTheServersError() throws Exception {
        // 13800000002 is expected to be registered already on the test server, so the server's
        // taken-phone message comes back whatever captcha is typed.
        final RegisterByPhoneActivity activity = Robolectric.buildActivity(RegisterByPhoneActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.register_phone)).setText("13800000002");
        ((EditText) activity.findViewById(R.id.register_captcha)).setText("0000");
        ((EditText) activity.findViewById(R.id.register_password)).setText("secret1");
        activity.findViewById(R.id.register_btn).performClick();
        waitFor(() -> !activity.requestDialog.isShowing());
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        // A failed registration leaves nobody logged in.
        assertFalse(AccountHandler.getInstance().isLogin());
    }
}
