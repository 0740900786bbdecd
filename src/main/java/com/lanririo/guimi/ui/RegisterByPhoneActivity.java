/*
 * Checks the phone number first for both buttons, then either asks for a register captcha or,
 * after a password check, registers. The captcha request answers through CaptchaHandler, which
 * only shows messages. Registration reuses LoginActivity's LoginHandler, so a successful register
 * goes down the login path. requestDialog is shown just before the register call; nothing in this
 * class dismisses it.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanririo.guimi.R;
import com.lanririo.guimi.processor.impl.AccountProcessor;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.Utils;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Registers with phone, SMS captcha and password; the new account is logged in at once.
 */
public class RegisterByPhoneActivity extends BaseActionBarActivity implements View.OnClickListener {
    private EditText phoneInput;
    private EditText captchaInput;
    private EditText passwordInput;
    private AccountProcessor accountProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_by_phone);
        getTitleBar().getTitleText().setText(R.string.register);
        accountProcessor = new AccountProcessor(this);
        phoneInput = (EditText) findViewById(R.id.register_phone);
        captchaInput = (EditText) findViewById(R.id.register_captcha);
        passwordInput = (EditText) findViewById(R.id.register_password);
        findViewById(R.id.register_send_captcha).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneInput.getText().toString().trim();
        // The phone check comes first, so neither button sends a request with a malformed number.
        if (!Utils.isPhoneNumber(phone)) {
            Tools.showMessage(this, getString(R.string.please_input_correct_phone_number));
            return;
        }
        if (v.getId() == R.id.register_send_captcha) {
            // Sending a captcha needs only the phone; the password is not checked on this path.
            accountProcessor.requestCaptcha(new CaptchaHandler(), phone, AccountProcessor.CAPTCHA_REGISTER);
            return;
        }
        String password = passwordInput.getText().toString();
        if (!StringUtils.isValidPassword(password)) {
            Tools.showMessage(this, getString(R.string.pwd_input_error));
            return;
        }
        requestDialog.show();
        // The captcha is trimmed, but the password is sent exactly as typed, matching what
        // isValidPassword checked.
        accountProcessor.register(new LoginActivity.LoginHandler(this), phone, captchaInput.getText().toString().trim(), password);
    }

    class CaptchaHandler extends NativeJsonHttpResponseHandler {
        CaptchaHandler() {
            super(RegisterByPhoneActivity.this, "register_captcha");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // A missing ret reads as -1, so only an explicit 0 counts as sent.
            if (response.optInt("ret", -1) == 0) {
                Tools.showMessage(context, context.getString(R.string.captcha_sended));
            } else {
                Tools.showMessage(context, ErrorProcessor.getErrorMessage(context, response));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // HTTP or network failures get their message text from ErrorProcessor.
            Tools.showMessage(context, ErrorProcessor.getFailureMessage(context, statusCode, throwable, errorResponse));
        }
    }
}
