/*
 * Binds GameHallActivity's four TextView fields (exit, rule, voice and text) from a view tree. A
 * tap on any of them goes to the activity's onViewClicked with the tapped view. All four share one
 * debouncing listener. Each view is also kept privately so unbind can clear its listener after
 * nulling the activity's fields. A second call to unbind throws.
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
 * Binds the game hall's four texts; each tap goes to onViewClicked through a debouncing listener.
 */
public class GameHallActivity_ViewBinding implements Unbinder {
  private GameHallActivity target;

  private View exitTxView;
  private View ruleTxView;
  private View voiceBtnView;
  private View txtBtnView;

  /**
   * The caller supplies the root to search, and every bound id must lie under it or construction
   * throws.
   */
  @UiThread
  public GameHallActivity_ViewBinding(final GameHallActivity target, View source) {
    this.target = target;

    View view;
    // Debouncing drops a tap that arrives before the previous one's handling has let the listener
    // re-enable, so a quick double tap on any of these views runs onViewClicked once.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    };
    view = Utils.findRequiredView(source, R.id.exit_tx, "field 'exitTx' and method 'onViewClicked'");
    target.exitTx = Utils.castView(view, R.id.exit_tx, "field 'exitTx'", TextView.class);
    exitTxView = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.rule_tx, "field 'ruleTx' and method 'onViewClicked'");
    target.ruleTx = Utils.castView(view, R.id.rule_tx, "field 'ruleTx'", TextView.class);
    ruleTxView = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.voice_btn, "field 'voiceBtn' and method 'onViewClicked'");
    target.voiceBtn = Utils.castView(view, R.id.voice_btn, "field 'voiceBtn'", TextView.class);
    voiceBtnView = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.txt_btn, "field 'txtBtn' and method 'onViewClicked'");
    target.txtBtn = Utils.castView(view, R.id.txt_btn, "field 'txtBtn'", TextView.class);
    txtBtnView = view;
    view.setOnClickListener(click);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameHallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.exitTx = null;
    target.ruleTx = null;
    target.voiceBtn = null;
    target.txtBtn = null;

    // These private copies stay valid after the activity's fields are nulled above, which is why
    // listeners are cleared through them.
    exitTxView.setOnClickListener(null);
    exitTxView = null;
    ruleTxView.setOnClickListener(null);
    ruleTxView = null;
    voiceBtnView.setOnClickListener(null);
    voiceBtnView = null;
    txtBtnView.setOnClickListener(null);
    txtBtnView = null;
  }
}
