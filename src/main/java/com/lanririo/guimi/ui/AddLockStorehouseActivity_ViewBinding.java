/*
 * Connects AddLockStorehouseActivity's view fields to views found under the given root, and routes
 * clicks on five of them to onViewClicked. The constructor finds each view by id and casts it to
 * the field's type; for clickable views it also keeps the view in a field so that unbind can
 * remove the listener later. Each listener is a DebouncingOnClickListener, which drops a click
 * arriving too soon after the previous one. unbind clears the activity's fields, detaches the
 * listeners and can run only once.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.lanririo.guimi.R;

public class AddLockStorehouseActivity_ViewBinding implements Unbinder {
  private AddLockStorehouseActivity target;

  /**
   * Each of these five fields keeps a clickable view so that unbind can detach its listener; views
   * without a click handler are not kept here.
   */
  private View chargeNumView;

  private View usableNumView;

  private View tipsView;

  private View confirmView;

  private View allLockView;

  @UiThread
  public AddLockStorehouseActivity_ViewBinding(final AddLockStorehouseActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.aals_tv_charge_num, "field 'aalsTvChargeNum' and method 'onViewClicked'");
    // castView fails with an error naming the field when the found view is not of the expected
    // class.
    target.aalsTvChargeNum = Utils.castView(view, R.id.aals_tv_charge_num, "field 'aalsTvChargeNum'", EditText.class);
    chargeNumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.aals_tv_usable_num, "field 'aalsTvUsableNum' and method 'onViewClicked'");
    target.aalsTvUsableNum = Utils.castView(view, R.id.aals_tv_usable_num, "field 'aalsTvUsableNum'", TextView.class);
    usableNumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views that take no clicks are found and cast in a single step.
    target.aalsRlLockStorehouseNum = Utils.findRequiredViewAsType(source, R.id.aals_rl_lock_storehouse_num, "field 'aalsRlLockStorehouseNum'", RelativeLayout.class);
    target.aalsSelectItem = Utils.findRequiredViewAsType(source, R.id.aals_select_item, "field 'aalsSelectItem'", GridView.class);
    target.aalsLlSelectLockStorehouseTime = Utils.findRequiredViewAsType(source, R.id.aals_ll_select_lock_storehouse_time, "field 'aalsLlSelectLockStorehouseTime'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.aals_tv_lock_storehouse_tips, "field 'aalsTvLockStorehouseTips' and method 'onViewClicked'");
    target.aalsTvLockStorehouseTips = Utils.castView(view, R.id.aals_tv_lock_storehouse_tips, "field 'aalsTvLockStorehouseTips'", TextView.class);
    tipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.aals_bt_confirm, "field 'aalsBtConfirm' and method 'onViewClicked'");
    target.aalsBtConfirm = Utils.castView(view, R.id.aals_bt_confirm, "field 'aalsBtConfirm'", Button.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.aalsRefresh = Utils.findRequiredViewAsType(source, R.id.aals_refresh, "field 'aalsRefresh'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.aals_tv_all_lock, "field 'aalsTvAllLock' and method 'onViewClicked'");
    target.aalsTvAllLock = Utils.castView(view, R.id.aals_tv_all_lock, "field 'aalsTvAllLock'", TextView.class);
    allLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied into a local and the field is nulled first, so a second call sees null
    // and throws.
    AddLockStorehouseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references stops the activity from holding views after unbind.
    target.aalsTvChargeNum = null;
    target.aalsTvUsableNum = null;
    target.aalsRlLockStorehouseNum = null;
    target.aalsSelectItem = null;
    target.aalsLlSelectLockStorehouseTime = null;
    target.aalsTvLockStorehouseTips = null;
    target.aalsBtConfirm = null;
    target.aalsRefresh = null;
    target.aalsTvAllLock = null;

    // Removing each listener breaks the link from the view back to the activity through its
    // onViewClicked callback.
    chargeNumView.setOnClickListener(null);
    chargeNumView = null;
    usableNumView.setOnClickListener(null);
    usableNumView = null;
    tipsView.setOnClickListener(null);
    tipsView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    allLockView.setOnClickListener(null);
    allLockView = null;
  }
}
