/*
 * Assigns AifTransactionDetailActivity's seven view fields from views found under the given root;
 * the screen registers no click handlers here. unbind clears those fields again and throws if it
 * is called a second time.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

public class AifTransactionDetailActivity_ViewBinding implements Unbinder {
  private AifTransactionDetailActivity target;

  @UiThread
  public AifTransactionDetailActivity_ViewBinding(AifTransactionDetailActivity target,
      View source) {
    this.target = target;

    // Each lookup throws when the id is absent under source or the view is not the requested
    // class, and the field name appears in that error.
    target.aatdTvAmount = Utils.findRequiredViewAsType(source, R.id.aatd_tv_amount, "field 'aatdTvAmount'", TextView.class);
    target.aatdTvStatus = Utils.findRequiredViewAsType(source, R.id.aatd_tv_status, "field 'aatdTvStatus'", TextView.class);
    target.aatdTvTransOutAddress = Utils.findRequiredViewAsType(source, R.id.aatd_tv_trans_out_address, "field 'aatdTvTransOutAddress'", TextView.class);
    target.aatdTvTransactionFee = Utils.findRequiredViewAsType(source, R.id.aatd_tv_transaction_fee, "field 'aatdTvTransactionFee'", TextView.class);
    target.constraintLayout2 = Utils.findRequiredViewAsType(source, R.id.constraintLayout2, "field 'constraintLayout2'", ConstraintLayout.class);
    target.aatdTvOrderNo = Utils.findRequiredViewAsType(source, R.id.aatd_tv_order_no, "field 'aatdTvOrderNo'", TextView.class);
    target.aatdTvTransactionTime = Utils.findRequiredViewAsType(source, R.id.aatd_tv_transaction_time, "field 'aatdTvTransactionTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is nulled before its fields are cleared, so a repeated unbind throws at the check
    // below.
    AifTransactionDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields keeps the activity from holding its views once unbind has run.
    target.aatdTvAmount = null;
    target.aatdTvStatus = null;
    target.aatdTvTransOutAddress = null;
    target.aatdTvTransactionFee = null;
    target.constraintLayout2 = null;
    target.aatdTvOrderNo = null;
    target.aatdTvTransactionTime = null;
  }
}
