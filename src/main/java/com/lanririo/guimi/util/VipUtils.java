package com.lanririo.guimi.util;

import android.view.View;

import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.vo.Userinfo;

/**
 * The VIP badge of a user.
 */
public class VipUtils {

    /**
     * Shows the badge of the VIP code, or hides the view when the code has none.
     */
    public static void setVipIcon(int vipType, XAADraweeView view) {
        int resource = Userinfo.getSignResource(vipType);
        if (resource == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setImageURI(FrescoUtils.getResUri(resource));
        }
    }
}
