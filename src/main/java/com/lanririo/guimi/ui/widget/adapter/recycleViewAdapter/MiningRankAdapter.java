/*
 * Drives a mining screen laid out as one header followed by a ranking list. When the header holder
 * for position 0 is created, its three ring images, status text and speed layout are also stored
 * in fields. startMiningAnimation, stopMiningAnimation, setMiningTips and hideSpeedLayout act on
 * those fields, so they need the header to exist first. isMining, set by the animation methods,
 * decides whether the start button opens DeviceScanActivity. Header texts come from static fields
 * filled by setRankLastDay, and ranking rows map position n to rankList[n-1] and open the user's
 * profile when tapped.
 */
package com.lanririo.guimi.ui.widget.adapter.recycleViewAdapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Define;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.DeviceScanActivity;
import com.lanririo.guimi.ui.DiDiYueTiaoActivity;
import com.lanririo.guimi.ui.GrowthCenterActivity;
import com.lanririo.guimi.ui.H5Activity;
import com.lanririo.guimi.ui.MyJoyActivity;
import com.lanririo.guimi.ui.ServiceCenterNewActivity;
import com.lanririo.guimi.ui.UserInfoActivity;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.NicknameRemarkManager;
import com.lanririo.guimi.vo.Userinfo;
import com.lanririo.guimi.vo.gson.MiningRankListInfo;

import java.util.List;

public class MiningRankAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    List<MiningRankListInfo.ResultBean.ListBean> rankList;
    Context context;

    /**
     * Created lazily by initAnimator on the first startMiningAnimation and reused after that; each
     * one stays tied to the ring view it was built for.
     */
    ObjectAnimator ringOneAnimator,ringTwoAnimator,ringThreeAnimator;

    ImageView ringOneView,ringTwoView,ringThreeView;

    TextView miningStatusView;
    LinearLayout speedLayout;
    /**
     * True while the rings spin; while it is true, tapping the start button does nothing.
     */
    boolean isMining = false;
    public MiningRankAdapter(List<MiningRankListInfo.ResultBean.ListBean> list, Context context) {
        rankList = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            // With a null root, the header layout's own layout_* attributes are not applied to its
            // root view.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_minning_header, null);
            headerViewHolder headerViewHolder =  new headerViewHolder(view);
            holder = headerViewHolder;
            // Cached so that the public animation and speed-layout methods can reach the header
            // views without a holder; each newly created header overwrites these fields.
            ringOneView = headerViewHolder.miningState1View;
            ringTwoView = headerViewHolder.miningState2View;
            ringThreeView = headerViewHolder.miningState3View;
            miningStatusView = headerViewHolder.miningStatusView;
            speedLayout = headerViewHolder.speedSelectLayout;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mining_rank, null);
            holder = new itemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (position == 0){
            final headerViewHolder headerViewHolder = (MiningRankAdapter.headerViewHolder) holder;
            // The start, speed-source, strategy and invite views share this adapter's onClick,
            // which switches on the view id, while the speed number toggles the speed panel
            // instead.
            headerViewHolder.startMiningView.setOnClickListener(this);
            headerViewHolder.speedNumberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSpeedAnimation(headerViewHolder.speedSelectLayout, headerViewHolder);
                }
            });
            headerViewHolder.selfHighSpeedView.setOnClickListener(this);
            headerViewHolder.remoteSpeedView.setOnClickListener(this);
            headerViewHolder.growSpeedView.setOnClickListener(this);
            headerViewHolder.vipSpeedView.setOnClickListener(this);
            headerViewHolder.strategyView.setOnClickListener(this);
            headerViewHolder.inviteView.setOnClickListener(this);
            // %% prints a literal percent sign, so a speedPercent of 20 shows 20 followed by %;
            // before setRankLastDay runs, speedPercent is 0.
            headerViewHolder.speedNumberView.setText(String.format("加速%s%%", speedPercent));
            // Only an exactly empty string blanks the rank label; any other value, null included,
            // is passed to the format.
            if ("".equals(lastDayRankName)) {
                headerViewHolder.rankTextView.setText("");
            } else {
                headerViewHolder.rankTextView.setText(String.format("我的昨日排名 %s", lastDayRankName));
            }
            headerViewHolder.updateTimeView.setText(String.format("更新于 %s", updateTimeText));
        }else {
            fillRankData((MiningRankAdapter.itemViewHolder) holder, position);
        }
    }

    private void fillRankData(itemViewHolder itemViewHolder, int position) {
        final MiningRankListInfo.ResultBean.ListBean item = rankList.get(position-1);
        // Positions 1 to 3 hold the top three ranks and get medal icons in vipView; later
        // positions are handled further down.
        switch (position) {
            case 1:
                itemViewHolder.vipView.setImageResource(R.drawable.ic_mining_rank_one);
                break;
            case 2:
                itemViewHolder.vipView.setImageResource(R.drawable.ic_mining_rank_two);
                break;
            case 3:
                itemViewHolder.vipView.setImageResource(R.drawable.ic_mining_rank_three);
                break;
        }

        // A 3 dp corner radius, converted to pixels for this device.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(Tools.dip2px(itemViewHolder.avatarView.getContext(),3));
        itemViewHolder.avatarView.getHierarchy().setRoundingParams(roundingParams);
        itemViewHolder.avatarView.setImageURI(Uri.parse(Userinfo.getAvatarUrl(item.getPicList())));
        itemViewHolder.avatarView.getHierarchy().setPlaceholderImage(R.drawable.fs_header_default_img);

        // Shows whatever NicknameRemarkManager returns for this user's number and nickname.
        itemViewHolder.nameView.setText(NicknameRemarkManager.getInstance().getRemarkName(String.valueOf(item.getAiai_num()), item.getNickName()));
        itemViewHolder.nameView.setTextColor(Tools.getNameColor(itemViewHolder.nameView.getContext(), 0, item.isVipOrAngel()));

        // Below the top three, vipView shows a vip or angel badge or is hidden. Because both the
        // resource and the visibility are set for every position, a recycled holder never keeps a
        // medal from an earlier row.
        if (position > 3) {
            itemViewHolder.vipView.setVisibility(item.isVipOrAngel() ? View.VISIBLE : View.GONE);
            itemViewHolder.vipView.setImageResource(item.getSignResource());
        }else {
            itemViewHolder.vipView.setVisibility(View.VISIBLE);
        }
        itemViewHolder.levelView.setText("" + item.getLevel());
        itemViewHolder.rankView.setText(item.getDig_wealth());

        // Gender fills the two value views and also picks the icon; values other than 0 or 1 leave
        // the gender icon as it was.
        setValue(item.getGender(), itemViewHolder.valueView, itemViewHolder.wealthView, item);
        if (item.getGender().equals("0")) {
            itemViewHolder.genderView.setImageResource(R.drawable.icon_female);
        } else if (item.getGender().equals("1")) {
            itemViewHolder.genderView.setImageResource(R.drawable.icon_male);
        }

        itemViewHolder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile for the user's number, passed as a string.
                context.startActivity(UserInfoActivity.buildSimpleIntent(context,
                        String.valueOf(item.getAiai_num())));
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header at position 0 and every other position is type 2, matching the
        // branch in onCreateViewHolder.
        return position == 0 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        // One slot is added for the header, so an empty ranking still shows it.
        return rankList.size() + 1;
    }


    class itemViewHolder extends RecyclerView.ViewHolder {
        XAADraweeView avatarView;
        ImageView vipView;
        TextView nameView;
        TextView levelView;
        ImageView genderView;
        TextView valueView,wealthView;
        TextView rankView;
        RelativeLayout containerView;
        public itemViewHolder(View convertView) {
            super(convertView);
            avatarView = (XAADraweeView) convertView.findViewById(R.id.avatar);
            vipView = (ImageView) convertView.findViewById(R.id.vip);
            nameView = (TextView) convertView.findViewById(R.id.name);
            levelView = (TextView) convertView.findViewById(R.id.level);
            genderView = (ImageView) convertView.findViewById(R.id.gender);
            valueView = (TextView) convertView.findViewById(R.id.value1);
            wealthView = (TextView) convertView.findViewById(R.id.wealth);
            rankView = (TextView) convertView.findViewById(R.id.rank);
            containerView = (RelativeLayout) convertView.findViewById(R.id.top_item_container);
        }
    }

    public class headerViewHolder extends RecyclerView.ViewHolder{
        ImageView miningState1View, miningState2View, miningState3View;
        RelativeLayout startMiningView;
        ImageView inviteView;
        TextView selfHighSpeedView;
        TextView remoteSpeedView;
        TextView vipSpeedView;
        LinearLayout speedSelectLayout;
        TextView speedNumberView;
        ImageView strategyView;
        RelativeLayout miningLayout;
        TextView rankTextView, updateTimeView;
        RelativeLayout rankLayout;
        TextView growSpeedView;
        TextView miningStatusView;
        public headerViewHolder(View convertView) {
            super(convertView);
            miningState1View = (ImageView) convertView.findViewById(R.id.am_img_mining_state1);
            miningState2View = (ImageView) convertView.findViewById(R.id.am_img_mining_state2);
            miningState3View = (ImageView) convertView.findViewById(R.id.am_img_mining_state3);
            startMiningView = (RelativeLayout) convertView.findViewById(R.id.am_rl_start_mining);
            inviteView = (ImageView) convertView.findViewById(R.id.am_img_invite);
            selfHighSpeedView = (TextView) convertView.findViewById(R.id.am_tv_selfhigh_speed);
            remoteSpeedView = (TextView) convertView.findViewById(R.id.am_tv_remote_speed);
            vipSpeedView = (TextView) convertView.findViewById(R.id.am_tv_vip_speed);
            speedSelectLayout = (LinearLayout) convertView.findViewById(R.id.fm_ll_speed_select);
            speedNumberView = (TextView) convertView.findViewById(R.id.am_tv_speed_number);
            strategyView = (ImageView) convertView.findViewById(R.id.am_img_strategy);
            miningLayout = (RelativeLayout) convertView.findViewById(R.id.am_rl_mining);
            rankTextView = (TextView) convertView.findViewById(R.id.am_tv_rank);
            updateTimeView = (TextView) convertView.findViewById(R.id.am_tv_update_time);
            rankLayout = (RelativeLayout) convertView.findViewById(R.id.am_rl_rank);
            growSpeedView = (TextView) convertView.findViewById(R.id.am_tv_grow_speed);
            miningStatusView = (TextView) convertView.findViewById(R.id.fmh_tv_mining_status);
        }
    }

    /**
     * For gender 1, valueView shows the recharge total in blue on the wealth background; for
     * gender 0, it shows the charm total in purple on the charm background. The other figure goes
     * into wealthView, which is hidden in both cases. Padding is 20 dp left, 5 dp right and 1 dp
     * bottom, converted to pixels, and any other gender changes nothing.
     */
    private void setValue(String gender,TextView valueView,TextView wealthView,MiningRankListInfo.ResultBean.ListBean item){
        if (gender.equals("1")) {
            valueView.setBackgroundResource(R.drawable.icon_list_wealth);
            valueView.setTextColor(Color.parseColor("#00baff"));
            valueView.setText("" + item.getRecharged_total());
            valueView.setPadding(Tools.dip2px(context, 20),0, Tools.dip2px(context, 5), Tools.dip2px(context, 1));
            wealthView.setBackgroundResource(R.drawable.icon_list_charm);
            wealthView.setTextColor(Color.parseColor("#c600ff"));
            wealthView.setText("" + item.getCharm_total());
            wealthView.setPadding(Tools.dip2px(context, 20), 0, Tools.dip2px(context, 5), Tools.dip2px(context, 1));
            wealthView.setVisibility(View.GONE);
        } else if (gender.equals("0")) {
            wealthView.setBackgroundResource(R.drawable.icon_list_wealth);
            wealthView.setTextColor(Color.parseColor("#00baff"));
            wealthView.setText("" + item.getRecharged_total());
            wealthView.setPadding(Tools.dip2px(context, 20), 0, Tools.dip2px(context, 5), Tools.dip2px(context, 1));
            valueView.setBackgroundResource(R.drawable.icon_list_charm);
            valueView.setTextColor(Color.parseColor("#c600ff"));
            valueView.setText("" + item.getCharm_total());
            valueView.setPadding(Tools.dip2px(context, 20), 0, Tools.dip2px(context, 5), Tools.dip2px(context, 1));
            wealthView.setVisibility(View.GONE);

        }
    }

    public void startMiningAnimation() {
        // Returns quietly before the header is created, since the ring and status views come from
        // it.
        if (ringOneView == null || ringTwoView == null || ringThreeView == null || miningStatusView == null) {
            return;
        }
        // Builds the animators only once; later calls resume or restart the same ones.
        initAnimator();
        startCircleAnimation(ringOneAnimator);
        startCircleAnimation(ringTwoAnimator);
        startCircleAnimation(ringThreeAnimator);
        miningStatusView.setText(context.getString(R.string.is_mining));
        isMining = true;
    }

    public void setMiningTips() {
        // Clearing isMining lets the start button open DeviceScanActivity again, and the animators
        // are left as they are.
        isMining = false;
        if (miningStatusView != null) {
            miningStatusView.setText(context.getString(R.string.device_can_not_mining));
        }
    }

    public void stopMiningAnimation() {
        // The null checks cover animators that were never built because startMiningAnimation has
        // not run yet.
        if (ringOneAnimator != null) {
            ringOneAnimator.cancel();
        }

        if (ringTwoAnimator != null) {
            ringTwoAnimator.cancel();
        }

        if (ringThreeAnimator != null) {
            ringThreeAnimator.cancel();
        }

        if (miningStatusView != null) {
            miningStatusView.setText(context.getString(R.string.start_mining));
        }
        isMining = false;
    }

    private void initAnimator() {
        if (ringOneAnimator == null) {
            ringOneAnimator = initAnimator(ringOneView, 0, 360);
        }
        if (ringTwoAnimator == null) {
            // The middle ring turns the opposite way, from 360 down to 0 degrees.
            ringTwoAnimator = initAnimator(ringTwoView, 360, 0);
        }
        if (ringThreeAnimator == null) {
            ringThreeAnimator = initAnimator(ringThreeView, 0, 360);
        }
    }

    private ObjectAnimator initAnimator(ImageView ringView, int from, int to) {
        // Animates the view's rotation property between the given degrees, taking 1500 ms per
        // turn, speeding up and slowing down within each turn.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ringView, "rotation", from, to);
        animator.setDuration(1500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The ring spins until it is cancelled.
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        return animator;
    }

    private void startCircleAnimation(ObjectAnimator animator) {
        // A running animator is resumed if it is paused, since pause exists from API 19 onward; an
        // animator that is not running is started from the beginning.
        if (animator.isRunning()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && animator.isPaused()) {
                animator.resume();
            }
        } else {
            animator.start();
        }
    }

    public void hideSpeedLayout() {
        // Only a visible panel is animated. It slides right by its own width, fades out over the
        // first 50 ms, and is set INVISIBLE when the animation ends. This expects the header to
        // exist, because speedLayout is set only in onCreateViewHolder.
        AnimationSet animationSet = new AnimationSet(true);
        if (speedLayout.getVisibility() == View.VISIBLE) {
            Animation translate = new TranslateAnimation(0, speedLayout.getWidth(), 0, 0);
            translate.setDuration(200);
            Animation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(50);
            animationSet.addAnimation(translate);
            animationSet.addAnimation(alpha);
            animationSet.setInterpolator(new AccelerateInterpolator());
            speedLayout.startAnimation(animationSet);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (speedLayout.getVisibility() == View.VISIBLE) {
                        speedLayout.setVisibility(View.INVISIBLE);
                    } else {
                        speedLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

    }

    public void startSpeedAnimation(final LinearLayout speedLayout, final headerViewHolder header) {
        // Clicks on the speed number are blocked until onAnimationEnd, so a second tap cannot
        // start an overlapping slide.
        header.speedNumberView.setClickable(false);
        AnimationSet animationSet = new AnimationSet(true);
        // A visible panel slides right by its width (a 300 px wide panel moves from 0 to +300 px)
        // and fades out. A hidden panel slides in from its on-screen x offset to its place and
        // fades in over 200 ms.
        if (speedLayout.getVisibility() == View.VISIBLE) {
            Animation translate = new TranslateAnimation(0, speedLayout.getWidth(), 0, 0);
            translate.setDuration(200);
            Animation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(50);
            animationSet.addAnimation(translate);
            animationSet.addAnimation(alpha);
        } else {
            int leftPosX = Tools.getLocationOnScreen(speedLayout)[0];
            Animation translate = new TranslateAnimation(leftPosX, 0, 0, 0);
            Animation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(200);
            translate.setDuration(100);
            animationSet.addAnimation(translate);
            animationSet.addAnimation(alpha);
        }
        animationSet.setInterpolator(new AccelerateInterpolator());
        speedLayout.startAnimation(animationSet);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // View animations do not change visibility, so the flip happens here once the
                // slide finishes, and clicks on the speed number are allowed again.
                if (speedLayout.getVisibility() == View.VISIBLE) {
                    speedLayout.setVisibility(View.INVISIBLE);
                } else {
                    speedLayout.setVisibility(View.VISIBLE);
                }
                header.speedNumberView.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.am_rl_start_mining:
                // Ignored while mining; otherwise opens the device scan screen.
                if (!isMining) {
                    Intent intent = new Intent(context, DeviceScanActivity.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.am_img_invite:
                // The invite page URL carries the logged-in user's number as its aiai_num query
                // value.
                String url = Define.WEB_BASE_URL + "/static/aifuns_invite_code/indexewm.html?aiai_num=" + AccountHandler.getInstance().getLoginUser().getAiaiNum();
                Intent webIntent = H5Activity.buildSimpleIntent(context, context.getString(R.string.mining_invite_code), url);
                context.startActivity(webIntent);
                break;
            case R.id.am_tv_selfhigh_speed:
                context.startActivity(new Intent(context, MyJoyActivity.class));
                break;
            case R.id.am_tv_remote_speed:
                context.startActivity(new Intent(context, DiDiYueTiaoActivity.class));
                break;
            case R.id.am_tv_grow_speed:
                context.startActivity(new Intent(context, GrowthCenterActivity.class));
                break;
            case R.id.am_tv_vip_speed:
                context.startActivity(new Intent(context, ServiceCenterNewActivity.class));
                break;
            case R.id.am_img_strategy:
                String strategyUrl = Define.WEB_BASE_URL + "/static/mining_strategy/index.html";
                Intent strategyIntent = H5Activity.buildSimpleIntent(context, context.getString(R.string.mining_strategy), strategyUrl);
                context.startActivity(strategyIntent);
                break;
        }
    }

    /**
     * These fields are static, so their values are shared by every instance of this adapter and
     * outlive any single adapter.
     */
    private static String lastDayRankName;
    private static String updateTimeText;
    private static int speedPercent;
    /**
     * Only stores the values; the header shows them on its next bind of position 0, such as after
     * a notify call.
     */
    public void setRankLastDay(String lastDayRank, String updateTime, int speedPercentInfo) {
        lastDayRankName = lastDayRank;
        updateTimeText = updateTime;
        speedPercent = speedPercentInfo;
    }
}
