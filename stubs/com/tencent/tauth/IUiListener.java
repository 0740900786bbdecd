// Stand-in for the QQ connect SDK's IUiListener (the SDK is not served): the app's share callback.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
