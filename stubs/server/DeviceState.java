// Part of the backend replacement: the toy catalogue, toy details, the accounts' bound toys and the
// radar switch, seeded from seed.json ("device_catalogue"; per account "devices", "radar_switch").
// GuimiServer hands it the requests it does not answer itself: answer(path, req, account) is null
// for a path that is not a device path. Relative urls in the seed are put on the server's own base.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Supplier;

public class DeviceState implements GuimiServer.Routes {
    public static final int ERR_BAD_PARAM = 1004;
    public static final int ERR_UNKNOWN_DEVICE = 1101;
    public static final int ERR_NO_DEVICE = 1102;

    private final JsonArray catalogue;
    private final Supplier<String> baseUrl;

    public DeviceState(JsonObject seed, Supplier<String> baseUrl) {
        this.catalogue = seed.has("device_catalogue") ? seed.getAsJsonArray("device_catalogue") : new JsonArray();
        this.baseUrl = baseUrl;
    }

    public JsonObject answer(String path, JsonObject req, JsonObject account) {
        switch (path) {
            case "/api/v2/chain/device/info_list":
                return GuimiServer.ok(infoList());
            case "/api/v2/chain/device/detail":
                return detail(str(req, "device_id").trim());
            case "/api/v1/radar/open":
                if (str(req, "mac").isEmpty() || str(req, "device_id").isEmpty()) {
                    return GuimiServer.fail(ERR_NO_DEVICE, "请先连接玩具");
                }
                return radar(account, 1, req);
            case "/api/v1/radar/close":
                return radar(account, 0, req);
            case "/api/v1/device/bind_list":
                return GuimiServer.ok(devices(account));
            case "/api/v1/device/unbind":
                return unbind(account, str(req, "mac"), str(req, "devType"));
            default:
                return null;
        }
    }

    private JsonArray infoList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : catalogue) {
            JsonObject toy = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("name", str(toy, "name"));
            item.addProperty("normal_image", url(str(toy, "normal_image")));
            item.addProperty("connected_image", url(str(toy, "connected_image")));
            item.add("device_code_list", toy.get("device_code_list").deepCopy());
            item.addProperty("device_url", url(str(toy, "device_url")));
            list.add(item);
        }
        return list;
    }

    /** The toy's code as the app matches it: AIF names whole, others the part before "-". */
    static String code(String deviceId) {
        return deviceId.startsWith("AIF") ? deviceId : deviceId.split("-")[0];
    }

    private JsonObject detail(String deviceId) {
        if (deviceId.isEmpty()) {
            return GuimiServer.fail(ERR_BAD_PARAM, "参数错误");
        }
        String code = code(deviceId);
        for (JsonElement e : catalogue) {
            JsonObject toy = e.getAsJsonObject();
            for (JsonElement c : toy.getAsJsonArray("device_code_list")) {
                if (c.getAsString().equals(code)) {
                    JsonObject d = new JsonObject();
                    d.addProperty("id", toy.get("id").getAsInt());
                    d.addProperty("name", str(toy, "name"));
                    for (String flag : new String[]{"is_music", "is_sensor", "is_vibrate", "is_support_default_mode"}) {
                        d.addProperty(flag, toy.has(flag) && toy.get(flag).getAsBoolean());
                    }
                    d.addProperty("device_id", deviceId);
                    d.add("single_mode", modes(toy, "single_mode"));
                    d.add("online_mode", modes(toy, "online_mode"));
                    return GuimiServer.ok(d);
                }
            }
        }
        return GuimiServer.fail(ERR_UNKNOWN_DEVICE, "未知的设备");
    }

    private JsonArray modes(JsonObject toy, String key) {
        JsonArray out = new JsonArray();
        if (toy.has(key)) {
            for (JsonElement e : toy.getAsJsonArray(key)) {
                JsonObject m = e.getAsJsonObject();
                JsonObject mode = new JsonObject();
                mode.addProperty("id", m.get("id").getAsInt());
                mode.addProperty("un_selected_image", url(str(m, "un_selected_image")));
                mode.addProperty("selected_image", url(str(m, "selected_image")));
                out.add(mode);
            }
        }
        return out;
    }

    private JsonObject radar(JsonObject account, int on, JsonObject req) {
        account.addProperty("radar_switch", on);
        if (on == 1) {
            account.addProperty("radar_device", str(req, "device_id"));
        } else {
            account.remove("radar_device");
        }
        JsonObject result = new JsonObject();
        result.addProperty("radar_switch", on);
        return GuimiServer.ok(result);
    }

    private static JsonArray devices(JsonObject account) {
        if (!account.has("devices")) {
            account.add("devices", new JsonArray());
        }
        return account.getAsJsonArray("devices");
    }

    private JsonObject unbind(JsonObject account, String mac, String devType) {
        JsonArray list = devices(account);
        for (int i = 0; i < list.size(); i++) {
            JsonObject d = list.get(i).getAsJsonObject();
            if (str(d, "mac").equals(mac) && str(d, "devType").equals(devType)) {
                list.remove(i);
                JsonObject result = new JsonObject();
                String last = list.size() == 0 ? "0" : str(list.get(list.size() - 1).getAsJsonObject(), "mac");
                result.addProperty("lastbinddevid", last);
                // 1 no toy bound, 2 a toy bound (3, playing with a connected toy, is set by the app)
                result.addProperty("user_status", list.size() == 0 ? 1 : 2);
                account.addProperty("user_status", list.size() == 0 ? 1 : 2);
                return GuimiServer.ok(result);
            }
        }
        return GuimiServer.fail(ERR_BAD_PARAM, "没有绑定该设备");
    }

    private String url(String path) {
        if (path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return baseUrl.get() + path;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
