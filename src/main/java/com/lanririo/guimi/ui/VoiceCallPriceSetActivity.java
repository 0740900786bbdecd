/*
 * Lets the logged-in user set the per-minute price charged to callers who start a voice call with
 * them. The current price is shown as the input hint, and a tip line is drawn with two inline gift
 * icons. Pressing Save in the title bar checks the text and sends it through VoiceCallProcessor.
 * The handler keeps the text that was sent; on success it writes the price into the login user,
 * saves the user, shows a toast and closes the screen two seconds later. The saving flag, set by
 * the handler's start and finish callbacks, stops a new save from being sent while a request is
 * pending. Touch dispatch hides the keyboard when a press lands outside the price field.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.AccountDao;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.processor.impl.VoiceCallProcessor;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.fresco.DraweeSpan;
import com.lanririo.guimi.util.fresco.DraweeTextView;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class VoiceCallPriceSetActivity extends BaseActionBarActivity implements View.OnClickListener {
    private EditText priceEdit;
    private DraweeTextView tipsText;
    private VoiceCallProcessor voiceCallProcessor;
    private RelativeLayout loadingLayout;
    private ImageView errorIcon;
    private ProgressBar progressBar;
    private TextView titleText;
    /**
     * True from the handler's onStart to its onFinish; savePrice sends nothing while it is set.
     */
    private boolean saving = false;
    /**
     * Set on every save attempt before validation; each new handler copies it when the handler is
     * created.
     */
    private String priceText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_call_price_set);
        voiceCallProcessor = new VoiceCallProcessor(this);
        initView();
        initTitlbar();
        initEvent();
    }

    private void initEvent() {
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePrice();
            }
        });
    }

    private void initTitlbar() {
        getTitleBar().display(TitleBar.MODE_BACK_TEXT);
        getTitleBar().getRightText().setText(getString(R.string.save));
        getTitleBar().getTitleText().setText(getString(R.string.dialog_voice_call_will_end));

    }

    private void initView() {
        tipsText = (DraweeTextView) findViewById(R.id.avcps_tips_2);
        tipsText.setText(setTextWithImageTips());
        priceEdit = (EditText) findViewById(R.id.avcps_price);
        // Uses the price stored on the login user, so after a successful save the next visit shows
        // the new value.
        priceEdit.setHint(AccountHandler.getInstance().getLoginUser().getVoicePrice() + "爱爱豆/每分钟");
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading_tip);
        titleText = (TextView) loadingLayout.findViewById(R.id.title);
        errorIcon = (ImageView) loadingLayout.findViewById(R.id.iv_net_error);
        progressBar = (ProgressBar) loadingLayout.findViewById(R.id.dialog_progressbar);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下屏幕，获取点击到的屏幕位置以此来判断是否需要隐藏软键盘
            if (Tools.shouldHideKeyboard(priceEdit, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(priceEdit.getWindowToken(), 0); // 隐藏键盘
                }
            }
            // The keyboard check does not consume the press; a down event still goes through
            // normal dispatch to reach its target.
            result = super.dispatchTouchEvent(event);
        } else {
            // Other actions go to the window first and fall back to the activity's onTouchEvent
            // when the window does not handle them.
            result = getWindow().superDispatchTouchEvent(event) || onTouchEvent(event);
        }
        return result;
    }

    private void savePrice() {

        // 保存
        priceText = priceEdit.getText().toString();
        // Empty text or text that Tools.isNumeric rejects is refused with a toast before any
        // request is made.
        if (!StringUtils.isNotEmpty(priceText) || !Tools.isNumeric(priceText)) {
            ToastUtil.show(VoiceCallPriceSetActivity.this, "非法输入", Toast.LENGTH_SHORT);
            return;
        }
        // While a request is pending the click is ignored with no message.
        if (!saving) {
            voiceCallProcessor.setVoicePrice(new VoiceCallPriceSetHandler(), AccountHandler.getInstance().getAccessToken(), priceText);
        }
    }

    private CharSequence setTextWithImageTips() {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        // sLength marks where the "[img]" placeholder starts, so the span covers exactly those
        // five characters.
        spanBuilder.append("小爱爱语音通话，仅收取发起方费用，收费价格由接听方用户自定义。扣除发起方的所有费用将以礼物 ");
        int sLength = spanBuilder.length();
        spanBuilder.append("[img]");
        ColorDrawable placeholder = new ColorDrawable(Color.WHITE);
        // Both icons load the same resource at 52 by 52 with a white placeholder; only this first
        // one is animated.
        DraweeSpan wishIconSpan = new DraweeSpan.Builder("res://com.lanririo.guimi/2130838710")
                .setSize(52, 52).setPlaceholder(placeholder).setAnimated(true).build();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the text appended next from joining the icon span.
        spanBuilder.setSpan(wishIconSpan, sLength, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.append(" 赠送给接听方，单个礼物 ");
        int sLength1 = spanBuilder.length();
        spanBuilder.append("[img]");
        DraweeSpan wishIconSpan1 = new DraweeSpan.Builder("res://com.lanririo.guimi/2130838710")
                .setSize(52, 52).setPlaceholder(placeholder).build();
        spanBuilder.setSpan(wishIconSpan1, sLength1, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.append(" 价值1爱爱豆");
        return spanBuilder;
    }

    /**
     * A new instance is created for each request, so its price field holds the text of that
     * request only.
     */
    class VoiceCallPriceSetHandler extends JsonHttpResponseHandler {
        // The price this request sends; text edited while it is pending is not stored by it.
        final String price = priceText;

        @Override
        public void onStart() {
            super.onStart();
            // Setting the flag here, not in savePrice, means it only takes effect once the request
            // actually starts.
            saving = true;
        }

        @Override
        public void onFinish() {
            super.onFinish();
            saving = false;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
            super.onSuccess(statusCode, headers, jsonObject);
            try {
                if (jsonObject.getInt("ret") == 0) {
                    // parseInt throws for text that does not fit an int, and the catch below then
                    // shows the parse error toast instead of success.
                    AccountHandler.getInstance().getLoginUser().setVoicePrice(Integer.parseInt(price));
                    AccountDao.saveLoginUser(VoiceCallPriceSetActivity.this);
                    String toastString = getString(R.string.success);
                    Toast.makeText(VoiceCallPriceSetActivity.this, toastString, Toast.LENGTH_SHORT).show();
                    // The screen closes 2000 ms after the success toast; the delayed task still
                    // runs even if the user presses back first.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);

                } else {
                    String errMsg = ErrorProcessor.getErrorMessage(VoiceCallPriceSetActivity.this, jsonObject);
                    Toast.makeText(VoiceCallPriceSetActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                String toastString = getString(R.string.parse_error);
                Toast.makeText(VoiceCallPriceSetActivity.this, toastString, Toast.LENGTH_SHORT).show();
            }
            // Runs after the success, error and parse-error paths alike.
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtils.debug("BaseActivity", "onFailure");
            // ErrorProcessor builds the message from the status code, exception and any JSON error
            // body, and showFail shows it in a dialog.
            showFail(ErrorProcessor.getFailureMessage(VoiceCallPriceSetActivity.this, statusCode, throwable, errorResponse));
        }
    }

    /**
     * Hides the loading overlay, then shows a ComDialog that uses the upload-failure title string
     * and one "known" button.
     */
    private void showFail(String errormsg) {
        loadingLayout.setVisibility(View.GONE);
        ComDialog comDialog = new ComDialog(VoiceCallPriceSetActivity.this,
                getString(R.string.group_notice_edit_upload_failure), errormsg, 0, "",
                getString(R.string.known), false);
        comDialog.show();
    }
}
