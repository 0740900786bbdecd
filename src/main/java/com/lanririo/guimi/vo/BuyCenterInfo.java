/*
 * Carries one purchasable combo entry, built from a server JSON object by fromJson or
 * fromJsonArray and passed between Android components as a Parcelable. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them, because a Parcel holds no field
 * names. isOpen and mVisibility are not written to the Parcel, so a restored copy starts collapsed
 * with its extended layout gone.
 */
package com.lanririo.guimi.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BuyCenterInfo implements Parcelable {

    public static ArrayList<BuyCenterInnerInfo> mImage = new ArrayList<BuyCenterInnerInfo>();
    // 购买列表详情
    public int recommend; // 是否推荐
    public int comboId; // 类别id
    public String comboName; // 类别名称
    public int comboPri; // 类别价格
    public String comboDesc; // 类别描述
    public int buyStatus; // 购买状态
    public int aif; // aif数量
    public String extContent; // 附加内容
    public org.json.JSONArray permission_list;
    public boolean isOpen = false;// 是否延展
    public int mVisibility = View.GONE;// 延展布局是否显示

    /**
     * Android calls this creator to rebuild single instances and arrays when unparcelling.
     */
    public static final Parcelable.Creator<BuyCenterInfo> CREATOR = new Creator<BuyCenterInfo>() {

        @Override
        public BuyCenterInfo[] newArray(int size) {
            return new BuyCenterInfo[size];
        }

        @Override
        public BuyCenterInfo createFromParcel(Parcel source) {

            return new BuyCenterInfo(source);
        }
    };

    public BuyCenterInfo() {
        super();
    }

    /**
     * Read order must match writeToParcel: recommend first, the permission text last.
     */
    protected BuyCenterInfo(Parcel in) {
        recommend = in.readInt();
        comboId = in.readInt();
        comboName = in.readString();
        comboPri = in.readInt();
        comboDesc = in.readString();
        buyStatus = in.readInt();
        aif = in.readInt();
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
    public static BuyCenterInfo fromJson(org.json.JSONObject json)
            throws org.json.JSONException {
        // optInt and optString fall back to 0 and an empty string for missing keys, so absent
        // fields never throw here; recommend is not read from the JSON and stays 0.
        BuyCenterInfo item = new BuyCenterInfo();
        item.comboId = json.optInt("id");
        item.comboName = json.optString("name");
        item.comboPri = json.optInt("price");
        item.comboDesc = json.optString("desc");
        item.buyStatus = json.optInt("is_has");
        item.aif = json.optInt("aif");
        item.extContent = json.optString("ext_content");
        item.permission_list = json.optJSONArray("permission_list");
        return item;
    }

    public static List<BuyCenterInfo> fromJsonArray(org.json.JSONArray json)
            throws org.json.JSONException {
        List<BuyCenterInfo> items = new ArrayList<BuyCenterInfo>();
        // A null or empty array is reported as an error rather than returned as an empty list, so
        // callers must catch the exception.
        if (json == null || json.length() <= 0)
            throw new org.json.JSONException("Circle category is empty");

        for (int i = 0; i < json.length(); i++) {
            // getJSONObject throws if an element is not an object, which aborts the whole list.
            BuyCenterInfo item = fromJson(json.getJSONObject(i));
            items.add(item);
        }

        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recommend);
        dest.writeInt(comboId);
        dest.writeString(comboName);
        dest.writeInt(comboPri);
        dest.writeString(comboDesc);
        dest.writeInt(buyStatus);
        dest.writeInt(aif);
        dest.writeString(extContent);
        dest.writeString(permission_list == null ? null : permission_list.toString());
    }

}
