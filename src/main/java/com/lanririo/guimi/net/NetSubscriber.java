/*
 * Base subscriber for server calls that return BaseInfoModel subclasses. It shows a waiting
 * indicator on subscribe, routes each response by its ret field to onSuccess, the onFailed
 * overloads or the account-conflict screen, and clears the indicator on completion or error. The
 * indicator is a supplied LoadingLayout or, failing that, a LoadingDialog built from the Context.
 */
package com.lanririo.guimi.net;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.AccountConflictDialogActivity;
import com.lanririo.guimi.ui.widget.LoadingDialog;
import com.lanririo.guimi.ui.widget.LoadingLayout;

import rx.Subscriber;

public abstract class NetSubscriber<T extends BaseInfoModel> extends Subscriber<T> {

    /**
     * Set only when a response carries the success ret; onCompleted reads it to decide whether to
     * hide the LoadingLayout.
     */
    boolean isSuccess = false;
    boolean isShowNetWaitView = true;
    Context mContext;
    LoadingDialog dialog;
    LoadingLayout loadingView;

    public NetSubscriber(Context context) {
        this.mContext = context;
    }

    public NetSubscriber(LoadingLayout loadingView) {
        this.loadingView = loadingView;
    }

    public NetSubscriber(boolean isShowNetWaitView) {
        this.isShowNetWaitView = isShowNetWaitView;
    }
    public NetSubscriber(boolean isShowNetWaitView, Context context) {
        this.isShowNetWaitView = isShowNetWaitView;
        this.mContext = context;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs on the thread that calls subscribe, before subscribeOn moves the request elsewhere,
        // so the dialog path needs subscribe to be called from the main thread.
        if(isShowNetWaitView){
            if(loadingView != null){
                loadingView.onLoading();
            } else if(mContext != null){
                dialog = new LoadingDialog(mContext,mContext.getString(R.string.is_requesting));
                dialog.show();
            }
        }
    }

    @Override
    public void onCompleted() {
        if(isShowNetWaitView){
            if(loadingView != null){
                // After a failed or conflicting response isSuccess is still false, so the
                // LoadingLayout is not hidden here, while the dialog is dismissed whatever the
                // outcome.
                if(isSuccess){
                    loadingView.onHide();
                }
            } else if(dialog != null){
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onNext(T model) {
        if (model.ret == BaseInfoModel.NET_RET_KEY_FAITURE) {
            switch (model.errorcode) {
                // These two error codes open AccountConflictDialogActivity and call no onFailed
                // overload.
                case 4017:
                case 4026:
                    Intent intent = new Intent(GuimiApplication.getInstance(), AccountConflictDialogActivity.class);
                    // Needed because the activity is started from the application object rather
                    // than from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GuimiApplication.getInstance().startActivity(intent);
                    break;
                default:
                    // Both overloads run for every other failure code; the code-taking one does
                    // nothing unless overridden.
                    onFailed(model.errormsg);
                    onFailed(model.errorcode,model.errormsg);
                    break;
            }
        } else if (model.ret == BaseInfoModel.NET_RET_KEY_SUCCESSFUL) {
            isSuccess = true;
            onSuccess(model);
        } else {
            onFailed("未知错误");
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // 处理并取消过度等待的动画
        if(loadingView != null){
            loadingView.onHide();
        }
        if(dialog != null){
            dialog.dismiss();
        }
        // A ResponseException's message field goes to the string overload; any other throwable
        // goes to the Throwable overload.
        if (e instanceof ResponseException) {
            onFailed(((ResponseException) e).message);
        } else {
            Log.i("RetrofitTest","NetSubscriber 获取数据失败");
            onFailed(e);
        }
    }

    /**
     * 访问失败
     */
    public abstract void onFailed(Throwable e);

    /**
     * 返回失败信息
     */
    public abstract void onFailed(String errMessage);

    /**
     * 返回失败码及失败信息
     */
    public  void onFailed(int errorCode, String errorMessage){}

    /**
     * 返回成功
     */
    public abstract void onSuccess(T model);
}
