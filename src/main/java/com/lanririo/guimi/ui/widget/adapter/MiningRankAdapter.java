/*
 * Drives a list that has a fixed header at position 0 and one row per entry of userList after it.
 * In the header, a tap on the start area spins three state icons. A tap on the speed number slides
 * a speed panel in or out. The three rotation animators are stored in fields so that later taps
 * reuse them instead of building new ones. The speed number stops responding to clicks while its
 * slide runs.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.vo.Userinfo;

import java.util.ArrayList;
import java.util.List;

public class MiningRankAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so until entries are added the list holds only the header.
     */
    List<Userinfo> userList = new ArrayList<>();
    /**
     * These stay null until the first tap on the start area. After that they keep the animators
     * returned by startCircleAnimation.
     */
    ObjectAnimator circleAnimator1;
    ObjectAnimator circleAnimator2;
    ObjectAnimator circleAnimator3;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 1 comes from getItemViewType for position 0 only, so exactly one header holder is
        // created per header view.
        if (viewType == 1) {
            // Both layouts are inflated without a parent, so the layout parameters on their root
            // elements are not applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_minning_header, null);
            holder = new headerViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mining_rank, null);
            holder = new itemViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the header is bound here. The cast matches the holder that onCreateViewHolder
        // builds for type 1.
        if (position == 0) {
            final headerViewHolder headerHolder = (headerViewHolder) holder;

            headerHolder.startMiningLayout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The first and third icons turn from 0 to 360 degrees and the second from 360
                    // to 0, so the middle ring spins the opposite way. Storing the returned
                    // animators lets a later tap resume or restart them.
                    circleAnimator1 = startCircleAnimation(circleAnimator1, headerHolder.state1Icon, 0, 360);
                    circleAnimator2 = startCircleAnimation(circleAnimator2, headerHolder.state2Icon, 360, 0);
                    circleAnimator3 = startCircleAnimation(circleAnimator3, headerHolder.state3Icon, 0, 360);
                }
            });

            // Each tap toggles the speed panel. The click is disabled for the length of the slide,
            // so taps made during the slide are not accepted.
            headerHolder.speedNumberText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSpeedAnimation(headerHolder.speedSelectLayout, headerHolder);
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for the header at position 0 and 2 for every other position.
        // onCreateViewHolder relies on these values.
        return position == 0 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header. With 5 users the list has 6 positions, and the users occupy
        // positions 1 to 5.
        return userList.size() + 1;
    }

    /**
     * Holds the header's views. They are looked up once, when the holder is created.
     */
    class headerViewHolder extends RecyclerView.ViewHolder {
        ImageView state1Icon;
        ImageView state2Icon;
        ImageView state3Icon;
        RelativeLayout startMiningLayout;

        ImageView inviteIcon;

        TextView selfHighSpeedText;
        TextView remoteSpeedText;
        TextView vipSpeedText;
        LinearLayout speedSelectLayout;
        TextView speedNumberText;

        ImageView strategyIcon;

        RelativeLayout miningLayout;
        TextView rankText;
        TextView updateTimeText;


        RelativeLayout rankLayout;

        public headerViewHolder(View itemView) {
            super(itemView);
            state1Icon = (ImageView) itemView.findViewById(R.id.am_img_mining_state1);
            state2Icon = (ImageView) itemView.findViewById(R.id.am_img_mining_state2);
            state3Icon = (ImageView) itemView.findViewById(R.id.am_img_mining_state3);
            startMiningLayout = (RelativeLayout) itemView.findViewById(R.id.am_rl_start_mining);

            inviteIcon = (ImageView) itemView.findViewById(R.id.am_img_invite);

            selfHighSpeedText = (TextView) itemView.findViewById(R.id.am_tv_selfhigh_speed);
            remoteSpeedText = (TextView) itemView.findViewById(R.id.am_tv_remote_speed);
            vipSpeedText = (TextView) itemView.findViewById(R.id.am_tv_vip_speed);
            speedSelectLayout = (LinearLayout) itemView.findViewById(R.id.fm_ll_speed_select);
            speedNumberText = (TextView) itemView.findViewById(R.id.am_tv_speed_number);

            strategyIcon = (ImageView) itemView.findViewById(R.id.am_img_strategy);

            miningLayout = (RelativeLayout) itemView.findViewById(R.id.am_rl_mining);
            rankText = (TextView) itemView.findViewById(R.id.am_tv_rank);
            updateTimeText = (TextView) itemView.findViewById(R.id.am_tv_update_time);


            rankLayout = (RelativeLayout) itemView.findViewById(R.id.am_rl_rank);
        }
    }

    /**
     * Holds one ranking row's views, looked up once when the holder is created.
     */
    class itemViewHolder extends RecyclerView.ViewHolder {
        XAADraweeView avatar;
        ImageView vipIcon;
        TextView nameText;
        TextView levelText;
        ImageView genderIcon;
        TextView value1Text;
        TextView wealthText;

        TextView rankText;

        public itemViewHolder(View itemView) {
            super(itemView);
            avatar = (XAADraweeView) itemView.findViewById(R.id.avatar);
            vipIcon = (ImageView) itemView.findViewById(R.id.vip);
            nameText = (TextView) itemView.findViewById(R.id.name);
            levelText = (TextView) itemView.findViewById(R.id.level);
            genderIcon = (ImageView) itemView.findViewById(R.id.gender);
            value1Text = (TextView) itemView.findViewById(R.id.value1);
            wealthText = (TextView) itemView.findViewById(R.id.wealth);
            rankText = (TextView) itemView.findViewById(R.id.rank);
        }
    }

    /**
     * Spins a view through its rotation property, each turn lasting 1500 ms and repeating forever.
     * A null animator is built and started. A running one is only resumed if paused. A stopped one
     * is restarted. Returns the animator, for the caller to keep.
     */
    private ObjectAnimator startCircleAnimation(ObjectAnimator oa, final ImageView object, int start, int end) {
        if (oa == null) {
            oa = ObjectAnimator.ofFloat(object, "rotation", start, end);
            oa.setDuration(1500);
            oa.setInterpolator(new AccelerateDecelerateInterpolator());
            oa.setRepeatCount(ObjectAnimator.INFINITE);
            oa.start();
        } else {
            // isRunning stays true while an animator is paused. isPaused and resume exist only
            // from KitKat onward, so on older systems a running animator is left as it is.
            if (oa.isRunning()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (oa.isPaused()) {
                        oa.resume();
                    }
                }
            } else {
                // start plays the animator again from its start value, with its endless repeat.
                oa.start();
            }
        }
        return oa;
    }

    /**
     * If the panel is showing, it slides right by its own width while fading out. If it is hidden,
     * it slides in from that offset without fading. The visibility itself changes only when the
     * animation ends.
     */
    private void startSpeedAnimation(final LinearLayout layout, final headerViewHolder holder) {
        holder.speedNumberText.setClickable(false);
        // Passing true makes the translation and the fade share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        if (layout.getVisibility() == View.VISIBLE) {
            // For example, a panel 300 pixels wide moves from its place to 300 pixels to the
            // right, over 500 ms.
            Animation trans = new TranslateAnimation(0, layout.getWidth(), 0, 0);
            trans.setDuration(500);
            Animation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(500);
            set.addAnimation(trans);
            set.addAnimation(alpha);
        } else {
            Animation trans = new TranslateAnimation(layout.getWidth(), 0, 0, 0);
            trans.setDuration(500);
            set.addAnimation(trans);
        }
        layout.startAnimation(set);
        // The listener is attached after the animation has started, but the animation only begins
        // at the view's next draw, so the end callback still arrives.
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE is used rather than GONE, so the panel keeps its space in the layout
                // between toggles.
                if (layout.getVisibility() == View.VISIBLE) {
                    layout.setVisibility(View.INVISIBLE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                }

                // The click is turned back on only here, so a slide that never ends leaves the
                // speed number unclickable.
                holder.speedNumberText.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
}
