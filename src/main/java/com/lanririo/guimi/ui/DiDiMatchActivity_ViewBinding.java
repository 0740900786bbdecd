/*
 * Connects DiDiMatchActivity's eight view fields to views in a given layout and later clears them.
 * The constructor fills each field from the source view by id and expected type. unbind nulls the
 * fields again and lets go of the activity, so calling unbind a second time throws.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.lanririo.guimi.R;

/**
 * ButterKnife binding for DiDiMatchActivity. Every view is looked up by id, and binding fails at
 * once if one is missing or of another type. The page sets its own click listener.
 */
public class DiDiMatchActivity_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null afterwards marks the binding as cleared.
   */
  private DiDiMatchActivity target;

  @UiThread
  public DiDiMatchActivity_ViewBinding(DiDiMatchActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field in its message, when the id is absent under source or
    // the view is not of the given class. So a layout that lacks one of these ids fails here at
    // construction, not on first use of the field.
    target.admLottieView = Utils.findRequiredViewAsType(source, R.id.adm_lottie_view, "field 'admLottieView'", LottieAnimationView.class);
    target.admTvTips = Utils.findRequiredViewAsType(source, R.id.adm_tv_tips, "field 'admTvTips'", TextView.class);
    target.admTvTime = Utils.findRequiredViewAsType(source, R.id.adm_tv_time, "field 'admTvTime'", TextView.class);
    target.admLayoutConnect = Utils.findRequiredViewAsType(source, R.id.adm_layout_connect, "field 'admLayoutConnect'", RelativeLayout.class);
    target.admImgConnectLeft = Utils.findRequiredViewAsType(source, R.id.adm_img_connect_left, "field 'admImgConnectLeft'", ImageView.class);
    target.admImgConnectRight = Utils.findRequiredViewAsType(source, R.id.adm_img_connect_right, "field 'admImgConnectRight'", ImageView.class);
    target.admImgConnectType = Utils.findRequiredViewAsType(source, R.id.adm_img_connect_type, "field 'admImgConnectType'", ImageView.class);
    target.admTvCancel = Utils.findRequiredViewAsType(source, R.id.adm_tv_cancel, "field 'admTvCancel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiDiMatchActivity target = this.target;
    // Unbinding twice is an error rather than a no-op, because target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.admLottieView = null;
    target.admTvTips = null;
    target.admTvTime = null;
    target.admLayoutConnect = null;
    target.admImgConnectLeft = null;
    target.admImgConnectRight = null;
    target.admImgConnectType = null;
    target.admTvCancel = null;
  }
}
