// The chat, red-packet and mining-rank calls of the backend replacement, answered from in-memory state.
package server;

import com.google.gson.*;

import java.io.*;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static server.GuimiServer.*;

/**
 * Answers the chat, user, group, mining-rank and red-packet paths from memory, after filling it
 * from seed-chat.json. That file is read from a path relative to the working directory, and its
 * values are added only where an account lacks them. Group members who are not accounts are
 * dropped. Seeded gift packs and flexible schemes start with their listed grabs already taken. AIC
 * packets, gift packs and schemes share one Packet type keyed "kind:id". add splits the total into
 * count whole shares by picking count-1 distinct cuts in 1..total-1: total 10, count 3 and cuts
 * {2,7} give shares 2, 5 and 3, then shuffled. Sending an AIC packet takes coin_num from
 * chain_balance at once, and each grab takes the first remaining share and adds it to the
 * grabber's balance named by the packet. Every answer call first settles packets 24 hours old,
 * giving the unclaimed shares back to the sender once. The clock is the system time plus
 * clockShift, which tests push forward.
 */
final class ChatRoutes implements GuimiServer.Routes {
    /** Grab refusals the app tells apart (GiftPackGetActivity); 80000036 (not yours) is ours, only toasted. */
    static final int ERR_EMPTY = 80000034, ERR_GRABBED = 80000035, ERR_NOT_YOURS = 80000036, ERR_TIMEOUT = 80000038;
    /** Too little AIC: the chain area's code (W's ChainApi). */
    static final int ERR_BALANCE = 60001;
    static final long DAY_MS = 24L * 3600 * 1000;
    static final int MAX_RED_COUNT = 100;
    private static final String SEED = "stubs/server/seed-chat.json";
    private static final String CHAIN = "chain_balance";
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A red packet of any kind: "chain" (AIC), "gift" (gift pack) or "scheme" (flexible scheme). */
    private static final class Packet {
        String kind, id, owner, desc, placeType, placeId, giftName, credit, picId = "";
        JsonObject ownerSeed;          // nick_name/pic_list/is_vip of a seeded sender who is no account
        Set<String> only;              // exclusive: only these may grab; null = the place's people
        int total, count;
        final LinkedList<Integer> shares = new LinkedList<>();   // not grabbed yet
        final List<String[]> grabs = new ArrayList<>();          // {aiai_num, amount, time}, oldest first
        long created;
        boolean settled;               // timed out and the rest given back to the sender
    }

    private final GuimiServer server;
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, Packet> packets = new LinkedHashMap<>();   // by kind + ":" + id
    private final Random random = new Random();
    private int nextOrder = 1;
    /** Added to the clock (ms): tests move time forward with it. */
    long clockShift;

    ChatRoutes(GuimiServer server) throws IOException {
        this.server = server;
        JsonObject seed;
        try (Reader in = new InputStreamReader(new FileInputStream(SEED), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(in, JsonObject.class);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("accounts").entrySet()) {
            JsonObject a = server.accountByNum(e.getKey());
            for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) {
                if (a != null && !a.has(f.getKey())) a.add(f.getKey(), f.getValue());   // starting values only
            }
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            JsonArray known = new JsonArray();
            for (String m : members(g)) {
                if (server.accountByNum(m) != null) known.add(m);
            }
            g.add("members", known);
            groups.put(str(g, "group_id"), g);
        }
        for (String kind : new String[]{"gift", "scheme"}) {
            for (JsonElement e : seed.getAsJsonArray(kind.equals("gift") ? "gift_packs" : "flexible_schemes")) {
                JsonObject s = e.getAsJsonObject();
                Packet p = add(kind, str(s, "id"), str(s, "owner"), str(s, "desc"), s.get("total").getAsInt(),
                        s.get("count").getAsInt(), str(s, "place_type"), str(s, "place_id"),
                        s.has("only") ? strings(s.get("only")) : null);
                p.giftName = str(s, "gift_name");
                p.picId = str(s, "pic_id");
                p.credit = s.has("credit") ? str(s, "credit") : null;   // the account balance a grab adds to
                p.ownerSeed = s;
                p.created = now() - (long) (s.has("hours_ago") ? s.get("hours_ago").getAsDouble() * 3600000 : 0);
                for (String g : s.has("grabbed_by") ? strings(s.get("grabbed_by")) : Collections.<String>emptySet()) {
                    p.grabs.add(new String[]{g, String.valueOf(p.shares.removeFirst()), time(p.created)});
                }
            }
        }
    }

    @Override
    public JsonObject answer(String path, JsonObject req, JsonObject account) {
        for (Packet p : packets.values()) settle(p);
        String me = str(account, "aiai_num");
        switch (path) {
            case "/api/v2/chain/dig/get_ranking_list":
                return ranking(req, me);
            case "/api/v2/chain/red_packet/send":
                return send(req, account);
            case "/api/v2/chain/red_packet/info":
                return info("chain", str(req, "red_order_id"), me);
            case "/api/v2/chain/red_packet/grab":
                return grab("chain", str(req, "red_order_id"), req, me);
            case "/api/v2/chain/red_packet/get_list":
                return list("chain", str(req, "red_order_id"), req, me);
            case "/api/v1/gift_pack/info":
                return list("gift", str(req, "id"), req, me);
            case "/api/v1/gift_pack/grab":
                return grab("gift", str(req, "id"), req, me);
            case "/api/v1/flexible_scheme/info":
                return info("scheme", str(req, "id"), me);
            case "/api/v1/flexible_scheme/grab":
                return grab("scheme", str(req, "id"), req, me);
            case "/api/v1/flexible_scheme/grab_list":
                return list("scheme", str(req, "id"), req, me);
            case "/api/v1/user/info": {
                JsonObject a = server.accountByNum(str(req, "aiai_num"));
                if (a == null) return fail(ERR_BAD_PARAM, "用户不存在");
                JsonObject u = obj("aiai_num", str(a, "aiai_num"), "nick_name", str(a, "nick_name"),
                        "pic_list", pics(a), "user_type", num(a, "user_type").intValue(), "is_vip", vip(a),
                        "gender", num(a, "gender").intValue(),
                        "online_status", a.has("online_status") ? num(a, "online_status").intValue() : 2);
                return ok(obj("user", u));
            }
            case "/api/v1/group/info": {
                JsonObject g = groups.get(str(req, "group_id"));
                if (g == null) return fail(ERR_BAD_PARAM, "群组不存在");
                if (!members(g).contains(me)) return fail(ERR_BAD_PARAM, "您不在该群中");
                JsonArray list = new JsonArray();
                for (String m : members(g)) {
                    JsonObject a = server.accountByNum(m);
                    list.add(obj("aiai_num", m, "nick_name", str(a, "nick_name"), "pic_list", pics(a)));
                }
                return ok(obj("group", obj("group_id", str(g, "group_id"), "title", str(g, "title"),
                        "pic_list", url(str(g, "pic_list")), "member_count", list.size()), "members", list));
            }
            default:
                return null;
        }
    }

    /** Miners (dig_wealth above 0) by dig_wealth, highest first, then by aiai number. */
    private JsonObject ranking(JsonObject req, String me) {
        int page = count(str(req, "page"), 0), limit = count(str(req, "limit"), 20);
        if (page < 0 || limit < 1 || limit > 100) return fail(ERR_BAD_PARAM, "分页参数错误");
        List<JsonObject> miners = new ArrayList<>();
        for (JsonObject a : accounts()) {
            if (num(a, "dig_wealth").signum() > 0) miners.add(a);
        }
        miners.sort((a, b) -> {
            int c = num(b, "dig_wealth").compareTo(num(a, "dig_wealth"));
            return c != 0 ? c : num(a, "aiai_num").compareTo(num(b, "aiai_num"));
        });
        JsonArray list = new JsonArray();
        String myRank = "未上榜";
        for (int i = 0; i < miners.size(); i++) {
            JsonObject a = miners.get(i);
            if (str(a, "aiai_num").equals(me)) myRank = String.valueOf(i + 1);
            if (i < page * limit || i >= (page + 1) * limit) continue;
            list.add(obj("aiai_num", num(a, "aiai_num").intValue(), "nickName", str(a, "nick_name"), "picList", pics(a),
                    "level", a.has("level") ? str(a, "level") : "1",
                    "gender", num(a, "gender").intValue() == 1 ? "1" : "0",   // the rank row's codes: 1 male, 0 female
                    "is_vip", String.valueOf(vip(a)), "user_type", num(a, "user_type").intValue(),
                    "dig_wealth", plain(num(a, "dig_wealth")), "recharged_total", plain(num(a, "recharged_total")),
                    "charm_total", plain(num(a, "charm_total")), "ranking", i + 1));
        }
        return ok(obj("addition_total", num(server.accountByNum(me), "dig_addition").intValue(), "ranking", myRank,
                "update_time", LocalDate.now(ZONE) + " 00:00", "is_end", (page + 1) * limit >= miners.size() ? 1 : 0,
                "list", list));
    }

    /** An AIC red packet: single chat (place_type 1, to one user) or group (place_type 2, all or red_members). */
    private JsonObject send(JsonObject req, JsonObject account) {
        String me = str(account, "aiai_num"), type = str(req, "place_type"), place = str(req, "place_id");
        int coins = count(str(req, "coin_num"), -1), n = count(str(req, "red_count"), -1);
        if (coins <= 0) return fail(ERR_BAD_PARAM, "请输入正确的红包金额");
        if (n <= 0 || n > MAX_RED_COUNT) return fail(ERR_BAD_PARAM, "红包个数须为1到" + MAX_RED_COUNT + "个");
        if (coins < n) return fail(ERR_BAD_PARAM, "每个红包至少1个AIC");
        Set<String> only = null;
        if ("1".equals(type)) {
            String to = str(req, "to_aiai_num");
            if (n != 1 || !"0".equals(place)) return fail(ERR_BAD_PARAM, "单聊红包只能发1个");
            if (server.accountByNum(to) == null || to.equals(me)) return fail(ERR_BAD_PARAM, "收红包的用户不存在");
            only = Collections.singleton(to);
        } else if ("2".equals(type)) {
            JsonObject g = groups.get(place);
            if (g == null) return fail(ERR_BAD_PARAM, "群组不存在");
            if (!members(g).contains(me)) return fail(ERR_BAD_PARAM, "您不在该群中");
            if (req.has("red_members")) {
                JsonElement m = req.get("red_members");
                only = strings(m.isJsonArray() ? m : new Gson().fromJson(m.getAsString(), JsonArray.class));
                if (only.isEmpty() || !members(g).containsAll(only)) return fail(ERR_BAD_PARAM, "领取人须为本群成员");
            }
            if (n > (only != null ? only : members(g)).size()) return fail(ERR_BAD_PARAM, "红包个数不能多于领取人数");
        } else {
            return fail(ERR_BAD_PARAM, "红包类型错误");
        }
        BigDecimal balance = num(account, CHAIN);
        if (balance.compareTo(BigDecimal.valueOf(coins)) < 0) return fail(ERR_BALANCE, "可用余额不足");
        account.addProperty(CHAIN, plain(balance.subtract(BigDecimal.valueOf(coins))));
        String id = LocalDate.now(ZONE).format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", nextOrder++);
        String desc = str(req, "desc").trim().isEmpty() ? "恭喜发财，大吉大利" : str(req, "desc");
        Packet p = add("chain", id, me, desc, coins, n, type, place, only);
        p.giftName = "AIC";
        p.credit = CHAIN;
        return ok(obj("red_order_id", id, "desc", desc, "coin_name", "AIC", "coin_num", String.valueOf(coins),
                "red_count", String.valueOf(n)));
    }

    /** Makes a packet, its total split at random into count whole shares of at least 1. */
    private Packet add(String kind, String id, String owner, String desc, int total, int count,
                       String placeType, String placeId, Set<String> only) {
        if (count < 1 || total < count) throw new IllegalArgumentException(kind + " " + id + ": bad total or count");
        Packet p = new Packet();
        p.kind = kind;
        p.id = id;
        p.owner = owner;
        p.desc = desc;
        p.total = total;
        p.count = count;
        p.placeType = placeType;
        p.placeId = placeId;
        p.only = only;
        p.created = now();
        TreeSet<Integer> cuts = new TreeSet<>();
        while (cuts.size() < count - 1) cuts.add(1 + random.nextInt(total - 1));
        int last = 0;
        for (int c : cuts) {
            p.shares.add(c - last);
            last = c;
        }
        p.shares.add(total - last);
        Collections.shuffle(p.shares, random);
        packets.put(kind + ":" + id, p);
        return p;
    }

    private JsonObject grab(String kind, String id, JsonObject req, String me) {
        Packet p = packets.get(kind + ":" + id);
        if (p == null) return fail(ERR_BAD_PARAM, "红包不存在");
        String place = str(req, "place_id");
        if (!place.isEmpty() && !place.equals(p.placeId)) return fail(ERR_BAD_PARAM, "红包不属于这个会话");
        if (mine(p, me) != null) return fail(ERR_GRABBED, "您已领取过这个红包");
        if (!mayGrab(p, me)) return fail(ERR_NOT_YOURS, "专属红包，你不能领取");
        if (p.shares.isEmpty()) return fail(ERR_EMPTY, "手慢了，红包派完了");
        if (timedOut(p)) return fail(ERR_TIMEOUT, "超过24小时未领取，红包已过期");
        int share = p.shares.removeFirst();
        p.grabs.add(new String[]{me, String.valueOf(share), time(now())});
        credit(server.accountByNum(me), p.credit, share);
        if (kind.equals("chain")) return ok(obj("grab_num", String.valueOf(share)));
        return ok(kind.equals("gift") ? obj("data", obj("grab_num", share)) : obj("grab_num", share));
    }

    /** The AIC packet (red_packet/info) or the flexible scheme (flexible_scheme/info) as the grab screen reads it. */
    private JsonObject info(String kind, String id, String me) {
        Packet p = packets.get(kind + ":" + id);
        if (p == null) return fail(ERR_BAD_PARAM, "红包不存在");
        JsonObject a = owner(p), state = obj("is_grab", mine(p, me) != null ? 1 : 0, "left_count", p.shares.size());
        if (kind.equals("scheme")) {
            return ok(merge(obj("pic_id", schemePic(p), "aiai_num", p.owner, "nick_name", str(a, "nick_name"),
                    "content", p.desc), state));
        }
        return ok(obj("data", merge(obj("red_order_id", p.id, "envelop_aiai", p.owner,
                "envelop_nick", str(a, "nick_name"), "envelop_is_vip", String.valueOf(vip(a)),
                "envelop_gender", str(a, "gender"), "envelop_pic_list", ownerPics(p),
                "coin_name", "AIC", "coin_total", String.valueOf(p.total), "red_count", p.count, "desc", p.desc,
                "red_type", p.only != null ? 1 : 0, "is_receive_red", mayGrab(p, me) ? 1 : 0,
                "is_timeout", timedOut(p) ? 1 : 0), state)));
    }

    /** A packet with one page (page, limit) of its grabs, in each kind's shape. */
    private JsonObject list(String kind, String id, JsonObject req, String me) {
        Packet p = packets.get(kind + ":" + id);
        if (p == null) return fail(ERR_BAD_PARAM, "红包不存在");
        int page = count(str(req, "page"), 0), limit = count(str(req, "limit"), 20);
        if (page < 0 || limit < 1 || limit > 100) return fail(ERR_BAD_PARAM, "分页参数错误");
        String[] own = mine(p, me);
        int best = -1;   // the luckiest grab, once all are taken
        for (int i = 0; p.shares.isEmpty() && i < p.grabs.size(); i++) {
            if (best < 0 || Integer.parseInt(p.grabs.get(i)[1]) > Integer.parseInt(p.grabs.get(best)[1])) best = i;
        }
        JsonArray rows = new JsonArray();
        for (int i = page * limit; i < p.grabs.size() && i < (page + 1) * limit; i++) {
            String[] g = p.grabs.get(i);
            JsonObject a = server.accountByNum(g[0]);
            if (kind.equals("chain")) {
                rows.add(obj("aiai", g[0], "nick", str(a, "nick_name"), "pic_list", pics(a), "create_time", g[2],
                        "grab_num", g[1], "luckiest", i == best ? 1 : 0, "is_vip", String.valueOf(vip(a))));
            } else if (kind.equals("gift")) {
                rows.add(obj("aiai_num", g[0], "nick_name", str(a, "nick_name"), "pic_list", pics(a), "time", g[2],
                        "grab_num", Integer.parseInt(g[1]), "is_vip", vip(a)));
            } else {
                rows.add(obj("aiai_num", g[0], "nick_name", str(a, "nick_name"), "create_time", g[2],
                        "grab_num", Integer.parseInt(g[1]), "pic_id", pics(a).split(",")[0], "is_vip", vip(a)));
            }
        }
        JsonObject a = owner(p);
        int timeout = timedOut(p) ? 1 : 0, ownNum = own == null ? 0 : Integer.parseInt(own[1]);
        if (kind.equals("chain")) {
            return ok(obj("data", obj("is_timeout", timeout, "envelop_aiai", p.owner,
                    "envelop_nick", str(a, "nick_name"), "envelop_pic_list", ownerPics(p),
                    "envelop_is_vip", String.valueOf(vip(a)), "desc", p.desc,
                    "coin_name", "AIC", "coin_num", String.valueOf(p.total), "red_count", String.valueOf(p.count),
                    "left_count", String.valueOf(p.shares.size()), "grab_info", obj("num", String.valueOf(ownNum)),
                    "list", rows)));
        }
        if (kind.equals("gift")) {
            return ok(obj("data", obj("id", p.id, "type", p.only != null ? 1 : 0, "permission", mayGrab(p, me) ? 1 : 0,
                    "owner_aiai_num", p.owner, "owner_nick_name", str(a, "nick_name"), "owner_pic_list", ownerPics(p),
                    "desc", p.desc, "is_grab", own != null ? 1 : 0, "left_count", p.shares.size(),
                    "is_timeout", timeout, "is_vip", vip(a), "grab_count", ownNum, "gift_name", p.giftName,
                    "pack_num", p.count, "gift_num", p.total, "grab_list", rows)));
        }
        return ok(obj("id", p.id, "is_vip", vip(a), "pic_id", schemePic(p), "aiai_num", p.owner,
                "nick_name", str(a, "nick_name"), "content", p.desc, "grab_num", ownNum, "gift_name", p.giftName,
                "red_count", p.count, "red_gift_total", p.total, "list", rows));
    }

    /** The sender's account, or the seed's nick_name/pic_list/is_vip when the sender is no account. */
    private JsonObject owner(Packet p) {
        JsonObject a = server.accountByNum(p.owner);
        return a != null ? a : p.ownerSeed;
    }

    private String ownerPics(Packet p) {
        JsonObject a = server.accountByNum(p.owner);
        return a != null ? pics(a) : url(str(p.ownerSeed, "pic_list"));
    }

    private String schemePic(Packet p) {
        return p.picId.isEmpty() ? ownerPics(p).split(",")[0] : p.picId;
    }

    private boolean mayGrab(Packet p, String me) {
        if (p.only != null) return p.only.contains(me);
        return !"2".equals(p.placeType) || groups.containsKey(p.placeId) && members(groups.get(p.placeId)).contains(me);
    }

    private static String[] mine(Packet p, String me) {
        for (String[] g : p.grabs) {
            if (g[0].equals(me)) return g;
        }
        return null;
    }

    private boolean timedOut(Packet p) {
        return now() - p.created >= DAY_MS;
    }

    /** Past 24 h the shares not grabbed go back to the sender (once); they still count as left. */
    private void settle(Packet p) {
        if (p.settled || !timedOut(p)) return;
        p.settled = true;
        int rest = 0;
        for (int s : p.shares) rest += s;
        credit(server.accountByNum(p.owner), p.credit, rest);
    }

    /** Adds n to an account balance (chain_balance, or another string balance, stays a decimal string). */
    private static void credit(JsonObject a, String prop, long n) {
        if (a == null || prop == null || n == 0) return;
        BigDecimal v = num(a, prop).add(BigDecimal.valueOf(n));
        if (CHAIN.equals(prop) || a.has(prop) && a.getAsJsonPrimitive(prop).isString()) {
            a.addProperty(prop, plain(v));
        } else {
            a.addProperty(prop, v.stripTrailingZeros().scale() <= 0 ? (Number) v.longValue() : v);
        }
    }

    private Collection<JsonObject> accounts() {
        return server.accounts();
    }

    private static Set<String> members(JsonObject g) {
        return strings(g.get("members"));
    }

    private static Set<String> strings(JsonElement array) {
        Set<String> s = new LinkedHashSet<>();
        for (JsonElement e : array.getAsJsonArray()) s.add(e.getAsString());
        return s;
    }

    /** The account's pictures: pic_list, else avatar_url; a path gets the server's address. */
    private String pics(JsonObject a) {
        return url(a == null ? "" : a.has("pic_list") ? str(a, "pic_list") : str(a, "avatar_url"));
    }

    private String url(String s) {
        return s.startsWith("/") ? "http://127.0.0.1:" + server.getPort() + s : s;
    }

    /** is_vip as the app's codes 0..4 (anything else 0). */
    private static int vip(JsonObject a) {
        int v = num(a, "is_vip").intValue();
        return v >= 0 && v <= 4 ? v : 0;
    }

    /** A numeric property (absent, empty or not a number: 0). */
    private static BigDecimal num(JsonObject o, String key) {
        try {
            return o == null || str(o, key).trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(str(o, key).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** A whole-number parameter: empty gives dflt, anything but digits -1. */
    private static int count(String s, int dflt) {
        return s.trim().isEmpty() ? dflt : s.trim().matches("\\d{1,9}") ? Integer.parseInt(s.trim()) : -1;
    }

    private static String plain(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    /** An object from key, value pairs (String, Number or JsonElement values). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject merge(JsonObject o, JsonObject more) {
        for (Map.Entry<String, JsonElement> e : more.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private long now() {
        return System.currentTimeMillis() + clockShift;
    }

    private static String time(long ms) {
        return TIME.format(Instant.ofEpochMilli(ms).atZone(ZONE));
    }
}
