/*
 * Moves a YueTiao start on to the coin check when confirmed; fragment must be assigned before
 * confirm is pressed.
 */
package com.lanririo.guimi.ui.fragments;

import com.lanririo.guimi.ui.widget.ComDialog;

class YueTiaoDialogListener implements ComDialog.OnCommonDialogClickListener {

    DiDiYueTiaoFragment fragment;

    @Override
    public void onCancelClick() {

    }

    @Override
    public void onConfirmClick() {
        fragment.startDiDiSecond();
    }
}
