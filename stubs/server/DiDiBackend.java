// Part of the backend replacement (stubs/server): the DIDI match service. Keeps the DIDI config,
// each account's free uses, order switches and comments, the orders, and the pushes waiting for
// each account (the JPush messages the app's JPushReceiver reads), all in memory. Registered with
// GuimiServer.addRoutes; it answers the /api/v2/didi/ paths.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiDiBackend implements GuimiServer.Routes {
    public static final int ERR_CONFIG_CHANGED = 6001;
    public static final int ERR_BALANCE = 6002;
    public static final int ERR_ORDER_STATE = 6003;
    public static final int PLATFORM_FEE = 20;
    static final String[] KINDS = {"follow", "voice", "video", "yt"};

    private final Map<String, JsonObject> accounts;
    /** price per minute by order_type 2 voice, 3 video, 4 约跳 */
    private final Map<Integer, Integer> prices = new HashMap<>();
    /** extra gifts: extra_id -> price */
    private final Map<Integer, Integer> gifts = new LinkedHashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Map<String, List<JsonObject>> pushes = new HashMap<>();
    private int nextOrder = 1;
    /** the switches of calls from this client (0 when its version is too low) */
    public int voiceCallSwitch = 1, videoCallSwitch = 1;

    public DiDiBackend(Map<String, JsonObject> accounts) {
        this.accounts = accounts;
        prices.put(2, 10);
        prices.put(3, 20);
        prices.put(4, 5);
        gifts.put(1, 10);
        gifts.put(2, 52);
    }

    public synchronized List<JsonObject> takePushes(String aiaiNum) {
        List<JsonObject> list = pushes.remove(aiaiNum);
        return list == null ? new ArrayList<JsonObject>() : list;
    }

    public synchronized JsonObject order(String orderNo) {
        return orders.get(orderNo);
    }

    @Override
    public synchronized JsonObject answer(String path, JsonObject req, JsonObject me) {
        switch (path) {
            case "/api/v2/didi/get_config":
                return GuimiServer.ok(config(me));
            case "/api/v2/didi/order/create":
                return create(me, integer(req, "order_type"), integer(req, "extra_id"), str(req, "extra_msg"), integer(req, "price"));
            case "/api/v2/didi/order/cancel":
                return cancel(me, orders.get(str(req, "order_no")));
            case "/api/v2/didi/order/ignore":
                return ignore(me, orders.get(str(req, "order_no")));
            case "/api/v2/didi/order/receive":
                return receive(me, orders.get(str(req, "order_no")));
            case "/api/v2/didi/bill/start":
                return startBill(me, orders.get(str(req, "order_no")));
            case "/api/v2/didi/bill/close":
                return close(orders.get(str(req, "order_no")), integer(req, "close_type"));
            case "/api/v2/didi/push/pull":
                JsonArray waiting = new JsonArray();
                for (JsonObject message : takePushes(me.get("aiai_num").getAsString())) {
                    waiting.add(message);
                }
                return GuimiServer.ok(waiting);
            case "/api/v2/didi/driver/get_config":
                return GuimiServer.ok(driverConfig(me));
            case "/api/v2/didi/driver/set_switch":
                int mode = integer(req, "mode");
                if (mode < 1 || mode > 4) {
                    return GuimiServer.fail(GuimiServer.ERR_BAD_PARAM, "参数错误");
                }
                me.addProperty(KINDS[mode - 1] + "_status", integer(req, "status") == 1 ? "1" : "0");
                return GuimiServer.ok(new JsonObject());
        }
        return null;
    }

    private JsonObject config(JsonObject me) {
        JsonObject config = new JsonObject();
        for (int type = 2; type <= 4; type++) {
            JsonObject kind = new JsonObject();
            kind.addProperty("price", prices.get(type));
            JsonArray content = new JsonArray();
            for (Map.Entry<Integer, Integer> gift : gifts.entrySet()) {
                JsonObject g = new JsonObject();
                g.addProperty("extra_id", gift.getKey());
                g.addProperty("price", gift.getValue());
                content.add(g);
            }
            JsonObject giftInfo = new JsonObject();
            giftInfo.add("content", content);
            kind.add("extra_gift_info", giftInfo);
            config.add(KINDS[type - 1], kind);
            config.addProperty(KINDS[type - 1] + "_free_num", freeNum(me, type));
        }
        config.addProperty("voice_call_switch", voiceCallSwitch);
        config.addProperty("video_call_switch", videoCallSwitch);
        return config;
    }

    private JsonObject driverConfig(JsonObject me) {
        JsonObject result = new JsonObject();
        for (int mode = 1; mode <= 4; mode++) {
            result.addProperty(KINDS[mode - 1] + "_status", status(me, mode) ? "1" : "0");
        }
        for (int mode = 2; mode <= 4; mode++) {
            String key = KINDS[mode - 1] + "_comment";
            JsonObject comment = me.has(key) ? me.getAsJsonObject(key).deepCopy() : new JsonObject();
            if (!comment.has("avg_star")) comment.addProperty("avg_star", 0);
            if (!comment.has("comment_total")) comment.addProperty("comment_total", 0);
            if (!comment.has("finish_label")) comment.add("finish_label", new JsonArray());
            result.add(KINDS[mode - 1], comment);
        }
        return result;
    }

    /** free uses left for order_type 2..4; an account starts with one of each */
    static int freeNum(JsonObject account, int type) {
        String key = KINDS[type - 1] + "_free_num";
        return account.has(key) ? account.get(key).getAsInt() : 1;
    }

    /** whether the account takes orders of mode 1..4; on unless turned off */
    static boolean status(JsonObject account, int mode) {
        String key = KINDS[mode - 1] + "_status";
        return !account.has(key) || "1".equals(account.get(key).getAsString());
    }

    static int coins(JsonObject account) {
        return account.has("aiai_coins") ? account.get("aiai_coins").getAsInt() : 0;
    }

    static boolean vip(JsonObject account) {
        return account.has("is_vip") && account.get("is_vip").getAsInt() >= 1 && account.get("is_vip").getAsInt() <= 4;
    }

    /** what the passenger pays at the start: the extra gift and, unless free or a member, the fee */
    private int startCost(JsonObject passenger, JsonObject order) {
        int fee = freeNum(passenger, order.get("order_type").getAsInt()) > 0 || vip(passenger) ? 0 : PLATFORM_FEE;
        return gifts.getOrDefault(order.get("extra_id").getAsInt(), 0) + fee;
    }

    private JsonObject create(JsonObject me, int type, int extraId, String extraMsg, int price) {
        if (!prices.containsKey(type) || (extraId != 0 && !gifts.containsKey(extraId))) {
            return GuimiServer.fail(GuimiServer.ERR_BAD_PARAM, "参数错误");
        }
        if (price != prices.get(type)) {
            return GuimiServer.fail(ERR_CONFIG_CHANGED, "滴滴配置已变化");
        }
        JsonObject order = new JsonObject();
        order.addProperty("order_no", "DD" + System.currentTimeMillis() + (nextOrder++));
        order.addProperty("order_type", type);
        order.addProperty("extra_id", extraId);
        order.addProperty("extra_msg", extraMsg);
        order.addProperty("order_price", String.valueOf(price));
        order.addProperty("passenger", me.get("aiai_num").getAsString());
        order.addProperty("state", "matching");
        if (type != 4 && coins(me) < startCost(me, order) + price) {
            return GuimiServer.fail(ERR_BALANCE, "余额不足");
        }
        orders.put(order.get("order_no").getAsString(), order);
        JsonArray sentTo = new JsonArray();
        for (JsonObject driver : accounts.values()) {
            if (driver != me && status(driver, type)) {
                push(driver, "didi_order", view(order, me), null);
                sentTo.add(driver.get("aiai_num").getAsString());
            }
        }
        order.add("sent_to", sentTo);
        return GuimiServer.ok(view(order, me));
    }

    private JsonObject cancel(JsonObject me, JsonObject order) {
        if (order == null || !order.get("passenger").getAsString().equals(me.get("aiai_num").getAsString())) {
            return noOrder();
        }
        // until billing starts: the passenger may cancel before the taking reaches them
        if ("matching".equals(order.get("state").getAsString()) || "received".equals(order.get("state").getAsString())) {
            order.addProperty("state", "cancelled");
            for (JsonElement num : order.getAsJsonArray("sent_to")) {
                push(byNum(num.getAsString()), "didi_order_cancel", view(order, me), null);
            }
        }
        return GuimiServer.ok(new JsonObject());
    }

    /** the driver will not take it: it is no longer sent to them ("sent_to") */
    private JsonObject ignore(JsonObject me, JsonObject order) {
        if (order == null) {
            return noOrder();
        }
        order.getAsJsonArray("sent_to").remove(me.get("aiai_num"));
        return GuimiServer.ok(new JsonObject());
    }

    private JsonObject receive(JsonObject me, JsonObject order) {
        if (order == null) {
            return noOrder();
        }
        JsonObject passenger = byNum(order.get("passenger").getAsString());
        if (passenger == me || !"matching".equals(order.get("state").getAsString())) {
            return GuimiServer.fail(ERR_ORDER_STATE, "订单已被抢或已取消");
        }
        order.addProperty("state", "received");
        order.addProperty("driver", me.get("aiai_num").getAsString());
        int type = order.get("order_type").getAsInt();
        push(passenger, "didi_order_received", view(order, me), type == 4 ? null : "call" + order.get("order_no").getAsString());
        return GuimiServer.ok(view(order, passenger));
    }

    private JsonObject startBill(JsonObject me, JsonObject order) {
        if (order == null || !order.get("passenger").getAsString().equals(me.get("aiai_num").getAsString())) {
            return noOrder();
        }
        if (!"received".equals(order.get("state").getAsString())) {
            return GuimiServer.fail(ERR_ORDER_STATE, "订单状态错误");
        }
        int type = order.get("order_type").getAsInt();
        int cost = startCost(me, order);
        if (coins(me) < cost) {
            return GuimiServer.fail(ERR_BALANCE, "余额不足");
        }
        pay(me, byNum(order.get("driver").getAsString()), cost);
        if (freeNum(me, type) > 0) {
            me.addProperty(KINDS[type - 1] + "_free_num", freeNum(me, type) - 1);
        }
        order.addProperty("state", "billing");
        order.addProperty("bill_start", System.currentTimeMillis());
        JsonObject bill = new JsonObject();
        bill.addProperty("balance", coins(me));
        bill.addProperty("to_call_price", prices.get(type));
        return GuimiServer.ok(bill);
    }

    /** close_type 1: the call did not start; 2: the call ended, each begun minute is paid */
    private JsonObject close(JsonObject order, int closeType) {
        if (order == null) {
            return noOrder();
        }
        if (closeType == 2 && "billing".equals(order.get("state").getAsString())) {
            long seconds = (System.currentTimeMillis() - order.get("bill_start").getAsLong()) / 1000;
            int minutes = (int) Math.max(1, (seconds + 59) / 60);
            JsonObject passenger = byNum(order.get("passenger").getAsString());
            pay(passenger, byNum(order.get("driver").getAsString()),
                    Math.min(coins(passenger), minutes * prices.get(order.get("order_type").getAsInt())));
        }
        order.addProperty("state", "closed");
        return GuimiServer.ok(new JsonObject());
    }

    private static void pay(JsonObject from, JsonObject to, int amount) {
        from.addProperty("aiai_coins", coins(from) - amount);
        if (to != null) {
            to.addProperty("aiai_coins", coins(to) + amount);
        }
    }

    /** the order as the app reads it, with the other side's face: aiai_num, nick_name, ... */
    private JsonObject view(JsonObject order, JsonObject other) {
        JsonObject v = new JsonObject();
        for (String key : new String[]{"order_no", "order_type", "order_price", "extra_msg"}) {
            v.add(key, order.get(key));
        }
        int extraId = order.get("extra_id").getAsInt();
        v.addProperty("extra_gift_total", gifts.getOrDefault(extraId, 0));
        v.addProperty("extra_gift_info", extraId == 0 ? "" : gifts.get(extraId) + "爱爱豆");
        v.addProperty("aiai_num", other.get("aiai_num").getAsString());
        v.addProperty("nick_name", other.has("nick_name") ? other.get("nick_name").getAsString() : "");
        v.addProperty("gender", other.has("gender") ? other.get("gender").getAsString() : "0");
        v.addProperty("avatar", other.has("avatar") ? other.get("avatar").getAsString() : "");
        v.addProperty("user_type", other.has("user_type") ? other.get("user_type").getAsInt() : 0);
        v.addProperty("is_vip", other.has("is_vip") ? other.get("is_vip").getAsInt() : 0);
        return v;
    }

    private void push(JsonObject to, String type, JsonObject order, String callId) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("order", order);
        if (callId != null) {
            message.addProperty("call_id", callId);
        }
        pushes.computeIfAbsent(to.get("aiai_num").getAsString(), k -> new ArrayList<JsonObject>()).add(message);
    }

    private JsonObject byNum(String aiaiNum) {
        for (JsonObject account : accounts.values()) {
            if (account.get("aiai_num").getAsString().equals(aiaiNum)) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject noOrder() {
        return GuimiServer.fail(ERR_ORDER_STATE, "订单不存在");
    }

    private static String str(JsonObject req, String key) {
        return req.has(key) && !req.get(key).isJsonNull() ? req.get(key).getAsString() : "";
    }

    private static int integer(JsonObject req, String key) {
        String s = str(req, key);
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }
}
