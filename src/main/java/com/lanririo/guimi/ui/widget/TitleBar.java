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
 * The bar at the top of a screen: a back button on the left, the title, and a button on the right
 * that holds a text or an icon.
 */
public class TitleBar extends RelativeLayout {
    /** title only */
    public static final int MODE_TITLE = 1;
    /** back button and title */
    public static final int MODE_BACK = 2;
    /** back button, title and the right text */
    public static final int MODE_BACK_TEXT = 5;
    /** Back, title and the right text "detail" (the wallet screens). */
    public static final int MODE_BACK_DETAIL = 8;

    private View leftButton;
    private ImageView leftIcon;
    private TextView titleText;
    private View rightButton;
    private TextView rightText;
    private ImageView rightIcon;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        leftButton = findViewById(R.id.left_view);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        titleText = (TextView) findViewById(R.id.title_text);
        rightButton = findViewById(R.id.right_view);
        rightText = (TextView) findViewById(R.id.right_text);
        rightIcon = (ImageView) findViewById(R.id.right_icon);
    }

    /**
     * Shows the parts of the bar that the mode names; any mode but 1, 5 and 8 is back button and title.
     */
    public void display(int mode) {
        leftButton.setVisibility(mode == MODE_TITLE ? GONE : VISIBLE);
        rightButton.setVisibility(mode == MODE_BACK_TEXT || mode == MODE_BACK_DETAIL ? VISIBLE : GONE);
        rightText.setVisibility(mode == MODE_BACK_TEXT || mode == MODE_BACK_DETAIL ? VISIBLE : GONE);
        if (mode == MODE_BACK_DETAIL) rightText.setText(R.string.detail);
        rightIcon.setVisibility(GONE);
    }

    public View getLeftButton() {
        return leftButton;
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public View getRightButton() {
        return rightButton;
    }

    public TextView getRightText() {
        return rightText;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }
}
