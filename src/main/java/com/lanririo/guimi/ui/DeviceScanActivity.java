/*
 * Lists the toys found by the shared local Bluetooth controller's scan and connects to the one the
 * user taps, then closes. The scan listener fills the list and updates the status text. Tapping
 * the status text starts a new scan only when none is running.
 */
package com.lanririo.guimi.ui;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.bluetooth.LocalBluetoothController;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for toys (LocalBluetoothController's scan), lists them and connects to the one tapped.
 */
public class DeviceScanActivity extends BaseActionBarActivity {
    /** Set when a toy was picked here; pages showing the toy's modes rebuild on their next resume. */
    public static boolean deviceChanged = false;

    /**
     * Kept in step with the adapter's names: each result adds to both and scan clears both, so a
     * list position indexes this list.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView statusText;
    private LocalBluetoothController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        getTitleBar().getTitleText().setText(R.string.device_scan_title);
        statusText = (TextView) findViewById(R.id.ads_tv_status);
        ListView list = (ListView) findViewById(R.id.ads_lv_device);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connect(devices.get(position));
            }
        });
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a scan is running is ignored; controller is assigned below in
                // onCreate, before any tap can arrive.
                if (!controller.isScanning()) {
                    scan();
                }
            }
        });
        controller = BluetoothContext.getInstance().getLocalController();
        // The controller outlives this page, so it gets the application context rather than the
        // activity.
        controller.setContext(getApplicationContext());
        scan();
    }

    private void scan() {
        devices.clear();
        adapter.clear();
        // the controller reports each toy once: forget those of an earlier scan
        controller.clearStaleDevices();
        controller.setScanListener(scanListener);
        controller.startScan();
    }

    /**
     * Stops scanning first, records the toy's address and name in the controller's device info,
     * starts the connection, and closes without waiting for it to finish.
     */
    void connect(BluetoothDevice device) {
        controller.stopScan();
        controller.getDeviceInfo().setMacAddress(device.getAddress());
        controller.getDeviceInfo().setName(device.getName());
        controller.connectTo(device.getAddress());
        deviceChanged = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops a scan that is still running when the page closes without a pick.
        controller.stopScan();
        super.onDestroy();
    }

    private final LocalBluetoothController.BluetoothScanListener scanListener = new LocalBluetoothController.BluetoothScanListener() {
        @Override
        public void prepare() {
            statusText.setText(R.string.device_scan_scanning);
        }

        @Override
        public void result(BluetoothDevice d) {
            devices.add(d);
            adapter.add(d.getName());
        }

        @Override
        public void adapterOff() {
            statusText.setText(R.string.device_scan_bluetooth_off);
        }

        @Override
        public void finish() {
            // When a scan ends, the status reads "none" if nothing was found and otherwise shows
            // the rescan prompt; in both cases a tap starts a new scan.
            statusText.setText(devices.isEmpty() ? R.string.device_scan_none : R.string.device_scan_rescan);
        }
    };
}
