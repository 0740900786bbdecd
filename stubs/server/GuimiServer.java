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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

    /** One area's calls: the answer to a path, or null when the path is not the area's. */
    public interface Routes {
        JsonObject answer(String path, JsonObject req, JsonObject account);
    }

    private final HttpServer http;
    private final List<Routes> routes = new ArrayList<>();
    /** Files served by GET: path to content type and bytes. */
    private final Map<String, Object[]> files = new HashMap<>();
    final JsonObject config;
    public final DiDiBackend didi;
    public final ChainApi chain = new ChainApi();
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
        config = data.getAsJsonObject("config");
        addRoutes(didi = new DiDiBackend(accounts));
        addRoutes(chain);
        addRoutes(new StoreRoutes(this));
        addRoutes(new AccountRoutes(this, data));
        addRoutes(new ChatRoutes(this));
        addRoutes(new DeviceState(data, () -> "http://127.0.0.1:" + getPort() + "/"));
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

    /** The config that /api/v1/config answers; tests change it. */
    public JsonObject config() {
        return config;
    }

    public synchronized boolean isLoggedIn(String token) {
        return tokens.containsKey(token);
    }

    public synchronized List<JsonObject> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** The account with the given user number (aiai_num), or null. */
    public synchronized JsonObject accountByNum(String aiaiNum) {
        for (JsonObject a : accounts.values()) {
            if (a.get("aiai_num").getAsString().equals(aiaiNum)) {
                return a;
            }
        }
        return null;
    }

    private void addAccount(JsonObject account) {
        String num = account.has("aiai_num") ? account.get("aiai_num").getAsString() : String.valueOf(nextAiaiNum);
        account.addProperty("aiai_num", num);
        nextAiaiNum = Math.max(nextAiaiNum, Integer.parseInt(num) + 1);
        accounts.put(account.get("phone").getAsString(), account);
    }

    public void addRoutes(Routes r) {
        routes.add(r);
    }

    /** The server's own address before each path-only URL ("/files/..."), which seed.json can't know. */
    JsonObject absolute(JsonObject o) {
        JsonObject copy = o.deepCopy();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                copy.add(e.getKey(), absolute(v.getAsJsonObject()));
            } else if (v.isJsonPrimitive() && v.getAsString().startsWith("/")) {
                copy.addProperty(e.getKey(), "http://127.0.0.1:" + getPort() + v.getAsString());
            }
        }
        return copy;
    }

    public synchronized void putFile(String path, String type, byte[] content) {
        files.put(path, new Object[]{type, content});
    }

    public synchronized byte[] file(String path) {
        return files.containsKey(path) ? (byte[]) files.get(path)[1] : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            Object[] file;
            synchronized (this) {
                file = files.get(exchange.getRequestURI().getPath());
            }
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] content = (byte[]) file[1];
            int from = 0;
            int to = content.length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            // "bytes=a-" or "bytes=a-b": the part asked for, as 206 with its Content-Range (downloaders learn the size so)
            if (range != null && range.matches("bytes=\\d+-\\d*") && content.length > 0) {
                String[] ab = range.substring(6).split("-", -1);
                from = Math.min(Integer.parseInt(ab[0]), content.length - 1);
                to = ab[1].isEmpty() ? to : Math.min(Integer.parseInt(ab[1]), to);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
            }
            exchange.getResponseHeaders().set("Content-Type", (String) file[0]);
            exchange.sendResponseHeaders(range != null && content.length > 0 ? 206 : 200, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content, from, to - from + 1);
            }
            return;
        }
        JsonObject answer;
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject req = type != null && type.startsWith("multipart/form-data")
                    ? Multipart.read(exchange.getRequestBody(), type) : readData(exchange.getRequestBody());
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

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    /** The form body's "data" field, as JSON. */
    static JsonObject readData(InputStream in) throws IOException {
        for (String pair : new String(readAll(in), StandardCharsets.UTF_8).split("&")) {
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
            // an upload's picture and userId are outside its tk (vo.Result.sign signs the fields it adds)
            if (!"tk".equals(e.getKey()) && !"FILE_UPLOAD".equals(e.getKey()) && !"userId".equals(e.getKey())) {
                sorted.put(e.getKey(), signedText(e.getValue()));
            }
        }
        StringBuilder plain = new StringBuilder();
        for (String v : sorted.values()) {
            plain.append(v);
        }
        return md5(plain.toString()).equals(req.get("tk").getAsString());
    }

    /** A field's part of the signed text; an array of objects gives each object's values in key order. */
    private static String signedText(JsonElement v) {
        if (!v.isJsonArray()) {
            return v.isJsonNull() ? "" : v.getAsString().trim();
        }
        StringBuilder text = new StringBuilder();
        for (JsonElement item : v.getAsJsonArray()) {
            if (!item.isJsonObject()) {
                text.append(signedText(item));
                continue;
            }
            TreeMap<String, JsonElement> fields = new TreeMap<>();
            for (Map.Entry<String, JsonElement> f : item.getAsJsonObject().entrySet()) {
                fields.put(f.getKey(), f.getValue());
            }
            for (JsonElement f : fields.values()) {
                text.append(signedText(f));
            }
        }
        return text.toString();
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
            case "/api/v1/config":
                return ok(absolute(config));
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
        for (Routes r : routes) {
            JsonObject a = r.answer(path, req, account);
            if (a != null) {
                return a;
            }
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
    static JsonObject user(JsonObject account) {
        JsonObject user = account.deepCopy();
        user.remove("password");
        if (!user.has("bind_phone")) {
            user.addProperty("bind_phone", account.get("phone").getAsString());
        }
        if (!user.has("avatar_url")) {
            user.addProperty("avatar_url", "");
        }
        return user;
    }

    static String str(JsonObject req, String key) {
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
