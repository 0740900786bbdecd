/*
 * ButterKnife binding for AlCoinIntoConfirmActivity. The constructor finds the amount text, the
 * confirm button and the tip text in source, assigns them to the activity, and routes the confirm
 * button's clicks to onViewClicked. unbind sets those fields to null, detaches the click listener
 * and refuses a second call.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

public class AlCoinIntoConfirmActivity_ViewBinding implements Unbinder {
  private AlCoinIntoConfirmActivity target;

  private View confirmBtnView;

  @UiThread
  public AlCoinIntoConfirmActivity_ViewBinding(final AlCoinIntoConfirmActivity target, View source) {
    this.target = target;

    View view;
    // Throws if amount_txt is missing or is not a TextView, so a layout error shows up as soon as
    // the screen binds.
    target.amountTxt = Utils.findRequiredViewAsType(source, R.id.amount_txt, "field 'amountTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'onViewClicked'");
    target.confirmBtn = Utils.castView(view, R.id.confirm_btn, "field 'confirmBtn'", Button.class);
    confirmBtnView = view;
    // The debounced click calls onViewClicked, so a quick double tap does not start two payments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    // The tip view is bound after the button, but every field is set before the constructor
    // returns.
    target.acountTipTxt = Utils.findRequiredViewAsType(source, R.id.acount_tip_txt, "field 'acountTipTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlCoinIntoConfirmActivity target = this.target;
    // Guards against a second unbind, which would otherwise use fields that have already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.amountTxt = null;
    target.confirmBtn = null;
    target.acountTipTxt = null;

    // Detaching the listener drops the button's reference to the destroyed activity.
    confirmBtnView.setOnClickListener(null);
    confirmBtnView = null;
  }
}
