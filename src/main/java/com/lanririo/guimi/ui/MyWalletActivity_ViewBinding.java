/*
 * Connects MyWalletActivity's annotated fields to views in its layout. The constructor looks up
 * each id in the source view, assigns the matching activity field, and sends clicks from both
 * buttons to onViewClicked. unbind clears the fields and those two listeners, so the activity's
 * views and click method stop being reachable through this object.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;

public class MyWalletActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind, and null marks the bindings as cleared.
   */
  private MyWalletActivity target;

  /**
   * Kept only so unbind can detach the click listeners.
   */
  private View intoBtnView;
  private View transferOutBtnView;

  @UiThread
  public MyWalletActivity_ViewBinding(final MyWalletActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or one of the wrong type throws, with the quoted description in the message.
    target.tipTxt = Utils.findRequiredViewAsType(source, R.id.tip_txt, "field 'tipTxt'", TextView.class);
    target.amountTxt = Utils.findRequiredViewAsType(source, R.id.amount_txt, "field 'amountTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.into_btn, "field 'intoBtn' and method 'onViewClicked'");
    target.intoBtn = Utils.castView(view, R.id.into_btn, "field 'intoBtn'", Button.class);
    intoBtnView = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeated clicks, so a double tap opens
    // one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.transfer_out_btn, "field 'transferOutBtn' and method 'onViewClicked'");
    target.transferOutBtn = Utils.castView(view, R.id.transfer_out_btn, "field 'transferOutBtn'", Button.class);
    transferOutBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // No listeners are attached to these images here. The activity wires its own onClick for them.
    target.amwImgLockStorehouse = Utils.findRequiredViewAsType(source, R.id.amw_img_lock_storehouse, "field 'amwImgLockStorehouse'", ImageView.class);
    target.amwImgGame = Utils.findRequiredViewAsType(source, R.id.amw_img_game, "field 'amwImgGame'", ImageView.class);
    target.amwImgWish = Utils.findRequiredViewAsType(source, R.id.amw_img_wish, "field 'amwImgWish'", ImageView.class);
    target.amwImgVip = Utils.findRequiredViewAsType(source, R.id.amw_img_vip, "field 'amwImgVip'", ImageView.class);
    target.amwTvLockAmount = Utils.findRequiredViewAsType(source, R.id.amw_tv_lock_amount, "field 'amwTvLockAmount'", TextView.class);
    target.amwImageActivity = Utils.findRequiredViewAsType(source, R.id.amw_image_activity, "field 'amwImageActivity'", XAADraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyWalletActivity target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipTxt = null;
    target.amountTxt = null;
    target.intoBtn = null;
    target.transferOutBtn = null;
    target.amwImgLockStorehouse = null;
    target.amwImgGame = null;
    target.amwImgWish = null;
    target.amwImgVip = null;
    target.amwTvLockAmount = null;
    target.amwImageActivity = null;

    // Detaching the listeners stops the buttons from holding references to the activity.
    intoBtnView.setOnClickListener(null);
    intoBtnView = null;
    transferOutBtnView.setOnClickListener(null);
    transferOutBtnView = null;
  }
}
