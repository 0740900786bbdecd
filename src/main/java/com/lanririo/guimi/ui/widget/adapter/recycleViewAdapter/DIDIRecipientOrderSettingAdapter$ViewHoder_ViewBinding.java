/*
 * Fills the holder's status and text fields from a row view by id. Unbind nulls them and clears
 * target, so a second unbind throws.
 */
package com.lanririo.guimi.ui.widget.adapter.recycleViewAdapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

/**
 * Fills the settings row's status and text views from the row view; unbind clears them again.
 */
public class DIDIRecipientOrderSettingAdapter$ViewHoder_ViewBinding implements Unbinder {
  private DIDIRecipientOrderSettingAdapter.ViewHoder target;

  @UiThread
  public DIDIRecipientOrderSettingAdapter$ViewHoder_ViewBinding(
      DIDIRecipientOrderSettingAdapter.ViewHoder target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or not a TextView, and the quoted text names the
    // field in that error.
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DIDIRecipientOrderSettingAdapter.ViewHoder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.status = null;
    target.text = null;
  }
}
