package com.lanririo.guimi.ui;

/**
 * What BindPhonePresenter shows; the implementing screen is also its Context.
 */
public interface IBindPhoneView {
    void showTransferPhoneNumberError(String erroMsg);

    void showGettingCodes(int second);

    void showCutDownTimeOver();

    void showGetCodesFail(String erroMsg);

    void showGetCodesSuccess();

    void showConfirmBindPhone();

    void showBindPhoneFail(String erroMsg);

    void showBindPhoneSuccess(String successMsg);
}
