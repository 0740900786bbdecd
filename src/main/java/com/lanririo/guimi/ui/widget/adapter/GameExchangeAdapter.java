/*
 * Shows a list of combo entries, one row each, with the name, the coin amount followed by "AIC",
 * and a button whose label and colours depend on whether the entry is already held. Rows reuse
 * their inflated views through a holder stored in the view's tag. A tap on a row's button passes
 * that row's position to the listener given to setOnExchangeItemClickListener. While no listener
 * is set, taps do nothing.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.vo.gson.GameVipInfo;

import java.util.List;

public class GameExchangeAdapter extends BaseNoMoreAdapter<GameVipInfo.ResultBean.ComboListBean>{
    /**
     * Stays null until setOnExchangeItemClickListener is called, and the button's click handler
     * checks for null before each call.
     */
    OnExchangeItemClickListener listener;
    public GameExchangeAdapter(List<GameVipInfo.ResultBean.ComboListBean> list, Context context) {
        super(list,context);
    }

    @Override
    protected View handleNormalData(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            // The view is inflated without a parent, so any layout parameters on the row layout's
            // root element are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_game_exchange,null);
            holder = new ViewHolder();
            holder.vipName = (TextView) convertView.findViewById(R.id.age_tv_vip_name);
            holder.joinButton = (TextView) convertView.findViewById(R.id.age_tv_join_vip);
            holder.gameCoinsText = (TextView) convertView.findViewById(R.id.age_tv_vip_game_coins);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The list is the one passed to the constructor; position is the row currently being
        // drawn, not the row this view was first made for.
        GameVipInfo.ResultBean.ComboListBean bean = list.get(position);
        // Only a value of exactly 1 counts as held and gets the pressed-style background; any
        // other value takes the second label and style.
        if(bean.getIs_has()==1){
            holder.joinButton.setText("续费");
            holder.joinButton.setBackgroundResource(R.drawable.game_lobby_start_button_pressed);
            holder.joinButton.setTextColor(context.getResources().getColor(R.color.white));
        }
        else {
            holder.joinButton.setText("开通");
            holder.joinButton.setBackgroundResource(R.drawable.game_lobby_start_button_normal);
            holder.joinButton.setTextColor(context.getResources().getColor(R.color.action_bar_color));
        }
        // A new handler is set on each bind so that a recycled view reports its current position
        // rather than the one it was first bound with.
        holder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(position);
                }
            }
        });
        holder.vipName.setText(bean.getName());
        // For example, a getAIF() of 100 is shown as "100AIC".
        holder.gameCoinsText.setText(bean.getAIF()+"AIC");
        return convertView;
    }

    public void setOnExchangeItemClickListener(OnExchangeItemClickListener listener){
        this.listener = listener;
    }

    class ViewHolder{
        TextView vipName;
        TextView joinButton;
        TextView gameCoinsText;
    }
    /**
     * Receives the position of the row whose button was tapped, which is also the index into the
     * adapter's list.
     */
    public interface OnExchangeItemClickListener{
        void onItemClick(int position);
    }
}
