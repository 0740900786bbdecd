/*
 * ButterKnife binding for AlCoinTransferDetailActivity. The constructor assigns the list view and
 * the loading layout found in source. unbind clears them and throws on a second call. No click
 * listeners are bound, because the activity registers its own list and loading listeners in init.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.LoadingLayout;
import com.lanririo.guimi.ui.widget.PullToRefreshListView;

public class AlCoinTransferDetailActivity_ViewBinding implements Unbinder {
  private AlCoinTransferDetailActivity target;

  @UiThread
  public AlCoinTransferDetailActivity_ViewBinding(AlCoinTransferDetailActivity target,
      View source) {
    this.target = target;

    // Both lookups throw if the id is missing or has the wrong type, so the layout must contain
    // list_view and loading_layout.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", PullToRefreshListView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlCoinTransferDetailActivity target = this.target;
    // target is cleared first, so any later unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields are null and must not be used.
    target.listView = null;
    target.loadingLayout = null;
  }
}
