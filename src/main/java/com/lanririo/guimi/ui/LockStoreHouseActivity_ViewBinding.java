/*
 * Binds LockStoreHouseActivity's list and refresh layout fields to views found by id in the given
 * root, failing if a view is absent or of the wrong type. unbind nulls those fields and may be
 * called only once.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.lanririo.guimi.R;

public class LockStoreHouseActivity_ViewBinding implements Unbinder {
  private LockStoreHouseActivity target;

  @UiThread
  public LockStoreHouseActivity_ViewBinding(LockStoreHouseActivity target, View source) {
    this.target = target;

    target.alshRecyleLockDetail = Utils.findRequiredViewAsType(source, R.id.alsh_recyle_lock_detail, "field 'alshRecyleLockDetail'", RecyclerView.class);
    target.alshRefreshlayout = Utils.findRequiredViewAsType(source, R.id.alsh_refreshlayout, "field 'alshRefreshlayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockStoreHouseActivity target = this.target;
    // target is set to null just below, so this check turns a second unbind into an exception
    // instead of a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.alshRecyleLockDetail = null;
    target.alshRefreshlayout = null;
  }
}
