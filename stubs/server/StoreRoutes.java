// The store screens' calls (game lobby, wish mall, recharge, service and growth centers, feeds, staging mall),
// answered from the server's state; the catalogue comes from seed-stores.json.
package server;

import com.google.gson.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static server.GuimiServer.*;

public final class StoreRoutes implements GuimiServer.Routes {
    static final int ERR_BALANCE = 1301;
    static final int ERR_STATE = 1302;
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final String SEED = "stubs/server/seed-stores.json";
    private static final Gson GSON = new Gson();
    /** By wish pay_type 1..4: the goods' unit price, the account's balance, its name. */
    private static final String[] PRICE = {"game_coin", "aiai_coin", "wish_coin", "aif_coin"};
    private static final String[] WALLET = {"game_coins", "aiai_coins", "wish_coins", "chain_balance"};
    private static final String[] WALLET_NAME = {"游戏币", "爱爱豆", "许愿币", "AIC"};

    /** Each server's store part, for tests; weak both ways so stopped servers are freed. */
    private static final Map<GuimiServer, java.lang.ref.WeakReference<StoreRoutes>> OF = Collections.synchronizedMap(new WeakHashMap<>());
    private final GuimiServer server;
    private final JsonObject cat;
    /** By aiai_num: game_buys, vip_buys, wishes, orders (arrays), gifts {gift_id: {got, out}}, sign_days, sign_date. */
    private final Map<String, JsonObject> users = new HashMap<>();
    /** By share_type, oldest first; each feed keeps its poster's aiai_num. */
    private final Map<String, JsonArray> feeds = new HashMap<>();
    /** The drawn winner (aiai_num) of each full wish round, by goods_fight_id. */
    private final Map<String, String> winners = new HashMap<>();
    private final Random random = new Random();
    private int orderSeq;

    StoreRoutes(GuimiServer server) throws IOException {
        this.server = server;
        OF.put(server, new java.lang.ref.WeakReference<>(this));
        try (Reader in = new InputStreamReader(new FileInputStream(SEED), StandardCharsets.UTF_8)) {
            cat = GSON.fromJson(in, JsonObject.class);
        }
        for (Map.Entry<String, JsonElement> e : cat.getAsJsonObject("files").entrySet()) {
            String v = e.getValue().getAsString();
            if (v.startsWith("#")) { // a plain square of that colour
                BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 48 * 48; i++) {
                    img.setRGB(i % 48, i / 48, Integer.parseInt(v.substring(1), 16));
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                server.putFile(e.getKey(), "image/png", png.toByteArray());
            } else {
                server.putFile(e.getKey(), "text/html; charset=utf-8", v.getBytes(StandardCharsets.UTF_8));
            }
        }
        addMissing(server.config, cat.getAsJsonObject("config"));
        for (Map.Entry<String, JsonElement> e : cat.getAsJsonObject("accounts").entrySet()) {
            if (server.accountByNum(e.getKey()) != null) {
                addMissing(server.accountByNum(e.getKey()), e.getValue().getAsJsonObject());
            }
        }
    }

    /** For tests: the recharge orders a user placed, oldest first. */
    public static JsonArray rechargeOrders(GuimiServer server, String aiaiNum) {
        return OF.get(server).get().rec(aiaiNum).getAsJsonArray("orders").deepCopy();
    }

    @Override
    public JsonObject answer(String path, JsonObject req, JsonObject account) {
        String me = account.get("aiai_num").getAsString();
        JsonObject u = rec(me), game = cat.getAsJsonObject("game");
        int rate = game.get("exchange_rate").getAsInt();
        switch (path) {
            case "/api/v2/game/get_lobby_info":
                return ok(obj("game_coin_balance", coins(account, "game_coins"), "aif_balance", plain(chain(account)),
                        "exchange_rate", rate, "game_list", abs(game.get("games"))));
            case "/api/v2/game/coin/recharge": {
                int n = count(str(req, "aif_num"));
                if (n <= 0) return fail(ERR_BAD_PARAM, "请输入要兑换的AIC数量");
                if (chain(account).compareTo(BigDecimal.valueOf(n)) < 0) return fail(ERR_BALANCE, "AIC余额不足");
                account.addProperty("chain_balance", plain(chain(account).subtract(BigDecimal.valueOf(n))));
                account.addProperty("game_coins", Math.addExact(coins(account, "game_coins"), Math.multiplyExact(n, rate)));
                return ok(obj("game_coin_balance", coins(account, "game_coins"), "aif_balance", plain(chain(account))));
            }
            case "/api/v2/game/coin/combo_list":
                return ok(obj("game_coin_balance", coins(account, "game_coins"),
                        "combo_list", withOwned(game.getAsJsonArray("combos"), u.getAsJsonArray("game_buys"))));
            case "/api/v2/chain/user/user_buy_combo": {
                JsonObject combo = find(game.getAsJsonArray("combos"), "id", str(req, "combo_id"));
                if (combo == null) return fail(ERR_BAD_PARAM, "套餐不存在");
                int price = combo.get("game_coin").getAsInt();
                if (coins(account, "game_coins") < price) return fail(ERR_BALANCE, "游戏币余额不足");
                account.addProperty("game_coins", coins(account, "game_coins") - price);
                u.getAsJsonArray("game_buys").add(obj("id", combo.get("id"), "name", combo.get("name"), "game_coin", price,
                        "buy_time", now()));
                return ok(obj("game_coin_balance", coins(account, "game_coins")));
            }
            case "/api/v2/game/coin/bought_combo_list":
                return list(newestFirst(u.getAsJsonArray("game_buys")));
            case "/api/v2/mall/goods_kinds":
                return list(cat.getAsJsonArray("mall_kinds"));
            case "/api/v2/mall/goods_list":
                return list(abs(cat.getAsJsonArray("mall_goods")).getAsJsonArray());
            case "/api/v2/wish/goods_list": {
                JsonArray goods = new JsonArray();
                for (JsonElement g : cat.getAsJsonArray("wish_goods")) {
                    goods.add(wishGoods(g.getAsJsonObject(), me));
                }
                return ok(obj("wish_coin_balance", coins(account, "wish_coins"), "list", goods));
            }
            case "/api/v2/wish/create_order":
                return wishOrder(req, account, me);
            case "/api/v2/wish/user_info":
                return ok(obj("game_coin_balance", coins(account, "game_coins"),
                        "wish_coin_balance", coins(account, "wish_coins"), "aif_balance", plain(chain(account))));
            case "/api/v2/wish/records": {
                String type = str(req, "type");
                if (!type.equals("2") && !type.equals("3")) return fail(ERR_BAD_PARAM, "记录类型错误");
                JsonArray rows = new JsonArray();
                for (JsonElement w : newestFirst(u.getAsJsonArray("wishes"))) {
                    String id = str(w.getAsJsonObject(), "goods_fight_id");
                    if (type.equals("2") || me.equals(winners.get(id))) {
                        rows.add(addMissing(obj("award_status_text", awardText(id, me)), w.getAsJsonObject()));
                    }
                }
                return list(rows);
            }
            case "/api/v2/recharge/options": {
                JsonArray options = new JsonArray();
                for (JsonElement o : cat.getAsJsonArray("recharge_options")) {
                    options.add(addMissing(obj("total_coin", totalCoin(o.getAsJsonObject())), o.getAsJsonObject()));
                }
                return list(options);
            }
            case "/api/v2/recharge/create_order":
                return rechargeOrder(req, u, me);
            case "/api/v2/vip/combo_list":
                return list(withOwned(cat.getAsJsonArray("vip_combos"), u.getAsJsonArray("vip_buys")));
            case "/api/v2/vip/buy_records":
                return list(newestFirst(u.getAsJsonArray("vip_buys")));
            case "/api/v2/vip/buy_combo": {
                JsonObject combo = find(cat.getAsJsonArray("vip_combos"), "id", str(req, "combo_id"));
                if (combo == null) return fail(ERR_BAD_PARAM, "套餐不存在");
                int price = combo.get("price").getAsInt();
                if (coins(account, "aiai_coins") < price) return fail(ERR_BALANCE, "爱爱豆余额不足");
                account.addProperty("aiai_coins", coins(account, "aiai_coins") - price);
                JsonObject buy = obj("use_price", price, "payment", "1", "buy_time", now(), "status", "1");
                u.getAsJsonArray("vip_buys").add(addMissing(buy, combo));
                return ok(obj("aiai_coins", coins(account, "aiai_coins")));
            }
            case "/api/v2/growth/sign_info":
                return signInfo(u);
            case "/api/v2/growth/sign_in": {
                if (today().equals(str(u, "sign_date"))) return fail(ERR_STATE, "今天已经签到过了");
                JsonArray days = cat.getAsJsonArray("sign_days");
                int day = signDays(u) % days.size();
                JsonObject held = held(u, str(days.get(day).getAsJsonObject(), "gift_id"));
                held.addProperty("got", coins(held, "got") + days.get(day).getAsJsonObject().get("amount").getAsInt());
                u.addProperty("sign_days", day + 1);
                u.addProperty("sign_date", today());
                return ok(new JsonObject());
            }
            case "/api/v2/growth/exchange_gift_list": {
                JsonArray rows = new JsonArray();
                for (JsonElement g : cat.getAsJsonArray("gifts")) {
                    JsonObject row = abs(g).getAsJsonObject(), held = held(u, str(row, "gift_id"));
                    int in = coins(held, "got") - coins(held, "out");
                    if (coins(held, "got") > 0) {
                        rows.add(addMissing(obj("all_amount", coins(held, "got"), "in_account_amount", in,
                                "out_account_amount", coins(held, "out"),
                                "exchangeable_amount", in - in % row.get("base_number").getAsInt()), row));
                    }
                }
                return list(rows);
            }
            case "/api/v2/growth/exchange_gift":
                return exchangeGifts(req, account, u);
            case "/api/v2/feed/list": {
                JsonArray rows = new JsonArray();
                for (JsonElement f : newestFirst(feeds.getOrDefault(str(req, "share_type"), new JsonArray()))) {
                    JsonObject poster = server.accountByNum(str(f.getAsJsonObject(), "aiai_num"));
                    String nick = poster == null ? "" : str(poster, "nick_name");
                    rows.add(addMissing(obj("nick_name", nick), f.getAsJsonObject()));
                }
                return list(rows);
            }
            case "/api/v2/feed/post": {
                String type = str(req, "share_type"), content = str(req, "content").trim();
                if (!type.matches("\\d{1,4}")) return fail(ERR_BAD_PARAM, "话题类型错误");
                if (content.isEmpty()) return fail(ERR_BAD_PARAM, "内容不能为空");
                if (content.length() > 500) return fail(ERR_BAD_PARAM, "内容不能超过500字");
                feeds.computeIfAbsent(type, k -> new JsonArray())
                        .add(obj("aiai_num", me, "content", content, "create_time", now()));
                return ok(new JsonObject());
            }
        }
        return null;
    }

    private JsonObject wishOrder(JsonObject req, JsonObject account, String me) {
        String id = str(req, "goods_fight_id");
        JsonObject goods = find(cat.getAsJsonArray("wish_goods"), "goods_fight_id", id);
        if (goods == null) return fail(ERR_BAD_PARAM, "商品不存在");
        int need = goods.get("need_people").getAsInt(), residue = need - wished(id, null);
        int left = goods.get("limit_num").getAsInt() - wished(id, me);
        int num = count(str(req, "num")), type = count(str(req, "pay_type"));
        if (residue <= 0) return fail(ERR_STATE, "本期许愿已结束");
        if (num < 1) return fail(ERR_BAD_PARAM, "许愿份数至少为1份");
        if (num > left) return fail(ERR_STATE, "超出本期许愿上限，还可许愿" + left + "份");
        if (num > residue) return fail(ERR_STATE, "本期仅剩" + residue + "份");
        if (type < 1 || type > 4 || coins(goods, PRICE[type - 1]) <= 0) {
            return fail(ERR_BAD_PARAM, "该商品不支持此支付方式");
        }
        int total = num * goods.get(PRICE[type - 1]).getAsInt();
        if (count(str(req, "total")) != total) return fail(ERR_BAD_PARAM, "支付金额有误，应付" + total);
        BigDecimal balance = type == 4 ? chain(account) : BigDecimal.valueOf(coins(account, WALLET[type - 1]));
        BigDecimal rest = balance.subtract(BigDecimal.valueOf(total));
        if (rest.signum() < 0) return fail(ERR_BALANCE, WALLET_NAME[type - 1] + "余额不足");
        account.add(WALLET[type - 1], type == 4 ? new JsonPrimitive(plain(rest)) : new JsonPrimitive(rest.intValueExact()));
        rec(me).getAsJsonArray("wishes").add(obj("goods_fight_id", id, "goods_name", goods.get("goods_name"), "num", num,
                "pay_type", type, "total", total, "create_time", now()));
        if (num == residue) { // the round is full: draw one wish, each wish one chance
            int pick = random.nextInt(need);
            for (String user : users.keySet()) {
                if ((pick -= wished(id, user)) < 0) {
                    winners.put(id, user);
                    break;
                }
            }
        }
        return ok(new JsonObject());
    }

    private JsonObject rechargeOrder(JsonObject req, JsonObject u, String me) {
        JsonObject option = find(cat.getAsJsonArray("recharge_options"), "rmb", str(req, "rmb"));
        String payType = str(req, "pay_type");
        if (option == null) return fail(ERR_BAD_PARAM, "充值金额有误");
        if (!payType.equals("1") && !payType.equals("2")) return fail(ERR_BAD_PARAM, "支付方式错误");
        String no = LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + me + (++orderSeq);
        String yuan = BigDecimal.valueOf(option.get("rmb").getAsInt(), 2).toPlainString();
        // only recorded: offline no payment is ever confirmed, so no coins are added
        u.getAsJsonArray("orders").add(obj("order_no", no, "rmb", option.get("rmb"), "total_coin", totalCoin(option),
                "pay_type", payType, "source", str(req, "source"), "status", "unpaid", "create_time", now()));
        JsonObject wxPay = obj("appid", "wx_guimi_offline", "noncestr", md5(no).substring(0, 16), "package", "Sign=WXPay",
                "partnerid", "1900000109", "prepayid", "wx" + no, "timestamp", "" + Instant.now().getEpochSecond());
        wxPay.addProperty("sign", md5(wxPay.toString()).toUpperCase());
        String orderInfo = "app_id=guimi_offline&out_trade_no=" + no + "&subject=" + str(option, "title")
                + "&total_amount=" + yuan + "&sign_type=RSA2&sign=" + md5(no + yuan);
        return ok(obj("order_no", no, "order_info", orderInfo, "wx_pay", wxPay));
    }

    private JsonObject signInfo(JsonObject u) {
        JsonArray days = new JsonArray(), gifts = new JsonArray();
        for (JsonElement d : cat.getAsJsonArray("sign_days")) {
            JsonObject gift = find(cat.getAsJsonArray("gifts"), "gift_id", str(d.getAsJsonObject(), "gift_id"));
            days.add(addMissing(obj("amount", d.getAsJsonObject().get("amount")), abs(gift).getAsJsonObject()));
        }
        for (JsonElement g : cat.getAsJsonArray("gifts")) {
            JsonObject held = held(u, str(g.getAsJsonObject(), "gift_id"));
            if (coins(held, "got") > coins(held, "out")) {
                gifts.add(addMissing(obj("all_amount", coins(held, "got") - coins(held, "out")), abs(g).getAsJsonObject()));
            }
        }
        boolean signedToday = today().equals(str(u, "sign_date"));
        return ok(obj("sign_days", signedToday ? signDays(u) : signDays(u) % days.size(),
                "signed_today", signedToday ? 1 : 0, "days", days, "gifts", gifts));
    }

    private JsonObject exchangeGifts(JsonObject req, JsonObject account, JsonObject u) {
        JsonElement asked = req.get("exchange_gift");
        if (asked == null || !asked.isJsonArray() || asked.getAsJsonArray().size() == 0) {
            return fail(ERR_BAD_PARAM, "请选择要兑换的礼物");
        }
        Map<String, Integer> amounts = new TreeMap<>();
        for (JsonElement e : asked.getAsJsonArray()) {
            String id = e.isJsonObject() ? str(e.getAsJsonObject(), "gift_id") : "";
            int amount = e.isJsonObject() ? count(str(e.getAsJsonObject(), "amount")) : -1;
            if (find(cat.getAsJsonArray("gifts"), "gift_id", id) == null || amount < 1) {
                return fail(ERR_BAD_PARAM, "兑换的礼物或数量有误");
            }
            amounts.merge(id, amount, Integer::sum);
        }
        BigDecimal gain = BigDecimal.ZERO;
        for (Map.Entry<String, Integer> e : amounts.entrySet()) {
            JsonObject gift = find(cat.getAsJsonArray("gifts"), "gift_id", e.getKey()), held = held(u, e.getKey());
            int in = coins(held, "got") - coins(held, "out"), base = gift.get("base_number").getAsInt();
            if (e.getValue() % base != 0 || e.getValue() > in - in % base) {
                return fail(ERR_BAD_PARAM, str(gift, "name") + "的兑换数量须为" + base + "的倍数且不超过" + (in - in % base));
            }
            gain = gain.add(BigDecimal.valueOf(e.getValue()).multiply(gift.get("price").getAsBigDecimal())
                    .multiply(gift.get("rate").getAsBigDecimal()));
        }
        for (Map.Entry<String, Integer> e : amounts.entrySet()) {
            held(u, e.getKey()).addProperty("out", coins(held(u, e.getKey()), "out") + e.getValue());
        }
        account.addProperty("aiai_coins", Math.addExact(coins(account, "aiai_coins"),
                gain.setScale(0, RoundingMode.DOWN).intValueExact()));
        return ok(obj("aiai_coins", coins(account, "aiai_coins")));
    }

    private JsonObject wishGoods(JsonObject goods, String me) {
        String id = str(goods, "goods_fight_id");
        int sold = wished(id, null), residue = goods.get("need_people").getAsInt() - sold;
        return addMissing(obj("wish_count", sold, "residue_people", residue, "now_user_wish_count", wished(id, me),
                "award_status", me.equals(winners.get(id)) ? 1 : 0, "award_status_text", awardText(id, me),
                "is_on_sale", residue > 0 ? 1 : 0), goods);
    }

    private String awardText(String id, String me) {
        return !winners.containsKey(id) ? "待开奖" : me.equals(winners.get(id)) ? "已中奖" : "未中奖";
    }

    /** Wishes made on a round by one user, or by all when user is null. */
    private int wished(String id, String user) {
        int n = 0;
        for (Map.Entry<String, JsonObject> e : users.entrySet()) {
            for (JsonElement w : e.getValue().getAsJsonArray("wishes")) {
                if ((user == null || user.equals(e.getKey())) && id.equals(str(w.getAsJsonObject(), "goods_fight_id"))) {
                    n += w.getAsJsonObject().get("num").getAsInt();
                }
            }
        }
        return n;
    }

    /** Days signed in the current run; a missed day breaks it. */
    private int signDays(JsonObject u) {
        String last = str(u, "sign_date");
        return last.equals(today()) || last.equals(LocalDate.now(ZONE).minusDays(1).toString()) ? coins(u, "sign_days") : 0;
    }

    private JsonObject held(JsonObject u, String giftId) {
        JsonObject gifts = u.getAsJsonObject("gifts");
        if (!gifts.has(giftId)) gifts.add(giftId, new JsonObject());
        return gifts.getAsJsonObject(giftId);
    }

    private JsonObject rec(String me) {
        return users.computeIfAbsent(me, k -> obj("game_buys", new JsonArray(), "vip_buys", new JsonArray(),
                "wishes", new JsonArray(), "orders", new JsonArray(), "gifts", new JsonObject()));
    }

    private JsonArray withOwned(JsonArray combos, JsonArray buys) {
        JsonArray out = new JsonArray();
        for (JsonElement c : combos) {
            int owned = find(buys, "id", str(c.getAsJsonObject(), "id")) == null ? 0 : 1;
            out.add(addMissing(obj("is_has", owned), c.getAsJsonObject()));
        }
        return out;
    }

    /** A copy in which every server path ("/files/...") is a full URL. */
    private JsonElement abs(JsonElement e) {
        if (e.isJsonObject()) {
            return addMissing(new JsonObject(), e.getAsJsonObject());
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(abs(x));
            }
            return a;
        }
        return e.isJsonPrimitive() && e.getAsString().startsWith("/files/")
                ? new JsonPrimitive("http://127.0.0.1:" + server.getPort() + e.getAsString()) : e;
    }

    /** Adds to target (full-URL) copies of the fields of from that it lacks; returns target. */
    private JsonObject addMissing(JsonObject target, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!target.has(e.getKey())) {
                target.add(e.getKey(), abs(e.getValue()));
            }
        }
        return target;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray newestFirst(JsonArray items) {
        JsonArray out = new JsonArray();
        for (int i = items.size() - 1; i >= 0; i--) {
            out.add(items.get(i));
        }
        return out;
    }

    private static JsonObject list(JsonArray items) {
        return ok(obj("list", items));
    }

    private static int totalCoin(JsonObject option) {
        return coins(option, "normal_coin") + coins(option, "ext_coin");
    }

    /** An int field, 0 when absent. */
    private static int coins(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    /** A count sent as text, or -1 when it is not a plain non-negative number. */
    private static int count(String s) {
        return s.trim().matches("\\d{1,9}") ? Integer.parseInt(s.trim()) : -1;
    }

    private static BigDecimal chain(JsonObject account) {
        return str(account, "chain_balance").isEmpty() ? BigDecimal.ZERO : new BigDecimal(str(account, "chain_balance"));
    }

    private static String plain(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String today() {
        return LocalDate.now(ZONE).toString();
    }
}
