/*
 * Posts the gift-pack and flexible-scheme calls through one private helper. The helper always
 * sends token and id, appends any extra name/value pairs and joins the path to Define.apiBaseUrl.
 * Each public method passes its path and its extras as alternating names and values. The gift-pack
 * overload without a page asks for page 0.
 */
package com.lanririo.guimi.processor.impl;

import android.content.Context;

import com.lanririo.guimi.Define;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.TreeMap;

/**
 * The server calls of gift packs and flexible-scheme red packets: info, grab and claim list.
 */
public class GiftProcessor extends BaseProcessor {

    public GiftProcessor(Context context) {
        super(context);
    }

    /**
     * more is read as name, value, name, value. A trailing name with no value is dropped, e.g.
     * ("page","0","limit") sends only page=0. A repeated name keeps its last value, and an extra
     * named token or id replaces that field.
     */
    private void post(String path, ResponseHandlerInterface handler, String token, String id, String... more) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("token", token);
        params.put("id", id);
        for (int i = 0; i + 1 < more.length; i += 2) {
            params.put(more[i], more[i + 1]);
        }
        post(Define.apiBaseUrl + path, params, handler);
    }

    public void getGiftPackInfo(ResponseHandlerInterface handler, String token, String giftPackId) {
        getGiftPackInfo(handler, token, giftPackId, 0);
    }

    /**
     * The pack with one page (20) of its claims.
     */
    public void getGiftPackInfo(ResponseHandlerInterface handler, String token, String giftPackId, int page) {
        // limit is fixed at 20 here, while getFlexibleSchemeGrabInfo lets the caller choose it.
        post("api/v1/gift_pack/info", handler, token, giftPackId, "page", String.valueOf(page), "limit", "20");
    }

    public void grabGiftPack(ResponseHandlerInterface handler, String token, String giftPackId, int placeType, String placeId) {
        post("api/v1/gift_pack/grab", handler, token, giftPackId, "place_type", String.valueOf(placeType), "place_id", placeId);
    }

    public void getFlexibleSchemeInfo(ResponseHandlerInterface handler, String token, String id) {
        post("api/v1/flexible_scheme/info", handler, token, id);
    }

    public void grabFlexibleScheme(ResponseHandlerInterface handler, String token, String id, String placeId) {
        post("api/v1/flexible_scheme/grab", handler, token, id, "place_id", placeId);
    }

    public void getFlexibleSchemeGrabInfo(ResponseHandlerInterface handler, String token, String id, int page, int limit) {
        post("api/v1/flexible_scheme/grab_list", handler, token, id, "page", String.valueOf(page), "limit", String.valueOf(limit));
    }
}
