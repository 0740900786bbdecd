/*
 * Lets the user choose how many of each gift to exchange. Each row shows the gift's image, name
 * and counts, plus an input for a number of units, where one unit is exchangeBaseNumber gifts. The
 * row's ViewHolder also serves as the input's TextWatcher and writes the entered amount back into
 * its ExchangeGift, capped by exchangeableAmount. After each accepted change, the adapter totals
 * every gift and reports the sum through OnExchangeAmountChangeListener.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.ExchangeGift;

import java.util.List;

public class ExchangeGiftAdapter extends BaseSimpleAdapter<ExchangeGift> {
    public ExchangeGiftAdapter(List<ExchangeGift> list, Context context) {
        super(list, context);
    }

    @Override
    protected View handleData(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ExchangeGift gift = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_exchange_gift, null);
            holder = new ViewHolder(convertView, gift);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled holder is pointed at the current gift, so its watcher writes into the
            // right item.
            holder.gift = gift;
        }
        // The watcher is removed before the fields are filled and added back at the end. This
        // keeps the setText calls below from feeding back into the gift's amount or firing the
        // change listener.
        holder.amountInput.removeTextChangedListener(holder);
        holder.image.setImageURI(Uri.parse(gift.url));
        holder.giftName.setText(gift.giftName);
        holder.allAmount.setText(gift.allAmount + "");
        holder.exchangeableAmount.setText(gift.exchangeableAmount + "");
        holder.inAccountAmount.setText(gift.inAccountAmount + "");
        holder.outAccountAmount.setText(gift.outAccountAmount + "");
        holder.baseCount.setText("×" + gift.exchangeBaseNumber + "");
        // exchangeBaseNumber must be nonzero here and in the watcher. The stored amount is shown
        // as whole units, so a base of 10 and an exchangeAmount of 30 show "3". Zero units leaves
        // the field empty with a hint of 0.
        int units = gift.exchangeAmount / gift.exchangeBaseNumber;
        if (units > 0) {
            holder.amountInput.setText(units + "");
        } else {
            holder.amountInput.setText(null);
            holder.amountInput.setHint(0 + "");
        }
        holder.amountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared and requested again before the keyboard opens. The view's
                // context must be an Activity for the cast.
                v.clearFocus();
                v.requestFocus();
                Tools.showSoftInput((Activity) v.getContext());
            }
        });
        holder.amountInput.addTextChangedListener(holder);
        return convertView;
    }

    class ViewHolder implements TextWatcher {
        XAADraweeView image;//礼物图片
        TextView giftName;//礼物名字
        TextView allAmount;//总数量
        TextView exchangeableAmount;//可兑换数量
        TextView inAccountAmount;//在账数量
        TextView outAccountAmount;//出账数量
        EditText amountInput;//输入的兑换数量
        TextView baseCount;//后面用的倍数
        /**
         * The gift this row currently edits. It is set in the constructor and again on every
         * rebind.
         */
        ExchangeGift gift;

        public ViewHolder(View convertView, ExchangeGift gift) {
            image = (XAADraweeView) convertView.findViewById(R.id.aeg_image);
            image.setHierarchy(FrescoUtils.buildFitHierarchy(context.getResources(), R.drawable.icon_gift_default));
            giftName = (TextView) convertView.findViewById(R.id.aeg_tv_gift_name);
            allAmount = (TextView) convertView.findViewById(R.id.aeg_tv_gift_allcount);
            exchangeableAmount = (TextView) convertView.findViewById(R.id.aeg_tv_gift_exchangeable);
            inAccountAmount = (TextView) convertView.findViewById(R.id.aeg_tv_gift_in_account);
            outAccountAmount = (TextView) convertView.findViewById(R.id.aeg_tv_gift_out_account);
            amountInput = (EditText) convertView.findViewById(R.id.aeg_et_exchange_amount);
            baseCount = (TextView) convertView.findViewById(R.id.base_count);
            this.gift = gift;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int units;
            try {
                // Empty text, non-numeric text or a number too large for int all parse as 0.
                units = Integer.parseInt(s.toString());
            } catch (Exception e) {
                units = 0;
            }
            // Only a unit count that differs from the stored amount is applied. Above the
            // exchangeable count, units are cut down to the most whole units that fit. For
            // example, with a base of 10 and 35 exchangeable, typing 5 gives 50, which is over 35,
            // so units become 3 and the amount becomes 30.
            if (units * gift.exchangeBaseNumber != gift.exchangeAmount) {
                if (units * gift.exchangeBaseNumber > gift.exchangeableAmount) {
                    units = gift.exchangeableAmount / gift.exchangeBaseNumber;
                }
                gift.exchangeAmount = units * gift.exchangeBaseNumber;
                // setText calls this watcher again with the corrected text. That nested call finds
                // units times the base equal to exchangeAmount and changes nothing. The cursor is
                // then moved to the end of the text.
                amountInput.setText(gift.exchangeAmount / gift.exchangeBaseNumber + "");
                amountInput.setSelection(amountInput.getText().length());
                if (exchangeChangeListener != null) {
                    exchangeChangeListener.onChange(getExchangeMoney());
                }
            }
            // Empty text, or text of several characters that parses to 0 such as "00", is replaced
            // with "0" without changing the stored amount.
            if (s.length() > 1 || s.length() == 0) {
                if (units == 0) {
                    amountInput.setText(0 + "");
                    amountInput.setSelection(amountInput.getText().length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


    /**
     * Sums exchangeAmount times giftPrice times rate over every gift in the list. A null or empty
     * list gives 0.
     */
    private double getExchangeMoney() {
        double money = 0;
        if (list != null && list.size() > 0) {
            for (ExchangeGift gift : list) {
                money += gift.exchangeAmount * gift.giftPrice * gift.rate;
            }
        }
        return money;
    }

    public interface OnExchangeAmountChangeListener {
        void onChange(double exchangeMoney);
    }

    OnExchangeAmountChangeListener exchangeChangeListener;

    public void setOnExchangeAmountChangeListener(OnExchangeAmountChangeListener l) {
        exchangeChangeListener = l;
    }
}
