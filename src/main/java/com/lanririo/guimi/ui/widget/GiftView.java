/*
 * Shows one gift as a tile with a square image, a name and a total amount. setData sizes the image
 * to gridWidth and picks the image source by gift id. Ids of zero and up load sourceUrl behind a
 * default placeholder, and negative ids use getImageUri.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.vo.Gift;

public class GiftView extends LinearLayout {

    private XAADraweeView image;
    private TextView name;
    private TextView amount;

    public GiftView(Context context) {
        super(context);
        initView(context);
    }

    public GiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_gift, this);
        image = (XAADraweeView) findViewById(R.id.vg_image);
        name = (TextView) findViewById(R.id.vg_gift_name);
        amount = (TextView) findViewById(R.id.vg_gift_amount);
    }

    public void setData(Gift gift, int gridWidth){

        // The image is made square, gridWidth by gridWidth pixels, replacing any layout params
        // from the XML.
        LayoutParams layoutParams = new LayoutParams(gridWidth,gridWidth);

        image.setLayoutParams(layoutParams);

        // 以-1开头的特殊礼物
        if(gift.giftId <= -1)
            image.setImageURI(getImageUri(gift));
        else {
            // Only the normal branch resets the hierarchy; negative-id gifts keep whatever
            // hierarchy the image already had.
            image.setHierarchy(FrescoUtils.buildFitHierarchy(getResources(), R.drawable.icon_gift_default));//会有默认得显示
            image.setImageURI(Uri.parse(gift.sourceUrl));
        }

        name.setText(gift.name);
        // Appending "" turns the number into text; without it setText(int) would read the amount
        // as a resource id.
        amount.setText(gift.allAmount + "");
    }

    private Uri getImageUri(Gift gift) {
        Uri imageUri = null;
        switch (gift.giftId){
            case -1:
                break;
            default:
                imageUri = Uri.parse("res://com.lanririo.guimi/2130838637");
                break;
        }
        return imageUri;
    }
}
