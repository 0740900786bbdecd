package com.lanririo.guimi.vo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * One permission of a combo, shown in the combo's grid: its icon and name.
 */
public class BuyCenterInnerInfo {
    public String name;
    public String icon;

    /** A missing list gives an empty grid. */
    public static List<BuyCenterInnerInfo> fromJsonInnerArray(JSONArray array) throws JSONException {
        List<BuyCenterInnerInfo> items = new ArrayList<BuyCenterInnerInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            BuyCenterInnerInfo item = new BuyCenterInnerInfo();
            item.name = array.getJSONObject(i).optString("name");
            item.icon = array.getJSONObject(i).optString("icon");
            items.add(item);
        }
        return items;
    }
}
