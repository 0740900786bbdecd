// Part of the backend replacement: the "me" tab's calls (setting tips, voice price, avatar upload and
// profile update, phone binding), answered from the account's state; the tips come from seed.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;

import static server.GuimiServer.*;

final class AccountRoutes implements GuimiServer.Routes {
    static final int ERR_PRICE = 1401;

    private final GuimiServer server;
    /** The tips of the "me" tab's rows: {tag, tip, ver, type, text_type}. */
    private final JsonArray settingTips;
    private int uploads;

    AccountRoutes(GuimiServer server, JsonObject seed) {
        this.server = server;
        settingTips = seed.has("setting_tips") ? seed.getAsJsonArray("setting_tips") : new JsonArray();
    }

    @Override
    public JsonObject answer(String path, JsonObject req, JsonObject account) {
        switch (path) {
            case "/api/v1/account/setting_tips":
                JsonObject tips = new JsonObject();
                tips.add("list", settingTips.deepCopy());
                return ok(tips);
            case "/api/v1/account/voice_price":
                if (!str(req, "voice_price").matches("\\d{1,6}")) {
                    return fail(ERR_PRICE, "价格须为整数");
                }
                account.addProperty("voice_price", Integer.parseInt(str(req, "voice_price")));
                return ok(user(account));
            case "/api/v1/account/upload_avatar":
                return uploadAvatar(account, str(req, "FILE_UPLOAD"));
            case "/api/v1/account/update":
                if (req.has("face_url")) {
                    account.addProperty("avatar_url", str(req, "face_url"));
                }
                return ok(user(account));
            case "/api/v1/account/bind_phone":
            case "/api/v1/account/bind_new_phone":
            case "/api/v2/chain/user/bind_phone":
                return bindPhone(path, account, str(req, "phone"), str(req, "captcha"), str(req, "password"));
            default:
                return null;
        }
    }

    /** Keeps the picture (Base64 in the form) as a file the app can load; its address is the answer. */
    private JsonObject uploadAvatar(JsonObject account, String picture) {
        byte[] bytes = picture.length() == 0 ? new byte[0] : Base64.getDecoder().decode(picture);
        if (bytes.length == 0) {
            return fail(ERR_BAD_PARAM, "没有图片");
        }
        String file = "/files/avatar/" + account.get("aiai_num").getAsString() + "-" + (++uploads) + ".png";
        server.putFile(file, "image/png", bytes);
        JsonObject result = new JsonObject();
        result.addProperty("faceUrl", "http://127.0.0.1:" + server.getPort() + file);
        return ok(result);
    }

    /**
     * Binds the phone the last code went to: bind_phone for every path; the first bind of a phone
     * account (bind_new_phone) also sets the password. A phone bound to another account is refused.
     */
    private JsonObject bindPhone(String path, JsonObject account, String phone, String captcha, String password) {
        JsonObject holder = server.account(phone);
        if (holder != null && holder != account) {
            return fail(ERR_PHONE_TAKEN, "该手机号已被绑定");
        }
        if (captcha.length() == 0 || !captcha.equals(server.sentCaptcha(phone))) {
            return fail(ERR_CAPTCHA, "验证码错误");
        }
        if (path.endsWith("bind_new_phone")) {
            if (!password.matches("\\w{6,16}")) {
                return fail(ERR_BAD_PARAM, "密码须为6到16位字母、数字或下划线");
            }
            account.addProperty("password", password);
        }
        account.addProperty("bind_phone", phone);
        return ok(user(account));
    }
}
