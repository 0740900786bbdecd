/*
 * Binds GameReconnectedDialog's exit text, three plain dot views and tip text from a view tree. A
 * tap on the exit text goes to the dialog's no-argument onViewClicked. Only the exit view gets a
 * listener, so it alone is kept for unbind to detach.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

/**
 * Binds the reconnect dialog's exit text, the three dots and the tip; exit goes to onViewClicked.
 */
public class GameReconnectedDialog_ViewBinding implements Unbinder {
  private GameReconnectedDialog target;

  private View reconnetExitTxView;

  @UiThread
  public GameReconnectedDialog_ViewBinding(GameReconnectedDialog target) {
    // The search starts from the dialog window's decor view, so the dialog's content must be set
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GameReconnectedDialog_ViewBinding(final GameReconnectedDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.reconnet_exit_tx, "field 'reconnetExitTx' and method 'onViewClicked'");
    target.reconnetExitTx = Utils.castView(view, R.id.reconnet_exit_tx, "field 'reconnetExitTx'", TextView.class);
    reconnetExitTxView = view;
    // The listener ignores which view was tapped, since only this one view uses it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    // The dots are bound as plain View with no type check, so a view of any type with these ids is
    // accepted.
    target.whitePoint1 = Utils.findRequiredView(source, R.id.white_point_1, "field 'whitePoint1'");
    target.whitePoint2 = Utils.findRequiredView(source, R.id.white_point_2, "field 'whitePoint2'");
    target.whitePoint3 = Utils.findRequiredView(source, R.id.white_point_3, "field 'whitePoint3'");
    target.tip = Utils.findRequiredViewAsType(source, R.id.tip, "field 'tip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameReconnectedDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw above instead of running the nulling
    // again.
    this.target = null;

    target.reconnetExitTx = null;
    target.whitePoint1 = null;
    target.whitePoint2 = null;
    target.whitePoint3 = null;
    target.tip = null;

    reconnetExitTxView.setOnClickListener(null);
    reconnetExitTxView = null;
  }
}
