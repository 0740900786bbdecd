/*
 * Tests BindPhoneActivity against the test server, with phone account 13800000001 logged in before
 * each test. Each test first adjusts the logged-in user (bound phone or platform type) and only
 * then calls open(), because the screen is built after that change. sendCaptcha types a phone
 * number, taps send, and waits until the server has recorded a captcha and a toast has appeared.
 * The tests cover a first bind that sets a password, a captcha-only bind for a platform-type-2
 * account, the enable rules of the confirm button, the sixty-second resend countdown, and going
 * back from the screen that checkInfoComplete opens.
 */
package com.lanririo.guimi.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ServerTestBase;
import com.lanririo.guimi.ui.BindPhoneActivity;
import com.lanririo.guimi.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest extends ServerTestBase {
    /**
     * Set by open(), or built directly in the last test. Every helper reads from this field, so a
     * screen must be opened first.
     */
    private BindPhoneActivity activity;

    @Before
    public void logIn() throws Exception {
        login("13800000001", "guimi123");
    }

    private void open() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and listeners are attached.
        activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private Button button(int id) {
        return (Button) activity.findViewById(id);
    }

    private void sendCaptcha(String phone) throws Exception {
        type(R.id.abp_input_phone_number, phone);
        button(R.id.abp_btn_send_captcha).performClick();
        // Both conditions are needed because the request runs off the main thread. The caller
        // checks which toast appeared.
        waitFor(() -> server.sentCaptcha(phone) != null && ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void aPhoneAccountWithNoBoundPhoneBindsWithAPassword() throws Exception {
        // With no bound phone, the screen shows the password field, so this path also sets a login
        // password.
        AccountHandler.getInstance().getLoginUser().setBindPhone(null);
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.abp_input_password).getVisibility());
        sendCaptcha("13900000001");
        assertEquals(activity.getString(R.string.captcha_sended), ShadowToast.getTextOfLatestToast());
        // The test types back the captcha the server recorded for that phone.
        type(R.id.abp_captcha, server.sentCaptcha("13900000001"));
        type(R.id.abp_input_password, "newpass1");
        button(R.id.abp_btn_confirm).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.bind_new_phone_success), ShadowToast.getTextOfLatestToast());
        // Both the server account and the local login user must carry the new phone, and on this
        // path the new password as well.
        assertEquals("13900000001", server.account("13800000001").get("bind_phone").getAsString());
        assertEquals("newpass1", server.account("13800000001").get("password").getAsString());
        assertEquals("13900000001", AccountHandler.getInstance().getLoginUser().getBindPhone());
    }

    @Test
    public void aThirdPartyAccountBindsWithPhoneAndCaptchaOnly() throws Exception {
        // Platform type 2 hides the password field, so only the phone number and captcha are sent.
        AccountHandler.getInstance().getLoginUser().setPlatType(2);
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.abp_input_password).getVisibility());
        sendCaptcha("13900000002");
        type(R.id.abp_captcha, server.sentCaptcha("13900000002"));
        button(R.id.abp_btn_confirm).performClick();
        waitFor(() -> activity.isFinishing());
        // This path shows the literal "绑定成功", while the password path uses the
        // bind_new_phone_success resource.
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000002", server.account("13800000001").get("bind_phone").getAsString());
        assertEquals("13900000002", AccountHandler.getInstance().getLoginUser().getBindPhone());
    }

    @Test
    public void confirmNeedsAPhoneAFourDigitCodeAndForAFirstBindAValidPassword() throws Exception {
        AccountHandler.getInstance().getLoginUser().setBindPhone(null);
        open();
        Button confirm = button(R.id.abp_btn_confirm);
        // A 10-digit phone keeps confirm disabled, while the 11-digit one enables it. A 3-digit
        // code or an empty password disables it again.
        type(R.id.abp_input_phone_number, "1390000000");
        type(R.id.abp_captcha, "1234");
        type(R.id.abp_input_password, "newpass1");
        assertFalse(confirm.isEnabled());
        type(R.id.abp_input_phone_number, "13900000003");
        assertTrue(confirm.isEnabled());
        type(R.id.abp_captcha, "123");
        assertFalse(confirm.isEnabled());
        type(R.id.abp_captcha, "1234");
        type(R.id.abp_input_password, "");
        assertFalse(confirm.isEnabled());

        // A non-empty password enables the button, but "ab" is rejected on click with
        // pwd_input_error. The screen stays open and the server's password is unchanged.
        type(R.id.abp_input_password, "ab");
        confirm.performClick();
        assertEquals(activity.getString(R.string.pwd_input_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(server.account("13800000001").get("password").getAsString().equals("ab"));
    }

    @Test
    public void theCaptchaButtonCountsDownSixtySecondsThenSendsAgain() throws Exception {
        open();
        sendCaptcha("13900000004");
        Button send = button(R.id.abp_btn_send_captcha);
        assertFalse(send.isEnabled());
        // During the countdown the button is disabled and its label starts with the
        // bind_phone_second_next text.
        assertTrue(send.getText().toString().startsWith(activity.getString(R.string.bind_phone_second_next)));
        // 61 seconds of looper time carries the countdown past its 60 seconds, which restores the
        // get_captcha label and re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals(activity.getString(R.string.get_captcha), send.getText().toString());
    }

    @Test
    public void fromTheCheckInfoPageBackLeadsToTheMainScreen() {
        // An empty bound phone makes checkInfoComplete start BindPhoneActivity from a plain
        // activity. The test opens the screen with that intent, as the system would.
        AccountHandler.getInstance().getLoginUser().setBindPhone("");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AccountHandler.getInstance().checkInfoComplete(game);
        activity = Robolectric.buildActivity(BindPhoneActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        activity.getTitleBar().getLeftButton().performClick();
        // The title bar's back button starts MainActivity exactly once; the assertNull shows no
        // second start follows.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
