package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;

/**
 * A settings row: icon, title, a text on the right (value or tip), an arrow when it opens
 * something, and a line under it.
 */
public class SimpleInfoItemView extends RelativeLayout {
    private final ImageView itemImg;
    private final TextView tvTitle;
    private final TextView tvContent;
    private final ImageView arrow;

    public SimpleInfoItemView(Context context) {
        this(context, null);
    }

    public SimpleInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_simple_info_item, this, true);
        itemImg = (ImageView) findViewById(R.id.viic_img);
        tvTitle = (TextView) findViewById(R.id.viic_title);
        tvContent = (TextView) findViewById(R.id.viic_content);
        arrow = (ImageView) findViewById(R.id.viic_arrow);
    }

    public ImageView getItmeImag() {
        return itemImg;
    }

    public TextView getTvContent() {
        return tvContent;
    }

    public void setItemMsg(String title, String content) {
        tvTitle.setText(title);
        tvContent.setText(content);
    }

    /**
     * A row that opens something takes clicks and shows the arrow.
     */
    public void setClickAble(boolean clickAble) {
        setClickable(clickAble);
        arrow.setVisibility(clickAble ? View.VISIBLE : View.GONE);
    }

    public void setTitleColorBlack() {
        tvTitle.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * The "me" tab's look: taller rows with the tip in the secondary colour.
     */
    public void setSettingFragmentStyle() {
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.setting_item_height));
        tvContent.setTextColor(getResources().getColor(R.color.gray));
    }
}
