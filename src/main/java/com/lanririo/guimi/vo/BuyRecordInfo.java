/*
 * Carries one purchase record: fromJson maps a server JSON object onto the public fields,
 * fromJsonArray does this for each element, and the Parcelable methods move a record between
 * Android components. writeToParcel and the Parcel constructor share a fixed field order, comboId
 * first and the permission text last, so a new field has to be added at the same position in both.
 * isOpen and mVisibility are not parcelled, so a restored record starts collapsed with its
 * extended layout gone.
 */
package com.lanririo.guimi.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BuyRecordInfo implements Parcelable {

    // 购买详情
    public boolean isOpen = false;// 是否延展
    public int mVisibility = View.GONE;// 延展布局是否显示
    public static ArrayList<BuyRecordInnerInfo> mImage = new ArrayList<BuyRecordInnerInfo>();
    public int comboId; // 类别id
    public String comboName; // 类别名称
    public int comboPri; // 类别价格
    public int comboUserPri;//优惠券使用情况

    public String payment;//支付方式

    public String comboDesc; // 类别描述
    public String buyTime;//购买时间
    public String buyStatus; // 购买状态
    public String extContent; // 附加内容
    public org.json.JSONArray permission_list;

    public static final Parcelable.Creator<BuyRecordInfo> CREATOR = new Creator<BuyRecordInfo>() {

        @Override
        public BuyRecordInfo[] newArray(int size) {
            return new BuyRecordInfo[size];
        }

        @Override
        public BuyRecordInfo createFromParcel(Parcel source) {
            return new BuyRecordInfo(source);
        }
    };

    public BuyRecordInfo() {
        super();
    }

    protected BuyRecordInfo(Parcel in) {
        comboId = in.readInt();
        comboName = in.readString();
        comboPri = in.readInt();
        comboUserPri= in.readInt();
        payment=in.readString();
        comboDesc = in.readString();
        buyTime = in.readString();
        buyStatus = in.readString();
        extContent = in.readString();
        // JSONArray is not Parcelable: the list travels as its JSON text, null as null.
        try {
            permission_list = new org.json.JSONArray(in.readString());
        } catch (Exception e) {
            permission_list = null;
        }
    }

    /*
     * 用来把JsonObject解析成我们需要的数据格式
     */
    public static BuyRecordInfo fromJson(org.json.JSONObject json) {

        // Missing keys give 0 or an empty string through optInt and optString, so a single record
        // parses without throwing; price and use_price are kept as integers while status is kept
        // as text.
        BuyRecordInfo item = new BuyRecordInfo();
        item.comboName = json.optString("name");
        item.comboPri = json.optInt("price");
        item.comboUserPri=json.optInt("use_price");
        item.payment=json.optString("payment");
        item.comboDesc = json.optString("desc");
        item.buyTime = json.optString("buy_time");
        item.buyStatus = json.optString("status");
        item.comboId=json.optInt("id");
        item.extContent = json.optString("ext_content");
        // optJSONArray returns null when the key is absent or not an array, and writeToParcel then
        // sends that as null.
        item.permission_list = json.optJSONArray("permission_list");
        return item;
    }

    public static List<BuyRecordInfo> fromJsonArray(org.json.JSONArray json) {
        // A null input yields an empty list instead of an exception, unlike the combo list parser.
        List<BuyRecordInfo> items = new ArrayList<BuyRecordInfo>();
        if (json == null)
            return items;

        for (int i = 0; i < json.length(); i++) {
            try {
                // getJSONObject throws JSONException for an element that is not an object; the
                // exception is caught here, so the loop goes on to the next index.
                BuyRecordInfo item = fromJson(json.getJSONObject(i));
                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
                items = new ArrayList<>();
            }
        }

        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(comboId);
        dest.writeString(comboName);
        dest.writeInt(comboPri);
        dest.writeInt(comboUserPri);
        dest.writeString(payment);
        dest.writeString(comboDesc);
        dest.writeString(buyTime);
        dest.writeString(buyStatus);
        dest.writeString(extContent);
        dest.writeString(permission_list == null ? null : permission_list.toString());
    }

}
