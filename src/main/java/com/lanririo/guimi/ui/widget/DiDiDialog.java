/*
 * Presents an incoming match order in a dialog. It shows the sender's avatar, nickname, gender and
 * order-type icon, plus an extra-gift line when there is one, and for most types it plays a
 * looping Lottie animation. Order type 1 instead shows the follow_info user in a taller layout,
 * with ignore and check-data labels and a follow-success message. The buttons call the optional
 * listener's ignoreOrder or action, then dismiss. Views are looked up in onCreate, so the fields
 * are null until the dialog is first shown.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lanririo.guimi.R;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.Userinfo;
import com.lanririo.guimi.vo.gson.DiDiOrder;
import com.lanririo.guimi.vo.manager.DiDiOrderManager;

public class DiDiDialog extends BaseDialog implements View.OnClickListener {

    TextView nicknameText;
    TextView msgBySenderText;
    TextView didiExtText;
    TextView didiFeeText;

    Button cancelButton;
    Button okButton;

    XAADraweeView headerImage;
    ImageView genderImage;
    ImageView typeImage;
    TextView followSuccessText;
    RelativeLayout contentLayout;
    LottieAnimationView bowenAnimation;

    private Context context;
    private DiDiOrder order;
    private OnDialogClickListener listener;

    public DiDiDialog(Context context, DiDiOrder didiOrder, OnDialogClickListener l) {
        super(context);
        this.context = context;
        this.order = didiOrder;
        this.listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_didi);
        // initView must run before initData and before the listeners are set, because both use the
        // fields it fills.
        initView();
        initData();
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void initView() {
        nicknameText = (TextView) findViewById(R.id.dd_tv_nickname);
        msgBySenderText = (TextView) findViewById(R.id.dd_tv_msg_by_sender);
        didiExtText = (TextView) findViewById(R.id.dd_tv_didi_ext);
        didiFeeText = (TextView) findViewById(R.id.dd_tv_didi_fee);
        cancelButton = (Button) findViewById(R.id.dc_dialog_btn_cancel);
        okButton = (Button) findViewById(R.id.dc_dialog_btn_ok);
        headerImage = (XAADraweeView) findViewById(R.id.laag_header);
        genderImage = (ImageView) findViewById(R.id.laag_gender);
        followSuccessText = (TextView) findViewById(R.id.dd_tv_didi_follow_success);
        contentLayout = (RelativeLayout) findViewById(R.id.dd_layout_content);
        typeImage = (ImageView) findViewById(R.id.dd_img_type);
        bowenAnimation = (LottieAnimationView) findViewById(R.id.dd_lottie_bowen);
    }

    private void initData() {
        String gender;
        String avator;
        String nick_name;
        int user_type;
        int is_vip;
        // The avatar shows default_avatar until loaded and has a white 3 dp border, converted to
        // pixels for this device.
        headerImage.setHierarchy(FrescoUtils.buildColoredBorderHierarchy(context.getResources(),
                R.drawable.default_avatar, R.color.white, Tools.dip2px(context, 3.0F)));
        // These values come from the order itself; order type 1 overwrites all five with the
        // follow_info values before anything is displayed.
        gender = order.getGender();
        avator = order.getAvatar();
        nick_name = order.getNick_name();
        user_type = order.getUser_type();
        is_vip = order.getIs_vip();

        msgBySenderText.setText("向你发起了远程匹配");
        String fee = order.getOrder_price();
        try {
            Integer.parseInt(fee);
        } catch (Exception e) {
        }
        // The fee line is hidden for every order type.
        didiFeeText.setVisibility(View.GONE);

        // The extra-gift line shows only when the total is positive; its text is the
        // didi_extra_gift string followed by extra_gift_info.
        if (order.getExtra_gift_total() > 0) {
            didiExtText.setText(context.getString(R.string.didi_extra_gift) + order.getExtra_gift_info());
            didiExtText.setVisibility(View.VISIBLE);
        } else {
            didiExtText.setVisibility(View.GONE);
        }

        followSuccessText.setVisibility(View.GONE);

        switch (order.getOrder_type()) {
            case 1: {
                // The cast requires the content layout's parent to be a LinearLayout; its height
                // is set to 250 dp in pixels.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                params.height = Tools.dip2px(context, 250.0F);
                contentLayout.setLayoutParams(params);

                // Type 1 orders must carry follow_info, since its fields are read with no null
                // check.
                DiDiOrder.FollowInfoBean followInfo = order.getFollow_info();
                gender = followInfo.getGender();
                nick_name = followInfo.getNick_name();
                avator = followInfo.getAvatar();
                user_type = followInfo.getUser_type();
                is_vip = followInfo.getIs_vip();

                cancelButton.setText(context.getString(R.string.ignore));
                okButton.setText(context.getString(R.string.check_data));
                msgBySenderText.setVisibility(View.GONE);
                didiExtText.setVisibility(View.GONE);
                didiFeeText.setVisibility(View.GONE);
                followSuccessText.setVisibility(View.VISIBLE);
                break;
            }
            case DiDiOrderManager.ORDER_TYPE_VOICE://语音匹配
                typeImage.setImageResource(R.drawable.didi_popup_voice);
                break;
            case DiDiOrderManager.ORDER_TYPE_VIDEO://视频匹配
                typeImage.setImageResource(R.drawable.didi_popup_video);
                break;
            // Type 5 shares the yuetiao icon; any type with no case here keeps the icon from the
            // layout.
            case DiDiOrderManager.ORDER_TYPE_YUETIAO://约调
            case 5:
                typeImage.setImageResource(R.drawable.didi_popup_yuetiao);
                break;
        }

        nicknameText.setText(Tools.formatNickname(context, nick_name, user_type, Userinfo.isVipOrAngel(is_vip)));
        // Only gender "1" gets the male icon; any other value, including null, shows the female
        // icon.
        genderImage.setImageResource("1".equals(gender) ? R.drawable.ic_didi_male : R.drawable.ic_didi_female);
        headerImage.setImageURI(avator);
        // Type 1 is the only type that skips the looping animation.
        if (order.getOrder_type() != 1) {
            bowenAnimation.setAnimation("didi_bowen.json");
            bowenAnimation.loop(true);
            bowenAnimation.playAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dc_dialog_btn_cancel:
                // The listener is optional; the dialog is dismissed whether or not one is set.
                if (listener != null) listener.ignoreOrder();
                dismiss();
                break;
            case R.id.dc_dialog_btn_ok:
                if (listener != null) listener.action();
                dismiss();
                break;
        }
    }

    public interface OnDialogClickListener {

        void ignoreOrder();

        void action();

    }
}
