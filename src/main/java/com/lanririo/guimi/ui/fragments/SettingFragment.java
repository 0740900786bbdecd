/*
 * Shows the logged-in user's profile header above a list of menu rows, and handles logout,
 * sharing, the avatar change and per-row tip badges. onCreateView injects the views, then fills
 * the header from AccountHandler (initData), sets up the rows and collects the tagged ones in
 * itemViews (initView), and attaches click listeners (initEvent); the injection must come before
 * any of them. onResume re-reads the account over the network, and getTipInfo fetches tips that
 * setContentString shows per row by tag, comparing a server version with a version stored in
 * PrefUtils under that tag. A tap on a tagged row stores the server version, which clears that
 * row's badge. An avatar change runs header tap, photo picker, onActivityResult, crop, upload
 * (UploadPhotoResponseHandler) and then updateAvatar (UpdateResponseHandler), each step starting
 * the next.
 */
package com.lanririo.guimi.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xaa.csmall.ui.CsStagingMallActivity;
import com.xaa.library_csmall_api.util.CsMallConstant;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.AccountDao;
import com.lanririo.guimi.event.BindeMineStatusChange;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.net.SettingProcess;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.presenter.ChainPresenter;
import com.lanririo.guimi.processor.IAccountProcessor;
import com.lanririo.guimi.processor.ILoginProcessor;
import com.lanririo.guimi.processor.impl.AccountProcessor;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.processor.impl.LoginProcessor;
import com.lanririo.guimi.ui.AboutActivity;
import com.lanririo.guimi.ui.CommonSetActivity;
import com.lanririo.guimi.ui.CustomPhraseActivity;
import com.lanririo.guimi.ui.FeedBackNavigationActivity;
import com.lanririo.guimi.ui.GameLobbyActivity;
import com.lanririo.guimi.ui.GrowthCenterActivity;
import com.lanririo.guimi.ui.H5Activity;
import com.lanririo.guimi.ui.LoginActivity;
import com.lanririo.guimi.ui.ModuleFragmentActivity;
import com.lanririo.guimi.ui.MyJoyActivity;
import com.lanririo.guimi.ui.MyWalletActivity;
import com.lanririo.guimi.ui.RechargeCenterActivity;
import com.lanririo.guimi.ui.ServiceCenterNewActivity;
import com.lanririo.guimi.ui.SinaActivity;
import com.lanririo.guimi.ui.UserInfoActivity;
import com.lanririo.guimi.ui.widget.BottomDialog;
import com.lanririo.guimi.ui.widget.OnItemClickListener;
import com.lanririo.guimi.ui.widget.SelectPhotoView;
import com.lanririo.guimi.ui.widget.SimpleInfoItemView;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.DbUtil;
import com.lanririo.guimi.util.FileUtils;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.MTACountUtil;
import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.SubpackageChangeSpectialManager;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.Utils;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.vo.ChainAccountInfo;
import com.lanririo.guimi.vo.Result;
import com.lanririo.guimi.vo.Userinfo;
import com.lanririo.guimi.vo.gson.SettingTipsInfo;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every row's click itself and listens for key presses on the root view, so that the back
 * key can reach the photo picker.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, View.OnKeyListener {

    // 使用第三方照相机得到照片
    private Uri cropImageUri;
    /**
     * Root of the inflated layout, kept so the key listener and the injected views share one view
     * tree.
     */
    private View rootView;

    private ILoginProcessor loginProcessor;
    private IAccountProcessor accountProcessor;
    /**
     * Static, so every instance shares one API object; each onCreateView replaces it, and
     * share2WxWeb sends through whichever was created last.
     */
    public static IWXAPI wxApi;
    @ViewInject(R.id.fs_txt_aaName)
    private TextView nameText;
    @ViewInject(R.id.fs_txt_aaNum)
    private TextView numberText;
    @ViewInject(R.id.fs_view_toy)
    private SimpleInfoItemView toyItem;
    @ViewInject(R.id.fs_view_didi)
    private SimpleInfoItemView didiItem;
    @ViewInject(R.id.fs_view_feedback)
    private SimpleInfoItemView feedbackItem;
    @ViewInject(R.id.fs_view_share)
    private SimpleInfoItemView shareItem;
    @ViewInject(R.id.fs_view_about)
    private SimpleInfoItemView aboutItem;
    @ViewInject(R.id.fs_view_custom_phrase)
    private SimpleInfoItemView customPhraseItem;
    @ViewInject(R.id.au_setting_img_header)
    private XAADraweeView headerView;
    @ViewInject(R.id.fs_img_vip)
    private ImageView vipIcon;
    @ViewInject(R.id.layout_logout)
    private RelativeLayout logoutLayout;
    @ViewInject(R.id.setting_titlebar)
    private TitleBar titleBar;
    @ViewInject(R.id.layout_loading_tip)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.fs_view_mall)
    private SimpleInfoItemView mallItem;
    @ViewInject(R.id.fs_view_common)
    private SimpleInfoItemView commonItem;
    @ViewInject(R.id.fs_view_recharge_center)
    private SimpleInfoItemView rechargeItem;
    @ViewInject(R.id.fs_view_my_wallet)
    private SimpleInfoItemView walletItem;
    @ViewInject(R.id.fs_view_growth)
    private SimpleInfoItemView growthItem;
    @ViewInject(R.id.fs_view_help)
    private SimpleInfoItemView helpItem;
    @ViewInject(R.id.fs_view_info)
    private RelativeLayout infoLayout;
    @ViewInject(R.id.fs_view_vip)
    private SimpleInfoItemView serviceItem;
    @ViewInject(R.id.fs_view_wish)
    private SimpleInfoItemView stagingMallItem;
    @ViewInject(R.id.level)
    private TextView levelText;
    @ViewInject(R.id.diving)
    private TextView divingText;
    @ViewInject(R.id.fs_view_mall_line)
    private RelativeLayout mallLine;
    @ViewInject(R.id.fs_view_toy_line)
    private RelativeLayout toyLine;
    @ViewInject(R.id.fs_view_wish_line)
    private RelativeLayout wishLine;
    @ViewInject(R.id.layout_select_photo)
    private SelectPhotoView selectPhotoView;
    // 分享弹窗列表
    private BottomDialog shareDialog;
    private String text = "";

    //自己的信息
    private AccountInfo loginUser;
    // qq 分享
    private Tencent tencent;

    /**
     * Created lazily by getTipInfo and reused on later resumes; onDestroyView unsubscribes its
     * pending request.
     */
    public SettingProcess settingProcess;
    /**
     * Null until the first tip response arrives; setContentString and onClick skip all tip
     * handling while it is null.
     */
    SettingTipsInfo tipsInfo;

    /**
     * Rows whose tag is both the lookup key in the tip map and the PrefUtils key for the last
     * version seen; initView rebuilds this list.
     */
    List<SimpleInfoItemView> itemViews = new ArrayList<>();

    /**
     * Stores the tag in the arguments bundle under a fixed key string; nothing in this class reads
     * it back.
     */
    public static SettingFragment newInstance(String tag) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString("com.lanririo.guimi.ui.fragments.BaseFragmentActivity.tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both processors are created anew for each view, because onDestroyView cancels their
        // requests and nulls them.
        accountProcessor = new AccountProcessor(getActivity());
        loginProcessor = new LoginProcessor(getActivity());
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Fills every @ViewInject field from rootView; all view access below depends on this
        // having run first.
        ViewUtils.inject(this, rootView);
        // Paired with the unregister in onDestroyView, so each view lifetime registers exactly
        // once; EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        rootView.setOnKeyListener(this);

        // The app id is registered right after creation, before any share can call sendReq on this
        // object.
        wxApi = WXAPIFactory.createWXAPI(GuimiApplication.getInstance(), Define.wechatAppId);
        //将应用的appId注册到微信
        wxApi.registerApp(Define.wechatAppId);
        shareDialog = new BottomDialog(getActivity());
        logoutLayout.setOnClickListener(this);
        // Order matters: initView must run before anything calls setContentString, because it
        // fills itemViews and sets the row tags that the tip lookup uses.
        initData();
        initView();
        initEvent();
        initActionBar();
        // The preference defaults to true, so the recharge row shows unless it is switched off;
        // when hidden it stays in itemViews and still receives text.
        boolean showEnter = PrefUtils.getBoolean("show_recharge_entery", true);
        if (!showEnter){
            rechargeItem.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The account refresh over the network runs only while the fragment is visible, whereas
        // initData always redraws the header from the cached user.
        if (!isHidden()){
            initActionBar();
            refresh();
        }
        initData();
        //重置item小红点文字
        setContentString();
        getTipInfo();
        //获取链接钱包账户信息。
        if (AccountHandler.getInstance().getChainAccountInfo() == null){
            geChainAccountInfo();
        }
    }

    void getTipInfo(){
        if(settingProcess == null){
            settingProcess = new SettingProcess();
        }
        // Both failure callbacks are empty, so on error the previous tipsInfo, if any, keeps
        // driving the badges.
        settingProcess.getSettingTip(AccountHandler.getInstance().getAccessToken(), new NetSubscriber<SettingTipsInfo>(false) {
            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFailed(Throwable e) {

            }

            @Override
            public void onSuccess(SettingTipsInfo result) {
                tipsInfo = result;
                // setContentString and onClick read the result's map, and they read it only after
                // copyContent has run on it here.
                tipsInfo.getResult().copyContent();
                setContentString();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            initActionBar();
        }
    }

    /**
     * 初始化信息
     */
    void initData() {
        // Kept in a field because GetAccountHandler fills this same object in place and share URLs
        // read its number.
        loginUser = AccountHandler.getInstance().getLoginUser();
        nameText.setText(loginUser.getNickName());
        numberText.setText(GuimiApplication.getInstance().getString(R.string.aiai_number)
                + ": " + loginUser.getAiaiNum());
        nameText.setTextColor(
                Tools.getNameColor(getActivity(), loginUser.getUser_type(), Userinfo.isVipOrAngel(loginUser.getIsVip())));
        // The diving label shows only when the user's isDisPlay flag is false.
        divingText.setVisibility(AccountHandler.getInstance().getLoginUser().isDisPlay() ? View.GONE:View.VISIBLE);
        // A new rounded hierarchy is set on every call, so the placeholder must be set after it,
        // on the hierarchy now in use.
        headerView.setHierarchy(FrescoUtils.buildRoundedDpHierarchy(headerView.getContext(), 3));
        headerView.setImageURI(Uri.parse(AccountHandler.getInstance().getLoginUser().getAvartarUrl()));
        headerView.getHierarchy().setPlaceholderImage(R.drawable.fs_header_default_img);
        vipIcon.setVisibility(Userinfo.isVipOrAngel(loginUser.getIsVip()) ? View.VISIBLE : View.GONE);
        vipIcon.setImageResource(Userinfo.getSignResource(loginUser.getIsVip()));
        // Appending an empty string turns the level into text; if getLevel returns an int, a bare
        // int here would select TextView.setText(int) and be treated as a resource id.
        levelText.setText(AccountHandler.getInstance().getLoginUser().getLevel() + "");
    }

    void initActionBar() {
        // Resets the bar to title-only mode with every right-side control hidden; a result with
        // code 100 in onActivityResult makes the right button visible again.
        titleBar.display(TitleBar.MODE_TITLE);
        titleBar.getTitleText().setText(getActivity().getString(R.string.personal));
        titleBar.getLeftIcon().setVisibility(View.GONE);
        titleBar.getRightIcon().setVisibility(View.GONE);
        titleBar.getRightButton().setVisibility(View.GONE);
        titleBar.getRightButton().setOnClickListener(null);
    }

    @Override
    public void onDestroyView() {
        // Undoes what onCreateView set up: EventBus registration, the pending tip request and both
        // processors' requests; the processors are nulled, and onCreateView creates them again.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (settingProcess != null){
            settingProcess.unSubscriber();
        }
        if (loginProcessor != null) {
            loginProcessor.cancelRequests(true);
            loginProcessor = null;
        }
        if (accountProcessor != null) {
            ((AccountProcessor) accountProcessor).cancelRequests(true);
            accountProcessor = null;
        }
    }
    /**
     * For each tagged row with tip content: text_type 1 shows the tip always; any other text_type
     * shows it only while the server ver is above the version stored under the row's tag. A red
     * dot appears when type is 1 and ver is above the stored version. Example: ver 3, stored 2,
     * type 1, text_type 0 gives tip plus dot; once a tap stores 3, 3 > 3 is false, so both clear.
     */
    void setContentString(){
        if(tipsInfo != null){
            for(SimpleInfoItemView itemView:itemViews){
                String tag =(String) itemView.getTag();
                SettingTipsInfo.Content content = tipsInfo.getResult().map.get(tag);
                // A row with no entry in the map is left as it was, so text from an earlier pass
                // stays until content for its tag arrives.
                if(content != null){
                    itemView.getTvContent().setVisibility(View.VISIBLE);
                    if(content.getText_type() == 1){
                        itemView.getTvContent().setText(content.getTip());
                    }else{
                        // The stored version defaults to 0, so on a fresh install any ver of 1 or
                        // more counts as unseen.
                        if(content.getVer() > PrefUtils.getInt(tag, 0)){
                            itemView.getTvContent().setText(content.getTip());
                        }else{
                            itemView.getTvContent().setText("");
                        }
                    }
                    if(content.getType() == 1 && content.getVer() > PrefUtils.getInt(tag,0)){
                        // setCompoundDrawables draws a drawable at its own bounds, so bounds are
                        // set from its minimum size first, or the dot would draw with zero size.
                        Drawable nav_up = getResources().getDrawable(R.drawable.red_point);
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        itemView.getTvContent().setCompoundDrawables(null, null, nav_up, null);
                    }else{
                        itemView.getTvContent().setCompoundDrawables(null, null,null, null);
                    }
                }
            }
        }
        // Runs even without tips and overwrites any tip text written above for the recharge row,
        // which is tagged, with the coin count.
        rechargeItem.getTvContent().setText(AccountHandler.getInstance().getLoginUser().getAiaiCoins()+getString(R.string.aiai_coin));
        rechargeItem.getTvContent().setVisibility(View.VISIBLE);
        ChainAccountInfo chainAccountInfo = AccountHandler.getInstance().getChainAccountInfo();
        // Without a cached chain account the balance falls back to "0", so the row reads "0AIC"; a
        // balance of "12.5" gives "12.5AIC".
        String balance = chainAccountInfo!=null?chainAccountInfo.getBanlance():"0";
        walletItem.getTvContent().setText(String.format("%1$sAIC", balance));
        walletItem.getTvContent().setVisibility(View.VISIBLE);
    }

    /**
     * Configures every row and fills itemViews anew with each tagged row. The wallet and custom
     * phrase rows get no tag, so they never show tips.
     */
    void initView(){
        // Cleared first because initView also runs again from onActivityResult, and without this
        // each rerun would append duplicate rows.
        itemViews.clear();
        //充值中心
        rechargeItem.getItmeImag().setVisibility(View.VISIBLE);
        rechargeItem.getItmeImag().setImageResource(R.drawable.fs_recharge_center_img);
        rechargeItem.setItemMsg(getActivity().getString(R.string.recharge_center),"");
        rechargeItem.setClickAble(true);
        rechargeItem.setTitleColorBlack();
        rechargeItem.setSettingFragmentStyle();
        rechargeItem.setTag("recharge");
        itemViews.add(rechargeItem);

        //我的钱包
        walletItem.getItmeImag().setVisibility(View.VISIBLE);
        walletItem.getItmeImag().setImageResource(R.drawable.my_wallet);
        walletItem.setItemMsg(getString(R.string.my_wallet),"");
        walletItem.setClickAble(true);
        walletItem.setTitleColorBlack();
        walletItem.setSettingFragmentStyle();

        //客服中心
        serviceItem.getItmeImag().setVisibility(View.VISIBLE);
        serviceItem.getItmeImag().setImageResource(R.drawable.fs_service_center_img);
        serviceItem.setItemMsg(getActivity().getString(R.string.service_center),"");
        serviceItem.setClickAble(true);
        serviceItem.setSettingFragmentStyle();
        serviceItem.setTitleColorBlack();
        serviceItem.setTag("service_center");
        itemViews.add(serviceItem);
        //成长中心
        growthItem.getItmeImag().setVisibility(View.VISIBLE);
        growthItem.getItmeImag().setImageResource(R.drawable.fs_growth_center_image);
        growthItem.setItemMsg(getActivity().getString(R.string.growth_center),"");
        growthItem.setClickable(true);
        growthItem.setSettingFragmentStyle();
        growthItem.setTitleColorBlack();
        growthItem.setTag("growth_cneter");
        itemViews.add(growthItem);
        //游戏

        if (PrefUtils.getBoolean("show_game_lobby_switch", false)) {
            if (SubpackageChangeSpectialManager.getInstance().isChannelAllowed(getActivity())){
                mallItem.setVisibility(View.VISIBLE);
            }else{
                mallItem.setVisibility(View.GONE);
            }
            mallLine.setVisibility(View.VISIBLE);
        } else {
            mallItem.setVisibility(View.GONE);
            mallLine.setVisibility(View.GONE);
        }
        // The game row is styled, tagged and added to itemViews whether or not it is visible.
        mallItem.getItmeImag().setVisibility(View.VISIBLE);
        mallItem.getItmeImag().setImageResource(R.drawable.fs_game_img);
        mallItem.setItemMsg(getActivity().getString(R.string.game),"");
        mallItem.setClickAble(true);
        mallItem.setSettingFragmentStyle();
        mallItem.setTag("game");
        itemViews.add(mallItem);
        mallItem.setTitleColorBlack();

        //儿粉魔玩
        boolean showES = PrefUtils.getBoolean("show_toy_switch", true);
        if(showES){
            toyItem.getItmeImag().setVisibility(View.VISIBLE);
            toyItem.setItemMsg(getString(R.string.my_toy_setting),"");
            toyItem.setClickAble(true);
            toyItem.setSettingFragmentStyle();
            toyItem.getItmeImag().setImageResource(R.drawable.fs_toy);
            toyItem.setTag("my_joy");
            itemViews.add(toyItem);
            toyLine.setVisibility(View.VISIBLE);
        }else{
            toyItem.setVisibility(View.GONE);
            toyLine.setVisibility(View.GONE);
        }

        didiItem.getItmeImag().setVisibility(View.VISIBLE);
        didiItem.setItemMsg(getString(R.string.didi_match),"");
        didiItem.setClickAble(true);
        didiItem.setSettingFragmentStyle();
        didiItem.getItmeImag().setImageResource(R.drawable.ic_didi);
        didiItem.setTag("didi");
        itemViews.add(didiItem);
        //通用设置
        commonItem.getItmeImag().setVisibility(View.VISIBLE);
        commonItem.setSettingFragmentStyle();
        commonItem.getItmeImag().setImageResource(R.drawable.fs_setting_img);
        commonItem.setItemMsg(getActivity().getString(R.string.common),"");
        commonItem.setClickAble(true);
        commonItem.setTitleColorBlack();

        // Defaults to true; the platform check then decides whether the row shows, while its
        // separator follows only the switch.
        if (PrefUtils.getBoolean("show_instalment_mall_switch", true)) {
            if (SubpackageChangeSpectialManager.getInstance().isPlatformAllowed(getActivity())){
                stagingMallItem.setVisibility(View.VISIBLE);
            }else{
                stagingMallItem.setVisibility(View.GONE);
            }
            wishLine.setVisibility(View.VISIBLE);
        } else {
            stagingMallItem.setVisibility(View.GONE);
            wishLine.setVisibility(View.GONE);
        }

        commonItem.setTag("setting");
        itemViews.add(commonItem);

        //心愿
        stagingMallItem.getItmeImag().setVisibility(View.VISIBLE);
        stagingMallItem.getItmeImag().setImageResource(R.drawable.ic_setting_wish);
        stagingMallItem.setItemMsg("分期商城", "");
        stagingMallItem.setClickAble(true);
        stagingMallItem.setSettingFragmentStyle();
        stagingMallItem.setTitleColorBlack();
        stagingMallItem.setTag("staging_mall");
        itemViews.add(stagingMallItem);
        //帮助与反馈
        helpItem.getItmeImag().setVisibility(View.VISIBLE);
        helpItem.getItmeImag().setImageResource(R.drawable.fs_help_img);
        helpItem.setItemMsg(getActivity().getString(R.string.person_help),"");
        helpItem.setSettingFragmentStyle();
        helpItem.setClickAble(true);
        helpItem.setTitleColorBlack();
        helpItem.setTag("help");
        itemViews.add(helpItem);
        //建议
        feedbackItem.getItmeImag().setVisibility(View.VISIBLE);
        feedbackItem.getItmeImag().setImageResource(R.drawable.fs_feedback_img);
        feedbackItem.setItemMsg(getString(R.string.feedback),"");
        feedbackItem.setSettingFragmentStyle();
        feedbackItem.setClickAble(true);
        feedbackItem.setTitleColorBlack();
        feedbackItem.setTag("feedback");
        itemViews.add(feedbackItem);
        //share
        shareItem.getItmeImag().setVisibility(View.VISIBLE);
        shareItem.getItmeImag().setImageResource(R.drawable.fs_share_img);
        shareItem.setItemMsg(getString(R.string.share),"");
        shareItem.setSettingFragmentStyle();
        shareItem.setClickAble(true);
        shareItem.setTitleColorBlack();
        shareItem.setTag("share");
        itemViews.add(shareItem);

        //关于
        aboutItem.getItmeImag().setVisibility(View.VISIBLE);
        aboutItem.getItmeImag().setImageResource(R.drawable.fs_about_img);
        aboutItem.setItemMsg(getActivity().getString(R.string.about),"");
        aboutItem.setSettingFragmentStyle();
        aboutItem.setClickAble(true);
        aboutItem.setTitleColorBlack();
        aboutItem.setTag("about");
        itemViews.add(aboutItem);
        // About is the last visible row, so its divider is hidden; INVISIBLE still keeps the
        // divider's space.
        aboutItem.findViewById(R.id.viic_line).setVisibility(View.INVISIBLE);

        //常用语
        customPhraseItem.setItemMsg(GuimiApplication.getInstance().getString(R.string.custom_phrase), "");
        customPhraseItem.setClickAble(true);
        customPhraseItem.setTitleColorBlack();
        customPhraseItem.setVisibility(View.GONE);

    }

    /**
     * Every row and the header share this fragment as click listener; onClick tells them apart by
     * view id.
     */
    void initEvent(){
        rechargeItem.setOnClickListener(this);
        walletItem.setOnClickListener(this);
        mallItem.setOnClickListener(this);
        serviceItem.setOnClickListener(this);
        growthItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        commonItem.setOnClickListener(this);
        stagingMallItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        customPhraseItem.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        toyItem.setOnClickListener(this);
        didiItem.setOnClickListener(this);
        headerView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Most cases just start a screen; logout is handled by the if after the switch, and the
        // tip bookkeeping at the end runs after every click.
        switch (v.getId()) {
            case R.id.fs_view_info: {//个人信息
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                getActivity().startActivity(intent);
            }
            break;
            case R.id.fs_view_recharge_center:{//充值中心
                Intent intent = new Intent(getActivity(), RechargeCenterActivity.class);
                // Marks where the recharge screen was opened from, using a literal source label.
                intent.putExtra("source", "我");
                startActivity(intent);
            }
            break;
            case R.id.fs_view_my_wallet: //我的钱包
                startActivity(new Intent(getActivity(), MyWalletActivity.class));
                break;
            case R.id.fs_view_vip: {//客服中心
                Intent intent = new Intent(getActivity(), ServiceCenterNewActivity.class);
                getActivity().startActivity(intent);
            }
            break;
            case R.id.fs_view_growth: {//成长中心
                Intent intent = new Intent(getActivity(), GrowthCenterActivity.class);
                getActivity().startActivity(intent);
            }
            break;
            case R.id.fs_view_mall: {
                Intent intent = new Intent(getActivity(), GameLobbyActivity.class);
                getActivity().startActivity(intent);
            }
            break;
            case R.id.fs_view_wish: {
                // Static field set before the mall activity starts, so that screen reads the
                // current user's id.
                CsMallConstant.externalId = AccountHandler.getInstance().getLoginUser().getCsUid();//云商城externalId
                Intent intent = new Intent(getActivity(), CsStagingMallActivity.class);
                getActivity().startActivity(intent);
                MTACountUtil.trackStagingMallEntry(getContext(), "我");
            }
            break;
            case R.id.fs_view_toy: {
                startActivity(new Intent(getActivity(), MyJoyActivity.class));
            }
            break;
            case R.id.fs_view_didi:
                startActivity(ModuleFragmentActivity.buildIntent(1,getContext()));
                break;
            case R.id.fs_view_common: {
                Intent intent = new Intent(getActivity(), CommonSetActivity.class);
                getActivity().startActivity(intent);
            }
            break;
            case R.id.fs_view_help: {
                Intent intent = new Intent(getActivity(), H5Activity.class);
                intent.putExtra("title", getString(R.string.help));
                intent.putExtra("to_url", Tools.getHelpUrl());
                getActivity().startActivity(intent);
            }
            break;
            case R.id.fs_view_feedback: {
                Intent intent = new Intent(getActivity(), FeedBackNavigationActivity.class);
                getActivity().startActivity(intent);
            }
            break;
            case R.id.fs_view_share: {
                // The dialog object is reused, but title, text, layout, menu and click handler are
                // set again on every tap before it is shown.
                shareDialog.title("分享获好礼")
                        .desc("现在分享注册成功即可获得丰厚奖励！\n")
                        .layout(BottomDialog.LINEAR)
                        .orientation(LinearLayout.VERTICAL)
                        .inflateMenu(R.menu.menu_share)
                        .itemClick(new OnItemClickListener() {
                            @Override
                            public void click(com.lanririo.guimi.vo.Item item) {
                                // A switch on a String compares with equals, so each case must
                                // match a title in R.menu.menu_share exactly; a title no case
                                // matches does nothing and leaves the dialog open.
                                switch (item.getTitle()) {
                                    case "微博": { //微博
                                        Intent intent = new Intent(getActivity(), SinaActivity.class);
                                        getActivity().startActivity(intent);
                                        shareDialog.dismiss();
                                    }
                                    break;
                                    case "微信": {//微信
                                        share2Wx(true);
                                        shareDialog.dismiss();
                                    }
                                    break;
                                    case "朋友圈": {//朋友圈
                                        share2Wx(false);
                                        shareDialog.dismiss();
                                    }
                                    break;
                                    case "QQ": { //QQ
                                        // A new Tencent instance is created for each QQ share,
                                        // from the app id and the application context.
                                        tencent = Tencent.createInstance(Define.qqAppId, getActivity().getApplication());
                                        ShareListener listener = new ShareListener();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("req_type", 1);//图文分享
                                        bundle.putString("title", getShareTitle());//标题
                                        bundle.putString("summary", getShareDesc());//描述
                                        bundle.putString("targetUrl", getShareUrl());
                                        bundle.putString("imageUrl", getShareIcon());
                                        tencent.shareToQQ(getActivity(), bundle, listener);
                                        shareDialog.dismiss();
                                    }
                                    break;
                                    case "QQ空间": {//qq空间
                                        // Same as the QQ case except that the bundle carries cflag
                                        // instead of req_type.
                                        tencent = Tencent.createInstance(Define.qqAppId, getActivity().getApplication());
                                        ShareListener listener = new ShareListener();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("cflag", 1);
                                        bundle.putString("title", getShareTitle());//标题
                                        bundle.putString("summary", getShareDesc());//描述
                                        bundle.putString("targetUrl", getShareUrl());
                                        bundle.putString("imageUrl", getShareIcon());
                                        tencent.shareToQQ(getActivity(), bundle, listener);
                                        shareDialog.dismiss();
                                    }
                                    break;
                                    default:
                                }
                            }
                        }).show();
            }
            break;
            case R.id.fs_view_about: {//关于
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                getActivity().startActivity(intent);
            }
            break;
            case R.id.au_setting_img_header:
                // show returns a Uri that is kept for the camera path; onActivityResult crops from
                // it when REQUEST_CAMERA returns.
                cropImageUri = selectPhotoView.show(this);
                break;
            case R.id.fs_view_custom_phrase: {//常用语
                Intent intent = new Intent(getActivity(), CustomPhraseActivity.class);
                getActivity().startActivity(intent);
            }
            break;
            default:
                break;
        }

        // Logout sends the server request with a handler that ignores the reply, clears local
        // state, opens the login screen, and broadcasts an exit that spares LoginActivity; the
        // token is read before the local logout call.
        if (v.getId() == R.id.layout_logout) {//退出登录
            String accessToken = AccountHandler.getInstance().getAccessToken();
            loginProcessor.logout(new JsonHttpResponseHandler(), accessToken);
            AccountHandler.getInstance().logout(getActivity());
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            //退出应用
            Intent ir = new Intent("com.lanririo.guimi.action.APP_EXIT");
            ir.putExtra("ignore_activitys", new String[]{"LoginActivity"});
            getActivity().sendBroadcast(ir);
        }
        // Rows without a tag, or with no tip for it, skip this; for others the current server
        // version is saved, e.g. ver 3 stored under "help", so the next setContentString hides
        // that row's dot.
        String tag = (String) v.getTag();
        if(StringUtils.isNotEmpty(tag) && tipsInfo != null && tipsInfo.getResult().map.get(tag) != null){
            PrefUtils.putInt(tag,tipsInfo.getResult().map.get(tag).getVer());
            setContentString();//设置之后刷新小红点
        }

    }

    /**
     * The share texts come from preferences and fall back to literal defaults.
     */
    String getShareTitle() {
        return PrefUtils.getString("share_title", "小爱爱分享的标题");
    }

    String getShareDesc() {
        return PrefUtils.getString("share_desc", "小爱爱分享的描述");
    }

    /**
     * Defaults to an empty string; share2Wx hands this value to the image pipeline as the image
     * URI.
     */
    String getShareIcon() {
        return PrefUtils.getString("share_icon", "");
    }
    /**
     * The user's number is appended to the preferred URL prefix; with no prefix stored, the URL is
     * just that number.
     */
    String getShareUrl(){
        return PrefUtils.getString("share_url", "") + loginUser.getAiaiNum();
    }
    // 分享到微信好友或朋友圈
    public void share2Wx(final boolean toSession) {
        // The thumbnail must be decoded before anything is sent, so the WeChat request is built
        // inside the callback; the UI-thread executor lets it touch the activity.
        Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(getShareIcon()),
                getActivity()).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // You can use the bitmap in only limited ways
                // No need to do any cleanup.
                if (getActivity().isFinishing()) return;
                if (bitmap == null) return;
                Bitmap bmp = Bitmap.createBitmap(bitmap);
                share2WxWeb(toSession, bmp);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // No cleanup required here
                Log.i("SettingShare", "freso下载图片失败");
            }
        }, UiThreadImmediateExecutorService.getInstance());

    }

    private void share2WxWeb(final boolean toSession, Bitmap bmp) {
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = getShareUrl();
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = getShareTitle();
        msg.description = getShareDesc();
        msg.setThumbImage(bmp);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is the transaction id, which differs between taps made
        // in different milliseconds.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // true sends to a chat session, false to the timeline; onClick passes false for the
        // moments menu item.
        req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the Tencent SDK first, so QQ share results reach a
        // ShareListener before the branches below run.
        Tencent.onActivityResultData(requestCode, resultCode, data, new ShareListener());
        // Code 100 re-runs initView and shows the title bar's right
        // button, which UpdateResponseHandler hides again on success.
        if (100 == requestCode && resultCode == Activity.RESULT_OK) {//其他个人信息更新
            titleBar.getRightButton().setVisibility(View.VISIBLE);
            initView();
        } else if (requestCode == Crop.REQUEST_PICK && resultCode == Activity.RESULT_OK) {//获取图库图片待裁剪
            // The gallery returns the picked image in the result intent.
            beginCrop(data.getData());
        } else if (requestCode == SelectPhotoView.REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {//启动相机待裁剪
            // The camera returns no data, so the crop starts from the Uri saved when the picker
            // was shown.
            beginCrop(cropImageUri);
        } else if (requestCode == Crop.REQUEST_CROP) {//剪图完成
            // Runs for every crop result code; handleCrop decides between success, error and
            // cancel.
            handleCrop(resultCode, data);
        }
    }

    /**
     * Starting the crop with this fragment sends its result back to onActivityResult as
     * Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri outputUri = FileUtils.getCropOutputUri(getActivity());
        Crop.of(source, outputUri).asSquare().start(getActivity(), this);
    }

    /**
     * On success the cropped file and the user id go out as a signed upload; on Crop.RESULT_ERROR
     * the error message is toasted; a cancel does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // 取得裁剪后的图片
            Uri tempUri = Crop.getOutput(result);
            AccountInfo mUserAccount = AccountHandler.getInstance().getLoginUser();
            RequestParams params = new RequestParams();
            // If the cropped file is missing, a toast is shown, but userId is still added and the
            // params are still signed and sent.
            try {
                File file = new File(tempUri.getPath());
                params.put("FILE_UPLOAD", file, "image/png");
            } catch (FileNotFoundException e) {
                ToastUtil.show(getActivity(), getResources().getString(R.string.file_not_found));
            }
            params.put("userId", mUserAccount.getUserId());
            // Result.sign receives the params only after both fields have been added.
            Result.sign(getActivity(), params);
            accountProcessor.uploadAvatar(params, new UploadPhotoResponseHandler());
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the back key is passed to the photo picker, which decides whether it is consumed;
        // other keys return false and are not consumed.
        return keyCode == KeyEvent.KEYCODE_BACK?selectPhotoView.onKeyDown(keyCode,event):false;
    }

    private void refresh() {
        // The reply goes to GetAccountHandler, which updates loginUser and redraws the header.
        accountProcessor.getAccountInfo(new GetAccountHandler(getActivity()),AccountHandler.getInstance().getAccessToken());
    }
    @Subscribe
    public void bindeMineStatusChange(BindeMineStatusChange event){
        ChainAccountInfo chainAccountInfo = AccountHandler.getInstance().getChainAccountInfo();
        String balance = chainAccountInfo != null?chainAccountInfo.getBanlance():"0";
        walletItem.getTvContent().setText(String.format("%1$sAIC", balance));
    }
    ChainPresenter chainPresenter;
    /**
     * The presenter is created once and reused on later resumes that still find no chain account.
     */
    private void geChainAccountInfo(){
        if (chainPresenter == null){
            chainPresenter = new ChainPresenter();
        }
        chainPresenter.refreshChainAccount(getActivity());
    }
    /**
     * On ret 0 with a result it fills loginUser in place, replaces the stored account row, updates
     * AccountHandler and redraws the header; a nonzero ret with errormsg shows that text.
     */
    class GetAccountHandler extends NativeJsonHttpResponseHandler {
        public GetAccountHandler(Context ctx) {
            super(ctx);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode,headers,response);
            try {
                if (response.has("ret") && response.getInt("ret") == 0) {//正常成功
                    if (response.has("result")) {
                        AccountDao.fillAccountInfo(response.getJSONObject("result"), loginUser);
                        //复位当前绑定的用户
                        DbUtils db = DbUtil.getDbUtils();
                        // All stored AccountInfo rows are deleted before the save, so the table
                        // ends up holding only this user.
                        db.deleteAll(AccountInfo.class);
                        db.saveBindingId(loginUser);
                        //更新
                        AccountHandler.getInstance().setLoginUser(loginUser);
                        initData();
                    }
                } else if (response.has("errormsg")) {//执行错误的相应处理
                    ToastUtil.show(getActivity(), response.getString("errormsg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("BaseFragment", "GetAccountHandler方法的json参数转换错误");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode,headers,throwable,errorResponse);
        }
    }

    /**
     * 上传图片的响应
     */
    class UploadPhotoResponseHandler extends JsonHttpResponseHandler {
        int retCode;
        /**
         * The fragment is captured when the handler is created, so the callbacks reach its views
         * and processor.
         */
        SettingFragment fragment = SettingFragment.this;

        @Override
        public void onStart() {
            // The loading overlay shows while the upload runs, and onFinish hides it.
            fragment.loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                retCode = response.getInt("ret");
                if (retCode == 0) {
                    JSONObject result = response.getJSONObject("result");
                    String url = result.getString("faceUrl");

                    AccountInfo mUserAccount = AccountHandler.getInstance().getLoginUser();
                    mUserAccount.setAvartarUrl(url);
                    DbUtils db = DbUtil.getDbUtils();
                    try {
                        db.saveOrUpdate(mUserAccount);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    fragment.initData();
                    // The second request shows the loading overlay again through
                    // UpdateResponseHandler.onStart.
                    fragment.accountProcessor.updateAvatar(new UpdateResponseHandler(), AccountHandler.getInstance().getAccessToken(), url);
                } else {
                    onFailure(statusCode, headers, "", null);
                }
            } catch (JSONException e) {
                onFailure(statusCode, headers, "", e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            ToastUtil.show(fragment.getActivity(), fragment.getActivity().getString(R.string.error_image_upload));
        }

        @Override
        public void onFinish() {
            fragment.loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * All three callbacks are empty, so QQ share results, errors and cancels are ignored.
     */
    private class ShareListener implements IUiListener {
        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * 更新账户信息的响应
     */
    class UpdateResponseHandler extends JsonHttpResponseHandler {
        int retCode;
        SettingFragment fragment = SettingFragment.this;

        @Override
        public void onStart() {
            // Shows the same overlay the upload used, and onFinish hides it again.
            fragment.loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                retCode = response.getInt("ret");
                if (retCode == 0) {
                    // 保存数据库成功
                    AccountInfo mUserAccount = AccountHandler.getInstance().getLoginUser();
                    DbUtil.getDbUtils().saveOrUpdate(mUserAccount);

                    fragment.titleBar.getRightButton().setVisibility(View.GONE);
                } else {
                    ToastUtil.show(fragment.getActivity(), ErrorProcessor.getErrorMessage(fragment.getActivity(), response));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(fragment.getActivity(), fragment.getActivity().getString(R.string.error_change_info));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            ToastUtil.show(fragment.getActivity(), Define.defineTips5);
        }

        @Override
        public void onFinish() {
            fragment.loadingLayout.setVisibility(View.GONE);
        }
    }
}
