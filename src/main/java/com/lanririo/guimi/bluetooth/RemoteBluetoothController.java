/*
 * Wraps the XMPPConnection that carries remote control traffic, using the host and port from
 * IPListUtils. Callers register listeners here and receive every packet whose action is not
 * invalid. reconnect also installs one static global listener for invite, auth and msg packets,
 * and for conn_status packets when statusEnabled is set. Sending a close packet ends the session
 * in BluetoothContext and dispatches a stop packet through it. The global listener turns an invite
 * into a broadcast, an auth packet into a conflict dialog, and a msg packet into a queued
 * GlobalMsg.
 */
package com.lanririo.guimi.bluetooth;

import android.content.Intent;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.globalmsg.GlobalMsgProducer;
import com.lanririo.guimi.remote.ConnectionConfiguration;
import com.lanririo.guimi.remote.ConnectionCreationListener;
import com.lanririo.guimi.remote.ConnectionListener;
import com.lanririo.guimi.remote.PacketFilter;
import com.lanririo.guimi.remote.PacketListener;
import com.lanririo.guimi.remote.PacketParserUtils;
import com.lanririo.guimi.remote.XMPPConnection;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.remote.model.Packet;
import com.lanririo.guimi.ui.AccountConflictDialogActivity;
import com.lanririo.guimi.util.IPListUtils;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.vo.GlobalMsg;

public class RemoteBluetoothController implements IBluetoothController {
	private XMPPConnection connection;
	/**
	 * Shared by all instances; when true, conn_status packets pass the global filter and are
	 * recorded as lastPacket.
	 */
	public static boolean statusEnabled = false;
	PacketFilter actionFilter = new PacketFilter(){
		@Override
		public boolean accept(Packet packet) {
			return packet.getAction()!= Packet.Action.invalid;
		}
	};
	/**
	 * Static and shared by every controller instance, which is why reconnect removes it before
	 * adding it again.
	 */
	private static PacketListener globalListener = new GlobalPacketListener();
	private Packet lastPacket;
	private CrlPacket controlPacket;

	/**
	 * Copies checksum, nonce and device id from the given packet into a music-model control packet
	 * with count 100.
	 */
	public void initControlPacket(CrlPacket packet){
		controlPacket = new CrlPacket();
		controlPacket.setAction(Packet.Action.control);
		controlPacket.setChecksum(packet.getChecksum());
		controlPacket.setNonce(packet.getNonce());
		controlPacket.setDeviceId(packet.getDeviceId());
		controlPacket.setCount(100);
		controlPacket.setModel(CrlPacket.Model.aiai_music);
	}

	public void addConnectionListener(ConnectionListener listener) {
		this.connection.addConnectionListener(listener);
	}

	public void addConnectionCreationListener(ConnectionCreationListener listener){
		this.connection.addConnectionCreationListener(listener);
	}


	/**
	 * A null listener fails fast instead of being registered.
	 */
	public void addPacketListener(PacketListener listener) {
		if (listener == null) {
			throw new NullPointerException("Packet listener is null.");
		}
		this.connection.addPacketListener(listener, actionFilter);
	}


	public RemoteBluetoothController() {
		ConnectionConfiguration configuration = new ConnectionConfiguration.Builder().setHost(IPListUtils.getInstance().getHost()).setPort(IPListUtils.getInstance().getPort()).build();
		this.connection = new XMPPConnection(configuration);
	}

	public void removePacketListener(PacketListener listener) {
		this.connection.removePacketListener(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		this.connection.removeConnectionListener(listener);
	}

	public void removeConnectionCreationListener(ConnectionCreationListener listener) {
		this.connection.removeConnectionCreationListener(listener);
	}


	/**
	 * The close handling runs even when nothing was sent. Clearing the current packet switches
	 * BluetoothContext to local mode and drops its remote connection, so the stop packet that
	 * follows reaches only a connected local controller.
	 */
	public void sendPacket(Packet packet) {
		if (this.connection.isConnected()) {
			this.connection.sendPacket(packet);
		}
		if(packet.getAction()==Packet.Action.close){
			BluetoothContext.getInstance().setCurrentPacket(null);
			BluetoothContext.getInstance().dispatchPacket(	BluetoothContext.createStopPacket());
		}
	}

	public boolean isConnected() {
		return (this.connection != null) && (this.connection.isConnected());
	}

	public void connect() {
		reconnect(false);
	}

	public void reconnect(boolean ackEnable) {

		// Stored values (seconds) act only as upward overrides. Anything below the default is raised to the
		// default.
		int heartBeat = PrefUtils.getInt("heart_beat_interval", ConnectionConfiguration.DEFAULT_HEARTBEAT_INTERVAL / 1000) * 1000;
		if(heartBeat<ConnectionConfiguration.DEFAULT_HEARTBEAT_INTERVAL){
			heartBeat=ConnectionConfiguration.DEFAULT_HEARTBEAT_INTERVAL;
		}
		int timeout= PrefUtils.getInt("pair_beat_interval", ConnectionConfiguration.DEFAULT_TIMEOUT / 1000) * 1000;
		if(timeout<ConnectionConfiguration.DEFAULT_TIMEOUT){
			timeout =ConnectionConfiguration.DEFAULT_TIMEOUT;
		}
		// The pair-beat timeout is set statically, not through the builder; only the heartbeat
		// goes into this configuration.
		ConnectionConfiguration.setPairBeatInterval(timeout);

		ConnectionConfiguration configuration = new ConnectionConfiguration.Builder()
				.setHost(IPListUtils.getInstance().getHost())
				.setPort(IPListUtils.getInstance().getPort())
				.setHeartBeatInterval(heartBeat)
				.build();
		// connect() passes false for ackEnable.
		this.connection.connect(configuration, ackEnable);

		// re-register the global listener so it is only added once
		this.connection.removePacketListener(globalListener);
		this.connection.addPacketListener(globalListener, new PacketFilter(){
			@Override
			public boolean accept(Packet packet) {
				// Invites, auth notices and global messages are always accepted, whether or not
				// statusEnabled is set.
				if((Packet.Action.invite.equals(packet.getAction())) || (Packet.Action.auth.equals(packet.getAction())) || (Packet.Action.msg.equals(packet.getAction()))) {
					return true;
				}
				// The filter has a side effect: a matching status packet is stored as lastPacket
				// when it is filtered, before any listener runs.
				if((statusEnabled) && (Packet.Action.conn_status == packet.getAction())) {
					RemoteBluetoothController.this.setLastPacket(packet);
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Removes every listener, including the global one, without closing the socket; the global
	 * listener is registered again only by the next reconnect.
	 */
	public void clearSession() {
		this.connection.getPacketListeners().clear();
		this.connection.getConnectionListeners().clear();
		this.connection.setActiveSession(null);
	}

	public void disconnect() {
		this.connection.disconnect();
	}

	public Packet getLastPacket() {
		return this.lastPacket;
	}

	public void setLastPacket(Packet lastPacket) {
		this.lastPacket = lastPacket;
	}

	static class GlobalPacketListener implements PacketListener {

		@Override
		public void processPacket(Packet packet) {
			switch (packet.getAction()) {
				case invite: // 邀请对码
					Intent inviteIntent = new Intent();
					try {
						inviteIntent.setAction("com.lanririo.guimi.receiver.tcp");
						inviteIntent.setPackage(GuimiApplication.getInstance().getPackageName());
						// The whole packet is serialized into the extra, and the broadcast is
						// limited to this app's package; failures are printed and otherwise
						// ignored.
						inviteIntent.putExtra("content", PacketParserUtils.serializePacket(packet));
						GuimiApplication.getInstance().getApplicationContext().sendBroadcast(inviteIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case auth: // 授权处理
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
					// application context and not from an activity.
					Intent authIntent = new Intent(GuimiApplication.getInstance(), AccountConflictDialogActivity.class);
					authIntent.putExtra("title", GuimiApplication.getInstance().getString(R.string.control_error_title));
					authIntent.putExtra("content", GuimiApplication.getInstance().getString(R.string.control_error_content));
					authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					GuimiApplication.getInstance().startActivity(authIntent);
					break;
				case msg: // 全局消息
					LogUtils.log("sss", "GlobalMsg tcp："+ "new message");
					GlobalMsg msg = GlobalMsg.parseJson(packet.getJson());
					msg.receiveIime = System.currentTimeMillis();
					String nickname = AccountHandler.getInstance().getLoginUser().getNickName();
					// Messages sent by or to the logged-in user get a priority one higher.
					if(nickname.equals(msg.fromNickName) || nickname.equals(msg.toNickName)){
						msg.priority++;
					}
					// Messages with empty text are dropped instead of being queued.
					if(StringUtils.isNotEmpty(msg.msg)){
						GlobalMsgProducer.getInstance().add(msg);
					}
					break;
				default:
					break;
			}
		}
	}
}
