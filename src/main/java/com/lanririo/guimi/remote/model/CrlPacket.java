/*
 * Control packet model that extends the common Packet header with a vibration/command mode, a raw
 * command byte, a count, flags, a timeout, raw bytes and device identifiers. The nested Model enum
 * maps each mode to an integer code and back, and any unknown code resolves to stop. The is*
 * helpers classify the current model, and copy builds a new packet from selected header and
 * control fields.
 */
package com.lanririo.guimi.remote.model;

/**
 * 控制数据包，{@link Packet} 的子类
 */
public class CrlPacket extends Packet {

    protected String tag;

    protected byte command;

    protected int count;

    protected int flags;

    protected int timeout = 3000;

    /**
     * Each constant carries the integer code for that mode. Codes are not unique: 21 is held by
     * both xaiaif_standrad_1 and hiden_command_12.
     */
    public static enum Model {
        aiai_music(1),
        aiai_self_senor(101),//自感应
        aiai_interact_senor(102),//互感应
        aiai_send_interact_senor(103),
        aiai_senor(37),
        aiai_confirm(49),
        get_sn(50),
        aiai_confirm_send_random_number(88),
        aiai_touch(2),

        //自定义震动模式
        custom_standard_avibration(-19),

        aiai_standrad_1(31),
        aiai_standrad_2(32),
        aiai_standrad_3(33),
        aiai_standrad_4(34),
        aiai_standrad_5(35),
        aiai_standrad_6(36),
        xaiaif_standrad_1(21),
        xaiaif_standrad_2(22),
        xaiaif_standrad_3(23),
        xaiaif_standrad_4(24),
        xaiaif_standrad_5(25),
        xaiaif_standrad_6(26),

        xaiaif_interaction_1(41),
        xaiaif_interaction_2(42),
        xaiaif_interaction_3(43),
        xaiaif_interaction_4(44),
        xaiaif_interaction_5(45),
        xaiaif_interaction_6(46),

        hiden_command_1(10),
        hiden_command_2(11),
        hiden_command_3(12),
        hiden_command_4(13),
        hiden_command_5(14),
        hiden_command_6(15),
        hiden_command_7(16),
        hiden_command_8(17),
        hiden_command_9(18),
        hiden_command_10(19),
        hiden_command_11(20),
        hiden_command_12(21),

        stop(0),
        connection(100);

        int value;

        Model(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * 返回第一个取值相同的模式，找不到时返回 stop
         */
        public static Model fromValue(int value) {
            Model thisvalue = null;
            // Scans in declaration order and stops at the first match, so fromValue(21) yields
            // xaiaif_standrad_1 rather than hiden_command_12, and fromValue(999) falls through to
            // stop.
            for (Model type : Model.values()
                    ) {
                if (type.value == value) {
                    thisvalue = type;
                    break;
                }
            }
            if (null == thisvalue) {
                thisvalue = stop;
            }
            return thisvalue;
        }
    }

    /**
     * New control packets default to aiai_music, code 1.
     */
    protected Model model = Model.aiai_music;
    private String serial;
    private String mac;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    private byte[] data;

    public String getSerial() {
        return serial;
    }

    public String getMac() {
        return mac;
    }

    public byte getCommand() {
        return command;
    }

    public void setCommand(byte command) {
        this.command = command;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isCustomVibration() {
        return model == Model.custom_standard_avibration;
    }

    /**
     * True only for the three modes with codes 49, 50 and 88.
     */
    public boolean isConfirmation() {
        return Model.aiai_confirm == model || Model.get_sn == model || Model.aiai_confirm_send_random_number == model;
    }

    public boolean isStop() {
        // Compares numeric codes rather than enum identity. Since stop is the only constant with
        // code 0, this matches exactly when model is stop.
        return model.getValue() == Model.stop.getValue();
    }

    public CrlPacket copy(){
        // The fresh packet runs Packet's no-arg constructor, so its access token comes from the
        // current login state rather than from this packet. The lines below then copy action,
        // status, platform, model, command, count, nonce, checksum, deviceId, ticket and flags.
        CrlPacket p = new CrlPacket();
        p.action = this.action;
        p.status = this.status;
        p.platform = this.platform;
        p.model = this.model;
        p.command = this.command;
        p.count = this.count;
        p.model = this.model;
        p.nonce = this.nonce;
        p.checksum = this.checksum;
        p.deviceId = this.deviceId;
        p.ticket = this.ticket;
        p.flags = this.flags;
        return p;
    }

}
