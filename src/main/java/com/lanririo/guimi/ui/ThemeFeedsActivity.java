/*
 * Shows a theme's feeds as plain text rows and lets the user post to that theme. The post button
 * opens FeedChooseModeDialog with this activity as its listener. Choosing video shows an
 * unsupported toast. Choosing image-text starts PostNewsGridActivity for a result, passing the
 * same share type. A RESULT_OK from it reloads the list through loadFeeds, which replaces all
 * rows.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.processor.impl.StoreProcessor;
import com.lanririo.guimi.ui.widget.FeedChooseModeDialog;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The feeds of one theme (extra "treasure_share_type", 7 for the wish shares). The post action
 * asks for the kind of post; an image-text post opens PostNewsGridActivity.
 */
public class ThemeFeedsActivity extends BaseActionBarActivity implements FeedChooseModeDialog.OnChooseFeedModeListener {
    /**
     * Request code that onActivityResult matches before reloading after a post.
     */
    private static final int REQUEST_POST = 1;
    private ArrayAdapter<String> adapter;
    private int shareType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareType = getIntent().getIntExtra("treasure_share_type", 7);
        getTitleBar().display(TitleBar.MODE_BACK_TEXT);
        getTitleBar().getTitleText().setText(R.string.wish_share_record);
        getTitleBar().getRightText().setText(R.string.feed_post);
        getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedChooseModeDialog dialog = new FeedChooseModeDialog(ThemeFeedsActivity.this);
                dialog.setListener(ThemeFeedsActivity.this);
                dialog.show();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
        loadFeeds();
    }

    private void loadFeeds() {
        new StoreProcessor(this).getFeeds(new StoreProcessor.ResultHandler(this) {
            @Override
            protected void onResult(JSONObject result) {
                // Rows are cleared first, so a reload after posting does not repeat the old feeds.
                adapter.clear();
                JSONArray list = result.optJSONArray("list");
                // The null check sits in the loop condition, so a missing list leaves the adapter
                // empty.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject feed = list.optJSONObject(i);
                    // Each row is the nick name, a full-width colon, the content, then the create
                    // time on its own line.
                    adapter.add(feed.optString("nick_name") + "：" + feed.optString("content") + "\n" + feed.optString("create_time"));
                }
            }
        }, AccountHandler.getInstance().getAccessToken(), shareType);
    }

    @Override
    public void onVideoClickEvent() {
        ToastUtil.show(this, getString(R.string.feed_video_unsupported));
    }

    @Override
    public void onImgTxtClickEvent() {
        // The share type is passed on, so the new post goes to the theme shown here.
        startActivityForResult(new Intent(this, PostNewsGridActivity.class).putExtra("treasure_share_type", shareType),
                REQUEST_POST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_POST && resultCode == RESULT_OK) {
            loadFeeds();
        }
    }
}
