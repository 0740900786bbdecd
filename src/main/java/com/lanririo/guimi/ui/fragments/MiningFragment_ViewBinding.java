/*
 * Binds MiningFragment's view fields and click handling to views in its inflated layout. The
 * constructor looks up each required view by id, casts it, stores it on the target and, for the
 * three clickable views, sets a debouncing listener that forwards to onViewClicked. unbind
 * reverses this by clearing the fields and listeners, and it throws if it is called a second time.
 */
package com.lanririo.guimi.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.lanririo.guimi.R;

public class MiningFragment_ViewBinding implements Unbinder {
  private MiningFragment target;

  /**
   * The click views are kept so that unbind can detach their listeners.
   */
  private View packageClickView;

  private View titleClickView;

  private View recycleClickView;

  @UiThread
  public MiningFragment_ViewBinding(final MiningFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.am_img_my_package, "field 'amImgMyPackage' and method 'onViewClicked'");
    target.amImgMyPackage = Utils.castView(view, R.id.am_img_my_package, "field 'amImgMyPackage'", ImageView.class);
    packageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fm_rl_title, "field 'fmRlTitle' and method 'onViewClicked'");
    target.fmRlTitle = Utils.castView(view, R.id.fm_rl_title, "field 'fmRlTitle'", RelativeLayout.class);
    titleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.am_recycle_man, "field 'amRecycleMan' and method 'onViewClicked'");
    target.amRecycleMan = Utils.castView(view, R.id.am_recycle_man, "field 'amRecycleMan'", RecyclerView.class);
    recycleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The refresh layout has no click handler, so only its field is set and no view is kept.
    target.fmRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fm_refresh_layout, "field 'fmRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MiningFragment target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, which is how a repeated unbind is detected.
    this.target = null;

    target.amImgMyPackage = null;
    target.fmRlTitle = null;
    target.amRecycleMan = null;
    target.fmRefreshLayout = null;

    packageClickView.setOnClickListener(null);
    packageClickView = null;
    titleClickView.setOnClickListener(null);
    titleClickView = null;
    recycleClickView.setOnClickListener(null);
    recycleClickView = null;
  }
}
