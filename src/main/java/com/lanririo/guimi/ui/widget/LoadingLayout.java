/*
 * Overlay that shows either a spinner (onLoading) or a message with image, text, subtext and an
 * optional retry button (onShow and its overloads), and hides itself with onHide. Its children are
 * looked up in onFinishInflate, so it works only when inflated from a layout with those ids; the
 * constructors set nothing up. A tap on retry switches back to the spinner and notifies the
 * OnLoadingClickListener.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;

public class LoadingLayout extends RelativeLayout implements View.OnClickListener{

    private ImageView imageView;
    private TextView textView;
    private ProgressBar progressBar;
    public Button button;
    private TextView subTextView;

    /**
     * When true, onTouchEvent consumes the touches that reach the overlay, so they are not passed
     * on to views beneath it.
     */
    private boolean interceptTouch = false;
    /**
     * Decides whether the retry button is visible, but only at the next onShow.
     */
    private boolean refreshable = false;

    private OnLoadingClickListener clickListener;

    public LoadingLayout(Context context) {
        super(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interceptTouch;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageView = (ImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        button = (Button) findViewById(R.id.button);
        subTextView = (TextView) findViewById(R.id.sub_text);

        button.setOnClickListener(this);
    }

    public void onLoading(){
        progressBar.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
        imageView.setVisibility(GONE);
        button.setVisibility(GONE);
        subTextView.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void onShow(CharSequence text, int imageRes){
        onShow(text, null, imageRes);
    }

    public void onShow(CharSequence text, int imageRes, boolean refreshable){
        onShow(text, null, imageRes, refreshable);
    }

    public void onShow(CharSequence text, CharSequence subText, int imageRes){
        onShow(text, subText, imageRes, null, false);
    }

    public void onShow(CharSequence text, CharSequence subText, int imageRes, boolean refreshable){
        onShow(text, subText, imageRes, null, refreshable);
    }

    /**
     * An imageRes below 0 hides the image, 0 shows the default logo, and any other value is used
     * as given. A null or empty subButtonText keeps the button's previous label. The subtext view
     * is shown even when subText is null. The other overloads all pass null for missing texts, and
     * false for refreshable when it is not given.
     */
    public void onShow(CharSequence text, CharSequence subText, int imageRes, CharSequence subButtonText, boolean refreshable){
        progressBar.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        textView.setVisibility(VISIBLE);
        subTextView.setVisibility(VISIBLE);
        if(imageRes < 0){
            imageView.setVisibility(GONE);
        }else{
            imageRes = imageRes == 0 ? R.drawable.icon_logo_light : imageRes;

            imageView.setImageResource(imageRes);
        }
        textView.setText(text);
        subTextView.setText(subText);

        if(!TextUtils.isEmpty(subButtonText)) button.setText(subButtonText);

        this.refreshable = refreshable;
        if(this.refreshable) button.setVisibility(VISIBLE);
        else button.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void onHide(){
        setVisibility(GONE);
    }

    /**
     * Only stores the flag; the button is shown or hidden at the next onShow.
     */
    public void setRefreshable(boolean refreshable){
        this.refreshable = refreshable;
    }

    public void setInterceptTouchEvent(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    public void setOnLoadingClickListener(OnLoadingClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // A retry tap with no listener set is ignored; with one, the spinner is shown first,
            // and the listener may then replace it by calling onShow or onHide.
            case R.id.button:{
                if(clickListener != null){
                    onLoading();

                    clickListener.onLoadingClick();
                }
            }break;
        }
    }

    public void showEmpty(){
        onShow(getResources().getString(R.string.no_data), R.drawable.ic_star);
    }

    /**
     * Warnings always show the retry button.
     */
    public void showWarn(String text){
        onShow(text, R.drawable.ic_warning_gray, true);
    }

    public interface OnLoadingClickListener {
        void onLoadingClick();
    }
}
