/*
 * Shows the pre-login guide: a ViewPager of full-screen images, an indicator that follows the
 * selected page, and buttons that lead to login or registration. onCreate builds one ImageView per
 * drawable up front, hands the list to ViewPagerAdapter and sizes the indicator from the adapter
 * count. onPageSelected then moves the indicator. Either button starts the next screen with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this one.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanririo.guimi.BuildConfig;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.AiAiPagerIndicator;
import com.lanririo.guimi.util.ImageUtils;
import com.lanririo.guimi.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class LoginGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * The three-page set, used unless the application id selects the one-page set below.
     */
    static int[] guideImages = {R.drawable.guide_login_6, R.drawable.guide_login_8, R.drawable.guide_login_7};
    static int[] singleGuideImage = {R.drawable.guide_login_6};
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private ViewPagerAdapter pagerAdapter;
    private AiAiPagerIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_login_guide);
        Tools.initWindowStyle(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (AiAiPagerIndicator) findViewById(R.id.indicator);
        pageViews = new ArrayList<View>();
        // The application id fixes the choice in the build. For com.lanririo.guimi.aif the
        // condition is false and the three-image set is used.
        int guideImage[] = (BuildConfig.APPLICATION_ID.equals("com.lanririo.guimi.plus") || BuildConfig.APPLICATION_ID.equals("com.lanririo.guimi.xiaoai"))
                ? singleGuideImage : guideImages;
        for (int i = 0; i < guideImage.length; i++) {
            ImageView imageView = new ImageView(this);
            // Each page fills the pager and is centre-cropped, so images of another aspect ratio
            // still cover it.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(guideImage[i]);
            pageViews.add(imageView);
        }
        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // The indicator gets the count only once, here; pages added to pageViews later would not
        // be reflected in it.
        indicator.setupCount(pagerAdapter.getCount());
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        indicator.updatePosition(pos);
    }

    @Override
    public void onClick(View v) {
        // Both branches finish this activity after starting the next one, so pressing back does
        // not return to the guide.
        if (v.getId() == R.id.btn_login) {
            Intent intent = new Intent();
            intent.setClass(LoginGuideActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.btn_register) {
            Intent intent = new Intent();
            // The switch is on a fixed literal: "aif" matches neither case, so the default runs
            // and registration always opens RegisterByPhoneActivity.
            switch ("aif") {
                case "traditional":
                    intent.setClass(LoginGuideActivity.this, RegisterActivity.class);
                    break;
                case "major":
                    intent.setClass(LoginGuideActivity.this, RegisterByPhoneActivity.class);
                    break;
                default:
                    intent.setClass(LoginGuideActivity.this, RegisterByPhoneActivity.class);
                    break;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and is given the whole window view tree, so the pager's image
        // views are included.
        ImageUtils.releaseViewImages(getWindow().getDecorView());
    }

    /**
     * The pages are the prebuilt views themselves; this adapter only attaches and detaches them
     * and never creates new ones.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The same view is removed here and added back in instantiateItem when the page comes
            // into range again.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view itself as the page key, which is what lets isViewFromObject match
            // by identity.
            container.addView(views.get(position), 0);
            return views.get(position);
        }


        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
