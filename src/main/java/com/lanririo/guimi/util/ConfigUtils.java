/*
 * Takes the server's configuration JSON and spreads it into persisted preferences, a few static
 * settings in Define and ConnectionConfiguration, and lists held by GuimiApplication. applyConfig
 * is the entry point and runs the private apply helpers and inline PrefUtils writes in a fixed
 * sequence, each reading its own keys. Most keys are read with optInt or optString, so a missing
 * key is written as 0, false or an empty string and overwrites what was stored. Several helpers
 * write only when their key is present or non-zero, so they keep the old value instead.
 */
package com.lanririo.guimi.util;

import android.text.TextUtils;
import android.util.Log;

import com.lanririo.guimi.Define;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.remote.ConnectionConfiguration;
import com.lanririo.guimi.vo.Ads;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtils {

    /**
     * 更新配置信息
     */
    public static void applyConfig(JSONObject infoObj){

        // infoObj must be non-null, since toString is called on it first.
        Log.i("config", "get config info :" + infoObj.toString());

        applyHostConfig(infoObj);
        applyTopOpen(infoObj);
        applyChatKeysAndTips(infoObj);

        //帮助页面
        String helpUrl = infoObj.optString("help_page");
        // optString returns "" when the key is absent, so a missing help_page clears the stored
        // URL.
        PrefUtils.putString("help_url", helpUrl);
        //广告
        applyAds(infoObj);
        //类别
        applyTabSwitch(infoObj);
        //管理员用户列表
        PrefUtils.putString("admin_msg_top", infoObj.optString("admin_user_list"));
        //心跳速度
        applyBeatIntervals(infoObj);

        applyDisplaySwitches(infoObj);

        applyGlobalMsgEntry(infoObj);

        applyVipCustomerService(infoObj);

        applyRadarContent(infoObj);

        applyLargePaySwitch(infoObj);
        applyLargePayAmount(infoObj);

        //兑换帮助页面
        String exchangeHelpUrl = infoObj.optString("exchange_help_url");
        PrefUtils.putString("exchange_help_url", exchangeHelpUrl);

        //分享相关
        String shareTitle = infoObj.optString("share_title");
        String shareDesc = infoObj.optString("share_description");
        String shareIcon = infoObj.optString("share_icon");
        String shareUrl = infoObj.optString("share_url");
        PrefUtils.putString("share_title", shareTitle);
        PrefUtils.putString("share_desc", shareDesc);
        PrefUtils.putString("share_icon", shareIcon);
        PrefUtils.putString("share_url", shareUrl);

        //开启许愿的aiai币支付
        int wishPayOpen = infoObj.optInt("show_wish_aiai_pay");
        // Absent flags are stored as 0.
        PrefUtils.putInt("wishing_aiai_bean", wishPayOpen);
        int wishCoinPayOpen = infoObj.optInt("show_wish_coin_pay");
        PrefUtils.putInt("wish_coin_key", wishCoinPayOpen);
        int wishAifCoinPayOpen = infoObj.optInt("show_aif_wish_pay");
        PrefUtils.putInt("wish_aif_key", wishAifCoinPayOpen);

        //分期支付
        applyInstalmentPaySwitch(infoObj);

        //分期购物
        applyInstalmentMallSwitch(infoObj);

        //游戏相关
        applyGameLobbySwitch(infoObj);

        //玩具入口开关
        applyToySwitch(infoObj);

        //开启首页中间的控制列表
        applyHomeMiddleTable(infoObj);
    }


    /**
     * host must begin with "http" to replace the base URL; initDefinUrl then rebuilds the URLs
     * derived from it, and the host is stored in preferences. An env from 1 to 4 becomes
     * Define.retryCount, while 0 from a missing key, or any other value, leaves it unchanged.
     */
    private static void applyHostConfig(JSONObject infoObj){
        //更新环境
        String host = infoObj.optString("host");
        if (!TextUtils.isEmpty(host) && host.startsWith("http")) {
            Define.apiBaseUrl = host;
            Define.initDefinUrl();
            PrefUtils.putString("host", host);
        }
        int env = infoObj.optInt("env");
        if(env >= 1 && env <= 4) {
            Define.retryCount = env;
        }
    }

    /**
     * Writes only when the key exists, so an absent key keeps the last stored value.
     */
    private static void applyTopOpen(JSONObject infoObj){
        if(infoObj.has("top_open")){
            PrefUtils.putInt("top_open", infoObj.optInt("top_open"));
        }
    }


    /**
     * Each list replaces the application's copy only when its array is present. An element whose
     * getString throws is left out of the key list, but it stays null in the tips array, which
     * keeps the full array length.
     */
    private static void applyChatKeysAndTips(JSONObject infoObj){

        //保存聊天跳转商城关键字
        JSONArray chatKeyArray = infoObj.optJSONArray("chat_to_mall_key");
        if(chatKeyArray != null){
            List<String> chatKeyList = new ArrayList<>();
            for(int i=0; i<chatKeyArray.length(); i++){
                try {
                    chatKeyList.add(chatKeyArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            GuimiApplication.getInstance().setChatKeyList(chatKeyList);

        }

        //无设备时的购买提示数据
        JSONArray buyTipsArray = infoObj.optJSONArray("no_dev_tips");
        if(buyTipsArray != null){
            String[] dataArray = new String[buyTipsArray.length()];
            for(int i=0; i<buyTipsArray.length(); i++){
                try {
                    dataArray[i] = buyTipsArray.getString(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            GuimiApplication.getInstance().setBuyTipsArray(dataArray);
        }
    }

    /**
     * Only the first ad's picUrl is kept. An empty or null parse result stores "", while an absent
     * ad_list leaves the stored value as it was.
     */
    private static void applyAds(JSONObject infoObj){
        JSONArray adArray = infoObj.optJSONArray("ad_list");
        if(adArray != null){
            List<Ads> adsList = Ads.phraseJsonToAdsList(adArray);
            if(adsList == null || adsList.size() <= 0) {
                PrefUtils.putString("ad_url", "");
            }else{
                PrefUtils.putString("ad_url", adsList.get(0).picUrl);
            }
        }
    }

    /**
     * The array is stored as its JSON text, and an absent key keeps the old value.
     */
    private static void applyTabSwitch(JSONObject infoObj){
        JSONArray tabSwitchArray = infoObj.optJSONArray("type_switch");
        if(tabSwitchArray != null){
            PrefUtils.putString("tab_switch", tabSwitchArray.toString());
        }
    }

    /**
     * Each value is stored as given and passed to ConnectionConfiguration multiplied by 1000, so
     * 15 becomes 15000. Zero or absent leaves both untouched. busy_beat_interval is stored under
     * the key pair_beat_interval.
     */
    private static void applyBeatIntervals(JSONObject infoObj){
        //心跳速度
        int dataInterval = infoObj.optInt("heart_beat_interval", 0);
        if(dataInterval != 0) {
            PrefUtils.putInt("heart_beat_interval", dataInterval);
            ConnectionConfiguration.setHeartBeatInterval(dataInterval * 1000);
        }
        //连接速度
        int pairInterval = infoObj.optInt("busy_beat_interval", 0);
        if(pairInterval != 0){
            PrefUtils.putInt("pair_beat_interval", pairInterval);
            ConnectionConfiguration.setPairBeatInterval(pairInterval*1000);
        }
    }

    /**
     * A flag is on only when it is exactly 1; a value of 0 or 2, or a missing key, gives false.
     */
    private static void applyDisplaySwitches(JSONObject infoObj) {
        //开启爱爱余额
        int aiaiCoin = infoObj.optInt("show_userdisplay_aiaicoins");
        //开启赠送礼物
        int chatCoin = infoObj.optInt("show_userdisplay_gift_detail");
        //在对话窗口显示赠送礼物
        int chatGift = infoObj.optInt("show_chat_gift_button");

        PrefUtils.putBoolean("show_recharge_entery", aiaiCoin == 1);
        PrefUtils.putBoolean("show_gift_detail", chatCoin == 1);
        PrefUtils.putBoolean("show_gift_on_chat_page", chatGift == 1);
        // global_notice_min is written only when a shop object exists, with 1000 used when that
        // object lacks notice_minimum.
        JSONObject shopObj = infoObj.optJSONObject("shop");
        if(shopObj != null) {
            //全服消息最低通告价格
            int minPrice = shopObj.optInt("notice_minimum", 1000);
            PrefUtils.putInt("global_notice_min", minPrice);
        }

        // applyGlobalMsgEntry reads the same show_broadcast_entry key, so show_broadcast and
        // show_global_msg_entry always end up equal.
        int showGlobalEntry = infoObj.optInt("show_broadcast_entry");
        PrefUtils.putBoolean("show_broadcast", showGlobalEntry == 1);
        int showRichCharm = infoObj.optInt("show_richcharm_value");
        PrefUtils.putBoolean("show_rich_charm", showRichCharm == 1);
    }


    private static void applyGlobalMsgEntry(JSONObject infoObj) {
        int globalAllow = infoObj.optInt("show_broadcast_entry");
        PrefUtils.putBoolean("show_global_msg_entry", globalAllow == 1);
    }

    private static void applyVipCustomerService(JSONObject infoObj) {
        String vipWx = infoObj.optString("vip_kf");
        PrefUtils.putString("vip_customer_service", vipWx);
    }

    private static void applyRadarContent(JSONObject infoObj) {
        String noticeContent = infoObj.optString("radar_content");
        PrefUtils.putString("key_radar_content", noticeContent);
    }


    private static void applyLargePaySwitch(JSONObject infoObj) {
        int switchValue = infoObj.optInt("show_large_pay");
        PrefUtils.putBoolean("show_large_pay", switchValue == 1);
    }

    /**
     * Stored as the raw integer, or 0 when the key is absent.
     */
    private static void applyLargePayAmount(JSONObject infoObj) {
        int amount = infoObj.optInt("large_pay_aiainum");
        PrefUtils.putInt("large_pay_aiainum", amount);
    }

    private static void applyInstalmentPaySwitch(JSONObject infoObj) {
        int switchValue = infoObj.optInt("show_instalment_pay");
        PrefUtils.putBoolean("show_instalment_pay", switchValue == 1);
    }

    private static void applyInstalmentMallSwitch(JSONObject infoObj) {
        int switchValue = infoObj.optInt("show_instalment_mall_switch");
        PrefUtils.putBoolean("show_instalment_mall_switch", switchValue == 1);
    }

    private static void applyGameLobbySwitch(JSONObject infoObj) {
        int switchValue = infoObj.optInt("show_game_lobby_switch");
        PrefUtils.putBoolean("show_game_lobby_switch", switchValue == 1);
    }


    private static void applyToySwitch(JSONObject infoObj) {
        int switchValue = infoObj.optInt("show_toy_switch");
        PrefUtils.putBoolean("show_toy_switch", switchValue == 1);
    }

    /**
     * show_control_list is stored under the key show_home_middle_table.
     */
    private static void applyHomeMiddleTable(JSONObject infoObj) {
        int switchValue = infoObj.optInt("show_control_list");
        PrefUtils.putBoolean("show_home_middle_table", switchValue == 1);
    }

}
