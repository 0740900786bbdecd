/*
 * Shows a horizontally scrolling announcement banner that loads its own content. On construction
 * it inflates its layout, binds its views with ButterKnife and requests the announcement with the
 * current access token. On success the first notice goes into contentTxt, which then slides across
 * the view. The animation listener shows the view when the animation starts and hides it when it
 * ends, and the notice type sets how often it repeats. Tapping the notice icon opens a web page
 * titled 公告.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.ui.H5Activity;
import com.lanririo.guimi.vo.gson.AnnouceNetInfo;

public class AnnouncementView extends FrameLayout {

    @BindView(R.id.content_txt)
    TextView contentTxt;
    @BindView(R.id.ic_notice)
    ImageView icNotice;
    private ChainProcess chainProcess;

    public AnnouncementView(@NonNull Context context) {
        this(context, null);
    }

    public AnnouncementView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_layout_announcement, this, true);
        // Binding must follow inflation so that content_txt and ic_notice already exist in this
        // view's hierarchy.
        ButterKnife.bind(this);
        chainProcess = new ChainProcess();
        icNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnnouncementView.this.getContext().startActivity(H5Activity.buildSimpleIntent(AnnouncementView.this.getContext(), "公告", Define.WEB_BASE_URL + "love/#/notice"));
            }
        });
        // The fetch starts from the constructor, so each new instance makes one request; nothing
        // is displayed until it succeeds.
        getNetData();
    }

    private void getNetData() {
        {
            chainProcess.getAnnouncement(AccountHandler.getInstance().getAccessToken(), new NetSubscriber<AnnouceNetInfo>(false) {

                @Override
                public void onSuccess(AnnouceNetInfo announceNetInfo) {
                    try {
                        // A missing result, a missing notice list or an empty list throws here and
                        // is swallowed, and so is the failure path, so the banner keeps its
                        // inflated state.
                        AnnouceNetInfo.ResultBean.NoticeBean noticeInfo = announceNetInfo.getResult().getNotice().get(0);
                        setDataInfo(noticeInfo);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailed(String message) {

                }

                @Override
                public void onFailed(Throwable throwable) {

                }
            });
        }
    }

    private TranslateAnimation animation;

    private void startAniamtion(int repeatCount) {
        // The animation is built only on the first call, so the repeat count passed then stays in
        // force; a later call with another count reuses the old one.
        if (animation == null) {
            // X runs from one parent width (the right edge) to minus the text's own width, so the
            // text enters from the right and leaves fully off the left; Y does not move.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F);
            animation.setDuration(25000);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(repeatCount);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    AnnouncementView.this.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the last pass the whole banner becomes GONE; with INFINITE this only
                    // happens if the animation is stopped some other way.
                    AnnouncementView.this.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        contentTxt.startAnimation(animation);
    }

    public void setDataInfo(AnnouceNetInfo.ResultBean.NoticeBean noticeInfo) {
        contentTxt.setText(noticeInfo.getContent());

        // Type 1 repeats 3 times, giving 4 passes of 25 s (100 s). Any other type keeps
        // Animation.INFINITE, so the text keeps scrolling.
        int run_count = Animation.INFINITE;
        switch (noticeInfo.getType()) {
            case 1:
                run_count = 3;
                break;
            case 2:

                break;

        }


        // The view is made visible before the animation starts, so the text shows even before
        // onAnimationStart runs.
        setVisibility(VISIBLE);
        startAniamtion(run_count);
    }
}
