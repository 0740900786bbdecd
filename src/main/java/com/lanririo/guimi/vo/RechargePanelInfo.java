/*
 * Describes one recharge price option: coin counts, a price in yuan, a tag, display texts,
 * experience, game coins and a gift message. parseJsonResult walks a JSON array and hands each
 * object to parseJsonObject, which builds a fresh instance. Both parsers are instance methods, so
 * any instance, even an empty one, can act as the parser. The Parcel constructor and writeToParcel
 * share one field order: five ints, then five strings.
 */
package com.lanririo.guimi.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargePanelInfo implements Parcelable {
    // 充值价格信息
    public int normalAiaiCoins;// 正常币数
    public int extAiaiCoins;// 额外赠送币数
    public int totalAiaiCoins;// 总币数
    public int eventTag;// 活动标记
    public int money;// 人民币
    public String title;// 标题
    public String amount;// 文案数字
    public String giftMsg;//赠送道具信息
    /**
     * Stays "0" when parseJsonObject finds no exp key, while the other strings default to empty
     * through optString.
     */
    public String experience = "0";//经验
    public String gameCoin;//游戏币

    public static final Creator<RechargePanelInfo> CREATOR = new Creator<RechargePanelInfo>() {

        @Override
        public RechargePanelInfo[] newArray(int size) {
            return new RechargePanelInfo[size];
        }

        @Override
        public RechargePanelInfo createFromParcel(Parcel source) {
            return new RechargePanelInfo(source);
        }
    };

    public RechargePanelInfo() {
        super();
    }

    protected RechargePanelInfo(Parcel in) {
        normalAiaiCoins = in.readInt();
        extAiaiCoins = in.readInt();
        totalAiaiCoins = in.readInt();
        eventTag = in.readInt();
        money = in.readInt();
        title = in.readString();
        amount = in.readString();
        // The read order differs from declaration order, with experience and gameCoin before
        // giftMsg, to match writeToParcel.
        this.experience = in.readString();
        this.gameCoin = in.readString();
        this.giftMsg = in.readString();
    }

    public List<RechargePanelInfo> parseJsonResult(JSONArray array) {
        List<RechargePanelInfo> list = new ArrayList<RechargePanelInfo>();
        if (array == null) {
            return list;
        }
        JSONObject jsonObj;
        for (int i = 0; i < array.length(); i++) {
            try {
                jsonObj = array.getJSONObject(i);
                RechargePanelInfo info = parseJsonObject(jsonObj);
                list.add(info);
            } catch (JSONException e) {
                e.printStackTrace();
                list = new ArrayList<>();
            }
        }

        return list;
    }

    public RechargePanelInfo parseJsonObject(JSONObject jsonObject) {

        // Returns a new object and leaves the instance it is called on untouched.
        RechargePanelInfo info = new RechargePanelInfo();
        info.normalAiaiCoins = jsonObject.optInt("normal_coin");
        info.extAiaiCoins = jsonObject.optInt("ext_coin");
        info.totalAiaiCoins = jsonObject.optInt("total_coin");
        // rmb is read with optInt, so a fractional amount is cut to its integer part; for example
        // 6.5 becomes 6.
        info.money = jsonObject.optInt("rmb");
        info.eventTag = jsonObject.optInt("tag");
        info.title = jsonObject.optString("title");
        info.amount = jsonObject.optString("amount");
        info.gameCoin = jsonObject.optString("game_coin");
        // has() is checked so that a missing exp keeps the default "0"; a present value replaces
        // it, even an empty string.
        if (jsonObject.has("exp")) {
            info.experience = jsonObject.optString("exp");
        }
        // The gift message is read from the ext_content key.
        info.giftMsg = jsonObject.optString("ext_content");
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(normalAiaiCoins);
        dest.writeInt(extAiaiCoins);
        dest.writeInt(totalAiaiCoins);
        dest.writeInt(eventTag);
        dest.writeInt(money);
        dest.writeString(title);
        dest.writeString(amount);
        dest.writeString(experience);
        dest.writeString(gameCoin);
        dest.writeString(giftMsg);
    }

}
