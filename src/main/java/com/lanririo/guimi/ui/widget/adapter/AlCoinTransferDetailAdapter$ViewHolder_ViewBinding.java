/*
 * Connects the row holder of AlCoinTransferDetailAdapter to its three text views. The constructor
 * looks up each view by id in the row and checks its type. unbind drops the holder and clears
 * those references.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

public class AlCoinTransferDetailAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlCoinTransferDetailAdapter.ViewHolder target;

  @UiThread
  public AlCoinTransferDetailAdapter$ViewHolder_ViewBinding(
      AlCoinTransferDetailAdapter.ViewHolder target, View source) {
    this.target = target;

    target.descriptionTxt = Utils.findRequiredViewAsType(source, R.id.description_txt, "field 'descriptionTxt'", TextView.class);
    target.timeTxt = Utils.findRequiredViewAsType(source, R.id.time_txt, "field 'timeTxt'", TextView.class);
    target.amountTxt = Utils.findRequiredViewAsType(source, R.id.amount_txt, "field 'amountTxt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlCoinTransferDetailAdapter.ViewHolder target = this.target;
    // A second unbind finds target already cleared and throws IllegalStateException, so each
    // binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.descriptionTxt = null;
    target.timeTxt = null;
    target.amountTxt = null;
  }
}
