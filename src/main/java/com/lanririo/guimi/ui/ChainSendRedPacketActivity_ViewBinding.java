package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

public class ChainSendRedPacketActivity_ViewBinding implements Unbinder {
  private ChainSendRedPacketActivity target;

  private View viewJoinMemberTxt;

  private View viewArrow;

  private View viewBtn;

  @UiThread
  public ChainSendRedPacketActivity_ViewBinding(final ChainSendRedPacketActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.join_member_txt, "field 'joinMemberTxt' and method 'onViewClicked'");
    target.joinMemberTxt = Utils.castView(view, R.id.join_member_txt, "field 'joinMemberTxt'", TextView.class);
    viewJoinMemberTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.amountTxt = Utils.findRequiredViewAsType(source, R.id.amount_txt, "field 'amountTxt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.arrow, "field 'arrow' and method 'onViewClicked'");
    target.arrow = Utils.castView(view, R.id.arrow, "field 'arrow'", ImageView.class);
    viewArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.numberTxt = Utils.findRequiredViewAsType(source, R.id.number_txt, "field 'numberTxt'", EditText.class);
    target.groupLayout = Utils.findRequiredViewAsType(source, R.id.group_layout, "field 'groupLayout'", LinearLayout.class);
    target.descTxt = Utils.findRequiredViewAsType(source, R.id.desc_txt, "field 'descTxt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'onViewClicked'");
    target.btn = Utils.castView(view, R.id.btn, "field 'btn'", TextView.class);
    viewBtn = view;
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
    ChainSendRedPacketActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.joinMemberTxt = null;
    target.amountTxt = null;
    target.arrow = null;
    target.numberTxt = null;
    target.groupLayout = null;
    target.descTxt = null;
    target.btn = null;

    viewJoinMemberTxt.setOnClickListener(null);
    viewJoinMemberTxt = null;
    viewArrow.setOnClickListener(null);
    viewArrow = null;
    viewBtn.setOnClickListener(null);
    viewBtn = null;
  }
}
