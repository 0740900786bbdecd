/*
 * Binds GameExitDialog's five view fields from a view tree. Taps on the cancel and confirm texts
 * go to the dialog's onViewClicked, which receives the tapped view so it can tell the two apart.
 * Both buttons share one debouncing listener object. The button views are also kept privately so
 * unbind can detach that listener. Construction and unbind run on the UI thread, and unbind may be
 * called only once.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

/**
 * Binds the exit dialog's tip and buttons; cancel and confirm go to onViewClicked.
 */
public class GameExitDialog_ViewBinding implements Unbinder {
  private GameExitDialog target;

  private View gameExitCancelView;
  private View gameExitConfirmView;

  @UiThread
  public GameExitDialog_ViewBinding(GameExitDialog target) {
    // With no explicit root, the search starts at the dialog window's decor view, so the dialog's
    // content must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GameExitDialog_ViewBinding(final GameExitDialog target, View source) {
    this.target = target;

    View view;
    // A single listener serves both buttons; doClick forwards the clicked view, and its id decides
    // the action.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    };
    target.tipTxt = Utils.findRequiredViewAsType(source, R.id.tip_txt, "field 'tipTxt'", TextView.class);
    target.tipLayout = Utils.findRequiredViewAsType(source, R.id.tip_layout, "field 'tipLayout'", LinearLayout.class);
    // The view is fetched untyped first because it is kept twice: cast into the dialog's field,
    // and stored here for unbind.
    view = Utils.findRequiredView(source, R.id.game_exit_cancel, "field 'gameExitCancel' and method 'onViewClicked'");
    target.gameExitCancel = Utils.castView(view, R.id.game_exit_cancel, "field 'gameExitCancel'", TextView.class);
    gameExitCancelView = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.game_exit_confirm, "field 'gameExitConfirm' and method 'onViewClicked'");
    target.gameExitConfirm = Utils.castView(view, R.id.game_exit_confirm, "field 'gameExitConfirm'", TextView.class);
    gameExitConfirmView = view;
    view.setOnClickListener(click);
    target.buttonLayout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'buttonLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameExitDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipTxt = null;
    target.tipLayout = null;
    target.gameExitCancel = null;
    target.gameExitConfirm = null;
    target.buttonLayout = null;

    // Listeners are removed through the stored views, not the fields nulled above, so the views no
    // longer reach the dialog through their listener.
    gameExitCancelView.setOnClickListener(null);
    gameExitCancelView = null;
    gameExitConfirmView.setOnClickListener(null);
    gameExitConfirmView = null;
  }
}
