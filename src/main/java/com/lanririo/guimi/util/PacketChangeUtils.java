/*
 * Rewrites control packets before they go to the connected toy, translating between interaction
 * models, standard models and flag values. adaptPacketForDevice picks a standard model from the
 * device type reported by the local Bluetooth controller and, for type 1, from the saved
 * last-connected device name. mapInteractionModel and mapStandardModel turn the mode index that
 * YueTiaoMsgCache derives from a packet's flags into model or flag values, depending on whether
 * the app and the device support the default mode. Three methods work on a copy and return it, but
 * mapInteractionModel changes and returns the packet it is given.
 */
package com.lanririo.guimi.util;

import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.remote.model.CrlPacket;

/**
 * 包转换处理
 *
 */
public class PacketChangeUtils {

    /**
     * 对数据包转换参数适配
     */
    public static CrlPacket adaptPacketForDevice(CrlPacket packet) {
        // Stays null for any device type other than 1 to 5, so callers get null back and must
        // check for it.
        CrlPacket sendPacket = null;

        int modelToy = BluetoothContext.getInstance().getLocalController().getDeviceInfo().getCurrentDeviceType();

        // The model is changed on this copy while every test reads the original packet, so one
        // remap cannot trigger a later if.
        CrlPacket copy = packet.copy();

        // Types 2 to 5 always map to the aiai standard models; a model outside interaction 1 to 6
        // passes through unchanged on the copy.
        if (4 == modelToy || 3 == modelToy || 2 == modelToy || 5 == modelToy) {
            sendPacket = copy;

            int packetModel = packet.getModel().getValue();
            if (packetModel == CrlPacket.Model.xaiaif_interaction_1.getValue()) {
                sendPacket.setModel(CrlPacket.Model.aiai_standrad_1);
            }
            if (packetModel == CrlPacket.Model.xaiaif_interaction_2.getValue()) {
                sendPacket.setModel(CrlPacket.Model.aiai_standrad_2);
            }
            if (packetModel == CrlPacket.Model.xaiaif_interaction_3.getValue()) {
                sendPacket.setModel(CrlPacket.Model.aiai_standrad_3);
            }
            if (packetModel == CrlPacket.Model.xaiaif_interaction_4.getValue()) {
                sendPacket.setModel(CrlPacket.Model.aiai_standrad_4);
            }
            if (packetModel == CrlPacket.Model.xaiaif_interaction_5.getValue()) {
                sendPacket.setModel(CrlPacket.Model.aiai_standrad_5);
            }
            if (packetModel == CrlPacket.Model.xaiaif_interaction_6.getValue()) {
                sendPacket.setModel(CrlPacket.Model.aiai_standrad_6);
            }
        } else if (1 == modelToy) {
            sendPacket = copy;

            // Type 1 decides by the device name saved in preferences, not the live connection name
            // that isXaiaifDevice reads; the empty default matches no prefix and falls to the aiai
            // branch.
            String deviceName = PrefUtils.getString("last_connect_device_name", "");
            int packetModel = packet.getModel().getValue();
            if (deviceName.contains("XAIAIF-") || deviceName.contains("XAIAIF2-") || deviceName.contains("XAIAIF3-")) {
                if (packetModel == CrlPacket.Model.xaiaif_interaction_1.getValue()) {
                    sendPacket.setModel(CrlPacket.Model.xaiaif_standrad_1);
                }
                if (packetModel == CrlPacket.Model.xaiaif_interaction_2.getValue()) {
                    sendPacket.setModel(CrlPacket.Model.xaiaif_standrad_2);
                }
                if (packetModel == CrlPacket.Model.xaiaif_interaction_3.getValue()) {
                    sendPacket.setModel(CrlPacket.Model.xaiaif_standrad_3);
                }
                if (packetModel == CrlPacket.Model.xaiaif_interaction_4.getValue()) {
                    sendPacket.setModel(CrlPacket.Model.xaiaif_standrad_4);
                }
                if (packetModel == CrlPacket.Model.xaiaif_interaction_5.getValue()) {
                    sendPacket.setModel(CrlPacket.Model.xaiaif_standrad_5);
                }
                if (packetModel == CrlPacket.Model.xaiaif_interaction_6.getValue()) {
                    sendPacket.setModel(CrlPacket.Model.xaiaif_standrad_6);
                }
            } else {
                // Same aiai mapping as types 2 to 5.
                if (packetModel == CrlPacket.Model.xaiaif_interaction_1.getValue()) {
                    sendPacket.setModel(CrlPacket.Model.aiai_standrad_1);
                }
                if (packetModel == CrlPacket.Model.xaiaif_interaction_2.getValue()) {
                    sendPacket.setModel(CrlPacket.Model.aiai_standrad_2);
                }
                if (packetModel == CrlPacket.Model.xaiaif_interaction_3.getValue()) {
                    sendPacket.setModel(CrlPacket.Model.aiai_standrad_3);
                }
                if (packetModel == CrlPacket.Model.xaiaif_interaction_4.getValue()) {
                    sendPacket.setModel(CrlPacket.Model.aiai_standrad_4);
                }
                if (packetModel == CrlPacket.Model.xaiaif_interaction_5.getValue()) {
                    sendPacket.setModel(CrlPacket.Model.aiai_standrad_5);
                }
                if (packetModel == CrlPacket.Model.xaiaif_interaction_6.getValue()) {
                    sendPacket.setModel(CrlPacket.Model.aiai_standrad_6);
                }
            }

        }
        return sendPacket;
    }


    /**
     * 处理互动模式flags与model值映射
     */
    public static CrlPacket mapInteractionModel(CrlPacket packet) {
        // If the app supports the default mode but the device does not, flags are rewritten; if
        // both support it, nothing changes; if the app does not, the model is set and the flags
        // are kept.
        if(YueTiaoMsgCache.getInstance().isSupportDefaultMode()) {
            if(!YueTiaoMsgCache.getInstance().isDeviceSupportDefaultMode()) {
                // Index 0 to 5 becomes flags 10 to 15, so index 3 gives 13; any other index falls
                // back to 10.
                int modePosition = YueTiaoMsgCache.getInstance().getModeIndex(packet.getFlags());
                int xaModel;
                switch (modePosition){
                    case 0:
                        xaModel = 10;
                        break;
                    case 1:
                        xaModel = 11;
                        break;
                    case 2:
                        xaModel = 12;
                        break;
                    case 3:
                        xaModel = 13;
                        break;
                    case 4:
                        xaModel = 14;
                        break;
                    case 5:
                        xaModel = 15;
                        break;
                    default:
                        xaModel = 10;
                }
                // Writes into the caller's packet, not a copy.
                packet.setFlags(xaModel);
            }
        } else {
            int modePosition = YueTiaoMsgCache.getInstance().getModeIndex(packet.getFlags());
            // Index n selects interaction model n+1; out-of-range indexes fall back to interaction
            // 1.
            switch (modePosition){
                case 0:
                    packet.setModel(CrlPacket.Model.xaiaif_interaction_1);
                    break;
                case 1:
                    packet.setModel(CrlPacket.Model.xaiaif_interaction_2);
                    break;
                case 2:
                    packet.setModel(CrlPacket.Model.xaiaif_interaction_3);
                    break;
                case 3:
                    packet.setModel(CrlPacket.Model.xaiaif_interaction_4);
                    break;
                case 4:
                    packet.setModel(CrlPacket.Model.xaiaif_interaction_5);
                    break;
                case 5:
                    packet.setModel(CrlPacket.Model.xaiaif_interaction_6);
                    break;
                default:
                    packet.setModel(CrlPacket.Model.xaiaif_interaction_1);
            }
        }
        return packet;
    }

    /**
     * 处理标准模式model值与flags的映射
     */
    public static CrlPacket mapStandardModel(CrlPacket packet) {
        CrlPacket copy = packet.copy();
        // When the device supports the default mode, the copy is returned unchanged.
        if(!YueTiaoMsgCache.getInstance().isDeviceSupportDefaultMode()) {
            // The index is read from the original packet's flags; the result goes to the copy.
            int modePosition = YueTiaoMsgCache.getInstance().getModeIndex(packet.getFlags());
            int flags;
            switch (modePosition){
                case 0:
                    // Here flags receive a standard model's value. Index 0 gives xaiaif_standrad_1
                    // when isXaiaifDevice is true and aiai_standrad_1 otherwise, and unknown
                    // indexes are treated as 0.
                    flags  = isXaiaifDevice() ? CrlPacket.Model.xaiaif_standrad_1.getValue() : CrlPacket.Model.aiai_standrad_1.getValue();
                    break;
                case 1:
                    flags  = isXaiaifDevice() ? CrlPacket.Model.xaiaif_standrad_2.getValue() : CrlPacket.Model.aiai_standrad_2.getValue();
                    break;
                case 2:
                    flags  = isXaiaifDevice() ? CrlPacket.Model.xaiaif_standrad_3.getValue() : CrlPacket.Model.aiai_standrad_3.getValue();
                    break;
                case 3:
                    flags  = isXaiaifDevice() ? CrlPacket.Model.xaiaif_standrad_4.getValue() : CrlPacket.Model.aiai_standrad_4.getValue();
                    break;
                case 4:
                    flags  = isXaiaifDevice() ? CrlPacket.Model.xaiaif_standrad_5.getValue() : CrlPacket.Model.aiai_standrad_5.getValue();
                    break;
                case 5:
                    flags  = isXaiaifDevice() ? CrlPacket.Model.xaiaif_standrad_6.getValue() : CrlPacket.Model.aiai_standrad_6.getValue();
                    break;
                default:
                    flags  = isXaiaifDevice() ? CrlPacket.Model.xaiaif_standrad_1.getValue() : CrlPacket.Model.aiai_standrad_1.getValue();
            }
            copy.setFlags(flags);
        }
        return copy;
    }

    private static boolean isXaiaifDevice() {
        boolean flag = false;
        // A disconnected controller or a null name counts as not XAIAIF; the name may contain one
        // of the three prefixes anywhere, not only at the start.
        if(BluetoothContext.getInstance().getLocalController().isConnected()) {
            String deviceName = BluetoothContext.getInstance().getLocalController().getDeviceInfo().getName();
            if(deviceName != null && (deviceName.contains("XAIAIF-") || deviceName.contains("XAIAIF2-") || deviceName.contains("XAIAIF3-"))) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 自定义震动
     */
    public static CrlPacket setCustomVibration(CrlPacket packet) {

        CrlPacket copy = packet.copy();
        // The copy's flags take the packet's mode value and its model is forced to the custom
        // vibration model; the original is left as is.
        copy.setFlags(packet.getMode());
        copy.setModel(CrlPacket.Model.custom_standard_avibration);
        return copy;
    }
}
