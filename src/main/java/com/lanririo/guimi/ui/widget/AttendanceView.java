/*
 * Shows one day and its gift in a grid of day cells. The constructors inflate view_attendance into
 * this layout and cache its child views. setData then fills the day label, gift image, name and
 * amount. The type decides the background and whether the animated image shows, and every type
 * reloads the gift image from gift.sourceUrl.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.vo.Gift;

public class AttendanceView extends LinearLayout {

    private TextView dayText;
    private LinearLayout giftParent;
    private RelativeLayout giftLayout;
    private XAADraweeView giftImage;
    private ImageView aniImage;
    private TextView giftName;
    private TextView giftAmount;

    public AttendanceView(Context context) {
        super(context);
        initView(context);
    }

    public AttendanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_attendance, this);
        dayText = (TextView) findViewById(R.id.va_tv_day);
        giftParent = (LinearLayout) findViewById(R.id.va_layout_gift_parent);
        giftLayout = (RelativeLayout) findViewById(R.id.va_layout_gift);
        giftImage = (XAADraweeView) findViewById(R.id.va_image_gift);
        aniImage = (ImageView) findViewById(R.id.va_img_ani);
        giftName = (TextView) findViewById(R.id.va_tv_gift_name);
        giftAmount = (TextView) findViewById(R.id.va_tv_gift_amount);
    }

    public void setData(int day, int type, Gift gift) {
        // The label joins two string resources around the number; for day 3 it is daily_the, then
        // "3", then daily_day.
        dayText.setText(getContext().getString(R.string.daily_the) + day + getContext().getString(R.string.daily_day));

        switch (type) {
            case 1:
                // Only type 1 sets the animation image, and shows aniImage again for a cell that
                // was earlier given another type.
                aniImage.setImageResource(R.drawable.signin_ani_8);
                aniImage.setVisibility(VISIBLE);
                // Every case sets a hierarchy built around icon_gift_default before loading the
                // url, so a reused cell never keeps an earlier hierarchy.
                giftImage.setHierarchy(FrescoUtils.buildFitHierarchy(getResources(), R.drawable.icon_gift_default));
                giftImage.setImageURI(Uri.parse(gift.sourceUrl));
                giftParent.setBackgroundResource(R.drawable.icon_attendance_bg_normal);
                break;
            case 2:
                // Type 2 is the only type that gets the selected background; it also hides the
                // animated image.
                aniImage.setVisibility(GONE);
                giftImage.setHierarchy(FrescoUtils.buildFitHierarchy(getResources(), R.drawable.icon_gift_default));
                giftImage.setImageURI(Uri.parse(gift.sourceUrl));
                giftParent.setBackgroundResource(R.drawable.icon_attendance_bg_selected);
                break;
            case 0:
            // Type 0 and any unknown type look alike: no animated image and the normal background.
            default:
                aniImage.setVisibility(GONE);
                giftImage.setHierarchy(FrescoUtils.buildFitHierarchy(getResources(), R.drawable.icon_gift_default));
                giftImage.setImageURI(Uri.parse(gift.sourceUrl));
                giftParent.setBackgroundResource(R.drawable.icon_attendance_bg_normal);
                break;
        }

        giftName.setText(gift.name);
        // The amount gets an "x" prefix, so 5 is shown as "x5".
        giftAmount.setText("x" + gift.activityGiftAmount);
    }
}
