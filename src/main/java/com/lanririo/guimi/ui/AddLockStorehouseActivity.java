/*
 * Lets the user lock part of their chain balance for one of several lock periods. initView fills
 * the period grid from the list cached in MyWalletActivity.lockConfigs, or starts getLockTimeList
 * to fetch it when that cache is null or empty, and notifies the adapter when the fetch succeeds.
 * A confirm click checks the typed amount, shows requestDialog and sends the amount with the
 * selected period's lock id, while the submitting flag holds back a second send until a reply
 * arrives. On success the returned balance and locked total are written into the shared chain
 * account info, and a dialog then closes the screen.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.ui.widget.adapter.LockStorehouseTimeAdapter;
import com.lanririo.guimi.util.NoteDialogUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.gson.ChainDevicePlayerConfigInfo;
import com.lanririo.guimi.vo.gson.ConfirmLockStorehouseInfo;

import java.util.ArrayList;
import java.util.List;

public class AddLockStorehouseActivity extends BaseActionBarActivity {
    /**
     * Renders lockConfigs as grid cells and reports the chosen cell through getSelectPos, which
     * the confirm click reads.
     */
    LockStorehouseTimeAdapter lockTimeAdapter;
    /**
     * Cleared and refilled in place rather than reassigned, so the adapter built over this same
     * list object sees every refill after notifyDataSetChanged.
     */
    List<ChainDevicePlayerConfigInfo.ResultBean.LockConfigBean> lockConfigs = new ArrayList<>();
    @BindView(R.id.aals_tv_charge_num)
    EditText aalsTvChargeNum;
    @BindView(R.id.aals_tv_usable_num)
    TextView aalsTvUsableNum;
    @BindView(R.id.aals_rl_lock_storehouse_num)
    RelativeLayout aalsRlLockStorehouseNum;
    @BindView(R.id.aals_select_item)
    GridView aalsSelectItem;
    @BindView(R.id.aals_ll_select_lock_storehouse_time)
    LinearLayout aalsLlSelectLockStorehouseTime;
    @BindView(R.id.aals_tv_lock_storehouse_tips)
    TextView aalsTvLockStorehouseTips;
    @BindView(R.id.aals_bt_confirm)
    Button aalsBtConfirm;
    /**
     * Static snapshot of the balance taken in initView; the "all" button copies this value, not a
     * fresh read.
     */
    static String balance;
    /**
     * Adapter position read on each confirm click; it is used only when it is below
     * lockConfigs.size().
     */
    private int selectPos;
    @BindView(R.id.aals_refresh)
    SmartRefreshLayout aalsRefresh;
    @BindView(R.id.aals_tv_all_lock)
    TextView aalsTvAllLock;

    ChainProcess chainProcess;
    /**
     * Set just before the lock request and reset in every callback, so taps made while a request
     * is pending fail the guard in onViewClicked.
     */
    Boolean submitting = false;
    /**
     * Read once when the activity object is created and used by the lock request, whereas
     * getLockTimeList reads the token again at call time.
     */
    String accessToken = AccountHandler.getInstance().getAccessToken();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lock_storehouse);
        // Binding must come before initView, which reads and writes the bound views.
        ButterKnife.bind(this);
        initView();
        iniTitleBar();
        isNeedHideKeyboardAuto = true;
    }

    private void iniTitleBar() {

        getTitleBar().display(TitleBar.MODE_BACK);
        getTitleBar().getTitleText().setText(R.string.lock_storehouse);
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {

        List<String> contents = new ArrayList<>();
        contents.add("温馨提示：");
        // Highlights each string in contents wherever it appears inside the tips text.
        aalsTvLockStorehouseTips.setText(Tools.highlightKeywords(this, new SpannableString(getResources().getString(R.string.lock_storehouse_tips)), contents, 0));
        chainProcess = new ChainProcess();
        // The fetch is asynchronous, so on that path the adapter starts out empty and is filled
        // later by onSuccess.
        if (MyWalletActivity.lockConfigs!=null && MyWalletActivity.lockConfigs.size()>0){
            lockConfigs.clear();
            lockConfigs.addAll(MyWalletActivity.lockConfigs);
        }else {
            getLockTimeList();
        }
        lockTimeAdapter = new LockStorehouseTimeAdapter(lockConfigs, this);
        aalsSelectItem.setAdapter(lockTimeAdapter);

        lockTimeAdapter.notifyDataSetChanged();
        // The same balance is shown below with a label; the field stays as it is after a
        // successful lock because the screen then closes.
        balance = AccountHandler.getInstance().getChainAccountInfo().getBanlance();
        aalsTvUsableNum.setText("可用余额：" + AccountHandler.getInstance().getChainAccountInfo().getBanlance());
        // Places the cursor after any text already in the amount field.
        aalsTvChargeNum.setSelection(aalsTvChargeNum.getText().length());
        // Both pull-to-refresh and load-more are switched off, so the refresh layout does not fire
        // either action.
        aalsRefresh.setEnableRefresh(false);
        aalsRefresh.setEnableLoadMore(false);
    }

    /**
     * Requests the chain config, stores its lock_config list as the shared cache in
     * MyWalletActivity, copies it into the local list and refreshes the grid; a failure that
     * carries a message shows a long toast.
     */
    public void getLockTimeList() {
        chainProcess.getChainConfigInfo(AccountHandler.getInstance().getAccessToken(), new NetSubscriber<ChainDevicePlayerConfigInfo>(false) {
            @Override
            public void onFailed(String desc) {
                Toast.makeText(AddLockStorehouseActivity.this, desc, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailed(Throwable error) {

            }

            @Override
            public void onSuccess(ChainDevicePlayerConfigInfo info) {
                MyWalletActivity.lockConfigs = info.getResult().getLock_config();
                AddLockStorehouseActivity.this.lockConfigs.clear();
                lockConfigs.addAll(MyWalletActivity.lockConfigs);
                lockTimeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * One handler serves five views, but only the all-lock and confirm ids have cases; clicks on
     * the other three do nothing.
     */
    @OnClick({R.id.aals_tv_usable_num, R.id.aals_tv_lock_storehouse_tips, R.id.aals_bt_confirm, R.id.aals_tv_all_lock,R.id.aals_tv_charge_num})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.aals_tv_all_lock:
                // For example, a balance of "12.5" fills the field with "12.5" and the next line
                // puts the cursor after the "5".
                aalsTvChargeNum.setText(balance);
                aalsTvChargeNum.setSelection(aalsTvChargeNum.getText().length());
                break;
            case R.id.aals_bt_confirm:
                selectPos = lockTimeAdapter.getSelectPos();
                // No period to lock for while the periods have not come.
                if (!submitting && selectPos < lockConfigs.size()) {
                    // Checks run in this order: empty text, text that does not parse as a number,
                    // more than four decimal places, then a value of zero; each failure shows a
                    // message and sends nothing.
                    String amount = aalsTvChargeNum.getText().toString();
                    if (amount.length() != 0) {
                        double dou;
                        try {
                            dou = Double.parseDouble(aalsTvChargeNum.getText().toString());
                        } catch (NumberFormatException ex) {
                            Toast.makeText(AddLockStorehouseActivity.this, "请输入有效的锁仓数目", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (amount.contains(".")) {
                            // The limit of -1 keeps a trailing empty part, so "3." splits into "3"
                            // and "" and index 1 always exists; "1.23456" has five decimals and is
                            // rejected, while "1.2345" passes.
                            if (amount.split("\\.", -1)[1].length()>4) {
                                ToastUtil.show(this, "请确保转入数目小数点后只有四位小数");
                                return;
                            }
                        }
                        // Catches inputs such as "0" or "0.0000", which pass the earlier checks
                        // but parse to zero.
                        if (dou == 0) {
                            Toast.makeText(AddLockStorehouseActivity.this, "请输入有效的锁仓数目", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The dialog cannot be dismissed by touching outside it while the request
                        // runs.
                        requestDialog.show();
                        requestDialog.setCanceledOnTouchOutside(false);
                        submitting = true;
                        // Sends the amount exactly as typed, not the parsed double, so "1.50" goes
                        // out as "1.50"; the lock id is taken from MyWalletActivity.lockConfigs at
                        // selectPos.
                        chainProcess.ConfirmLockStorehouseNum(accessToken, amount, MyWalletActivity.lockConfigs.get(selectPos).getLock_id(), new NetSubscriber<ConfirmLockStorehouseInfo>(false, this) {
                            @Override
                            public void onFailed(String desc) {
                                // A failure with a message closes the progress dialog and asks the
                                // user to confirm; confirm closes the screen, cancel keeps it
                                // open.
                                AddLockStorehouseActivity.this.requestDialog.dismiss();
                                NoteDialogUtils.showConfirm(AddLockStorehouseActivity.this, "锁仓失败", new ComDialog.OnCommonDialogClickListener() {
                                    @Override
                                    public void onCancelClick() {

                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        finish();
                                    }
                                });

                                // Cleared so the user can try again after the failure dialog.
                                submitting = false;
                            }

                            @Override
                            public void onFailed(Throwable error) {
                                // A failure given as a throwable only dismisses the progress
                                // dialog and re-enables submitting, with no message to the user.
                                AddLockStorehouseActivity.this.requestDialog.dismiss();
                                submitting = false;
                            }

                            @Override
                            public void onSuccess(ConfirmLockStorehouseInfo info) {
                                submitting = false;
                                AddLockStorehouseActivity.this.requestDialog.dismiss();

                                // Writes the server's new balance and locked total into the shared
                                // account info so that other screens reading it see the updated
                                // figures.
                                AccountHandler.getInstance().getChainAccountInfo().setBanlance(info.getResult().getBalance_coin());
                                AccountHandler.getInstance().getChainAccountInfo().setLockedAmount(info.getResult().getLocked_total());
                                // The dialog cannot be cancelled by a touch or the back key, so
                                // the user has to press its button to leave; both the confirm
                                // handler and the dismiss listener then call finish.
                                ComDialog dialog = new ComDialog(AddLockStorehouseActivity.this, "提示", "锁仓成功", 0, false);
                                dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                                    @Override
                                    public void onCancelClick() {

                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        finish();
                                    }
                                });
                                dialog.setOnDismissListener(dialog1 -> {
                                    finish();
                                });
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        });
                    } else {
                        Toast.makeText(AddLockStorehouseActivity.this, "请输入有效的锁仓数目", Toast.LENGTH_LONG).show();
                    }
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
