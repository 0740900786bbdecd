/*
 * Connects the views of the BindMineActivity layout to the activity's fields and sends clicks on
 * three of them back to the activity. The constructor looks up each required id under source,
 * checks its type and stores it in target. The captcha button, bind button and tip text also get
 * debounced listeners, and each of them calls target.onViewClicked with the clicked view. unbind
 * undoes this once: it clears every field and removes the three listeners, and a second call
 * throws.
 */
package com.lanririo.guimi.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanririo.guimi.R;

public class BindMineActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which sets it to null; that null is how a second
     * unbind is detected.
     */
    private BindMineActivity target;
    /**
     * Kept only so unbind can take the listener off the same view; the same holds for the two
     * fields below.
     */
    private View captchBtnView;
    private View bindBtnView;
    private View tipTxtView;

    /**
     * source must contain every id used here, each with a matching view type. Utils throws for a
     * missing or mistyped view, and the quoted description names the field in the error.
     */
    @UiThread
    public BindMineActivity_ViewBinding(final BindMineActivity target, View source) {
        this.target = target;

        target.abmLayoutVerifyCode = Utils.findRequiredViewAsType(source, R.id.abm_layout_verify_code, "field 'abmLayoutVerifyCode'", LinearLayout.class);
        target.abmTvEditTitle = Utils.findRequiredViewAsType(source, R.id.abm_tv_edit_title, "field 'abmTvEditTitle'", TextView.class);
        target.abmEtWalletAddress = Utils.findRequiredViewAsType(source, R.id.abm_et_wallet_address, "field 'abmEtWalletAddress'", EditText.class);
        target.abmLayoutWalletAddress = Utils.findRequiredViewAsType(source, R.id.abm_layout_wallet_address, "field 'abmLayoutWalletAddress'", LinearLayout.class);
        target.abmLayoutMobile = Utils.findRequiredViewAsType(source, R.id.abm_layout_mobile, "field 'abmLayoutMobile'", LinearLayout.class);
        target.abmTvWalletAddressTips = Utils.findRequiredViewAsType(source, R.id.abm_tv_wallet_address_tips, "field 'abmTvWalletAddressTips'", TextView.class);
        target.telEditTxt = Utils.findRequiredViewAsType(source, R.id.tel_edit_txt, "field 'telEditTxt'", TextView.class);
        target.captchEditTxt = Utils.findRequiredViewAsType(source, R.id.captch_edit_txt, "field 'captchEditTxt'", EditText.class);
        View view;
        // Looked up once and cast separately because this view backs both a field and the click
        // method; the description names both for the error text.
        view = Utils.findRequiredView(source, R.id.get_captch_btn, "field 'getCaptchBtn' and method 'onViewClicked'");
        target.getCaptchBtn = Utils.castView(view, R.id.get_captch_btn, "field 'getCaptchBtn'", TextView.class);
        captchBtnView = view;
        // The debouncing base class drops clicks that arrive right after one another, so only the
        // first of them reaches onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.bind_btn, "field 'bindBtn' and method 'onViewClicked'");
        target.bindBtn = Utils.castView(view, R.id.bind_btn, "field 'bindBtn'", Button.class);
        bindBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.tip_txt, "field 'tipTxt' and method 'onViewClicked'");
        target.tipTxt = Utils.castView(view, R.id.tip_txt, "field 'tipTxt'", TextView.class);
        tipTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The activity is read into a local before the field is cleared, so the lines below can
        // still reach it.
        BindMineActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.abmLayoutVerifyCode = null;
        target.abmTvEditTitle = null;
        target.abmEtWalletAddress = null;
        target.abmLayoutWalletAddress = null;
        target.abmLayoutMobile = null;
        target.abmTvWalletAddressTips = null;
        target.telEditTxt = null;
        target.captchEditTxt = null;
        target.getCaptchBtn = null;
        target.bindBtn = null;
        target.tipTxt = null;

        // Removing the listeners drops the views' references to the anonymous classes, which hold
        // target.
        captchBtnView.setOnClickListener(null);
        captchBtnView = null;
        bindBtnView.setOnClickListener(null);
        bindBtnView = null;
        tipTxtView.setOnClickListener(null);
        tipTxtView = null;
    }
}
