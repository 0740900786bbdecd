/*
 * Shows one chain transaction. buildIntent puts a type and an id into the extras, onCreate reads
 * them back, asks ChainProcess for the detail, and handleData fills the views when the reply
 * arrives. The reply's own type field decides the layout: "1" hides the block with the address and
 * fee, and any other value shows that block. Both failure callbacks end in the same dialog, whose
 * confirm button closes the screen.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetExceptionHandler;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.util.NoteDialogUtils;
import com.lanririo.guimi.vo.gson.AifTransactionDetail;

public class AifTransactionDetailActivity extends BaseActionBarActivity {
    private int type;
    private String orderId;
    @BindView(R.id.aatd_tv_amount)
    TextView aatdTvAmount;
    @BindView(R.id.aatd_tv_status)
    TextView aatdTvStatus;
    @BindView(R.id.aatd_tv_trans_out_address)
    TextView aatdTvTransOutAddress;
    @BindView(R.id.aatd_tv_transaction_fee)
    TextView aatdTvTransactionFee;
    private AifTransactionDetail detail;
    @BindView(R.id.constraintLayout2)
    ConstraintLayout constraintLayout2;
    @BindView(R.id.aatd_tv_order_no)
    TextView aatdTvOrderNo;
    @BindView(R.id.aatd_tv_transaction_time)
    TextView aatdTvTransactionTime;

    /**
     * The extra keys "type" and "id" must match those read in getDataFromIntent.
     */
    public static Intent buildIntent(Context context, int type, String id) {
        Intent intent = new Intent(context, AifTransactionDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aif_transaction_detail);
        ButterKnife.bind(this);
        // Must run before the request below, which passes orderId and type.
        getDataFromIntent();
        new ChainProcess().getAifTransactionDetail(AccountHandler.getInstance().getAccessToken(), orderId, type, new NetSubscriber<AifTransactionDetail>(false) {
            @Override
            public void onFailed(String desc) {
                NoteDialogUtils.showConfirm(AifTransactionDetailActivity.this, "网络异常", new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onConfirmClick() {
                        AifTransactionDetailActivity.this.finish();
                    }
                });
            }

            @Override
            public void onFailed(Throwable error) {
                // Turns the throwable into a message and hands it to the string overload, so both
                // failure kinds show the same dialog.
                onFailed(NetExceptionHandler.handleException(error).message);
            }

            @Override
            public void onSuccess(AifTransactionDetail aifTransactionDetail) {
                detail = aifTransactionDetail;
                handleData();
            }
        });
        // Runs right after the request starts, without waiting for the asynchronous reply.
        initTitleBar();
    }

    /**
     * Relies on detail being set, which happens only in onSuccess just before this call.
     */
    void handleData() {
        aatdTvAmount.setText(detail.getResult().getAmount());
        aatdTvStatus.setText(detail.getResult().getStatus_msg());
        aatdTvOrderNo.setText(detail.getResult().getOrder_id());
        aatdTvTransactionTime.setText(detail.getResult().getCreate_time());
        // The type is compared as a string; a null or any value other than "1" falls to the
        // outgoing branch.
        if ("1".equals(detail.getResult().getType())) { // 转入
            aatdTvAmount.setText(detail.getResult().getAmount());
            constraintLayout2.setVisibility(View.GONE);
        } else {// 转出
            aatdTvAmount.setText(detail.getResult().getAmount());
            aatdTvTransOutAddress.setText(detail.getResult().getAddress());
            // The fee is shown with "AIC" appended, so a poundage of "0.01" reads "0.01AIC".
            aatdTvTransactionFee.setText(detail.getResult().getPoundage() + "AIC");
            constraintLayout2.setVisibility(View.VISIBLE);
        }
    }

    void initTitleBar() {
        getTitleBar().display(TitleBar.MODE_BACK);
        getTitleBar().getTitleText().setText(R.string.transaction_record);
        getTitleBar().getLeftButton().setOnClickListener(v -> finish());
    }

    void getDataFromIntent() {
        // A missing type extra gives 0, and a missing id extra leaves orderId null.
        type = getIntent().getIntExtra("type", 0);
        orderId = getIntent().getStringExtra("id");
    }
}
