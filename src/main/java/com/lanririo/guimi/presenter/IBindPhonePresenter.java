/*
 * Presenter contract for phone binding: request a captcha, then bind the phone with that code.
 */
package com.lanririo.guimi.presenter;

public interface IBindPhonePresenter {
    void requestCaptcha(String phone, int captchaType);

    void bindPhone(String newPwd, String phone, String code);
}
