/*
 * Lets the user edit an order's extra message, prefilled from the intent. On save it trims the
 * text, stores it in the static field of the matching order page, and returns it to the caller.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.fragments.DiDiVideoFragment;
import com.lanririo.guimi.ui.fragments.DiDiVoiceFragment;
import com.lanririo.guimi.ui.fragments.DiDiYueTiaoFragment;
import com.lanririo.guimi.ui.widget.TitleBar;

/**
 * Edits the extra message a DIDI order carries. Save hands it back to the page of its kind
 * (didi_type 1 voice, 2 video, 3 约跳), which shows it when it resumes, and as the result
 * (extra "extra_msg").
 */
public class DiDiExtraMsgActivity extends BaseActionBarActivity {

    public static final String EXTRA_DIDI_TYPE = "didi_type";
    public static final String EXTRA_MSG = "extra_msg";

    private EditText msgEdit;
    private int didiType;

    public static Intent newIntent(Context context, int didiType, String extraMsg) {
        Intent intent = new Intent(context, DiDiExtraMsgActivity.class);
        intent.putExtra(EXTRA_DIDI_TYPE, didiType);
        intent.putExtra(EXTRA_MSG, extraMsg);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didi_extra_msg);
        // A missing didi_type counts as 1, the voice page.
        didiType = getIntent().getIntExtra(EXTRA_DIDI_TYPE, 1);
        msgEdit = (EditText) findViewById(R.id.adem_et_msg);
        msgEdit.setText(getIntent().getStringExtra(EXTRA_MSG));
        getTitleBar().display(TitleBar.MODE_BACK_TEXT);
        getTitleBar().getTitleText().setText(R.string.didi_extra_msg);
        getTitleBar().getRightText().setText(R.string.save);
        getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped before saving, so a blank entry is saved
                // as an empty string.
                save(msgEdit.getText().toString().trim());
            }
        });
    }

    void save(String msg) {
        // A type other than 1, 2 or 3 updates no page field but still returns the message.
        switch (didiType) {
            case 1:
                DiDiVoiceFragment.extraMsg = msg;
                break;
            case 2:
                DiDiVideoFragment.extraMsg = msg;
                break;
            case 3:
                DiDiYueTiaoFragment.extraMsg = msg;
                break;
        }
        // Saving always ends the page with RESULT_OK and the trimmed text, even when no page field
        // was updated.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_MSG, msg));
        finish();
    }
}
