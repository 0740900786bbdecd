package com.lanririo.guimi.remote;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.remote.model.Packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns packets into the one-line JSON the control server speaks, and back.
 * <p>
 * Every packet field is a key in snake_case ({@code action}, {@code status},
 * {@code access_token}, {@code device_id}, {@code session_id}, {@code ticket}, {@code mode},
 * {@code error_code}, ...; a control packet adds {@code model}, {@code command}, {@code count},
 * {@code flags}, ...). Enums are written by name ({@code "action":"control"},
 * {@code "model":"stop"}); unset (null) fields are left out.
 */
public class PacketParserUtils {

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // the parsed JSON kept on a packet is not part of the packet's own data
                    return f.getDeclaredClass() == JSONObject.class;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    public static String serializePacket(Packet packet) throws Exception {
        if (packet == null) {
            throw new IllegalArgumentException("packet is null");
        }
        return GSON.toJson(packet);
    }

    /**
     * Reads one line. A packet with a model, or with action control / control_status, is read as a
     * {@link CrlPacket}. Unknown action or status names read as invalid / error, an unknown model
     * as stop. The whole object is kept in {@link Packet#getJson()} for fields the packet has no
     * member for.
     */
    public static Packet parsePacket(String line) throws JSONException {
        JSONObject json = new JSONObject(line);
        String action = json.optString("action");
        boolean control = json.has("model") || Packet.Action.control.name().equals(action)
                || Packet.Action.control_status.name().equals(action);
        Packet packet = GSON.fromJson(line, control ? CrlPacket.class : Packet.class);
        if (packet == null) {
            throw new JSONException("empty packet");
        }
        if (packet.getAction() == null) {
            packet.setAction(Packet.Action.invalid);
        }
        if (packet.getStatus() == null) {
            packet.setStatus(Packet.Status.error);
        }
        if (packet instanceof CrlPacket && ((CrlPacket) packet).getModel() == null) {
            ((CrlPacket) packet).setModel(CrlPacket.Model.stop);
        }
        packet.setJson(json);
        return packet;
    }
}
