/*
 * Lets the user move an amount out of their chain account to the bound wallet address. Each edit
 * of the amount field restarts a 200 ms timer that recomputes the fee shown in the tips text. The
 * button validates the amount, recomputes the fee once more and sends both through ChainProcess,
 * with transferInProgress blocking a second request until a callback clears it. When the bound
 * address is empty on create, on resume or on a BindeMineStatusChange event, a dialog offers to
 * open BindMineActivity. A return with result code 101 refreshes the chain account through
 * ChainPresenter.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.BindeMineStatusChange;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.presenter.ChainPresenter;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.util.NoteDialogUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.ChainAccountInfo;
import com.lanririo.guimi.vo.gson.AlCoinTransferNetInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlCoinTransferOutActvity extends BaseActionBarActivity {

  @BindView(R.id.ato_account)
  TextView tvAccount;
  @BindView(R.id.amount_edit_txt)
  EditText amountEditTxt;
  @BindView(R.id.btn)
  Button btn;
  @BindView(R.id.tips_txt)
  TextView tipsTxt;
  @BindView(R.id.ato_img_edit)
  ImageView atoImgEdit;

  ComDialog unbindDialog;
  /**
   * Captured once at construction; the balance check below reads this object, while the address
   * checks fetch a fresh one from AccountHandler each time.
   */
  ChainAccountInfo chainAccountInfo = AccountHandler.getInstance().getChainAccountInfo();
  ChainPresenter chainPresenter;
  ChainProcess chainProcess;
  /**
   * Last fee from calTransactionFee; null until a number has been entered, and left unchanged when
   * the field becomes empty or non-numeric.
   */
  BigDecimal transactionFee;
  // debounces fee recalculation while the amount is being typed
  CountDownTimer feeCalcTimer = new CountDownTimer(200L, 200L) {
    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {
      // Interval equals the total length, so onTick does nothing useful and the fee is computed
      // once per finished countdown.
      calTransactionFee();
    }
  };

  /**
   * Set before a transfer request is sent and cleared in each of the three callbacks.
   */
  boolean transferInProgress = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_transfer_out);
    ButterKnife.bind(this);
    // Paired with the unregister in onDestroy; events arrive at onWalletBindStatusChangeEvent.
    EventBus.getDefault().register(this);
    init();
    // Also checked in onResume, so both can run on first start; showUnbindWalletAddress skips show
    // while the dialog is already showing.
    if (TextUtils.isEmpty(AccountHandler.getInstance().getChainAccountInfo().getBindWalletAddress())) {
      showUnbindWalletAddress();
    } else {
      tvAccount.setText(AccountHandler.getInstance().getChainAccountInfo().getBindWalletAddress());
    }
    // setCompoundDrawables uses the drawable's existing bounds, so the logo is sized here to a 24
    // dp square first.
    Drawable drawable = getResources().getDrawable(R.drawable.ic_aif_logo);
    int imageHeight = Tools.dip2px(this, 24.0F);
    drawable.setBounds(0, 0, imageHeight, imageHeight);
    amountEditTxt.setCompoundDrawables(drawable, null, null, null);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (TextUtils.isEmpty(AccountHandler.getInstance().getChainAccountInfo().getBindWalletAddress())) {
      showUnbindWalletAddress();
    } else {
      tvAccount.setText(AccountHandler.getInstance().getChainAccountInfo().getBindWalletAddress());
    }
  }

  private void init() {
    iniTitleBar();
    amountEditTxt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {

        // Cancelling before starting restarts the countdown, so the fee is recomputed only after
        // typing pauses for 200 ms.
        feeCalcTimer.cancel();
        feeCalcTimer.start();
      }
    });
    // Runs once at start, when the field is empty, so the tips text shows a zero fee.
    calTransactionFee();
  }

  private void calTransactionFee() {
    try {
      String amount = amountEditTxt.getText().toString();
      // Empty or non-numeric text shows a zero fee without touching transactionFee.
      if (TextUtils.isEmpty(amount) || !StringUtils.isNumber(amount)) {
        tipsTxt.setText(String.format(getString(R.string.aif_transaction_fee_tips), "0"));
      } else {
        // fee is rounded up to four decimal places
        transactionFee = new BigDecimal(amount).multiply(new BigDecimal(AccountHandler.getInstance().getChainTransactionFee())).setScale(4, RoundingMode.CEILING);
        // Example: amount 1.2345 at a fee rate of 0.001 gives 0.0012345, which rounds up to
        // 0.0013; this value is shown here and later sent with the transfer.
        tipsTxt.setText(String.format(getString(R.string.aif_transaction_fee_tips), transactionFee + ""));
      }
    } catch (Exception e) {
      // Any exception while computing or formatting ends in a confirm dialog whose confirm button
      // closes the activity.
      NoteDialogUtils.showConfirm(this, "网络异常，请稍后再试", new ComDialog.OnCommonDialogClickListener() {
        @Override
        public void onCancelClick() {

        }

        @Override
        public void onConfirmClick() {
          finish();
        }
      });

    }
  }


  private void iniTitleBar() {
    getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    getTitleBar().display(TitleBar.MODE_BACK);
    getTitleBar().getTitleText().setText(getString(R.string.transfer_out));
  }

  void showUnbindWalletAddress() {

    // Built once and reused; cancel closes the activity, confirm opens BindMineActivity with
    // request code 100, the same as the edit icon.
    if (unbindDialog == null) {
      unbindDialog = new ComDialog(this, "未绑定钱包", "未绑定通用钱包地址，无法进行转账，是否绑定",
          0, true);
      unbindDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
        @Override
        public void onCancelClick() {
          finish();
        }

        @Override
        public void onConfirmClick() {
          Intent intent = new Intent(AlCoinTransferOutActvity.this, BindMineActivity.class);
          startActivityForResult(intent, 100);
        }
      });
    }
    if (!unbindDialog.isShowing()) {
      unbindDialog.show();
    }
  }

  @OnClick({R.id.btn, R.id.ato_img_edit})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.btn:
        try {
          String amount = amountEditTxt.getText().toString();
          // Example: "1.23456" splits into "1" and "23456"; five decimals are rejected. The -1
          // limit keeps a trailing empty part, so "5." passes this check.
          if (amount.contains(".")) {
            String[] strings = amount.split("\\.", -1);
            if (strings[1].length() > 4) {
              ToastUtil.show(this, "请确保转出金额小数点后只有四位小数");
              return;
            }
          }
          // A non-positive value is rejected here, and so is NaN, since NaN > 0 is false.
          if (!StringUtils.isNumber(amount) || !(Double.valueOf(amount) > 0)) {
            ToastUtil.show(this, "请输入合法的转出数目");
            return;
          }
          // The balance string comes from the object captured at construction, not from a fresh
          // AccountHandler lookup.
          if (Double.valueOf(amount) > Double.valueOf(chainAccountInfo.getBanlance())) {
            ToastUtil.show(this, "余额不足");
            return;
          }
          if (chainProcess == null) {
            chainProcess = new ChainProcess();
          }
          // Clicks while a request is pending are ignored without any message.
          if (!transferInProgress) {
            transferInProgress = true;
            calTransactionFee(); // the fee of the amount as it reads now, not of the last timer run
            chainProcess.alCoinTranferOut(AccountHandler.getInstance().getAccessToken(), amount,
                transactionFee + "",
                new NetSubscriber<AlCoinTransferNetInfo>(true, this) {
                  @Override
                  public void onFailed(String failedMsg) {
                    ToastUtil.show(AlCoinTransferOutActvity.this, failedMsg);
                    transferInProgress = false;
                  }

                  @Override
                  public void onFailed(Throwable e) {
                    transferInProgress = false;
                  }

                  @Override
                  public void onSuccess(AlCoinTransferNetInfo alCoinTransferNetInfo) {
                    transferInProgress = false;
                    ComDialog transferOutSuccessDialog = new ComDialog(AlCoinTransferOutActvity.this, getString(R.string.alcoin_transfer_out_success), getString(R.string.alcoin_transfer_out_success_warning),
                        0, false);
                    transferOutSuccessDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                      @Override
                      public void onCancelClick() {

                      }

                      @Override
                      public void onConfirmClick() {
                        // Opens the detail screen for the order id from the response, then closes
                        // this screen.
                        startActivity(AifTransactionDetailActivity.buildIntent(AlCoinTransferOutActvity.this, 4, alCoinTransferNetInfo.getResult().getOrder_id()));
                        finish();
                      }
                    });
                    // An exception from showing the dialog is ignored. The field is still cleared,
                    // which restarts the timer and resets the tips text to zero.
                    try {
                      transferOutSuccessDialog.show();
                    } catch (Exception e) {
                    }
                    amountEditTxt.setText("");
                  }
                });
          }

        } catch (Exception e) {
          // Parse errors and other exceptions only print a stack trace, and the user sees no
          // message.
          e.printStackTrace();
        }
        break;
      case R.id.ato_img_edit: {
        Intent intent = new Intent(this, BindMineActivity.class);
        startActivityForResult(intent, 100);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the result code is checked; requests from both the dialog and the edit icon use code
    // 100.
    if (resultCode == 101)
      geChainAccountInfo();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  private void geChainAccountInfo() {
    if (chainPresenter == null) {
      chainPresenter = new ChainPresenter();

    }
    chainPresenter.refreshChainAccount(this);
  }

  @Subscribe
  public void onWalletBindStatusChangeEvent(BindeMineStatusChange event) {
    if (TextUtils.isEmpty(AccountHandler.getInstance().getChainAccountInfo().getBindWalletAddress())) {
      showUnbindWalletAddress();
    } else {
      tvAccount.setText(AccountHandler.getInstance().getChainAccountInfo().getBindWalletAddress());
    }
  }
}
