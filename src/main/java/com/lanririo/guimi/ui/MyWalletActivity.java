/*
 * Shows the user's chain wallet: the balance and locked amount, transfer-in and transfer-out
 * buttons, and image entries for the lock storehouse, game, wish and member pages. onCreate
 * registers with EventBus, binds the views, sets up the title bar and the clickable tip, and
 * requests a remote config. The config reply stores the transaction fee, download URL and lock
 * configs, and decides which entry images and which activity banner appear. Each onResume asks
 * ChainPresenter to refresh the account, redraws from whatever ChainAccountInfo AccountHandler
 * holds at that moment, and prompts for phone binding when none is stored. The two event
 * subscribers redraw the same views when a bind status changes, and onDestroy unregisters.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.BindWalletStatusChangeEvent;
import com.lanririo.guimi.event.BindeMineStatusChange;
import com.lanririo.guimi.net.ChainProcess;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.presenter.ChainPresenter;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.ApkDownloadUtils;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.NoteDialogUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.vo.ChainAccountInfo;
import com.lanririo.guimi.vo.gson.ChainDevicePlayerConfigInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyWalletActivity extends BaseActionBarActivity implements View.OnClickListener {
    @BindView(R.id.tip_txt)
    TextView tipTxt;
    @BindView(R.id.amount_txt)
    TextView amountTxt;
    @BindView(R.id.into_btn)
    Button intoBtn;
    @BindView(R.id.transfer_out_btn)
    Button transferOutBtn;
    @BindView(R.id.amw_img_lock_storehouse)
    ImageView amwImgLockStorehouse;
    @BindView(R.id.amw_img_game)
    ImageView amwImgGame;
    @BindView(R.id.amw_img_wish)
    ImageView amwImgWish;//愿望
    @BindView(R.id.amw_img_vip)
    ImageView amwImgVip;
    @BindView(R.id.amw_tv_lock_amount)
    TextView amwTvLockAmount;
    @BindView(R.id.amw_image_activity)
    XAADraweeView amwImageActivity;

    /**
     * Captured from AccountHandler when the activity is constructed and may be null. setBindStatus
     * reassigns it on every call, so it follows the handler's latest value.
     */
    ChainAccountInfo chainAccountInfo = AccountHandler.getInstance().getChainAccountInfo();
    /**
     * Created lazily on the first resume and reused on later resumes.
     */
    ChainPresenter chainPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events posted while the
        // activity is in the background still update its views.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_wallet);
        // Must run before init, because init and the lines below read the bound view fields, which
        // are null until binding.
        ButterKnife.bind(this);

        init();
        // Only these three images and the lock storehouse image (wired in init) route to onClick.
        // The two buttons reach onViewClicked through the generated binding instead.
        amwImgGame.setOnClickListener(this);
        amwImgVip.setOnClickListener(this);
        amwImgWish.setOnClickListener(this);
    }


    private void init() {
        iniTitleBar();
        setSpanTip();
        setBottomModifyTip();
        amwImgLockStorehouse.setOnClickListener(this);
        getConfigInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        geChainAccountInfo();
        setBindStatus();
        // Checked on every resume, so the dialog comes back each time the user returns without a
        // bound phone. Cancel closes the wallet, and Confirm opens BindPhoneActivity, after which
        // the next resume checks again.
        if (!StringUtils.isNotEmpty(AccountHandler.getInstance().getLoginUser().getBindPhone())) {
            ComDialog comDialog = new ComDialog(this, "绑定手机号", "您尚未绑定手机号，为了账户安全请绑定手机号。", 0, true);
            comDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                @Override
                public void onCancelClick() {
                    finish();
                }

                @Override
                public void onConfirmClick() {
                    startActivity(new Intent(MyWalletActivity.this, BindPhoneActivity.class));
                }
            });
            comDialog.show();
        }
    }

    /**
     * Leaves the previous texts untouched when the handler has no account info.
     */
    private void setBindStatus() {
        chainAccountInfo = AccountHandler.getInstance().getChainAccountInfo();
        if (chainAccountInfo != null) {
            String amount = "0";
            if (null != chainAccountInfo) {
                amount = chainAccountInfo.getBanlance();
            }
                amountTxt.setText("" + amount);
            String lockedAmount = "0";
            if (chainAccountInfo != null) {
                lockedAmount = chainAccountInfo.getLockedAmount();
            }
            // Exact string comparison: "0" hides the locked-amount text, while a value such as
            // "0.00" shows it. This visibility also decides where the lock storehouse image leads
            // in onClick.
            if (lockedAmount.equals("0")) {
                amwTvLockAmount.setVisibility(View.INVISIBLE);
            } else {
                amwTvLockAmount.setVisibility(View.VISIBLE);
                amwTvLockAmount.setText(getString(R.string.locking_storehouse) + "  " + lockedAmount);
            }
        }
    }

    private void iniTitleBar() {
        getTitleBar().display(TitleBar.MODE_BACK_DETAIL);
        getTitleBar().getTitleText().setText(R.string.my_wallet);
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right title button opens the transfer detail list.
        getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyWalletActivity.this, AlCoinTransferDetailActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Makes the last four characters of the tip clickable, opening BindMineActivity. For a
     * 20-character tip the span covers positions 16 to 20, so the tip text must be at least four
     * characters long.
     */
    private void setSpanTip() {
        SpannableString spanText = new SpannableString(tipTxt.getText());
        int x = spanText.length();
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                Intent intent = new Intent(MyWalletActivity.this, BindMineActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);    //不显示下划线
                ds.setColor(getResources().getColor(R.color.new_primary));
            }
        }, x - 4, x, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipTxt.setText(spanText);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod, and the
        // transparent highlight hides the press colour.
        tipTxt.setMovementMethod(LinkMovementMethod.getInstance());
        tipTxt.setHighlightColor(getResources().getColor(R.color.transparent));
    }

    private void setBottomModifyTip() {

    }

    @OnClick({R.id.into_btn, R.id.transfer_out_btn})
    public void onViewClicked(View view) {
        // Both buttons need wallet info. Without it a notice is shown and neither transfer screen
        // opens.
        if (AccountHandler.getInstance().getChainAccountInfo() == null) {
            NoteDialogUtils.showNotice(this, "未获取到钱包信息，请退出重试");
            return;
        }
        switch (view.getId()) {
            case R.id.into_btn:
                startActivity(new Intent(this, AlCoinIntoActivity.class));
                break;
            case R.id.transfer_out_btn:

                startActivity(new Intent(this, AlCoinTransferOutActvity.class));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.amw_img_lock_storehouse:
                //存在锁仓列表就跳转
                if (amwTvLockAmount.getVisibility() == View.VISIBLE) {
                    startActivity(new Intent(this, LockStoreHouseActivity.class));
                } else {//不存在锁仓列表跳添加锁仓
                    startActivity(new Intent(this, AddLockStorehouseActivity.class));
                }
                break;
            //游戏
            case R.id.amw_img_game:
                // Each entry passes its own index to WalletSkipPageActivity.buildIntent: 0 for
                // game, 1 for wish, 2 for vip.
                startActivity(WalletSkipPageActivity.buildIntent(this, 0));
                break;
            //愿望
            case R.id.amw_img_wish:
                startActivity(WalletSkipPageActivity.buildIntent(this, 1));
                break;
            //vip
            case R.id.amw_img_vip:
                startActivity(WalletSkipPageActivity.buildIntent(this, 2));
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //收到钱包绑定状态变化的通知 刷新页面
    @Subscribe
    public void onWalletBindStatusChangeEvent(BindWalletStatusChangeEvent e) {
        setSpanTip();
        setBottomModifyTip();
        setBindStatus();
        // Any exception here, for example when the account info is null, is swallowed, so the
        // balance keeps what setBindStatus left.
        try {
            amountTxt.setText(AccountHandler.getInstance().getChainAccountInfo().getBanlance());
        } catch (Exception ex) {

        }
    }

    private void geChainAccountInfo() {
        if (chainPresenter == null) {
            chainPresenter = new ChainPresenter();
        }
        chainPresenter.refreshChainAccount(this);

    }

    /**
     * Both failure callbacks are empty. On failure the entry images keep their layout visibility,
     * and lockConfigs and the fee are not updated.
     */
    private void getConfigInfo() {
        ChainProcess process = new ChainProcess();

        process.getChainConfigInfo(AccountHandler.getInstance().getAccessToken(), new NetSubscriber<ChainDevicePlayerConfigInfo>(false, this) {
            @Override
            public void onFailed(String msg) {
            }

            @Override
            public void onFailed(Throwable e) {

            }

            @Override
            public void onSuccess(ChainDevicePlayerConfigInfo chainDevicePlayerConfigInfo) {
                hanldeConfigMsg(chainDevicePlayerConfigInfo);
            }
        });
    }

    /**
     * 0 means the bottom images have not been sized yet. See resetBottomImageWidth.
     */
    int bottomImageWidth = 0;
    /**
     * Static, so it is shared by all instances and readable from other classes. It is null until
     * the first successful config reply, and each later reply overwrites it.
     */
    public static List<ChainDevicePlayerConfigInfo.ResultBean.LockConfigBean> lockConfigs;

    /**
     * Entries can only make images visible, never hide them. Names other than game, wish and
     * member are ignored, and a repeated name just sets the same visibility again.
     */
    void hanldeConfigMsg(ChainDevicePlayerConfigInfo config) {
        AccountHandler.getInstance().setChainTransactionFee(config.getResult().getTransaction_fee());
        ApkDownloadUtils.downloadUrl = config.getResult().getAndroid_download_url();
        resetBottomImageWidth();
        lockConfigs = config.getResult().getLock_config();
        //如果存在入口配置
        if (config.getResult().getEntry() != null) {
            for (int i = 0, n = config.getResult().getEntry().size(); i < n; i++) {

                //根据返回的参数显示对应模块
                if ("game".equals(config.getResult().getEntry().get(i).getName())) {
                    amwImgGame.setVisibility(View.VISIBLE);
                } else if ("wish".equals(config.getResult().getEntry().get(i).getName())) {
                    amwImgWish.setVisibility(View.VISIBLE);
                } else if ("member".equals(config.getResult().getEntry().get(i).getName())) {
                    amwImgVip.setVisibility(View.VISIBLE);
                }
            }
        }
        // With no activity object the banner's visibility is left as it was. With an empty image
        // URL it is hidden.
        if (config.getResult().getActivity() != null) {
             if(!TextUtils.isEmpty(config.getResult().getActivity().getImage())){
                 amwImageActivity.setVisibility(View.VISIBLE);
                amwImageActivity.setHierarchy(FrescoUtils.buildOptionalHierarchy(getResources(),0));
                amwImageActivity.setImageURI(Uri.parse(config.getResult().getActivity().getImage()));
                // The listener reads the detail URL from this reply's config when the banner is
                // tapped.
                amwImageActivity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(H5Activity.buildSimpleIntent(MyWalletActivity.this, "活动", config.getResult().getActivity().getDetail_url()));
                    }
                });
            }else{
                 amwImageActivity.setVisibility(View.GONE);
             }
        }
    }

    void resetBottomImageWidth() {
        // Sizes the images only once: after a non-zero width is stored, later calls do nothing.
        // Before the first layout the width is still 0 and the images keep their layout weights.
        if (bottomImageWidth == 0 && amwImgGame.getWidth() > 0) {
            bottomImageWidth = amwImgGame.getWidth();
            // Keeps a 330:270 aspect ratio with integer division. A width of 330 gives a height of
            // 270, 660 gives 540, and 300 gives 81000 / 330 = 245.
            int h = bottomImageWidth * 270 / 330;
            // The cast assumes the parent is a LinearLayout. Weight 0 makes the fixed width take
            // effect instead of the weighted share, and all three images get the game image's
            // width.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) amwImgGame.getLayoutParams();
            lp.width = bottomImageWidth;
            lp.weight = 0;
            lp.height = h;
            amwImgGame.setLayoutParams(lp);
            // Only the game image gets FIT_CENTER, and the other two keep their layout scale type.
            amwImgGame.setScaleType(ImageView.ScaleType.FIT_CENTER);


            lp = (LinearLayout.LayoutParams) amwImgWish.getLayoutParams();
            lp.width = bottomImageWidth;
            lp.height = h;
            lp.weight = 0;
            amwImgWish.setLayoutParams(lp);

            lp = (LinearLayout.LayoutParams) amwImgVip.getLayoutParams();
            lp.width = bottomImageWidth;
            lp.height = h;
            lp.weight = 0;
            amwImgVip.setLayoutParams(lp);
        }
    }

    @Subscribe
    public void onWalletBindStatusChangeEvent(BindeMineStatusChange e) {
        // Unlike the wallet bind event, this one only redraws the balance and locked amount,
        // leaving the tip alone.
        setBindStatus();

    }
}
