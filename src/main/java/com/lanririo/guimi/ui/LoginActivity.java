/*
 * Checks the typed phone number and password, then sends them through LoginProcessor while the
 * shared request dialog shows; LoginHandler handles the reply. On a reply with ret 0, the result
 * object goes to AccountHandler and the main screen opens. Any other reply or a failure dismisses
 * the dialog and shows a message. The register link only opens RegisterByPhoneActivity.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.processor.impl.LoginProcessor;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.Utils;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Logs in with phone and password; on success the user and token are stored and the main screen
 * opens.
 */
public class LoginActivity extends BaseActionBarActivity implements View.OnClickListener {
    private EditText phoneInput;
    private EditText passwordInput;
    private LoginProcessor loginProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getTitleBar().getTitleText().setText(R.string.login);
        loginProcessor = new LoginProcessor(this);
        phoneInput = (EditText) findViewById(R.id.login_phone);
        passwordInput = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_to_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not the register link is treated as the login button, since these are
        // the only two views given this listener.
        if (v.getId() == R.id.login_to_register) {
            startActivity(new Intent(this, RegisterByPhoneActivity.class));
            return;
        }
        // The phone number is trimmed but the password is not, so spaces in the password are sent
        // as typed; an empty password is rejected below.
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (!Utils.isPhoneNumber(phone)) {
            Tools.showMessage(this, getString(R.string.please_input_correct_phone_number));
            return;
        }
        if (password.length() == 0) {
            Tools.showMessage(this, getString(R.string.please_input_password));
            return;
        }
        // The dialog is dismissed in both LoginHandler callbacks.
        requestDialog.show();
        loginProcessor.login(new LoginHandler(this), phone, password);
    }

    /**
     * The answer of a login or registration: on ret 0 the user is logged in and the main screen
     * opens; otherwise the server's message shows.
     */
    static class LoginHandler extends NativeJsonHttpResponseHandler {
        /**
         * Typed as BaseActivity, so any screen built on that base, which supplies requestDialog,
         * can use this handler.
         */
        private final BaseActivity activity;

        LoginHandler(BaseActivity activity) {
            super(activity, "login");
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            activity.requestDialog.dismiss();
            try {
                // getInt and getJSONObject throw when ret or result is missing or of the wrong
                // type, which leads to the JSONException branch and its generic failure text.
                if (response.getInt("ret") == 0) {
                    AccountHandler.getInstance().login(activity, response.getJSONObject("result"));
                    Intent intent = new Intent(activity, MainActivity.class);
                    // CLEAR_TOP reuses a MainActivity already in the task and drops the screens
                    // above it, and finish() removes this one as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    // For a non-zero ret, ErrorProcessor builds the text from the response body.
                    Tools.showMessage(activity, ErrorProcessor.getErrorMessage(activity, response));
                }
            } catch (JSONException e) {
                Tools.showMessage(activity, activity.getString(R.string.request_fail));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            activity.requestDialog.dismiss();
            // On HTTP or network failures, the status, the exception and any JSON body go to
            // ErrorProcessor to build the text shown.
            Tools.showMessage(activity, ErrorProcessor.getFailureMessage(activity, statusCode, throwable, errorResponse));
        }
    }
}
