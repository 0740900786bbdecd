/*
 * Binds MineGuidDialog's image, cancel image and bind button from source into the dialog's fields.
 * Clicks on the last two go to onViewClicked through Butter Knife's debouncing listener, which
 * filters rapid repeat clicks. Each lookup throws if its id is missing from source. unbind clears
 * the fields and listeners once; a second call throws IllegalStateException.
 */
package com.lanririo.guimi.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

public class MineGuidDialog_ViewBinding implements Unbinder {
  private MineGuidDialog target;

  /**
   * Kept so that unbind can detach the click listeners.
   */
  private View cancelView;
  private View bindView;

  @UiThread
  public MineGuidDialog_ViewBinding(MineGuidDialog target, View source) {
    this.target = target;

    View view;
    target.mineImg = Utils.findRequiredViewAsType(source, R.id.mine_img, "field 'mineImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cancel_img, "field 'cancelImg' and method 'onViewClicked'");
    target.cancelImg = Utils.castView(view, R.id.cancel_img, "field 'cancelImg'", ImageView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bind_btn, "field 'bindBtn' and method 'onViewClicked'");
    target.bindBtn = Utils.castView(view, R.id.bind_btn, "field 'bindBtn'", Button.class);
    bindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineGuidDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at the check above.
    this.target = null;

    target.mineImg = null;
    target.cancelImg = null;
    target.bindBtn = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    bindView.setOnClickListener(null);
    bindView = null;
  }
}
