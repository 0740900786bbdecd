package com.lanririo.guimi.vo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An advert of the server config's ad_list.
 */
public class Ads {
    public String picUrl;
    public String linkUrl;

    /**
     * The adverts of the array; entries that are not objects are skipped.
     */
    public static List<Ads> phraseJsonToAdsList(JSONArray array) {
        List<Ads> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                Ads ads = new Ads();
                ads.picUrl = obj.optString("pic_url");
                ads.linkUrl = obj.optString("link_url");
                list.add(ads);
            }
        }
        return list;
    }
}
