/*
 * ButterKnife binding for AlCoinIntoActivity. The constructor looks up the amount field and the
 * button in source, assigns them to the activity, and wires the button's click to onViewClicked.
 * unbind clears the fields and the listener, and can run only once.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

public class AlCoinIntoActivity_ViewBinding implements Unbinder {
  private AlCoinIntoActivity target;

  private View intoBtnView;

  @UiThread
  public AlCoinIntoActivity_ViewBinding(final AlCoinIntoActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife throws if the view is missing or has a different type, so the layout must
    // contain amount_edit_txt as an EditText.
    target.amountEditTxt = Utils.findRequiredViewAsType(source, R.id.amount_edit_txt, "field 'amountEditTxt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.into_btn, "field 'intoBtn' and method 'onViewClicked'");
    target.intoBtn = Utils.castView(view, R.id.into_btn, "field 'intoBtn'", Button.class);
    intoBtnView = view;
    // The debouncing listener ignores repeated clicks that arrive together, so a double tap does
    // not send two order requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlCoinIntoActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.amountEditTxt = null;
    target.intoBtn = null;

    // Removing the listener means the button no longer holds a reference to the finished activity.
    intoBtnView.setOnClickListener(null);
    intoBtnView = null;
  }
}
