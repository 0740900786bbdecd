/*
 * Binds a phone number to the logged-in account, following rules that depend on the account kind.
 * onCreate reads the intent flag, creates the presenter, looks up and wires the views, then sets
 * bindType from the login user held by AccountHandler and adjusts the form to match. Captcha
 * requests go through the presenter with bindType. The confirm button sends local accounts through
 * presenter.bindPhone and third-party accounts straight to XaaServiceApi. The presenter reports
 * back through the IBindPhoneView methods, which run the countdown on the send button and show or
 * dismiss the loading dialog.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.BaseInfoModel;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.net.retrofit.api.XaaServiceApi;
import com.lanririo.guimi.presenter.BindPhonePresenter;
import com.lanririo.guimi.ui.widget.LoadingDialog;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.Utils;

public class BindPhoneActivity extends BaseActionBarActivity implements View.OnClickListener, IBindPhoneView {
    private Button sendCaptchaBtn;                    //发送验证码
    private Button confirmBtn;                        //确定
    private EditText passwordEdit;                    //用户密码
    private EditText phoneEdit;                        //输入手机号码
    private EditText captchaEdit;                    //验证码的文本编辑框
    private TextView bindTipsTxt;                    //提示绑定手机
    private View pwdLineView;                        //输入密码行

    private BindPhonePresenter presenter;

    /**
     * Created at the end of onCreate; the presenter callbacks below show and dismiss it.
     */
    private LoadingDialog loadingDialog;

    //绑定类型：4新绑定，3已有绑定手机，6第三方账号
    private int bindType;

    /**
     * Set from the intent extra from_checkinfo_page. When true, leaving this screen by the left
     * button or the back key starts MainActivity instead of finishing.
     */
    private boolean fromCheckInfo = false; //检测信息页面 (绑定手机)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        getDataFromIntent();
        presenter = new BindPhonePresenter(this);
        // initView must run before initEvent and before the bindType branch below, since both use
        // the fields it fills.
        initView();
        initEvent();
        // Example: a local account (plat type 0) with no bound phone gets bindType 4 and a visible
        // password field. A local account with a bound phone gets 3, and any other plat type gets
        // 6. Types 3 and 6 hide the password row through showPhoneAndCode.
        if (AccountHandler.getInstance().getLoginUser().getPlatType() == 0) { //本地账号
            if (StringUtils.isEmpty(AccountHandler.getInstance().getLoginUser().getBindPhone())) {
                bindType = 4;
                passwordEdit.setVisibility(View.VISIBLE);
                bindTipsTxt.setVisibility(View.GONE);
                phoneEdit.setHint(getString(R.string.hint_new_phone));
            } else {
                bindType = 3;
                showPhoneAndCode();
            }
        } else {    //第三方账号
            bindType = 6;
            showPhoneAndCode();
        }
        initTitleBar();
        loadingDialog = new LoadingDialog(this, getString(R.string.is_requesting));
    }

    /**
     * Sets the form up for types 3 and 6: the password field and its divider line are hidden, the
     * tip is shown, and the confirm button's top margin becomes 10dp in pixels. The cast assumes
     * the button's layout params are LinearLayout params.
     */
    void showPhoneAndCode() {
        passwordEdit.setVisibility(View.GONE);
        pwdLineView.setVisibility(View.GONE);
        bindTipsTxt.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) confirmBtn.getLayoutParams();
        params.topMargin = Tools.dip2px(this, 10.0F);
        confirmBtn.setLayoutParams(params);
        phoneEdit.setHint(getString(R.string.hint_phone));

    }

    private void getDataFromIntent() {
        fromCheckInfo = getIntent().getBooleanExtra("from_checkinfo_page", false);
    }

    //初始化视图
    private void initView() {
        pwdLineView = findViewById(R.id.abp_view_line_pwd);
        passwordEdit = (EditText) findViewById(R.id.abp_input_password);
        phoneEdit = (EditText) findViewById(R.id.abp_input_phone_number);
        captchaEdit = (EditText) findViewById(R.id.abp_captcha);
        bindTipsTxt = (TextView) findViewById(R.id.abp_tv_bind_tips);
        sendCaptchaBtn = (Button) findViewById(R.id.abp_btn_send_captcha);
        confirmBtn = (Button) findViewById(R.id.abp_btn_confirm);
    }

    /**
     * The left button's clicks go to onClick below, and onKeyDown sends the back key there too.
     * The title string depends on whether the login user already has a bound phone.
     */
    private void initTitleBar() {
        getTitleBar().display(TitleBar.MODE_BACK);
        getTitleBar().getLeftButton().setOnClickListener(this);
        if (StringUtils.isEmpty(AccountHandler.getInstance().getLoginUser().getBindPhone())) {
            getTitleBar().getTitleText().setText(getString(R.string.bind_new_phone_number));
        } else {
            getTitleBar().getTitleText().setText(getString(R.string.bind_phone_number));
        }
        getTitleBar().getRightButton().setVisibility(View.GONE);
    }

    private void initEvent() {
        // Each field gets its own watcher instance, but all three apply the same isButtonClickAble
        // rule, so editing any one field re-checks the whole form.
        passwordEdit.addTextChangedListener(new MyTextWatcher());
        phoneEdit.addTextChangedListener(new MyTextWatcher());
        captchaEdit.addTextChangedListener(new MyTextWatcher());
        sendCaptchaBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key becomes a click on the title bar's left button, so it takes the same route
        // as tapping it. Returning true keeps the default back handling from also running. Other
        // keys go to the base class.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getTitleBar().getLeftButton().performClick();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_view:
                if (fromCheckInfo) {
                    // MainActivity is started without finishing this activity.
                    startActivity(new Intent(BindPhoneActivity.this, MainActivity.class));
                } else {
                    finish();
                }
                break;
            case R.id.abp_btn_send_captcha:    //发送验证码
                // bindType goes with the request so that the captcha matches the binding case
                // chosen in onCreate.
                presenter.requestCaptcha(phoneEdit.getText().toString(), bindType);
                break;
            case R.id.abp_btn_confirm:        //确认界面
                if (AccountHandler.getInstance().getLoginUser().getPlatType() == 0) {
                    // For bindType 3 the hidden password field is still read and sent as it
                    // stands.
                    presenter.bindPhone(passwordEdit.getText().toString(), phoneEdit.getText().toString(),
                            captchaEdit.getText().toString());
                } else {
                    XaaServiceApi api = new XaaServiceApi();
                    //1新绑定，2修改绑定
                    int sub = TextUtils.isEmpty(AccountHandler.getInstance().getLoginUser().getBindPhone()) ? 1 : 2;
                    api.bindPhoneOnThirdPlatform(phoneEdit.getText().toString(), captchaEdit.getText().toString(),
                            sub, new NetSubscriber<BaseInfoModel>(false) {
                                @Override
                                public void onSuccess(BaseInfoModel data) {
                                    ToastUtil.show(BindPhoneActivity.this, "绑定成功");
                                    // Unlike showBindPhoneSuccess, which records the number with
                                    // setPhoneNum, this path stores it with setBindPhone before
                                    // closing.
                                    AccountHandler.getInstance().getLoginUser().setBindPhone(phoneEdit.getText().toString());
                                    BindPhoneActivity.this.finish();
                                }

                                @Override
                                public void onFailed(Throwable errorMsg) {

                                }

                                @Override
                                public void onFailed(String s) {
                                    // The error text is shown as received.
                                    ToastUtil.show(BindPhoneActivity.this, s);
                                }
                            });
                }
                break;
        }
    }

    @Override
    public void showTransferPhoneNumberError(String erroMsg) {
        ToastUtil.show(this, erroMsg, Toast.LENGTH_SHORT);
    }

    @Override
    public void showGettingCodes(int second) {
        // Example: second 45 disables the button and shows the countdown label followed by (45).
        // showCutDownTimeOver restores the button.
        sendCaptchaBtn.setEnabled(false);
        sendCaptchaBtn.setText(getString(R.string.bind_phone_second_next) + "(" + second + ")");
    }

    @Override
    public void showCutDownTimeOver() {
        sendCaptchaBtn.setEnabled(true);
        sendCaptchaBtn.setText(getString(R.string.get_captcha));
    }

    @Override
    public void showGetCodesFail(String erroMsg) {
        // The countdown state is reset first so the user can ask for a new code.
        showCutDownTimeOver();
        ToastUtil.show(this, erroMsg, Toast.LENGTH_SHORT);
    }

    @Override
    public void showGetCodesSuccess() {
        ToastUtil.show(this, getString(R.string.captcha_sended), Toast.LENGTH_SHORT);
    }

    @Override
    public void showConfirmBindPhone() {
        // Shown when a bind request starts; each of the two outcome methods below dismisses it.
        loadingDialog.show();
    }

    @Override
    public void showBindPhoneFail(String erroMsg) {
        loadingDialog.dismiss();
        ToastUtil.show(this, erroMsg, Toast.LENGTH_SHORT);
    }

    @Override
    public void showBindPhoneSuccess(String successMsg) {
        loadingDialog.dismiss();
        // The number is read from the field, so it is whatever text the field holds when this
        // callback arrives.
        AccountHandler.getInstance().getLoginUser().setPhoneNum(phoneEdit.getText().toString());
        ToastUtil.show(this, successMsg, Toast.LENGTH_SHORT);
        if (fromCheckInfo) {
            // The click reaches onClick, which starts MainActivity because fromCheckInfo is true.
            getTitleBar().getLeftButton().performClick();
        } else {
            finish();
        }
    }

    /**
     * A password is needed only when bindType is 4. The phone must pass Utils.isPhoneNumber and the
     * code must have at least 4 characters. Example: bindType 3, a valid phone and code "123"
     * leave the button disabled.
     */
    private boolean isButtonClickAble() {
        return (!(bindType == 4 && passwordEdit.getText().toString().length() == 0))
                && Utils.isPhoneNumber(phoneEdit.getText().toString())
                && captchaEdit.getText().toString().length() >= 4;
    }

    /**
     * Only afterTextChanged acts. Until the first edit, the confirm button keeps the enabled state
     * set in the layout.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isButtonClickAble()) {
                confirmBtn.setEnabled(true);
            } else {
                confirmBtn.setEnabled(false);
            }
        }

    }

}
