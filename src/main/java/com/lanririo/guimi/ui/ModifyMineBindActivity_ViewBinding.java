/*
 * Connects ModifyMineBindActivity's four view fields to views in the given root and routes clicks
 * on the captcha and modify buttons to onViewClicked, which tells them apart by id. The two
 * clickable views are kept in fields so unbind can remove their listeners after nulling the
 * activity's fields. unbind may run only once.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

public class ModifyMineBindActivity_ViewBinding implements Unbinder {
  private ModifyMineBindActivity target;

  private View getCaptchBtnView;

  private View modifyBtnView;

  @UiThread
  public ModifyMineBindActivity_ViewBinding(final ModifyMineBindActivity target, View source) {
    this.target = target;

    View view;
    target.telEditTxt = Utils.findRequiredViewAsType(source, R.id.tel_edit_txt, "field 'telEditTxt'", TextView.class);
    target.captchEditTxt = Utils.findRequiredViewAsType(source, R.id.captch_edit_txt, "field 'captchEditTxt'", EditText.class);
    // Looked up as a plain View first so the click listener can be attached to it after the typed
    // cast.
    view = Utils.findRequiredView(source, R.id.get_captch_btn, "field 'getCaptchBtn' and method 'onViewClicked'");
    target.getCaptchBtn = Utils.castView(view, R.id.get_captch_btn, "field 'getCaptchBtn'", TextView.class);
    getCaptchBtnView = view;
    // DebouncingOnClickListener drops a click that follows another debounced click before the main
    // thread has moved on, so a quick double tap sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.modify_btn, "field 'modifyBtn' and method 'onViewClicked'");
    target.modifyBtn = Utils.castView(view, R.id.modify_btn, "field 'modifyBtn'", Button.class);
    modifyBtnView = view;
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
    ModifyMineBindActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.telEditTxt = null;
    target.captchEditTxt = null;
    target.getCaptchBtn = null;
    target.modifyBtn = null;

    // These views still hold listeners that capture target, so the listeners are cleared here as
    // well as the fields.
    getCaptchBtnView.setOnClickListener(null);
    getCaptchBtnView = null;
    modifyBtnView.setOnClickListener(null);
    modifyBtnView = null;
  }
}
