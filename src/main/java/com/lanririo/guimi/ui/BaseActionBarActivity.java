package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.TitleBar;

/**
 * A screen with the title bar on top: setContentView puts the page under the bar. The back button
 * finishes the screen unless the page sets its own listener.
 */
public class BaseActionBarActivity extends BaseActivity {
    private TitleBar titleBar;
    private FrameLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_base_action_bar);
        titleBar = (TitleBar) findViewById(R.id.base_title_bar);
        content = (FrameLayout) findViewById(R.id.base_content);
        titleBar.display(TitleBar.MODE_BACK);
        titleBar.getTitleText().setText(getTitle());
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        content.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, content, true);
    }

    @Override
    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }
}
