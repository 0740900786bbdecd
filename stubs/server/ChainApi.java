// Part of the backend replacement (GuimiServer): the chain wallet of each account (balance, locks,
// transactions, bound wallet address) kept in memory and changed by the app's /api/v2/chain requests.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Keeps one wallet per account in a map keyed by the account's phone, while the balance itself
 * lives on the account as chain_balance, so ChatRoutes' red packets move the same coins. A bind
 * needs send_captcha, then check_captcha, then bind_wallet: the code is printed to standard output
 * rather than texted, a correct check sets verified, and a bind clears it, so each bind needs a
 * fresh check. A recharge only records a pending transfer-in order at the fixed depositAddress,
 * and the coins arrive when payRecharge is called with its trade number. A withdraw or lock takes
 * its amount from the balance at once; a withdraw also takes a fee of amount times transactionFee
 * rounded up to four decimals (12.5 at 0.01 gives 0.1250), which the request's poundage must
 * equal. Both are recorded as finished transactions, newest first.
 */
public class ChainApi implements GuimiServer.Routes {
    public static final int ERR_CAPTCHA = 1002;
    public static final int ERR_BAD_PARAM = 1004;
    public static final int ERR_BALANCE = 60001;
    /** The address is not one the wallet app makes ("0x" and 40 hex digits). */
    public static final int ERR_WALLET_ADDRESS = 60002;
    public static final int TYPE_IN = 3, TYPE_OUT = 4, TYPE_LOCK = 5;

    /** The config that /api/v2/chain/config serves; tests may change it. */
    public String transactionFee = "0.01";
    public String downloadUrl = "";
    public String[] entries = {"game", "wish", "member"};
    public String activityImage = "", activityUrl = "";
    public String notice = "链上钱包已开放转入转出";
    public int noticeType = 1;
    public final String[] lockNames = {"30天", "90天", "180天"};
    public final int[] lockDays = {30, 90, 180};
    public String depositAddress = "0x00000000000000000000000000000000000c0a1e";

    private final Map<String, Wallet> wallets = new HashMap<>();
    private final Map<String, Tx> orders = new HashMap<>();
    private final Random random = new Random();
    private int nextOrder = 1;

    static class Wallet {
        JsonObject account;

        /** The balance lives on the account ("chain_balance"), which other areas' routes also move. */
        BigDecimal balance() {
            return account.has("chain_balance") ? new BigDecimal(account.get("chain_balance").getAsString()) : BigDecimal.ZERO;
        }

        void balance(BigDecimal value) {
            account.addProperty("chain_balance", value.stripTrailingZeros().toPlainString());
        }
        String address = "";
        String captcha;
        boolean verified;
        final List<Tx> txs = new ArrayList<>();
        final List<JsonObject> locks = new ArrayList<>();
    }

    static class Tx {
        int type;
        String id, time, address = "", wallet;
        BigDecimal amount, fee = BigDecimal.ZERO;
        boolean done;
    }

    /** The wallet of an account. */
    private Wallet wallet(JsonObject account) {
        String key = account.get("phone").getAsString();
        Wallet w = wallets.get(key);
        if (w == null) {
            w = new Wallet();
            w.account = account;
            wallets.put(key, w);
        }
        return w;
    }

    public synchronized String balance(JsonObject account) {
        return text(wallet(account).balance());
    }

    public synchronized void setBalance(JsonObject account, String balance) {
        wallet(account).balance(new BigDecimal(balance));
    }

    /** The code last texted for the wallet binding (the SMS gateway here is the server's log). */
    public synchronized String sentCaptcha(JsonObject account) {
        return wallet(account).captcha;
    }

    public synchronized int transactionCount(JsonObject account) {
        return wallet(account).txs.size();
    }

    public synchronized String walletAddress(JsonObject account) {
        return wallet(account).address;
    }

    /** The wallet app paid the transfer-in order: the coins arrive. False for an unknown or paid order. */
    public synchronized boolean payRecharge(String tradeNo) {
        Tx tx = orders.get(tradeNo);
        if (tx == null || tx.type != TYPE_IN || tx.done) return false;
        tx.done = true;
        wallets.get(tx.wallet).balance(wallets.get(tx.wallet).balance().add(tx.amount));
        return true;
    }

    /** The answer to a chain request of a logged-in account, or null when the path is not one. */
    public JsonObject answer(String path, JsonObject req, JsonObject account) {
        Wallet w = wallet(account);
        switch (path) {
            case "/api/v2/chain/config":
                return GuimiServer.ok(config());
            case "/api/v2/chain/user/get_account_info":
                return GuimiServer.ok(accountInfo(w));
            case "/api/v2/chain/user/send_captcha":
                w.captcha = String.format("%04d", random.nextInt(10000));
                w.verified = false;
                System.out.println("SMS to " + account.get("phone").getAsString() + ": " + w.captcha);
                return GuimiServer.ok(new JsonObject());
            case "/api/v2/chain/user/check_captcha":
                if (w.captcha == null || !w.captcha.equals(str(req, "captcha"))) return GuimiServer.fail(ERR_CAPTCHA, "验证码错误");
                w.verified = true;
                w.captcha = null;
                return GuimiServer.ok(new JsonObject());
            case "/api/v2/chain/user/bind_wallet":
                return bind(w, str(req, "wallet_address"), str(req, "type"));
            case "/api/v2/chain/user/unbind_wallet":
                if (!account.get("phone").getAsString().equals(str(req, "phone")) || w.captcha == null || !w.captcha.equals(str(req, "captcha"))) {
                    return GuimiServer.fail(ERR_CAPTCHA, "验证码错误");
                }
                w.captcha = null;
                w.address = "";
                return GuimiServer.ok(new JsonObject());
            case "/api/v2/chain/wallet/recharge":
                return recharge(account, w, str(req, "amount"));
            case "/api/v2/chain/wallet/withdraw":
                return withdraw(account, w, str(req, "amount"), str(req, "poundage"));
            case "/api/v2/chain/wallet/get_transaction_list":
                return transactions(w, Integer.parseInt(str(req, "page")), Integer.parseInt(str(req, "limit")));
            case "/api/v2/chain/wallet/get_transaction_detail":
                return detail(w, str(req, "order_id"));
            case "/api/v2/chain/wallet/lock_position":
                return lock(account, w, str(req, "amount"), Integer.parseInt(str(req, "lock_id")));
            case "/api/v2/chain/wallet/get_locked_list":
                return locks(w, Integer.parseInt(str(req, "page")), Integer.parseInt(str(req, "limit")));
        }
        return null;
    }

    private JsonObject config() {
        JsonObject r = new JsonObject();
        r.addProperty("transaction_fee", transactionFee);
        r.addProperty("android_download_url", downloadUrl);
        JsonArray lockConfig = new JsonArray();
        for (int i = 0; i < lockNames.length; i++) {
            JsonObject l = new JsonObject();
            l.addProperty("lock_id", i + 1);
            l.addProperty("content", lockNames[i]);
            lockConfig.add(l);
        }
        r.add("lock_config", lockConfig);
        JsonArray entry = new JsonArray();
        for (String name : entries) {
            JsonObject e = new JsonObject();
            e.addProperty("name", name);
            entry.add(e);
        }
        r.add("entry", entry);
        JsonObject activity = new JsonObject();
        activity.addProperty("image", activityImage);
        activity.addProperty("detail_url", activityUrl);
        r.add("activity", activity);
        JsonArray notices = new JsonArray();
        if (notice != null) {
            JsonObject n = new JsonObject();
            n.addProperty("content", notice);
            n.addProperty("type", noticeType);
            notices.add(n);
        }
        r.add("notice", notices);
        r.addProperty("roll_content", notice == null ? "" : notice);
        r.addProperty("roll_time", "10");
        r.addProperty("roll_detail_title", "公告");
        r.addProperty("roll_detail_url", activityUrl);
        return r;
    }

    private JsonObject accountInfo(Wallet w) {
        JsonObject r = new JsonObject();
        r.addProperty("balance_coin", text(w.balance()));
        r.addProperty("locked_amount", text(locked(w)));
        r.addProperty("wallet_address", w.address);
        r.addProperty("bind_status", w.address.isEmpty() ? 0 : 1);
        return r;
    }

    private JsonObject bind(Wallet w, String address, String type) {
        if (!w.verified) return GuimiServer.fail(ERR_CAPTCHA, "请先验证手机号");
        if (!address.matches("0x[0-9a-fA-F]{40}")) return GuimiServer.fail(ERR_WALLET_ADDRESS, "钱包地址不可用");
        if (!type.equals(w.address.isEmpty() ? "1" : "2")) return GuimiServer.fail(ERR_BAD_PARAM, "绑定类型错误");
        w.verified = false;
        w.address = address;
        return GuimiServer.ok(new JsonObject());
    }

    private JsonObject recharge(JsonObject account, Wallet w, String amount) {
        BigDecimal a = amount(amount);
        if (a == null) return GuimiServer.fail(ERR_BAD_PARAM, "请输入有效的数目");
        Tx tx = tx(account, w, TYPE_IN, a, "R");
        tx.address = depositAddress;
        JsonObject r = new JsonObject();
        r.addProperty("trade_no", tx.id);
        r.addProperty("addr", depositAddress);
        return GuimiServer.ok(r);
    }

    private JsonObject withdraw(JsonObject account, Wallet w, String amount, String poundage) {
        BigDecimal a = amount(amount);
        if (a == null) return GuimiServer.fail(ERR_BAD_PARAM, "请输入有效的数目");
        if (w.address.isEmpty()) return GuimiServer.fail(ERR_BAD_PARAM, "未绑定钱包地址");
        BigDecimal fee = a.multiply(new BigDecimal(transactionFee)).setScale(4, RoundingMode.CEILING);
        if (!isNumber(poundage) || new BigDecimal(poundage).compareTo(fee) != 0) return GuimiServer.fail(ERR_BAD_PARAM, "手续费有误");
        if (a.add(fee).compareTo(w.balance()) > 0) return GuimiServer.fail(ERR_BALANCE, "余额不足");
        w.balance(w.balance().subtract(a).subtract(fee));
        Tx tx = tx(account, w, TYPE_OUT, a, "W");
        tx.address = w.address;
        tx.fee = fee;
        tx.done = true;
        JsonObject r = new JsonObject();
        r.addProperty("order_id", tx.id);
        return GuimiServer.ok(r);
    }

    private JsonObject lock(JsonObject account, Wallet w, String amount, int lockId) {
        BigDecimal a = amount(amount);
        if (a == null || lockId < 1 || lockId > lockDays.length) return GuimiServer.fail(ERR_BAD_PARAM, "请输入有效的锁仓数目");
        if (a.compareTo(w.balance()) > 0) return GuimiServer.fail(ERR_BALANCE, "余额不足");
        w.balance(w.balance().subtract(a));
        Tx tx = tx(account, w, TYPE_LOCK, a, "L");
        tx.done = true;
        JsonObject l = new JsonObject();
        l.addProperty("amount", text(a));
        l.addProperty("content", lockNames[lockId - 1]);
        l.addProperty("create_time", tx.time);
        l.addProperty("expiry_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + lockDays[lockId - 1] * 86400000L)));
        w.locks.add(0, l);
        JsonObject r = new JsonObject();
        r.addProperty("balance_coin", text(w.balance()));
        r.addProperty("locked_total", text(locked(w)));
        return GuimiServer.ok(r);
    }

    private JsonObject transactions(Wallet w, int page, int limit) {
        JsonArray list = new JsonArray();
        for (int i = page * limit; i < Math.min(w.txs.size(), (page + 1) * limit); i++) {
            Tx tx = w.txs.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("type", tx.type);
            o.addProperty("order_id", tx.id);
            o.addProperty("transaction_type", tx.type == TYPE_IN ? "转入" : tx.type == TYPE_OUT ? "转出" : "锁仓");
            o.addProperty("create_time", tx.time);
            o.addProperty("amount", (tx.type == TYPE_IN ? "+" : "-") + text(tx.amount));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_end", (page + 1) * limit >= w.txs.size() ? 1 : 0);
        data.add("list", list);
        JsonObject r = new JsonObject();
        r.add("data", data);
        return GuimiServer.ok(r);
    }

    /** type "1" is a transfer in (the screen hides address and fee), "2" one out, "3" a lock. */
    private JsonObject detail(Wallet w, String orderId) {
        for (Tx tx : w.txs) {
            if (tx.id.equals(orderId)) {
                JsonObject r = new JsonObject();
                r.addProperty("order_id", tx.id);
                r.addProperty("type", tx.type == TYPE_IN ? "1" : tx.type == TYPE_OUT ? "2" : "3");
                r.addProperty("amount", text(tx.amount));
                r.addProperty("status_msg", tx.done ? "已完成" : "处理中");
                r.addProperty("create_time", tx.time);
                r.addProperty("address", tx.address);
                r.addProperty("poundage", text(tx.fee));
                return GuimiServer.ok(r);
            }
        }
        return GuimiServer.fail(ERR_BAD_PARAM, "订单不存在");
    }

    private JsonObject locks(Wallet w, int page, int limit) {
        JsonArray list = new JsonArray();
        for (int i = page * limit; i < Math.min(w.locks.size(), (page + 1) * limit); i++) list.add(w.locks.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        JsonObject r = new JsonObject();
        r.add("data", data);
        return GuimiServer.ok(r);
    }

    private Tx tx(JsonObject account, Wallet w, int type, BigDecimal amount, String prefix) {
        Tx tx = new Tx();
        tx.type = type;
        tx.id = prefix + System.currentTimeMillis() + (nextOrder++);
        tx.amount = amount;
        tx.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        tx.wallet = account.get("phone").getAsString();
        w.txs.add(0, tx);
        orders.put(tx.id, tx);
        return tx;
    }

    private static BigDecimal locked(Wallet w) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject l : w.locks) sum = sum.add(new BigDecimal(l.get("amount").getAsString()));
        return sum;
    }

    /** A positive amount with at most four decimals, else null. */
    private static BigDecimal amount(String s) {
        if (!isNumber(s)) return null;
        BigDecimal a = new BigDecimal(s);
        return a.signum() > 0 && a.stripTrailingZeros().scale() <= 4 ? a : null;
    }

    private static boolean isNumber(String s) {
        return s.matches("-?\\d*\\.?\\d+(E-?\\d+)?") || s.matches("\\d+\\.");
    }

    /** "0" for nothing, no trailing zeros: the app hides the locked label only for "0". */
    private static String text(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    private static String str(JsonObject req, String key) {
        return req.has(key) && !req.get(key).isJsonNull() ? req.get(key).getAsString() : "";
    }
}
