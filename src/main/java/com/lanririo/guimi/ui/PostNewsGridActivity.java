/*
 * Lets the user type a post and sends it as a feed of the theme named by the caller's extra, 7
 * when the extra is absent. The text watcher checks the static overflowPasteText that MyEditText
 * fills when a paste is cut, clears it, and shows one toast for that cut. The send button runs
 * post(). post() refuses empty text; on the server's result it sets RESULT_OK and closes, so the
 * caller can reload.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.processor.impl.StoreProcessor;
import com.lanririo.guimi.ui.widget.MyEditText;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;

import org.json.JSONObject;

/**
 * Writes an image-text post of a theme (extra "treasure_share_type"). The text field (MyEditText)
 * cuts a paste at its limit and leaves the full text in overflowPasteText.
 */
public class PostNewsGridActivity extends BaseActionBarActivity {
    /** the whole text of the last paste that did not fit */
    public static String overflowPasteText;
    private MyEditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_news_grid);
        getTitleBar().display(TitleBar.MODE_BACK_TEXT);
        getTitleBar().getTitleText().setText(R.string.feed_post);
        getTitleBar().getRightText().setText(R.string.feed_send);
        contentEdit = (MyEditText) findViewById(R.id.apng_et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field before the toast makes the notice show once, since the next
                // edit finds it null.
                if (overflowPasteText != null) {
                    overflowPasteText = null;
                    ToastUtil.show(PostNewsGridActivity.this, getString(R.string.feed_paste_cut));
                }
            }
        });
        getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    private void post() {
        String content = contentEdit.getText().toString();
        // Empty text stops here with a toast, and no request is sent.
        if (StringUtils.isEmpty(content)) {
            ToastUtil.show(this, getString(R.string.feed_empty));
            return;
        }
        new StoreProcessor(this).postFeed(new StoreProcessor.ResultHandler(this) {
            @Override
            protected void onResult(JSONObject result) {
                // RESULT_OK is what ThemeFeedsActivity checks before reloading its feed list.
                setResult(RESULT_OK);
                finish();
            }
        }, AccountHandler.getInstance().getAccessToken(), getIntent().getIntExtra("treasure_share_type", 7), content);
    }
}
