/*
 * Drives one Bluetooth LE toy link: it scans for toys by name, connects over GATT, finds the
 * write, name and notify characteristics, and streams control bytes to the toy. Scans go through
 * setScanEnabled and report to BluetoothScanListener on the main thread, while connectTo opens a
 * GATT whose LocalGattCallback hands service discovery to serviceDiscoverListener. That listener
 * sets connected and starts sendRunnable on a single background executor. sendPacket and
 * enqueuePacket feed packets to sendRunnable through packetQueue. The connected, sendPaused and
 * switchingMode flags are shared by all three paths, and disconnect resets them and wakes the
 * sender so its loop exits.
 */
package com.lanririo.guimi.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.event.MiningDeviceEvent;
import com.lanririo.guimi.R;
import com.lanririo.guimi.concurrent.SingleThreadExecutor;
import com.lanririo.guimi.media.AsyncSenorHandler;
import com.lanririo.guimi.remote.MiningPacketUtils;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.remote.model.CrlPacket.Model;
import com.lanririo.guimi.remote.model.Packet;
import com.lanririo.guimi.remote.model.Packet.Action;
import com.lanririo.guimi.util.DeviceCertifiedUtil;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.PrefUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.video.util.AsyncTask;
import com.lanririo.guimi.vo.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

public class LocalBluetoothController implements IBluetoothController {

	private static final String TAG = "BuletoothController";

	private Context context;
	private BluetoothAdapter adapter;
	private BluetoothScanListener scanListener;
	private BluetoothGatt gatt;
	private BluetoothGattCallback gattCallback;
	private boolean scanning, connected;
	private DeviceInfo deviceInfo = new DeviceInfo();

	/**
	 * The write service and characteristic give dataCharacteristic, the only target of writeBytes.
	 */
	private static final UUID writeServiceUuid = UUID
			.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
	private static final UUID writeCharacteristicUuid = UUID
			.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");

	private static final UUID nameServiceUuid = UUID
			.fromString("0000ff90-0000-1000-8000-00805f9b34fb");
	private static final UUID nameCharacteristicUuid = UUID
			.fromString("0000ff91-0000-1000-8000-00805f9b34fb");

	private static final UUID notifyServiceUuid = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private static final UUID notifyCharacteristicUuid = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
	/**
	 * Null until services are discovered, and reset to null on disconnect; isConnected reads false
	 * while it is null.
	 */
	private BluetoothGattCharacteristic dataCharacteristic;
	public BluetoothGattCharacteristic nameCharacteristic, notifyCharacteristic;
	public static String descriptorUuidString = "00002902-0000-1000-8000-00805f9b34fb";
	/**
	 * Standard Client Characteristic Configuration descriptor (0x2902), written in
	 * enableNotification to turn on notify or indicate.
	 */
	public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Counts status 133 connection failures in a row; cleared by a successful connect or when the
	 * fifth one triggers the GATT error broadcast.
	 */
	private int gattErrorCount = 0;
	/**
	 * Address passed to the last connectTo that opened a new GATT; a later call with the same
	 * address reuses gatt.connect() instead of a new connection.
	 */
	private String connectedAddress;
	/**
	 * True while sendRunnable is sending a mode change; sendPacket drops every packet it would
	 * otherwise write or queue in that time.
	 */
	private boolean switchingMode = false;
	/**
	 * Starts true so no send loop runs until the first service discovery; disconnect sets it back
	 * to true to end the loop.
	 */
	private boolean sendPaused = true;

	private BluetoothDevice device;

	public List<BluetoothDevice> getScannedDevices() {
		return scannedDevices;
	}

	/**
	 * Recreates the info object if it was cleared, so callers never get null.
	 */
	public DeviceInfo getDeviceInfo() {
		if (deviceInfo == null) {
			deviceInfo = new DeviceInfo();
		}
		return deviceInfo;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	private int lastMode = -1;

	public int getLastMode() {
		return lastMode;
	}

	public void setLastMode(int lastMode) {
		this.lastMode = lastMode;
	}

	public interface OnConnectListener {
	}

	public interface OnDisconnectListener {
	}

	public interface OnServiceDiscoverListener {
		void onServiceDiscovered(BluetoothGatt gatt);
	}

	/**
	 * listener for sending or receiving data
	 */
	public interface OnDataAvailableListener {
		public void onCharacteristicWritten(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic);

		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status);
	}

	/**
	 * Must be set before startScan, initAdapter or any connect, since those paths use context for
	 * toasts, receivers and broadcasts.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public void setScanListener(BluetoothScanListener l) {
		scanListener = l;
	}

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	public AsyncSenorHandler sensorHandler;
	public long lastSensorTime = 0;

	public boolean isBluetoothEnabled() {
		if (adapter != null && adapter.isEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * this broadcast action is received when adapter enable state changed
	 */
	private BroadcastReceiver stateReceiver = new BleStateReceiver();
	private IntentFilter stateFilter = new IntentFilter();

	/**
	 * The state filter only carries adapter on/off changes, which startScan uses to wait for the
	 * adapter.
	 */
	public LocalBluetoothController() {
		gattCallback = new LocalGattCallback();
		stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	}

	public interface BluetoothScanListener {
		public void prepare();

		public void result(BluetoothDevice d);

		public void adapterOff();

		public void finish();
	}

	/**
	 * broadcast receiver to get the adapter enable state changed
	 */
	class BleStateReceiver extends BroadcastReceiver {

		/**
		 * Runs on any adapter state change; the old adapter is dropped and the default one fetched
		 * again, and once it is enabled a scan starts unless one is running and the receiver
		 * unregisters itself, so it acts at most once per registration.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.debug(TAG, "ble state changed");
			adapter.stopLeScan(scanCallback);
			adapter = null;
			adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null && adapter.isEnabled()) {
				if (!scanning) {
					setScanEnabled(true);
                    LogUtils.debug(TAG, "ble state changed and rescan");
				}
				LocalBluetoothController.this.context.unregisterReceiver(stateReceiver);
			}
		}

	}

	/**
	 * If the adapter is off it asks to turn it on; when the adapter is still off 3000 ms later the
	 * listener gets adapterOff. In the meantime stateReceiver is registered so the scan starts as
	 * soon as the adapter comes on.
	 */
	public synchronized void startScan() {
		if (initAdapter()) {
			if (!adapter.isEnabled()) {
				adapter.enable();
				mainHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!adapter.isEnabled()
								&& scanListener != null) {
							scanListener.adapterOff();
						}

					}
				}, 3000);
			}
			if (adapter.isEnabled()) {
				if (!scanning) {
					setScanEnabled(true);
				}
				LogUtils.debug(TAG, "startscan");
			} else {
				LogUtils.debug(TAG, "ble adpater not enable");
				context.registerReceiver(stateReceiver, stateFilter);
			}
		}
	}

	/**
	 * 不在扫描时，关闭再打开蓝牙，然后重新扫描
	 */
	public synchronized void restartScan() {
		if (initAdapter() && !isScanning()) {
			new ReScanTask().execute();
		}
	}

	/**
	 * Turns the adapter off, waits about one second, turns it back on, waits about another second
	 * and then calls startScan; the MAC address is cleared first so no earlier device is matched.
	 */
	class ReScanTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			BluetoothAdapter.getDefaultAdapter().disable();
			deviceInfo.setMacAddress("");
		}

		@Override
		protected Object doInBackground(Object[] params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			publishProgress();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			super.onProgressUpdate(values);
			BluetoothAdapter.getDefaultAdapter().enable();
			adapter = BluetoothAdapter.getDefaultAdapter();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			startScan();
		}
	}

	/**
	 * Returns false, after a toast, when the device lacks the BLE feature or has no adapter; on
	 * success adapter holds the default adapter.
	 */
	public boolean initAdapter() {
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, R.string.ble_not_supported,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Toast.makeText(context,
					R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * mainHandler.removeCallbacksAndMessages(null) also drops the pending scan timeout, the
	 * adapterOff check and any posted scan results; the listener is cleared even if no scan was
	 * running.
	 */
	public void stopScan() {
		if (scanning) {
			setScanEnabled(false);
			mainHandler.removeCallbacksAndMessages(null);

		}
		scanListener = null;
	}

	public boolean isScanning() {
		return scanning;
	}

	/**
	 * Grows across scans; only clearStaleDevices removes entries.
	 */
	private final List<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();

	/**
	 * add devices whose name contains "AIAI" or starts with "AIF-" to a list
	 * and each device is only added once
	 */
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		// The name check skips devices with no name, and contains() on the list keeps each device
		// out of a second add; the listener is called on the main thread, and only if it is still
		// set at that moment.
		@Override
		public void onLeScan(final BluetoothDevice d, int rssi,
				byte[] scanRecord) {
			synchronized (d) {
				LogUtils.debug(TAG, "ble device scan = " + d.getName() + ", mac="
						+ d.getAddress());
				String name = d.getName();
				if (!TextUtils.isEmpty(name) && (name.contains("AIAI") || name.startsWith("AIF-"))) {
					if (!scannedDevices.contains(d)) {
						
						LogUtils.debug(TAG,	"ble device xaa = " + d.getName()+ ", mac=" + d.getAddress());
						scannedDevices.add(d);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (scanListener != null) {
									scanListener.result(d);
								}
							}
						});
					}

				}
			}
		}
	};

	/**
	 * if scan == true, start an LE scan that is stopped after 10 seconds,
	 * otherwise stop the scan
	 */
	@SuppressWarnings("deprecation")
	private synchronized void setScanEnabled(final boolean scan) {
		// The timeout runnable only stops the scan if it is still running, so an earlier manual
		// stop is not followed by a second finish callback.
		if (scan) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (scanning) {
						scanning = false;
						adapter.stopLeScan(scanCallback);
						if (scanListener != null) {
							scanListener.finish();
						}
					}
				}
			}, SCAN_TIMEOUT);
			
			scanning = true;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (scanListener != null) {
						scanListener.prepare();
					}
				}
			});
			adapter.startLeScan(scanCallback);
		} else {
			scanning = false;
			adapter.stopLeScan(scanCallback);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (scanListener != null) {
						scanListener.finish();
					}
				}
			});
		}
	}

	/**
	 * Fair bounded queue of 1024 packets; put in enqueuePacket blocks the caller when it is full.
	 */
	private final BlockingQueue<CrlPacket> packetQueue = new ArrayBlockingQueue<CrlPacket>(
			1024, true);
	private final LinkedBlockingQueue<CrlPacket> pendingQueue = new LinkedBlockingQueue<CrlPacket>();

	/**
	 * Last packet put in packetQueue, kept so that two stop packets in a row are queued only once.
	 */
	CrlPacket lastPacket;

	/**
	 * Turns on local notification, then sets the 0x2902 descriptor to the notify value or the
	 * indicate value, depending on the characteristic's properties, and writes it; after each
	 * write the notify characteristic is read.
	 */
	public void enableNotification(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		gatt.setCharacteristicNotification(characteristic, true);
		for (BluetoothGattDescriptor descriptor : characteristic
				.getDescriptors()) {
			BluetoothGattDescriptor descriptor2 = characteristic
					.getDescriptor(clientConfigUuid);
			if (descriptor2 != null) {
				if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
					descriptor2
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				} else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
					descriptor2
							.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				}
				gatt.writeDescriptor(descriptor2);

				gatt.readCharacteristic(notifyCharacteristic);
			}

		}

	}

	private byte[] dataFrame = { 0x3C, 0x00, 0x10, 0x04, 0x02, 0x09, 0x00,
			0x00, 0x06, 0x01, 0x09, 0x09, 0x03, 0x01, 0x00, 0x00, 0x01, 0x03,
			0x09, 0x12 };

	/**
	 * Copies a 16-byte payload into positions 3 to 18 and stores the XOR of bytes 0 to 18 at
	 * position 19. If data is null or not 16 bytes long, the frame is sent as it was left by the
	 * last call.
	 */
	public void sendDataFrame(byte[] data) {
		if (data != null && data.length == 16) {
			for (int i = 0; i < 16; i++) {
				dataFrame[3 + i] = data[i];
			}
			byte tempByte = 0;
			for (int i = 0; i < 19; i++) {
				tempByte = (byte) (tempByte ^ (dataFrame[i]));
			}
			dataFrame[19] = tempByte;
		}

		this.writeBytes(dataFrame);

	}

	/**
	 * Sending loop run on the single-thread executor; it ends when takePacket returns null, which
	 * happens once sendPaused is set.
	 */
	Runnable sendRunnable = new Runnable() {
		long lastSendTime = 0;
		long elapsedTime = 0;

		@Override
		public void run() {
			while (!sendPaused) {
				CrlPacket p = takePacket();
				if (p == null)
					break;
				// Each packet's count is the least gap in ms since the last send: with a count of
				// 200 and 50 ms elapsed, the loop sleeps 150 ms first.
				elapsedTime = System.currentTimeMillis() - lastSendTime;
				if (elapsedTime < p.getCount()) {
					sleepMillis(p.getCount() - elapsedTime);
				}
				if (p.getAction() == Action.control) {
					// During a mode change the queue is cleared and the loop waits 100 ms before
					// sending, so queued commands for the old mode never reach the toy.
					if (BluetoothContext.getInstance().isModelChange(p)) {
						LogUtils.debug(
                                TAG, "change mode : " + p.getModel().name());
						switchingMode = true;
						packetQueue.clear();
						sleepMillis(100);
						if (p.getModel() == Model.aiai_confirm) {
							DeviceCertifiedUtil.reset();
						}

						// The mode byte comes from the packet flags for custom vibration and from
						// the model value for other modes; the random-number confirm model sends a
						// data frame instead.
						if (p.getModel() == Model.aiai_confirm_send_random_number) {
							sendDataFrame(p.getData());
						} else if (p.getModel() == Model.custom_standard_avibration) {
							sendModeCommand((byte) p.getFlags());
						} else {
							sendModeCommand((byte) p.getModel().getValue());
						}

						switchingMode = false;
						// BluetoothContext is updated only after the command is written, so it can
						// detect the next mode change against this one.
						BluetoothContext.getInstance().setModel(p.getModel());
						BluetoothContext.getInstance().setMode(p.getFlags());
					} else if (p.getModel() == Model.stop){
						switchingMode = true;
						packetQueue.clear();
						sleepMillis(100);
						sendModeCommand((byte) 0x00);
						switchingMode = false;
					} else {
						writeBytes(new byte[] { p.getCommand() });
					}
				} else if(p.getAction() == Action.disconnect){
					disconnect();
				}
				lastSendTime = System.currentTimeMillis();
			}
		}
	};

	private byte[] controlFrame = { 0x08, 0x11, 0x06, 0x0F, 0x01, 0x01, 0x1F,
			0x4F };

	/**
	 * The mode byte goes into position 6 and the checksum into position 7. For cmd 0x02 the sum is
	 * 0x08+0x11+0x06+0x0F+0x01+0x01+0x02 = 0x32.
	 */
	public void sendModeCommand(byte cmd) {
		controlFrame[6] = cmd;
		controlFrame[7] = computeChecksum();
		this.writeBytes(controlFrame);
	}

	/**
	 * Adds bytes 0 to length-2 into a byte, so the sum wraps modulo 256 and the last byte is left
	 * out.
	 */
	private byte computeChecksum() {
		byte checksum = 0;
		for (int i = 0; i < controlFrame.length - 1; i++) {
			checksum += controlFrame[i];
		}
		return checksum;
	}

	/**
	 * An interrupt just ends the sleep early; the interrupt is swallowed.
	 */
	void sleepMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Returns the next packet, or null when sending is paused.
	 */
	private CrlPacket takePacket() {
		CrlPacket p = null;
		// Blocks on the packetQueue monitor until enqueuePacket or disconnect calls notifyAll.
		// Returns null once sendPaused is true.
		while (!sendPaused) {
			p = packetQueue.poll();
			if (p != null) {
				break;
			}
			try {
				synchronized (packetQueue) {
					if (packetQueue.isEmpty() && !sendPaused) {
						packetQueue.wait();
					}
				}
			} catch (InterruptedException e) {
			}
		}
		return p;
	}

	/**
	 * The server refused a mining period for this toy: mining stays locked for it until it is
	 * certified again (on the next connection).
	 */
	public void onTimingStartFailed() {
		DeviceCertifiedUtil.isMineableDedive = false;
		EventBus.getDefault().post(new MiningDeviceEvent(false));
	}

	/**
	 * Both the connected flag and a found write characteristic are needed.
	 */
	public boolean isConnected() {

		return dataCharacteristic == null ? false : connected;
	}

	/**
	 * Removes every scanned device except the one whose address matches a connected deviceInfo;
	 * with no connection the list is emptied.
	 */
	public void clearStaleDevices() {
		Iterator<BluetoothDevice> i = scannedDevices.iterator();
		while (i.hasNext()) {
			BluetoothDevice d = i.next();
			if (deviceInfo != null && deviceInfo.isConnect()
					&& deviceInfo.getMacAddress().equals(d.getAddress())) {
				continue;
			}
			i.remove();
		}
	}

	/**
	 * mode changes are queued, music commands are written directly and other
	 * packets are queued unless a mode change is running
	 */
	public void sendPacket(Packet packet) {
		// When connected, mode changes are always queued, and other packets are dropped while
		// switchingMode is set. When not connected, every packet is dropped.
		if (BluetoothContext.getInstance().isRemoteControlling()) {
			if (BluetoothContext.getInstance().isModelChange(packet) && connected) {
				enqueuePacket(packet);
			} else if (connected) {
				CrlPacket p = (CrlPacket) packet;
				if (p.getAction() == Action.control
						&& p.getModel() == Model.aiai_music
						&& !this.switchingMode) {
					writeBytes(new byte[] { p.getCommand() });
				} else if (!this.switchingMode) {
					enqueuePacket(packet);
				}
			}
		} else {
			if (BluetoothContext.getInstance().isModelChange(packet) && connected) {
				enqueuePacket(packet);
			} else if (connected) {
				CrlPacket p = (CrlPacket) packet;
				if (p.getAction() == Action.control
						&& p.getModel() == Model.aiai_music
						&& !this.switchingMode) {
					writeBytes(new byte[] { p.getCommand() });
				} else if (!this.switchingMode) {
					enqueuePacket(packet);
				}
			}
		}

	}

	/**
	 * Nothing is queued while sending is paused or the link is down; a disconnect packet
	 * disconnects at once instead of being queued, and notifyAll wakes takePacket waiting on the
	 * queue monitor.
	 */
	public void enqueuePacket(Packet p) {

		if (!sendPaused && connected) {
			try {
				if (p.getAction() == Action.disconnect) {
					disconnect();
				} else {

					if (lastPacket != null
							&& lastPacket.getModel() == Model.stop
							&& ((CrlPacket) p).getModel() == Model.stop) {
						LogUtils.debug("sss",
									"local send packet last packet also is stop, return");
						return;
					} else {
						lastPacket = (CrlPacket) p;
					}

					packetQueue.put((CrlPacket) p);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			synchronized (packetQueue) {
				packetQueue.notifyAll();
			}
		}
	}

	protected static final long SCAN_TIMEOUT = 10000;
	/**
	 * Acts only on the GATT of the device stored in deviceInfo; it finds the three
	 * characteristics, turns on notification and saves the address and name as the last connected
	 * device.
	 */
	private OnServiceDiscoverListener serviceDiscoverListener = new OnServiceDiscoverListener() {

		@Override
		public void onServiceDiscovered(BluetoothGatt gatt) {
			BluetoothDevice d = gatt.getDevice();
			if (d != null
					&& d.getAddress().equals(deviceInfo.getMacAddress())) {
				dataCharacteristic = Utils.findCharacteristic(gatt, writeServiceUuid,
						writeCharacteristicUuid);
				nameCharacteristic = Utils.findCharacteristic(gatt, nameServiceUuid,
						nameCharacteristicUuid);
				notifyCharacteristic = Utils.findCharacteristic(gatt, notifyServiceUuid, notifyCharacteristicUuid);
				enableNotification(LocalBluetoothController.this.gatt, notifyCharacteristic);
				deviceInfo.setConnectState(DeviceInfo.STATE_CONNECTED);
				PrefUtils.putString("last_connect_device_address", deviceInfo
						.getMacAddress());
				PrefUtils.putString("last_connect_device_name", deviceInfo.getName());
				// Set only after the characteristics are found, so isConnected turns true
				// together with connected.
				connected = true;
				context.sendBroadcast(new Intent("com.lanririo.guimi.action.BLE_CONNECT"));
				LogUtils.debug("UpdateBleState",
							"onServiceDiscover send  ACTION_BLE_CONNECT statu");
				LogUtils.info(TAG, "mOnServiceDiscoverListener  蓝牙连接成功 mGattCharacteristic_w:" + nameCharacteristic);
				StatService.trackCustomEvent(context, "bindDevice", new String[] { "" });
				// The sendPaused check under the lock starts sendRunnable only once per
				// connection, even if discovery runs again.
				synchronized (this) {
					if (sendPaused) {
						sendPaused = false;
						SingleThreadExecutor.getInstance().execute(sendRunnable);
					}
				}
			}
		}
	};
	/**
	 * Logging only; the write log is written only if the ERROR level is loggable for TAG.
	 */
	private OnDataAvailableListener dataAvailableListener = new OnDataAvailableListener() {

		@Override
		public void onCharacteristicWritten(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				LogUtils.debug(TAG, "onCharWrite " + gatt.getDevice().getName()
						+ " write " + characteristic.getUuid().toString()
						+ " -> "
						+ new String(characteristic.getValue()));
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				LogUtils.debug(TAG, "终端被读的事件："+characteristic.getUuid());
			}
		
		}
	};

	/**
	 * reconnects to the current device and broadcasts the connect action
	 */
	public void broadcastConnectAction() {
		// The connect broadcast is sent as soon as connectTo returns, before the link is up, and
		// whatever connectTo returns is not checked.
		if (adapter == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		connectTo(deviceInfo.getMacAddress());
		Intent intent = new Intent("com.lanririo.guimi.action.BLE_CONNECT");
		context.sendBroadcast(intent);
		LogUtils.debug("UpdateBleState","send  ACTION_BLE_CONNECT statu");
	}
	/**
	 * Reconnects an existing gatt when the address matches the last one; otherwise it calls
	 * disconnect on any earlier link and opens a new GATT with autoConnect false.
	 * MiningPacketUtils.overrideAddress is reset before any check, so also on failed calls.
	 */
	public boolean connectTo(String address) {
		Log.i(TAG, "connect address="+address);

		MiningPacketUtils.overrideAddress = "";
		
		if (adapter == null || address == null) {
			Log.w(TAG,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		if (connectedAddress != null && address.equals(connectedAddress)
				&& gatt != null) {
			Log.d(TAG,
					"Trying to use an existing mBluetoothGatt for connection.");
			boolean ok = gatt.connect();
			deviceInfo.setConnectState(DeviceInfo.STATE_CONNECTING);
			return ok;
		}
		disconnect();
		final BluetoothDevice device = adapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		setDevice(device);
		gatt = device.connectGatt(context, false, gattCallback);
		deviceInfo.setConnectState(DeviceInfo.STATE_CONNECTING);
		Log.d(TAG, "Trying to create a new connection.");
		connectedAddress = address;
		return true;
	}
	/**
	 * If discovery cannot start on a link that counts as connected, the link is dropped.
	 */
	public void rediscoverServices() {
		if (gatt == null) {
			return;
		}
		boolean ok = gatt.discoverServices();
		if (!ok && isConnected()) {
			disconnect();
		}
	}

	class LocalGattCallback extends BluetoothGattCallback {
		/**
		 * A success status routes on newState: connected starts service discovery and disconnected
		 * closes that gatt and clears the link state. Any status other than success or failure
		 * drops and reconnects the current device. Callbacks for other devices only send the
		 * disconnect broadcast or do nothing.
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			super.onConnectionStateChange(gatt, status, newState);
            LogUtils.debug(
                    TAG, "onConnectionStateChange status = " + status + "newState = " + newState);
			switch (status) {
			case BluetoothGatt.GATT_SUCCESS:
				switch (newState) {
				case BluetoothGatt.STATE_CONNECTED:
					gattErrorCount = 0;
					gatt.discoverServices();
					break;
				case BluetoothGatt.STATE_DISCONNECTED:
					// The gatt is closed here rather than in disconnect(), which only calls
					// gatt.disconnect(). A late callback of an earlier link leaves the current gatt.
					gatt.close();
					if (LocalBluetoothController.this.gatt == gatt) {
						LocalBluetoothController.this.gatt = null;
					}
					connected = false;
					dataCharacteristic = null;
					nameCharacteristic = null;
					BluetoothDevice d = gatt.getDevice();
					if (d != null
							&& deviceInfo.getMacAddress().equals(d.getAddress())) {
						deviceInfo.setConnectState(DeviceInfo.STATE_DISCONNECTED);
						// When deviceInfo asks for a reconnect, the link is dropped and connected
						// again at once.
						if (deviceInfo.isReconnected()) {
							disconnect();
							broadcastConnectAction();
						}
					}
					Intent intent = new Intent("com.lanririo.guimi.action.BLE_DISCONNECT");
					context.sendBroadcast(intent);

					break;
				}
				break;
			// status 133 is counted; after five of them a GATT error is
			// broadcast instead of reconnecting
			case 0x85:
				gattErrorCount++;
				// fall through
			default:
				// For example, four 133 errors in a row each reconnect, and the fifth clears the
				// count and broadcasts the GATT error instead.
				BluetoothDevice d = gatt.getDevice();
				if (d != null
						&& deviceInfo.getMacAddress().equals(d.getAddress())) {
					disconnect();
					if (status == 0x85
							&& gattErrorCount >= 5) {
						gattErrorCount = 0;
						Intent observableIntent = new Intent("com.lanririo.guimi.action.BLE_GATT_ERROR");
						context.sendBroadcast(observableIntent);
					} else {
						broadcastConnectAction();
					}
				}
				break;
			// A GATT failure is only broadcast, with no disconnect or reconnect.
			case BluetoothGatt.GATT_FAILURE:
				Intent observableIntent = new Intent("com.lanririo.guimi.action.BLE_GATT_FAILURE");
				context.sendBroadcast(observableIntent);
				LogUtils.debug("BuletoothController", "gatt failure");
				break;
			}
		}

		/**
		 * A notification value that DeviceCertifiedUtil.certified does not accept is taken as
		 * sensor data; it sets musicMuted and is handled at most once every 125 ms. With
		 * notifications at 0, 100 and 130 ms, the first and third are fed byte by byte to the
		 * sensor handler and the second is dropped.
		 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			Log.i("onCharacteristicChanged", "ss"+Tools.bytesToString(characteristic.getValue()));
			if (!DeviceCertifiedUtil.certified(characteristic.getValue())) {
				if (!BluetoothContext.getInstance().musicMuted) {
					BluetoothContext.getInstance().musicMuted = true;
				}
				if (sensorHandler == null) {
					sensorHandler = new AsyncSenorHandler();
				}
				byte[] sensorValue = characteristic.getValue();
				if (System.currentTimeMillis() - lastSensorTime >= 125) {
					lastSensorTime = System.currentTimeMillis();
					for (int i = 0; i < sensorValue.length; i++) {
						sensorHandler.handle(0, sensorValue[i]);
						Log.i("RRR", "回调  使用: " + i + " :" + sensorValue[i]);
					}
					lastSensorTime = System.currentTimeMillis();
				}
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			LocalBluetoothController.this.dataAvailableListener
					.onCharacteristicWritten(gatt, characteristic);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			LocalBluetoothController.this.dataAvailableListener
					.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
            LogUtils.debug(
                    TAG, " onReadRemoteRssi status = " + status + "rssi = " + rssi);
		}

		/**
		 * Certification is only sent after the listener has found the characteristics and turned
		 * on notification.
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
            LogUtils.debug(
                    TAG, " onServicesDiscovered status = " + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				serviceDiscoverListener.onServiceDiscovered(gatt);
				DeviceCertifiedUtil.sendCertifiedCommad();
			}
		}
	}

	/**
	 * Every call logs the bytes, but they are written only while the link is up and the write
	 * characteristic is known; otherwise they are dropped.
	 */
	public void writeBytes(byte[] bytes) {
		String tem = "";
		for (int i = 0; i < bytes.length; i++) {
			tem = tem + bytes[i] + ",";
		}
		Log.d("sss", "local send packet : is : " + tem);

		if (connected && gatt != null) {
			if (dataCharacteristic != null) {
				dataCharacteristic.setValue(bytes);
				Utils.writeCharacteristic(gatt, dataCharacteristic);
			} else {
				Log.w(TAG, "Characteristic is null");
			}
		}
	}

	/**
	 * The name is encoded as UTF-8, or in the platform charset if that fails, and also recorded in
	 * the application under the device's MAC address.
	 */
	public void writeDeviceName(String name) {
		if (connected && gatt != null) {
			if (nameCharacteristic != null) {
				try {
					nameCharacteristic.setValue(name.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					nameCharacteristic.setValue(name.getBytes());
					e.printStackTrace();
				}
				Utils.writeCharacteristic(gatt, nameCharacteristic);
				GuimiApplication.getInstance().putUpdatedDeviceName(
						getDeviceInfo().getMacAddress(), name);
			} else {
				Log.w(TAG, "Characteristic_w is null");
			}
		}

	}

	/**
	 * The stop command must be written before connected is cleared, since writeBytes drops
	 * everything once connected is false. notifyAll wakes takePacket, which then sees sendPaused
	 * and ends the send loop. gatt itself is only disconnected here; it is closed and set to null
	 * in the disconnected callback.
	 */
	public void disconnect() {

		if (deviceInfo != null) {
			if (deviceInfo.getConnectState() == DeviceInfo.STATE_CONNECTED) {
				sendModeCommand((byte) 0x00);
			}
			deviceInfo.setConnectState(DeviceInfo.STATE_DISCONNECTED);
		}
		sendPaused = true;
		connected = false;
		packetQueue.clear();
		synchronized (packetQueue) {
			packetQueue.notifyAll();
		}
		dataCharacteristic = null;
		nameCharacteristic = null;
		if (gatt != null) {
			try {
				gatt.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent("com.lanririo.guimi.action.BLE_DISCONNECT");
		context.sendBroadcast(intent);
	}
}
