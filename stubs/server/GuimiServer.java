// Stand-in for the app's own backend, which is not to be had: a small HTTP server (the JDK's) that
// keeps accounts, captchas and tokens in memory, seeded from seed.json, and answers the app's form
// posts (the JSON "data" field, signed with "tk") from that state.
// Start: mvn -q compile exec:java -Dexec.mainClass=server.GuimiServer [-Dexec.args="PORT SEED"]
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

public class GuimiServer {
    public static final int ERR_BAD_SIGN = 1000;
    public static final int ERR_LOGIN = 1001;
    public static final int ERR_CAPTCHA = 1002;
    public static final int ERR_PHONE_TAKEN = 1003;
    public static final int ERR_BAD_PARAM = 1004;
    public static final int ERR_TOKEN = 4017;

    private final HttpServer http;
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Random random = new Random();
    private int nextAiaiNum = 100001;

    public GuimiServer(int port, Reader seed) throws IOException {
        JsonObject data = new Gson().fromJson(seed, JsonObject.class);
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            addAccount(e.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        String seed = args.length > 1 ? args[1] : "stubs/server/seed.json";
        GuimiServer server = new GuimiServer(port, new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8));
        server.start();
        System.out.println("backend replacement on http://127.0.0.1:" + server.getPort() + "/");
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The code last sent by SMS to the phone (the SMS gateway here is the server's log). */
    public synchronized String sentCaptcha(String phone) {
        return captchas.get(phone);
    }

    public synchronized JsonObject account(String phone) {
        return accounts.get(phone);
    }

    private void addAccount(JsonObject account) {
        String num = account.has("aiai_num") ? account.get("aiai_num").getAsString() : String.valueOf(nextAiaiNum);
        account.addProperty("aiai_num", num);
        nextAiaiNum = Math.max(nextAiaiNum, Integer.parseInt(num) + 1);
        accounts.put(account.get("phone").getAsString(), account);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            JsonObject req = readData(exchange.getRequestBody());
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), req);
            }
        } catch (RuntimeException e) {
            answer = fail(ERR_BAD_PARAM, "参数错误");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The form body's "data" field, as JSON. */
    static JsonObject readData(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "data".equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                return new Gson().fromJson(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"), JsonObject.class);
            }
        }
        throw new IllegalArgumentException("no data field");
    }

    /** tk is the MD5 of the other fields' trimmed values, in key order. */
    static boolean signed(JsonObject req) {
        if (!req.has("tk")) {
            return false;
        }
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (!"tk".equals(e.getKey())) {
                sorted.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString().trim());
            }
        }
        StringBuilder plain = new StringBuilder();
        for (String v : sorted.values()) {
            plain.append(v);
        }
        return md5(plain.toString()).equals(req.get("tk").getAsString());
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject answer(String path, JsonObject req) {
        if (!signed(req)) {
            return fail(ERR_BAD_SIGN, "签名错误");
        }
        switch (path) {
            case "/api/v1/account/captcha":
                return captcha(str(req, "phone"));
            case "/api/v1/account/register":
                return register(str(req, "phone"), str(req, "captcha"), str(req, "password"));
            case "/api/v1/account/login":
                return login(str(req, "phone"), str(req, "password"));
        }
        JsonObject account = accounts.get(tokens.get(str(req, "token")));
        if (account == null) {
            return fail(ERR_TOKEN, "登录已失效，请重新登录");
        }
        switch (path) {
            case "/api/v1/account/logout":
                tokens.remove(str(req, "token"));
                return ok(new JsonObject());
            case "/api/v1/account/info":
                return ok(user(account));
        }
        return fail(ERR_BAD_PARAM, "未知接口 " + path);
    }

    private JsonObject captcha(String phone) {
        if (!phone.matches("1\\d{10}")) {
            return fail(ERR_BAD_PARAM, "手机号格式错误");
        }
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok(new JsonObject());
    }

    private JsonObject register(String phone, String captcha, String password) {
        if (accounts.containsKey(phone)) {
            return fail(ERR_PHONE_TAKEN, "该手机号已注册");
        }
        if (captcha.length() == 0 || !captcha.equals(captchas.get(phone))) {
            return fail(ERR_CAPTCHA, "验证码错误");
        }
        captchas.remove(phone);
        JsonObject account = new JsonObject();
        account.addProperty("phone", phone);
        account.addProperty("password", password);
        account.addProperty("nick_name", "用户" + phone.substring(7));
        addAccount(account);
        return session(account);
    }

    private JsonObject login(String phone, String password) {
        JsonObject account = accounts.get(phone);
        if (account == null || !account.get("password").getAsString().equals(password)) {
            return fail(ERR_LOGIN, "手机号或密码错误");
        }
        return session(account);
    }

    private JsonObject session(JsonObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.get("phone").getAsString());
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        result.add("user", user(account));
        return ok(result);
    }

    /** The account as the app reads a user: everything but the password. */
    private static JsonObject user(JsonObject account) {
        JsonObject user = account.deepCopy();
        user.remove("password");
        if (!user.has("bind_phone")) {
            user.addProperty("bind_phone", account.get("phone").getAsString());
        }
        return user;
    }

    private static String str(JsonObject req, String key) {
        return req.has(key) && !req.get(key).isJsonNull() ? req.get(key).getAsString() : "";
    }

    static JsonObject ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.add("result", result);
        return o;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 1);
        o.addProperty("errorcode", code);
        o.addProperty("errormsg", msg);
        return o;
    }
}
