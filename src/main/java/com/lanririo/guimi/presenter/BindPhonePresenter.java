/*
 * Binds a phone number to the logged-in account: it checks input, asks AccountProcessor for an SMS
 * captcha or a bind call, and reports each outcome to the IBindPhoneView that created it. A
 * captcha request starts a 60-second resend countdown as soon as the request starts and cancels it
 * if the request fails. bindPhone chooses one of two server calls, depending on whether a new
 * password was given. It records bindMode and pendingPhone, which BindPhoneHandler reads when the
 * response arrives to pick the message text and update the cached login user.
 */
package com.lanririo.guimi.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.processor.impl.AccountProcessor;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.ui.IBindPhoneView;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.Utils;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhonePresenter implements IBindPhonePresenter {
    private Handler handler;
    private Context context;
    private AccountProcessor accountProcessor;
    private CountDownTimer countDownTimer;
    private IBindPhoneView view;
    /**
     * 1 means a plain bind and 2 means a bind with a new password; the response handler uses it to
     * pick the success or failure string resource.
     */
    private int bindMode = 1;
    /**
     * Phone number from the latest bindPhone call; it is written into the cached login user only
     * after the server answers with ret 0.
     */
    String pendingPhone ="";
    public BindPhonePresenter(IBindPhoneView v) {
        view = v;
        // The view must also be a Context, such as the Activity; otherwise this cast throws
        // ClassCastException.
        context = (Context) view;
        handler = new Handler(Looper.getMainLooper());
        accountProcessor = new AccountProcessor(context);
    }

    @Override
    public void requestCaptcha(String phone,int captchaType) {
        // An invalid number never reaches the network, so no countdown starts for it.
        if (Utils.isPhoneNumber(phone)) {
            accountProcessor.requestCaptcha(new GetCaptchaHandler(context, "bind_phone"), phone,captchaType);
        } else {
            view.showTransferPhoneNumberError(context.getString( R.string.please_input_correct_phone_number));
        }
    }

    @Override
    public void bindPhone(final String newPwd, final String phone, final String code) {
        // Stored before any validation, so it holds the last number attempted even when no request
        // is sent.
        pendingPhone = phone;
        // A non-empty password selects bindNewPhone (mode 2), which also checks the phone and
        // password locally; an empty password sends only the phone and code through bindPhone
        // (mode 1) with no local check.
        if (StringUtils.isNotEmpty(newPwd)) {
            bindMode = 2;
            String errorString = null;
            if(!Utils.isPhoneNumber(phone)){
                errorString = context.getString(R.string.please_input_correct_phone_number);
            }
            // This check runs second, so when both the phone and the password are invalid, the
            // password message is the one shown.
            if(!StringUtils.isValidPassword(newPwd) ){
                errorString = context.getString(R.string.pwd_input_error);
            }
            if (errorString != null) {
                view.showBindPhoneFail(errorString);
            } else {
                accountProcessor.bindNewPhone(new BindPhoneHandler(context),
                        AccountHandler.getInstance().getAccessToken(),
                        phone, newPwd, code);
            }
        } else {
            bindMode = 1;
            accountProcessor.bindPhone(new BindPhoneHandler(context),
                    AccountHandler.getInstance().getAccessToken(),
                    phone, code);
        }
    }

    /**
     * Serves both bind calls; it reads the presenter's current bindMode and pendingPhone when the
     * response arrives, rather than values captured per request.
     */
    class BindPhoneHandler extends NativeJsonHttpResponseHandler {

        public BindPhoneHandler(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            super.onStart();
            view.showConfirmBindPhone();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                // The server signals success with ret 0, and ErrorProcessor turns any other value
                // into the shown text. A body without ret throws JSONException and falls to the
                // generic failure text for the current mode.
                if (response.getInt("ret") == 0) {
                    String tip ="";
                    if(bindMode==1) {
                        tip = context.getResources().getString(R.string.bind_phone_success);
                    }else{
                        tip = context.getString(R.string.bind_new_phone_success);
                    }
                    view.showBindPhoneSuccess(tip);
                    AccountHandler.getInstance().getLoginUser().setBindPhone(pendingPhone);
                } else{
                    String showMsg = ErrorProcessor.getErrorMessage(context, response);
                    view.showBindPhoneFail(showMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                String defaultTip = "";
                if(bindMode==1) {
                    defaultTip = context.getResources().getString(R.string.bind_fail);
                }else{
                    defaultTip = context.getString(R.string.bind_new_phone_fail);
                }
                view.showBindPhoneFail(defaultTip);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
            super.onFailure(statusCode, headers, throwable, response);
            String showMsg = ErrorProcessor.getFailureMessage(context, statusCode, throwable, response);
            view.showBindPhoneFail(showMsg);
        }
    }

    /**
     * Drives the resend countdown together with the captcha request; every outcome that counts as
     * failure stops the timer and resets the view.
     */
    class GetCaptchaHandler extends NativeJsonHttpResponseHandler {

        public GetCaptchaHandler(Context context, String tag) {
            super(context, tag);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Cancelling any running timer first means a repeated request restarts at 60 seconds
            // instead of leaving two timers updating the view.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates: 59500 ms remaining shows 59, and 999 ms shows 0.
                    final int seconds = (int) (millisUntilFinished / 1000);
                    view.showGettingCodes(seconds);
                }

                @Override
                public void onFinish() {
                    view.showCutDownTimeOver();
                }
            };
            countDownTimer.start();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                // A non-zero ret, or a body that can't be read, is routed through onFailure with
                // status 0, so the error display and the timer reset happen in one place.
                if (response.getInt("ret") != 0) {
                    onFailure(0, null, null, response);
                }else{
                    view.showGetCodesSuccess();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(0, null, e, response);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
            super.onFailure(statusCode, headers, throwable, response);
            // Shows the error, ends the countdown display and drops the timer, so the user can
            // request a code again at once.
            String showMsg = ErrorProcessor.getErrorMessage(context, response);
            view.showGetCodesFail(showMsg);
            view.showCutDownTimeOver();
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }
}
