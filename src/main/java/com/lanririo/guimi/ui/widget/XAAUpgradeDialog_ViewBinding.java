/*
 * Binds the upgrade dialog's views from a source view into the dialog's fields, and wires two
 * click views to its onViewClicked; unbind undoes both. The constructor runs first, and unbind
 * works only once, because it clears target and a second call then throws.
 */
package com.lanririo.guimi.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

/**
 * ButterKnife binding for XAAUpgradeDialog. Every view is required; the cancel and upgrade views
 * both call onViewClicked.
 */
public class XAAUpgradeDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private XAAUpgradeDialog target;

  /**
   * The click views are kept so unbind can take their listeners off again.
   */
  private View cancelView;
  private View upgradeView;

  @UiThread
  public XAAUpgradeDialog_ViewBinding(final XAAUpgradeDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the id is missing or the view is of another type; the quoted text names
    // the field in that error.
    target.upgradeProgressbar = Utils.findRequiredViewAsType(source, R.id.upgrade_progressbar, "field 'upgradeProgressbar'", ProgressBar.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
    target.upgradeContent = Utils.findRequiredViewAsType(source, R.id.upgrade_content, "field 'upgradeContent'", TextView.class);
    target.versionTxt = Utils.findRequiredViewAsType(source, R.id.version_txt, "field 'versionTxt'", TextView.class);
    // The view is looked up once, then cast into the field and given the listener, so the field
    // and the click handler share one view.
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onViewClicked'");
    target.cancelBtn = Utils.castView(view, R.id.cancel_btn, "field 'cancelBtn'", ImageView.class);
    cancelView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed on, so onViewClicked tells cancel from upgrade by the view it
        // receives.
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.upgrade_click_btn, "field 'upgradeClickBtn' and method 'onViewClicked'");
    target.upgradeClickBtn = Utils.castView(view, R.id.upgrade_click_btn, "field 'upgradeClickBtn'", TextView.class);
    upgradeView = view;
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
    XAAUpgradeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.upgradeProgressbar = null;
    target.contentLayout = null;
    target.upgradeContent = null;
    target.versionTxt = null;
    target.cancelBtn = null;
    target.upgradeClickBtn = null;

    // Removing the listeners drops the anonymous classes that still reach the dialog through
    // target.
    cancelView.setOnClickListener(null);
    cancelView = null;
    upgradeView.setOnClickListener(null);
    upgradeView = null;
  }
}
