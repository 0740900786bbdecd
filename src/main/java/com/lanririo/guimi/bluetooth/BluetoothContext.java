/*
 * Holds the single process-wide control session state and routes control packets to a local
 * controller, a remote connection or both. setCurrentPacket switches between local and remote
 * mode. dispatchPacket combines that mode with the remote connection state to pick a route, and it
 * rewrites device id, count, nonce and checksum on packets bound for the remote side. The static
 * factories build control, stop, close and cancel packets stamped with the current time in
 * milliseconds as the ticket. All of them except cancel copy the session id of the current packet
 * when one is set.
 */
package com.lanririo.guimi.bluetooth;

import android.content.Context;

import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.remote.model.Packet;
import com.lanririo.guimi.util.PacketChangeUtils;
import com.lanririo.guimi.util.StringUtils;

public class BluetoothContext {


    /**
     * While remote control is active and this is false, music packets are also mirrored to the
     * local device.
     */
    public boolean musicMuted = false;
    private int mode;
    private String sessionId;
    /**
     * Last model set through setModel, starting at stop; isModelChange compares incoming packets
     * against it.
     */
    private CrlPacket.Model model;
    /**
     * Local until setCurrentPacket receives a non-null packet.
     */
    private CrlModel controlMode;
    private LocalBluetoothController localController;
    private RemoteBluetoothController remoteController;
    /**
     * The remote session packet: dispatchPacket copies its device id, nonce and checksum, and the
     * factories copy its session id.
     */
    private CrlPacket currentPacket;

    private BluetoothContext() {
        this.model = CrlPacket.Model.stop;
        this.controlMode = CrlModel.Local;
        this.sessionId = "";
        this.localController = new LocalBluetoothController();
        this.remoteController = new RemoteBluetoothController();
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public CrlPacket getCurrentPacket() {
        return this.currentPacket;
    }

    /**
     * A null packet means local control and any other packet means remote control. Either way the
     * remote connection is dropped, so isRemoteControlling stays false until the remote controller
     * connects again.
     */
    public void setCurrentPacket(CrlPacket currentPacket) {
        if (currentPacket == null) {
            this.controlMode = CrlModel.Local;
        } else {
            this.controlMode = CrlModel.Remote;
        }
        this.currentPacket = currentPacket;
        this.remoteController.disconnect();
    }

    /**
     * True only for control packets whose model differs from the stored model, or which are
     * custom_standard_avibration. For example, with stop stored, a stop control packet gives
     * false.
     */
    public boolean isModelChange(Packet packet) {
        boolean result = false;
        if (packet.getAction() == Packet.Action.control) {
            CrlPacket cPacket = (CrlPacket) packet;
            if (cPacket.getModel() != this.model || cPacket.getModel() == CrlPacket.Model.custom_standard_avibration) {
                result = true;
            }
        }
        return result;
    }

    /**
     * All three must hold: a live remote connection, remote mode and a current session packet.
     */
    public boolean isRemoteControlling() {
        return this.remoteController.isConnected() && this.controlMode == CrlModel.Remote && this.currentPacket != null;
    }

    public LocalBluetoothController getLocalController() {
        return localController;
    }

    public RemoteBluetoothController getRemoteController() {
        return this.remoteController;
    }

    public void setModel(CrlPacket.Model model) {
        this.model = model;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void disconnect() {
        if ((this.remoteController != null) && (this.remoteController.isConnected())) {
            // For the remote side only the listeners and the active session are cleared; the
            // connection itself stays open.
            this.remoteController.clearSession();
        }
        if ((this.localController != null) && (this.localController.isConnected())) {
            this.localController.disconnect();
        }
    }

    /**
     * Returns false when no route is available, that is when there is no remote control and no
     * connected local controller; otherwise it returns true.
     */
    public boolean dispatchPacket(CrlPacket packet) {

        if (isRemoteControlling()) {
            if (this.remoteController == null || !this.remoteController.isConnected()) {
                return false;
            }
            // The music packet still falls through to the else branch below, so it is sent
            // remotely as well.
            if ((packet.getModel() == CrlPacket.Model.aiai_music) && (!this.musicMuted)) {
                this.localController.sendPacket(packet);
            }

            // sensor packets only drive the local device
            if ((packet.getModel() == CrlPacket.Model.aiai_interact_senor) || (packet.getModel() == CrlPacket.Model.aiai_senor)) {
                this.localController.sendPacket(packet);
            } else {
                // Every remote-bound packet is addressed to the device of the current session.
                packet.setDeviceId(this.currentPacket.getDeviceId());
                // Custom vibrations go out in two forms after count is set to 100. The local
                // device gets the standard-model mapping. The remote side gets the
                // interaction-model mapping, carrying the session nonce and checksum.
                if (packet.isCustomVibration()) {
                    packet.setCount(100);
                    if ((this.localController != null) && (this.localController.isConnected())) {
                        this.localController.sendPacket(PacketChangeUtils.mapStandardModel(packet));
                    }
                    packet.setNonce(this.currentPacket.getNonce());
                    packet.setChecksum(this.currentPacket.getChecksum());
                    this.remoteController.sendPacket(PacketChangeUtils.mapInteractionModel(packet));
                } else if (packet.isStop()) {
                    if ((this.localController != null) && (this.localController.isConnected())) {
                        this.localController.sendPacket(packet);
                    }
                    this.remoteController.sendPacket(packet);
                } else if (packet.isConfirmation()) {
                    if ((this.localController != null) && (this.localController.isConnected())) {
                        this.localController.sendPacket(packet);
                    }
                } else {
                    this.remoteController.sendPacket(packet);
                }
            }
        } else if ((this.localController != null) && (this.localController.isConnected())) {
            this.localController.sendPacket(packet);
        } else {
            return false;
        }
        return true;
    }


    /**
     * Gives the local controller the Android context it works with.
     */
    public void initLocal(Context context) {
        this.localController.setContext(context);
    }

    public enum CrlModel {

        Local, Remote;
    }

    public enum Role {
        Device, Controll;
    }

    /**
     * The holder class is initialized on the first call to getInstance, so the single instance is
     * created lazily and only once.
     */
    static class BluetoothContextHolder {
        final static BluetoothContext instance = new BluetoothContext();
    }

    public static BluetoothContext getInstance() {
        return BluetoothContextHolder.instance;
    }

    /**
     * Count is fixed at 100, and the ticket is the current time in milliseconds as a string.
     */
    public static CrlPacket createControlPacket(CrlPacket.Model model) {
        CrlPacket packet=new CrlPacket();
        packet.setAction(Packet.Action.control);
        packet.setModel(model);
        packet.setCount(100);
        packet.setTicket(String.valueOf(System.currentTimeMillis()));
        if(getInstance().getCurrentPacket()!=null){
            packet.setSessionId(getInstance().getCurrentPacket().getSessionId());
        }
        return packet;

    }

    public static CrlPacket createControlPacketWithValue(CrlPacket.Model model,int flag) {
        CrlPacket packet=new CrlPacket();
        packet.setAction(Packet.Action.control);
        packet.setModel(model);
        packet.setFlags(flag);
        packet.setCount(100);
        packet.setTicket(String.valueOf(System.currentTimeMillis()));
        if(getInstance().getCurrentPacket()!=null){
            packet.setSessionId(getInstance().getCurrentPacket().getSessionId());
        }
        return packet;

    }
    /**
     * Unlike the other control packets, no count is set.
     */
    public static CrlPacket createStopPacket() {
        CrlPacket packet=new CrlPacket();
        packet.setAction(Packet.Action.control);
        packet.setModel(CrlPacket.Model.stop);
        packet.setTicket(String.valueOf(System.currentTimeMillis()));
        if(getInstance().getCurrentPacket()!=null){
            packet.setSessionId(getInstance().getCurrentPacket().getSessionId());
        }
        return packet;
    }

    /**
     * Content is copied only when it is non-empty, and the error code of the current packet is
     * carried over.
     */
    public static CrlPacket createClosePacket() {
        CrlPacket packet=new CrlPacket();
        packet.setAction(Packet.Action.close);
        packet.setTicket(String.valueOf(System.currentTimeMillis()));
        if(getInstance().getCurrentPacket()!=null){
            packet.setSessionId(getInstance().getCurrentPacket().getSessionId());

            if(StringUtils.isNotEmpty(getInstance().getCurrentPacket().getContent())){
                packet.setContent(getInstance().getCurrentPacket().getContent());
            }
            packet.setErrorCode(getInstance().getCurrentPacket().getErrorCode());
        }
        return packet;
    }

    /**
     * A cancel packet has no session id, even when a session is current.
     */
    public static CrlPacket createCancelPacket() {
        CrlPacket packet=new CrlPacket();
        packet.setAction(Packet.Action.cancel);
        packet.setTicket(String.valueOf(System.currentTimeMillis()));
        return packet;
    }



}
