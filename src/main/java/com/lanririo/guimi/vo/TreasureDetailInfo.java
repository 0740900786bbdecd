/*
 * Holds the detail view of one trading-centre item, built through parse from a server JSON object.
 * parse first takes the base item from TreasureInfo.parseInfo, then fills each scalar field only
 * when its key is present, so absent keys leave Java defaults. It also collects detail image URLs,
 * a map of SKUs keyed by their attribute-key string, and a list of spec groups that each hold
 * selectable items. Any exception inside parse stops it, and the fields filled so far are
 * returned.
 */
package com.lanririo.guimi.vo;

import com.lanririo.guimi.Define;
import com.lanririo.guimi.util.net.ParamsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易中心商品详情
 */
public class TreasureDetailInfo implements Serializable {

    public TreasureInfo treasureBaseInfo;//商品基本信息
    public int limitWihsNum;//限额
    public String photoSrc;//图片地址
    public int residuePeople;//商品剩余流程
    public int currentWishNum;//当前用户参与意愿币数
    public int isJoin;//当前用户是否参与
    public int isAward;//是否有中奖
    public String awardString;//不同中奖状态文字描述

    /**
     * TREASURE_HAS_AWARD and TREASURE_IS_ON_SALE share the value 1, so a value's meaning depends
     * on the field it is compared with: award constants for isAward, sale constants for
     * saleStatus, join constants for isJoin.
     */
    public static final int TREASURE_HAS_AWARD=1;//已中奖
    public static final int TREASURE_IS_ON_SALE=1;//商品状态为上架
    public static final int TREASURE_NO_AWARD=0;//未中奖
    public static final int TREASURE_AWARD_EXPIRED=2;//超时
    public static final int TREASURE_IS_OFF_SALE=0;//商品下架中
    public static final int TREASURE_DETAIL_NO_JION=0;//未参与
    public static final int TREASURE_DETAIL_JION=1;//已参与

    public int gameCoinUnitPrice;//游戏币每份单价，为0不显示
    public int aifCoinUnitPrice;//AIF单价，为0不显示
    public int aiaiBeansUnitPrice;//AIAI每份单价，为0不显示
    public int wishCountUnitPrice;//许愿币每份单价，为0不显示

    public String shareTopicId;//分享注意新建的话题id
    public String shareFeedId;//分享注意新建的动态id
    public String shareTopicTitle;//分享注意话题名
    public String nextGoodsFightId;//下期商品id，为0，不显示
    public int nextGoodsFight;//是否为下期商品状态（1下期商品即将开始，点击直接跳转至下期商品详情，0正常状态）
    public boolean shareStatus;//是否分享（1已分享，0未分享）

    public String activeNeedNum;//活动所需人群（>0,需在标题显示，否则不显示）
    //商品是否正上架中  0表示不积分商品已下架，1表示积分商品中，有倒计时参与
    public int saleStatus;


    //获取积分商品详情图
    public List<String> googdsDetailImgs = new ArrayList<String>();

    /**
     * Keyed by GoodsSkuBean.key, the comma-separated attribute ids such as "1,2"; a later SKU with
     * the same key replaces an earlier one.
     */
    public Map<String, GoodsSkuBean> skuMap = new HashMap<>();
    public List<GoodsSpecBean> goodsSpecBeanList = new ArrayList<>();

    public boolean isBuy = false;//判断是否 购买成功

    /**
     * When parse reaches its last step, this is overwritten with goods_price, or with an empty
     * string if that key is absent.
     */
    public String goodsPrice = "";//生成sku price

    /**
     * One purchasable variant, with every value kept as the string optString returned.
     */
    public static class GoodsSkuBean {
        public String id;//商品id
        public String skuId;//sku id 唯一
        public String key;// 属性key '1,2',分隔
        public String keyName;//属性值
        public String price;//属性价格
    }

    /**
     * A named spec group whose options keep the order of spec_item_list.
     */
    public static class GoodsSpecBean {
        public String specName;

        public static class SpecItem {
            public int itemId;
            public boolean isSelected = false;
            public String itemName;
        }

        public List<SpecItem> specItemList = new ArrayList<>();
    }

    public static TreasureDetailInfo parse(JSONObject jsonObject) {

        // The instance is created before the try block so it can be returned even when parsing
        // fails part way.
        TreasureDetailInfo detailInfo = new TreasureDetailInfo();
        try {
            detailInfo.treasureBaseInfo = TreasureInfo.parseInfo(jsonObject);
            if (jsonObject.has("limit_num")) {
                detailInfo.limitWihsNum = jsonObject.optInt("limit_num");
            }
            if (jsonObject.has("pic_id")) {
                // Builds the URL by appending pic_id to Define.downloadPicPrefixUrl, then lets
                // appendCommonQuery process the result.
                detailInfo.photoSrc = ParamsUtils.appendCommonQuery(Define.downloadPicPrefixUrl + jsonObject.optString("pic_id"));
            }
            if (jsonObject.has("residue_people")) {
                detailInfo.residuePeople = jsonObject.optInt("residue_people");
            }
            // isJoin is derived rather than read: a count of 0 gives TREASURE_DETAIL_NO_JION, and
            // any other value, such as 3, gives TREASURE_DETAIL_JION. Without this key isJoin
            // stays 0, which is the same as not joined.
            if (jsonObject.has("now_user_wish_count")) {
                detailInfo.currentWishNum = jsonObject.optInt("now_user_wish_count");
                if (jsonObject.optInt("now_user_wish_count") == 0) {
                    detailInfo.isJoin = TREASURE_DETAIL_NO_JION;
                } else {
                    detailInfo.isJoin = TREASURE_DETAIL_JION;
                }
            }
            if (jsonObject.has("award_status")) {
                detailInfo.isAward = jsonObject.optInt("award_status");
            }
            if (jsonObject.has("award_status_text")) {
                detailInfo.awardString = jsonObject.optString("award_status_text");
            }
            if (jsonObject.has("game_coin")) {
                detailInfo.gameCoinUnitPrice = jsonObject.optInt("game_coin");
            }
            if (jsonObject.has("aif_coin")) {
                detailInfo.aifCoinUnitPrice = jsonObject.optInt("aif_coin");
            }
            if (jsonObject.has("aiai_coin")) {
                detailInfo.aiaiBeansUnitPrice = jsonObject.optInt("aiai_coin");
            }
            if (jsonObject.has("wish_coin")) {
                detailInfo.wishCountUnitPrice= jsonObject.optInt("wish_coin");
            }
            if (jsonObject.has("share_topic_id")) {
                detailInfo.shareTopicId=jsonObject.optString("share_topic_id");
            }
            if (jsonObject.has("share_feed_id")) {
                detailInfo.shareFeedId=jsonObject.optString("share_feed_id");
            }
            if (jsonObject.has("share_topic_title")) {
                detailInfo.shareTopicTitle=jsonObject.optString("share_topic_title");
            }
            if (jsonObject.has("next_goods_fight_id")){
                detailInfo.nextGoodsFightId=jsonObject.optString("next_goods_fight_id");
            }
            if (jsonObject.has("next_goods_fight")){
                detailInfo.nextGoodsFight=jsonObject.optInt("next_goods_fight");
            }
            if (jsonObject.has("share_status")){
                // Only exactly 1 means shared; 0, 2 or a non-numeric value give false.
                detailInfo.shareStatus = (jsonObject.optInt("share_status")==1);
            }
            if(jsonObject.has("active_need_people")){
                detailInfo.activeNeedNum=jsonObject.optString("active_need_people");
            }
            if(jsonObject.has("is_on_sale")){
                detailInfo.saleStatus=jsonObject.optInt("is_on_sale");
            }

            // optString turns each element into text, so a numeric element is stored in its string
            // form.
            if(jsonObject.has("goods_detai_imgs")){
                JSONArray imgsJsonArray = jsonObject.optJSONArray("goods_detai_imgs");
                if(imgsJsonArray!=null){
                    for(int k=0;k<imgsJsonArray.length();k++){
                        try{
                            detailInfo.googdsDetailImgs.add(imgsJsonArray.optString(k));
                        }catch(Exception e){
                        }
                    }
                }
            }

            if(jsonObject.has("is_buy")){
                detailInfo.isBuy = jsonObject.optInt("is_buy")==1;
            }

            if(jsonObject.has("goods_sku_list")){
                // If goods_sku_list is not an array, or one of its elements is not an object, a
                // NullPointerException here ends parse, leaving the spec list and goodsPrice
                // unset.
                JSONArray goodsSkuArray = jsonObject.optJSONArray("goods_sku_list");
                GoodsSkuBean skuBean;
                for(int k=0;k<goodsSkuArray.length();k++){
                    skuBean = new GoodsSkuBean();
                    JSONObject jsonObjectSku = goodsSkuArray.optJSONObject(k);
                    skuBean.id=jsonObjectSku.optString("goods_id");
                    skuBean.skuId=jsonObjectSku.optString("goods_sku_id");
                    skuBean.key=jsonObjectSku.optString("key");
                    skuBean.keyName=jsonObjectSku.optString("key_name");
                    skuBean.price=jsonObjectSku.optString("price");
                    detailInfo.skuMap.put(skuBean.key,skuBean);
                }
            }
            if(jsonObject.has("goods_spec_list")){
                JSONArray goodsSpecArray = jsonObject.optJSONArray("goods_spec_list");
                GoodsSpecBean goodsSpecBean ;
                for(int k=0;k<goodsSpecArray.length();k++){
                    goodsSpecBean = new GoodsSpecBean();
                    JSONObject goodsSpecJsonObject = goodsSpecArray.optJSONObject(k);
                    goodsSpecBean.specName=goodsSpecJsonObject.optString("spec_name");
                    JSONArray specItemArray = goodsSpecJsonObject.optJSONArray("spec_item_list");
                    // Each group must carry spec_item_list; without it the exception ends parse,
                    // keeping only the groups added so far.
                    for(int j=0;j<specItemArray.length();j++){
                        GoodsSpecBean.SpecItem specItem = new GoodsSpecBean.SpecItem();
                        specItem.itemId=specItemArray.optJSONObject(j).optInt("item_id");
                        specItem.itemName=specItemArray.optJSONObject(j).optString("item_name");
                        // Any is_selected above 0 marks the item selected; 0, a negative number or
                        // a missing value leave it unselected.
                        if(specItemArray.optJSONObject(j).optInt("is_selected")>0){
                            specItem.isSelected=true;
                        }else{
                            specItem.isSelected=false;
                        }
                        goodsSpecBean.specItemList.add(specItem);
                    }
                    // A group is added only after all its items are read, so a failure partway
                    // through a group drops that whole group.
                    detailInfo.goodsSpecBeanList.add(goodsSpecBean);
                }
            }
            // Read without has(), so a missing goods_price gives an empty string.
            detailInfo.goodsPrice = jsonObject.optString("goods_price");

        } catch (Exception e) {
        }
        return detailInfo;
    }
}
