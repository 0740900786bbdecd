/*
 * Binds FeedChooseModeDialog's three text views, video, cancel and imgTex, into its fields and
 * routes their clicks to onViewClicked. The constructor looks each view up by id in the dialog's
 * window and fails if one is missing. unbind empties the fields and removes the click listeners,
 * and it may run only once.
 */
package com.lanririo.guimi.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

/**
 * ButterKnife binding for FeedChooseModeDialog: the three choices, each calling onViewClicked.
 */
public class FeedChooseModeDialog_ViewBinding implements Unbinder {
  private FeedChooseModeDialog target;

  private View videoView;
  private View cancelView;
  private View imgTexView;

  @UiThread
  public FeedChooseModeDialog_ViewBinding(FeedChooseModeDialog target) {
    // Looks the views up in the dialog window's decor view, so the dialog's content must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedChooseModeDialog_ViewBinding(final FeedChooseModeDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.video, "field 'video' and method 'onViewClicked'");
    target.video = Utils.castView(view, R.id.video, "field 'video'", TextView.class);
    videoView = view;
    // ButterKnife's debouncing listener drops a tap that comes in the same frame as an earlier
    // one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onViewClicked'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_tex, "field 'imgTex' and method 'onViewClicked'");
    target.imgTex = Utils.castView(view, R.id.img_tex, "field 'imgTex'", TextView.class);
    imgTexView = view;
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
    FeedChooseModeDialog target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.video = null;
    target.cancel = null;
    target.imgTex = null;

    // The views are kept in fields so their listeners can be detached here, dropping the
    // references to the dialog.
    videoView.setOnClickListener(null);
    videoView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    imgTexView.setOnClickListener(null);
    imgTexView = null;
  }
}
