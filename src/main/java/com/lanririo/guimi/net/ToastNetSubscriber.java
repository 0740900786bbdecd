/*
 * Base network subscriber that passes false to NetSubscriber and reports failures as toasts. A
 * thrown error shows the generic network-error string, and a message from the server is shown as
 * given.
 */
package com.lanririo.guimi.net;

import android.content.Context;

import com.lanririo.guimi.R;
import com.lanririo.guimi.util.ToastUtil;

/**
 * A NetSubscriber without a wait view that shows a failed request's message.
 */
public abstract class ToastNetSubscriber<T extends BaseInfoModel> extends NetSubscriber<T> {
    private final Context context;

    public ToastNetSubscriber(Context context) {
        super(false);
        this.context = context;
    }

    @Override
    public void onFailed(Throwable e) {
        ToastUtil.show(context, context.getString(R.string.network_error));
    }

    @Override
    public void onFailed(String errMessage) {
        ToastUtil.show(context, errMessage);
    }
}
