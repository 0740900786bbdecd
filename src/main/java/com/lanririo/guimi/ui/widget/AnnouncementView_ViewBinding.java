/*
 * Binds AnnouncementView's two fields to views found by id under source; findRequiredViewAsType
 * fails if an id is missing or has another view type. unbind clears both fields and drops the
 * target.
 */
package com.lanririo.guimi.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

public class AnnouncementView_ViewBinding implements Unbinder {
  private AnnouncementView target;

  @UiThread
  public AnnouncementView_ViewBinding(AnnouncementView target, View source) {
    this.target = target;

    target.contentTxt = Utils.findRequiredViewAsType(source, R.id.content_txt, "field 'contentTxt'", TextView.class);
    target.icNotice = Utils.findRequiredViewAsType(source, R.id.ic_notice, "field 'icNotice'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnouncementView target = this.target;
    // Because target is cleared below, a second call to unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentTxt = null;
    target.icNotice = null;
  }
}
