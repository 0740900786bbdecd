/*
 * Connects the activity's annotated fields to views in the given layout and routes clicks on the
 * button and the edit icon to onViewClicked. Each lookup is by id and fails with the field name in
 * the message if the view is missing or of the wrong type. unbind reverses all of this once,
 * nulling the fields and removing the listeners.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

public class AlCoinTransferOutActvity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then serves as the marker that bindings are already cleared.
   */
  private AlCoinTransferOutActvity target;

  /**
   * Kept only so unbind can detach the click listeners.
   */
  private View btnView;
  private View imgEditView;

  @UiThread
  public AlCoinTransferOutActvity_ViewBinding(final AlCoinTransferOutActvity target, View source) {
    this.target = target;

    View view;
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.ato_account, "field 'tvAccount'", TextView.class);
    target.amountEditTxt = Utils.findRequiredViewAsType(source, R.id.amount_edit_txt, "field 'amountEditTxt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'onViewClicked'");
    target.btn = Utils.castView(view, R.id.btn, "field 'btn'", Button.class);
    btnView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tipsTxt = Utils.findRequiredViewAsType(source, R.id.tips_txt, "field 'tipsTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ato_img_edit, "field 'atoImgEdit' and method 'onViewClicked'");
    target.atoImgEdit = Utils.castView(view, R.id.ato_img_edit, "field 'atoImgEdit'", ImageView.class);
    imgEditView = view;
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
    AlCoinTransferOutActvity target = this.target;
    // A second call fails here instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAccount = null;
    target.amountEditTxt = null;
    target.btn = null;
    target.tipsTxt = null;
    target.atoImgEdit = null;

    // Removing the listeners drops the views' references to the activity through the anonymous
    // listener classes.
    btnView.setOnClickListener(null);
    btnView = null;
    imgEditView.setOnClickListener(null);
    imgEditView = null;
  }
}
